/*
 * Switches Guanai to tab 2 when its tab button is clicked.
 */
package net.tortavia.app.ui;

import android.view.View;

/**
 * 关爱健康页第 2 个标签：关爱排行
 */
public class RadioTab2ClickListener implements View.OnClickListener {
	private final Guanai guanai;

	public RadioTab2ClickListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onClick(View v) {
		guanai.setTabVisible(2);
	}
}
