/*
 * A Handler on the main looper that owns one progress dialog, created on the first showLoading and
 * reused after. Background code can close the dialog by sending message 0, which handleMessage
 * handles on the main thread. showLoading shows the dialog directly, so it must be called on the
 * main thread.
 */
package com.galrarix.lib.base.unit;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程 Handler：showLoading 显示加载框，消息 0 关闭它
 */
public class RCHandler extends Handler {
    private final Context context;
    private ProgressDialog loading;

    public RCHandler(Context context) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    public final void sendMessage(int what) {
        sendEmptyMessage(what);
    }

    public void showLoading() {
        if (loading == null) {
            loading = new ProgressDialog(context);
            loading.setMessage("加载中...");
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 0 && loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
