/*
 * Shows short toasts at the screen centre; TestCenter does so only while RCSDKManage's static
 * debug flag is on.
 */
package com.galrarix.lib.base.unit;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.galrarix.lib.base.manage.RCSDKManage;

/**
 * 居中显示的提示
 */
public final class RCToast {

    private RCToast() {
    }

    public static void Center(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Zero offsets keep the toast exactly centred.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 调试提示：只在 SDK 调试模式下显示
     */
    public static void TestCenter(Context context, String text) {
        if (RCSDKManage.isDebug()) {
            Center(context, text);
        }
    }
}
