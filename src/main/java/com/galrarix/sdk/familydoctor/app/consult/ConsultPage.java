/*
 * Holds one doctor's details and starts a video consult with them. Each startVideo overload asks
 * for camera and microphone permission through Acp and hands over a ConsultVideoHost built by
 * videoHost(). The first call to videoHost() also registers a ConsultStatusReceiver for
 * ConsultSDK.ACTION_STATUS. That receiver stays registered until stopListening runs;
 * onConsultComplete calls stopListening, shows loading and posts finishConsult with a
 * ConsultPostListener. A page that started a call must therefore reach onConsultComplete or
 * stopListening to release the receiver.
 */
package com.galrarix.sdk.familydoctor.app.consult;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.galrarix.lib.base.permission.Acp;
import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.sdk.familydoctor.dto.ConsultSession;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;
import com.welvidex.ftconsult.ConsultSDK;

/**
 * 与一位医生的视频咨询：申请权限、启动视频 SDK，咨询结束后上报并打开评价页
 */
public final class ConsultPage {
    /**
     * Both permissions are requested together on either startVideo path.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    final Context context;
    final String userId;
    final String doctorId;
    final String doctorName;
    final String doctorAvatar;
    final String doctorTitle;
    final String consultType;
    final String price;
    final RCHandler handler;
    private final ConsultRequest request;
    private ConsultStatusReceiver receiver;

    public ConsultPage(Context context, String userId, String doctorId, String doctorName, String doctorAvatar,
                       String doctorTitle, String consultType, String price) {
        this.context = context;
        // A null user id becomes the empty string; the other arguments are stored as given.
        this.userId = userId == null ? "" : userId;
        this.doctorId = doctorId;
        this.doctorName = doctorName;
        this.doctorAvatar = doctorAvatar;
        this.doctorTitle = doctorTitle;
        this.consultType = consultType;
        this.price = price;
        this.handler = new RCHandler(context);
        this.request = new ConsultRequest(context);
    }

    private ConsultVideoHost videoHost() {
        // The receiver is registered at most once while the field is set, so a second startVideo
        // before the consult ends adds no second receiver; stopListening clears the field, so the
        // next call registers again.
        if (receiver == null) {
            receiver = new ConsultStatusReceiver(this);
            IntentFilter filter = new IntentFilter(ConsultSDK.ACTION_STATUS);
            // Android 13 (API 33) and later require an explicit export flag on registerReceiver;
            // this passes RECEIVER_EXPORTED, and older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        }
        // A new host is built on each call, wrapping this page and a listener that shows the SDK's
        // error message as a centred toast; the error code is not used.
        return new ConsultVideoHost(this, new ConsultSDK.Listener() {
            @Override
            public void onError(int code, String message) {
                RCToast.Center(context, message);
            }
        });
    }

    /** Calls the page's doctor. */
    public void startVideo() {
        // No session is passed here; the host is wrapped once more in ConsultPermissionHost for
        // ConsultPermissionListener.
        Acp.request(context, PERMISSIONS, new ConsultPermissionListener(new ConsultPermissionHost(videoHost())));
    }

    /** Calls the doctor of the family-doctor service. */
    public void startVideo(ConsultSession session) {
        // The session travels with the host to ConsultVideoStartListener.
        Acp.request(context, PERMISSIONS, new ConsultVideoStartListener(videoHost(), session));
    }

    /** This page stops listening for the consult's end: it ended, or the permissions were refused. */
    void stopListening() {
        // The null check turns a second call into a no-op; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /** The consult in roomId has ended: it is reported once, and this page stops listening. */
    void onConsultComplete(String roomId) {
        // Unregistering before the request stops further status broadcasts from reaching this
        // page's receiver.
        stopListening();
        handler.showLoading();
        // roomId comes from the caller; doctorId, consultType and price are the values given to
        // the constructor.
        request.finishConsult(roomId, doctorId, consultType, price, new ConsultPostListener(this));
    }
}
