/*
 * Switches Guanai to tab 1 when its tab button is clicked.
 */
package net.tortavia.app.ui;

import android.view.View;

/**
 * 关爱健康页第 1 个标签：今日关爱任务
 */
public class RadioTab1ClickListener implements View.OnClickListener {
	private final Guanai guanai;

	public RadioTab1ClickListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onClick(View v) {
		guanai.setTabVisible(1);
	}
}
