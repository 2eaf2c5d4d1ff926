package net.lorlarel.fragment;

import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;

/**
 * Pull-down loads the circles I joined again from the server (the list is one page).
 */
class MyRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final QuanziMyFragment fragment;

	MyRefreshListener(QuanziMyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.loadData(true, 131073);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
