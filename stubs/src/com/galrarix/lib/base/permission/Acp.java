// A stand-in for the SDK's runtime-permission requester (camera and microphone for video consults),
// which can't be had here: it asks nothing and reports every permission as granted.
package com.galrarix.lib.base.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Acp {

    private Acp() {
    }

    public static void request(Context context, String[] permissions, final AcpListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGranted();
            }
        });
    }
}
