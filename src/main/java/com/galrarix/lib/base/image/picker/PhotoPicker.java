/*
 * Lets an activity pick images with one call. A pick method stores the callback, registers this
 * object on the default EventBus and opens RCPhotoChooseActivity with a limit. The chosen paths
 * come back as an ArrayList<String> event on the main thread, go to the callback, and the object
 * then unregisters. Each pick must get its result before the next pick, since EventBus rejects
 * registering a subscriber that is already registered.
 */
package com.galrarix.lib.base.image.picker;

import android.app.Activity;

import com.galrarix.lib.base.RCPhotoChooseActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 方便的选择图片，只需要传入选择数量和选择完成后的回调
 */
public class PhotoPicker {
    private Activity activity;
    /**
     * Replaced on each pick, so only the latest callback receives a result.
     */
    private ResultCallback callback;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * 选择多图
     *
     * @param limitCount 限制选择数量
     * @param callback   选择完成后的回调
     */
    public void pickPhotos(int limitCount, ResultCallback callback) {
        this.callback = callback;
        EventBus.getDefault().register(this);
        RCPhotoChooseActivity.goActivity(activity, limitCount, false);
    }

    /**
     * 选择单图
     *
     * @param callback 选择完成后的回调
     */
    public void pickPhotos(ResultCallback callback) {
        this.callback = callback;
        EventBus.getDefault().register(this);
        // Single pick passes a limit of 1 with the flag true, while multi-pick passes false.
        RCPhotoChooseActivity.goActivity(activity, 1, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoResult(ArrayList<String> result) {
        if (callback != null) {
            if (result == null) {
                result = new ArrayList<>();
            }
            callback.onResult(result);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 选择图片回调
     */
    public interface ResultCallback {
        void onResult(List<String> photos);
    }
}
