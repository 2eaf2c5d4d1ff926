/*
 * Permission callback that starts a video consultation for a given ConsultSession. On denial it
 * shows a refusal toast and stops the page listening. On grant it starts ConsultSDK with the
 * page's context and user.
 */
package com.galrarix.sdk.familydoctor.app.consult;

import com.welvidex.ftconsult.ConsultSDK;
import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.permission.AcpListener;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.sdk.familydoctor.dto.ConsultSession;

import java.util.List;

final class ConsultVideoStartListener implements AcpListener {

    private ConsultSession info;
    private ConsultVideoHost host;

    ConsultVideoStartListener(ConsultVideoHost consultVideoHost, ConsultSession consultSession) {
        host = consultVideoHost;
        info = consultSession;
    }


    @Override
    public void onDenied(List<String> list) {
        RCToast.Center(host.page.context, "您拒绝了权限，无法使用视频咨询，请在设置中开启权限.");
        host.page.stopListening();
    }

    @Override
    public void onGranted() {
        // Unlike the page-based variant, the doctor id comes from the session and is passed for
        // both doctor arguments.
        ConsultSDK.start(host.page.context,
                host.page.userId,
                info.getDoctorId(),
                info.getDoctorId(),
                RCSDKManage.getInstance().getAPPTAG(),
                host.listener
        );
    }
}
