package net.lorlarel.fragment;

import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;

/**
 * Pull-down loads the care tasks again from the server (the list is one page).
 */
class MissionRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final MissionCenter fragment;

	MissionRefreshListener(MissionCenter fragment) {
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
