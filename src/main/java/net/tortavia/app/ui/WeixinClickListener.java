package net.tortavia.app.ui;

import android.view.View;

/**
 * 分享到微信
 */
public class WeixinClickListener implements View.OnClickListener {
	private final Guanai guanai;

	public WeixinClickListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onClick(View v) {
		guanai.shareWeixin();
	}
}
