/*
 * Adds a text footer to a ListView and becomes its scroll listener, calling the listener's
 * loading() once the last row is visible. Only one load runs at a time: onScroll sets loading and
 * only loadOver or reset clears it. Each load must therefore end in loadOver, or no further load
 * fires. reset leaves the footer text as it was.
 */
package com.galrarix.lib.base.view.loading;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCAndroid;

/**
 * 列表滑到底部加载更多：在 ListView 底部加一行提示，滑到底时调用监听，loadOver 告诉它还有没有下一页
 */
public class PullOnLoading implements AbsListView.OnScrollListener {

    public interface OnPullOnLoadingListener {
        void loading();
    }

    private final TextView footer;
    private OnPullOnLoadingListener listener;
    private boolean loading;
    private boolean hasMore = true;

    public PullOnLoading(Context context, ListView listView) {
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        int padding = RCAndroid.dip2px(context, 12);
        footer.setPadding(padding, padding, padding, padding);
        footer.setTextColor(0xff999999);
        // The footer is not selectable, and setOnScrollListener replaces any scroll listener the
        // list already had.
        listView.addFooterView(footer, null, false);
        listView.setOnScrollListener(this);
        footer.setText("");
    }

    public void setOnPullOnLoadingListener(OnPullOnLoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Ends the load in progress; hasMore false stops further loads until reset.
     */
    public void loadOver(boolean hasMore) {
        this.loading = false;
        this.hasMore = hasMore;
        footer.setText(hasMore ? "上拉加载更多" : "没有更多了");
    }

    /**
     * Opens loading again, as after a refresh from the first page.
     */
    public void reset() {
        loading = false;
        hasMore = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the footer, so more than 1 means at least one real row. With 10
        // rows plus the footer, 11 in all, a first visible index of 4 and 7 visible rows reach 11,
        // and a load starts.
        if (listener != null && hasMore && !loading && totalItemCount > 1
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setText("加载中...");
            listener.loading();
        }
    }
}
