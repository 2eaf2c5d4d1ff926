/*
 * Confirm handler for the logout dialog: it logs out through AppContext, starts UserLogin, then
 * finishes the outermost activity.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.obdetra.health.AppContext;

/**
 * “退出”对话框的确定：退出登录，回到登录界面并关闭主界面
 */
public class LogoutConfirmListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	public LogoutConfirmListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((AppContext) activity.getApplication()).Logout();
		activity.startActivity(new Intent(activity, UserLogin.class));
		// Inside a tab host or activity group, the activity has a parent, and finishing that
		// parent closes the containing screen. With no parent, the activity itself is finished.
		Activity host = activity.getParent() != null ? activity.getParent() : activity;
		host.finish();
	}
}
