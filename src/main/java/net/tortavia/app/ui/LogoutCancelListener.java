/*
 * A dismiss-only click handler for the logout dialog; the Activity passed to the constructor is
 * not stored.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * “退出”对话框的取消：关闭对话框，仍然登录
 */
public class LogoutCancelListener implements DialogInterface.OnClickListener {

	public LogoutCancelListener(Activity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
