/*
 * List variant of the pull container: puts the load hint in the list's own footer and listens to
 * scroll-state changes, so reaching the end while idle or flinging starts a load when scroll-load
 * is on and more data remains.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView：启用滚动加载时，滚动到最后一项自动加载更多
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // The list reports scroll-state changes to this view, which is how scroll-load is
        // triggered.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected void addFooterLayout(View footer) {
        // 滚动加载的提示随列表滚动，放在列表的 footer 中
        // 调用方会设置 footer 的高度，所以先给它布局参数
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable footer, so the hint scrolls with the rows and cannot be
        // clicked as an item.
        mRefreshableView.addFooterView(footer, null, false);
    }

    @Override
    protected boolean isReadyForPullDown() {
        if (mRefreshableView.getChildCount() == 0) {
            return true;
        }
        // The first row must touch the top padding line, not just be visible, before pulling down
        // is allowed.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int last = mRefreshableView.getLastVisiblePosition();
        // Any item after the last visible position means the end has not been reached.
        if (last < adapter.getCount() - 1) {
            return false;
        }
        // Converts the adapter position to a child index: with first visible 10 and last visible
        // 14, this is child 4.
        View lastChild = mRefreshableView.getChildAt(last - mRefreshableView.getFirstVisiblePosition());
        return lastChild == null || lastChild.getBottom() <= mRefreshableView.getHeight();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only when scrolling settles or flings and the list is already at its end.
        if (isScrollLoadEnabled() && hasMoreData()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
