/*
 * On the first click, inflates the share layout into headerView, adds it to tab3Layout and calls
 * initTabViews. Later clicks find headerView set and only switch to tab 3.
 */
package net.tortavia.app.ui;

import android.view.LayoutInflater;
import android.view.View;

import yx.nianjia.com.cn.R;

/**
 * 关爱健康页第 3 个标签：我的关爱值与分享。第一次打开时才建分享页（share）并加载数据
 */
public class RadioTab3ClickListener implements View.OnClickListener {
	private final Guanai guanai;

	public RadioTab3ClickListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onClick(View v) {
		if (guanai.headerView == null) {
			guanai.headerView = LayoutInflater.from(guanai).inflate(R.layout.share, null);
			guanai.tab3Layout.addView(guanai.headerView);
			guanai.initTabViews();
		}
		guanai.setTabVisible(3);
	}
}
