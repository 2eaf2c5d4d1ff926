/*
 * Grid variant of the pull container: creates a plain GridView and decides from its visible
 * children whether the grid is at the top or the bottom.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 可下拉刷新的 GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        this(context, null);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        View first = mRefreshableView.getChildAt(0);
        // An empty grid always counts as at the top; otherwise row 0 must be visible with its top
        // not scrolled above the grid's edge.
        return mRefreshableView.getCount() == 0
                || (mRefreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0));
    }

    @Override
    protected boolean isReadyForPullUp() {
        int count = mRefreshableView.getCount();
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        // The last adapter item must be visible and its bottom must lie within the grid's height;
        // an empty grid counts as at the bottom.
        return count == 0 || (mRefreshableView.getLastVisiblePosition() == count - 1
                && (last == null || last.getBottom() <= mRefreshableView.getHeight()));
    }
}
