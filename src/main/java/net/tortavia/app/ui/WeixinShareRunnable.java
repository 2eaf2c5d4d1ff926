package net.tortavia.app.ui;

import android.content.ComponentName;
import android.content.Intent;

/**
 * 把关爱分享页的链接交给微信的分享界面
 */
public class WeixinShareRunnable implements Runnable {
	static final String SHARE_URL = "https://app.example/html/share/guanai.html?userid=";

	private final Guanai guanai;

	public WeixinShareRunnable(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, " 让关爱成为一种习惯" + SHARE_URL + guanai.appContextRef.getLoginUid());
		guanai.startActivity(intent);
	}
}
