package net.lorlarel.fragment;

import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;

/**
 * Pull-down loads the circle categories again from the server (the list is one page).
 */
class TypeRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final QuanziTypeFragment fragment;

	TypeRefreshListener(QuanziTypeFragment fragment) {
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
