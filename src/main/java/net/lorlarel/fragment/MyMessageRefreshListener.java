package net.lorlarel.fragment;

import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;

/**
 * Pull-down fetches page 1 of my messages from the server; pull-up loads the next page.
 */
class MyMessageRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final MessageOfMy fragment;

	MyMessageRefreshListener(MessageOfMy fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		new MyMessageFetchThread(fragment, 1, 1).start();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.page++;
		fragment.loadMessages(1, fragment.loadHandler, fragment.page);
	}
}
