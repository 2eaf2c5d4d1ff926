/*
 * Wraps one ConsultVideoHost so it can be handed as a single value to ConsultPermissionListener.
 */
package com.galrarix.sdk.familydoctor.app.consult;

/**
 * 权限通过后要启动的视频咨询
 */
final class ConsultPermissionHost {
    final ConsultVideoHost videoHost;

    ConsultPermissionHost(ConsultVideoHost videoHost) {
        this.videoHost = videoHost;
    }
}
