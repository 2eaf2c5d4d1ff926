/*
 * Subclass that adds nothing of its own; both constructors only pass their arguments through to
 * the parent list view.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表（旧版界面用的包名），同 net.tortavia.pullrefresh.ui.PullToRefreshListView
 */
public class PullToRefreshListView extends net.tortavia.pullrefresh.ui.PullToRefreshListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
