// A stand-in for the SDK's consult-recording player service, which can't be had here: it plays
// nothing, but sends the player's "currentPlayerStatus" broadcasts as playback would: started (1),
// progress (7) and stopped (4); stop sends paused (2).
package com.galrarix.lib.sdk.player;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class RCRecordPlayer {
    public static final String ACTION = "com.galrarix.lib.sdk..currentPlayerStatus";

    private RCRecordPlayer() {
    }

    public static void play(final Context context, String url) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(status(context, 1, 0));
        main.post(status(context, 7, 50));
        main.post(status(context, 7, 100));
        main.post(status(context, 4, 0));
    }

    public static void stop(Context context) {
        new Handler(Looper.getMainLooper()).post(status(context, 2, 0));
    }

    private static Runnable status(final Context context, final int status, final int progress) {
        return new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION);
                intent.putExtra("PlayerCurrentStatus", status);
                intent.putExtra("PlayerProgressStatus", progress);
                context.sendBroadcast(intent);
            }
        };
    }
}
