// A stand-in for the video-consult service (ConsultSDK with its codec and RakNet transport), which
// can't be had here: no call is placed; it records the request and, as the real service does when a
// consult ends, reports when the room's consult began and ended to the SDK's server (/fd/consult/report;
// here it ends at once) and sends the STATUS broadcast with RESULT 0 and the consult's room id (BUSIID).
package com.welvidex.ftconsult;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galrarix.lib.base.manage.RCSDKManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConsultSDK {
    public static final String ACTION_STATUS = "com.welvidex.ftconsult.action.STATUS";
    public static final String EXTRA_RESULT = "com.welvidex.ftconsult.extra.RESULT";
    public static final String EXTRA_BUSIID = "com.welvidex.ftconsult.extra.BUSIID";

    /** The calls placed so far: user id, doctor id, callee id and app tag of each. */
    public static final List<String[]> calls = new ArrayList<>();

    /** Tells the caller that the consult could not be placed. */
    public interface Listener {
        void onError(int code, String message);
    }

    private ConsultSDK() {
    }

    public static void start(final Context context, String userId, String doctorId, String calleeId,
                             String appTag, Listener listener) {
        calls.add(new String[]{userId, doctorId, calleeId, appTag});
        final String roomId = "room" + System.currentTimeMillis() + calls.size();
        final String began = String.valueOf(System.currentTimeMillis());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> report = new HashMap<>();
                report.put("room_id", roomId);
                report.put("start_time", began);
                report.put("end_time", String.valueOf(System.currentTimeMillis()));
                try {
                    RCSDKManage.getInstance().post("/fd/consult/report", report);
                } catch (IOException e) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ACTION_STATUS);
                        intent.putExtra(EXTRA_RESULT, 0);
                        intent.putExtra(EXTRA_BUSIID, roomId);
                        context.sendBroadcast(intent);
                    }
                });
            }
        }).start();
    }
}
