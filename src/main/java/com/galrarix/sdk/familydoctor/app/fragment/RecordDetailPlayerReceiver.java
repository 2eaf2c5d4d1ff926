/*
 * Follows player status broadcasts for the record detail screen using two fragment flags,
 * startPlay and inThePlay. Status codes switch the play button between its stop and play icons and
 * show a toast on failure. Progress updates reach the progress bar only while both flags are set.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galrarix.lib.base.unit.RCToast;

/**
 * 类描述：提问——记录列表——详情——播放监听
 */
final class RecordDetailPlayerReceiver extends BroadcastReceiver {
    private RCFDSpecialistRecordDetailFragment fragment;

    RecordDetailPlayerReceiver(RCFDSpecialistRecordDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, and a missing status extra reads as -1, which matches no
        // case.
        if ("com.galrarix.lib.sdk..currentPlayerStatus".equalsIgnoreCase(intent
                .getAction())) {
            switch (intent.getIntExtra("PlayerCurrentStatus",
                    -1)) {
                case 1:
                    fragment.startPlay = true;
                    fragment.mRcHandler.sendMessage(0);
                    // 继续按状态 3 处理
                case 3:
                    fragment.inThePlay = true;
                    fragment.ivDoctorRecordPlay.setImageResource(fragment.icStop);
                    break;
                // 4 clears startPlay and falls through to 2, which clears inThePlay and shows the
                // play icon. 2 on its own leaves startPlay set.
                case 4:
                    fragment.startPlay = false;
                case 2:
                    fragment.inThePlay = false;
                    fragment.ivDoctorRecordPlay.setImageResource(fragment.icPlay);
                    break;
                case 6:
                    RCToast.Center(fragment.mActivity, "播放失败，请稍后重试");
                    break;
                case 7:
                    // 播放进度
                    if (fragment.startPlay && fragment.inThePlay) {
                        // This runs only after status 1 has set startPlay and while inThePlay
                        // holds, so an update arriving after 4 is dropped. A missing progress
                        // value reads as 0.
                        int progress = intent.getIntExtra(
                                "PlayerProgressStatus",
                                0);
                        // The animated setProgress(int, boolean) exists only from API 24, so older
                        // devices use the plain form.
                        if (Build.VERSION.SDK_INT >= 24) {
                            fragment.pbDoctorRecordProgress.setProgress(progress, true);
                        } else {
                            fragment.pbDoctorRecordProgress.setProgress(progress);
                        }
                    }
                    break;
            }
        }
    }
}
