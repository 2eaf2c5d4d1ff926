/*
 * Pairs the consult page with the SDK error listener; ConsultPage.videoHost builds a new one for
 * each startVideo call.
 */
package com.galrarix.sdk.familydoctor.app.consult;

import com.welvidex.ftconsult.ConsultSDK;

/**
 * 视频 SDK 启动所需：咨询页和 SDK 的出错回调
 */
final class ConsultVideoHost {
    final ConsultPage page;
    final ConsultSDK.Listener listener;

    ConsultVideoHost(ConsultPage page, ConsultSDK.Listener listener) {
        this.page = page;
        this.listener = listener;
    }
}
