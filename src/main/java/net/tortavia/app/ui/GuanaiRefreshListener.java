/*
 * Reloads the task list on pull-down through guanai.loadTaskList, and does nothing on pull-up.
 */
package net.tortavia.app.ui;

import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;

/**
 * 任务列表下拉刷新：重新加载今日关爱任务（列表不上拉加载）
 */
public class GuanaiRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final Guanai guanai;

	public GuanaiRefreshListener(Guanai guanai) {
		this.guanai = guanai;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		guanai.loadTaskList();
	}

	/**
	 * Left empty, so a pull-up gesture triggers no load.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
