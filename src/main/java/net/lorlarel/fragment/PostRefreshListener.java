package net.lorlarel.fragment;

import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;

/**
 * Pull-down loads the first page again; scrolling to the end loads the page after the last one shown.
 */
class PostRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final PostFragment fragment;

	PostRefreshListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.loadPosts(fragment.initialPage, fragment.handler, 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.loadPosts(fragment.pageIndex + 1, fragment.handler, 2);
	}
}
