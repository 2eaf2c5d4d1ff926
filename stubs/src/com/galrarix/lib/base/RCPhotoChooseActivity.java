// A stand-in for the gallery/camera picker, which can't be had here: it shows no gallery and
// returns at once the newest picture in the device's Pictures folder (where device.GalleryActivity
// finds them and the start tool's photo step puts them); with none there the pick is cancelled.
// The paths come back as the result extra "photos" and, for PhotoPicker, as an ArrayList<String> on EventBus.
package com.galrarix.lib.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import device.GalleryActivity;

public class RCPhotoChooseActivity extends Activity {

    public static void goActivity(Activity activity, int limitCount, boolean single) {
        open(activity, single ? 1 : limitCount, 0);
    }

    public static void goActivity(Activity activity, boolean all, int requestCode) {
        open(activity, all ? 9 : 1, requestCode);
    }

    public static void goActivity(Activity activity, int limitCount, int requestCode) {
        open(activity, limitCount, requestCode);
    }

    private static void open(Activity activity, int limitCount, int requestCode) {
        Intent intent = new Intent(activity, RCPhotoChooseActivity.class);
        intent.putExtra("limit", limitCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> photos = new ArrayList<>();
        File newest = newestPicture();
        if (newest == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        photos.add(newest.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
        EventBus.getDefault().post(photos);
        finish();
    }

    private File newestPicture() {
        File newest = null;
        File[] files = GalleryActivity.pictures().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (newest == null || files[i].lastModified() > newest.lastModified()) {
                newest = files[i];
            }
        }
        return newest;
    }
}
