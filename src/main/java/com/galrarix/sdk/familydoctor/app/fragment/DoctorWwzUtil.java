/*
 * Helper for the main family-doctor screen. It opens the consultation web page under
 * RCSDKManage.HOST, shows a centred toast when the service has not been opened, and starts a video
 * consult with a given doctor through ConsultPage.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.app.Activity;

import com.galrarix.lib.base.RCWebViewActivity;
import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.sdk.familydoctor.app.consult.ConsultPage;

/**
 * 家庭医生服务的入口：问诊网页、未开通提示、与家庭医生视频
 */
final class DoctorWwzUtil {
    private final Activity activity;
    private final String phoneNumber;

    DoctorWwzUtil(Activity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    void openWwz() {
        RCWebViewActivity.goActivity(activity, RCSDKManage.HOST + "/fd/page/wwz", "健康问诊");
    }

    void showNotOpened() {
        RCToast.Center(activity, "您还未开通家庭医生服务");
    }

    void startVideo(String doctorId, String doctorName, String portrait, String title, String department) {
        // The phone number given at construction becomes the consult's user id; the type is fixed
        // to the family-doctor label and the price to "0".
        new ConsultPage(activity, phoneNumber, doctorId, doctorName, portrait, title, "家庭医生", "0").startVideo();
    }
}
