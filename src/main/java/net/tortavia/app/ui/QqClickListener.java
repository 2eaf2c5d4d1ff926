/*
 * On click, a worker thread checks whether the target app's JumpActivity component resolves. If it
 * does, the thread sends that component a plain-text share made of a slogan,
 * WeixinShareRunnable.SHARE_URL and the logged-in user's id. If it does not, a toast is posted to
 * the UI thread.
 */
package net.tortavia.app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import net.tellatra.util.UrlSigner;

/**
 * 分享到 QQ：装了 QQ 时把关爱分享页的链接交给 QQ，否则提示
 */
public class QqClickListener implements View.OnClickListener {
	private final Guanai guanai;

	public QqClickListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onClick(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
				Intent check = new Intent();
				check.setComponent(qq);
				// resolveActivity returns null when no installed app provides that component.
				if (guanai.getPackageManager().resolveActivity(check, 0) == null) {
					guanai.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UrlSigner.showToast(guanai.appContextRef, "安装了QQ才能使用QQ分享哦");
						}
					});
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setComponent(qq);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "让关爱成为一种习惯" + WeixinShareRunnable.SHARE_URL + guanai.appContextRef.getLoginUid());
				guanai.startActivity(intent);
			}
		}).start();
	}
}
