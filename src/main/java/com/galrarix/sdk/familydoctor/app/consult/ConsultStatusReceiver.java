/*
 * Receives video consultation status broadcasts for a ConsultPage and ignores any other action.
 * When the result is 0, it tells the page the consultation finished and opens the specialist
 * evaluation screen. It passes that screen the room id along with the page's doctor id, name,
 * avatar, title and consult type.
 */
package com.galrarix.sdk.familydoctor.app.consult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.sdk.familydoctor.app.RCFDSpecialistEvaluateActivity;

/**
 * 视频通话状态监听
 */
final class ConsultStatusReceiver extends BroadcastReceiver {

    private ConsultPage owner;

    ConsultStatusReceiver(ConsultPage consultPage) {
        this.owner = consultPage;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {

        if (TextUtils.equals(intent.getAction(), "com.welvidex.ftconsult.action.STATUS")) {
            // 视频通话完成状态
            int result = intent.getIntExtra("com.welvidex.ftconsult.extra.RESULT", 0);
            String roomId = intent.getStringExtra("com.welvidex.ftconsult.extra.BUSIID");
            RCToast.TestCenter(context, result + "/" + "咨询完成：" + roomId);
            if (result == 0) {

                // The page is notified before the evaluation screen is launched.
                owner.onConsultComplete(roomId);

                RCFDSpecialistEvaluateActivity.goActivity(owner.context,
                        roomId,
                        owner.doctorId,
                        owner.doctorName,
                        owner.doctorAvatar,
                        owner.doctorTitle,
                        owner.consultType);
            }
        }
    }
}
