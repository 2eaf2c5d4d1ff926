/*
 * Keeps at most one progress dialog in a static field. show closes any previous dialog before
 * opening a new, non-cancelable one with a resource message, and dimiss closes it and clears the
 * field. Because the user cannot cancel it, callers must close it with dimiss.
 */
package com.obdetra.health.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框
 */
public class ProgressDialogUtil {

    private static ProgressDialog progressDialog;

    /**
     * 显示等待对话框，message 为字符串资源 ID；已显示的对话框先关闭
     */
    public static void show(Context context, int message) {
        dimiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(message));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dimiss() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                // 所属 Activity 已销毁
            }
            // The field is cleared even if dismissing failed, so the next show starts fresh.
            progressDialog = null;
        }
    }
}
