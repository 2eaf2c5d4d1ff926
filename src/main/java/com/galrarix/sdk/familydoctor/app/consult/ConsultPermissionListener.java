/*
 * Permission callback for starting a video consultation, reaching the page through
 * host.videoHost.page. On denial it shows a toast saying video consulting needs the permission and
 * stops the page listening. On grant it starts ConsultSDK for the page's user and doctor.
 */
package com.galrarix.sdk.familydoctor.app.consult;

import com.welvidex.ftconsult.ConsultSDK;
import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.permission.AcpListener;
import com.galrarix.lib.base.unit.RCToast;

import java.util.List;

final class ConsultPermissionListener implements AcpListener {

    private ConsultPermissionHost host;

    ConsultPermissionListener(ConsultPermissionHost cServiceConsultVideoStartHost) {
        this.host = cServiceConsultVideoStartHost;
    }

    @Override
    public void onDenied(List<String> list) {
        RCToast.Center(host.videoHost.page.context, "您拒绝了权限，无法使用视频咨询，请在设置中开启权限.");
        host.videoHost.page.stopListening();
    }

    @Override
    public void onGranted() {
        // The page's doctorId fills both doctor-related arguments, and the video host's listener
        // is handed to the SDK.
        ConsultSDK.start(host.videoHost.page.context,
                host.videoHost.page.userId,
                host.videoHost.page.doctorId,
                host.videoHost.page.doctorId,
                RCSDKManage.getInstance().getAPPTAG(),
                host.videoHost.listener
        );
    }
}
