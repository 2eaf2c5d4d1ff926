/*
 * Turns vertical drags on a scrollable child into pull-down refresh and pull-up load gestures
 * inside a vertical LinearLayout of header, child and footer. onInterceptTouchEvent claims a move
 * past the touch slop when the subclass reports its view is at the top or bottom. onTouchEvent
 * then resizes the header or updates the footer hint from the drag and, on release, calls
 * startRefreshing or startLoading, which notify the listener. Refresh and load track their states
 * separately, and callers end each cycle with onPullDownRefreshComplete or
 * onPullUpRefreshComplete. The constructor calls createRefreshableView and addFooterLayout, so
 * subclass overrides run before the subclass's own fields are initialised.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：顶部是刷新提示，中间是可刷新的 View，底部是加载更多提示。
 * 子类创建可刷新的 View 并判断它是否已到顶部或底部。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * 下拉刷新和上拉加载更多的回调
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 下拉超过这个距离（dp）松开就刷新 */
    private static final int REFRESH_DISTANCE_DP = 60;
    /** 拉动距离与手指移动距离之比 */
    private static final float OFFSET_RATIO = 2.0f;

    protected T mRefreshableView;
    /**
     * Shown or hidden only through its layout height; it starts at 0 and setHeaderHeight changes
     * it.
     */
    private LinearLayout mHeaderLayout;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private LinearLayout mFooterLayout;
    private TextView mFooterHint;

    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mHasMoreData = true;

    private ILoadingLayout.State mPullDownState = ILoadingLayout.State.NONE;
    private ILoadingLayout.State mPullUpState = ILoadingLayout.State.NONE;

    private final int mTouchSlop;
    private final int mRefreshDistance;
    /**
     * Y of the ACTION_DOWN, later reset to where the drag was claimed; drag offsets are measured
     * from it.
     */
    private float mLastMotionY = -1;
    private boolean mIsBeingDragged;
    private boolean mPullingDown;
    /**
     * Signed drag distance in pixels after dividing by OFFSET_RATIO: positive for a downward pull,
     * negative for an upward one.
     */
    private int mPullOffset;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts the threshold to pixels; at density 3.0 it is 60 × 3 = 180 px.
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = new LinearLayout(context);
        mHeaderLayout.setOrientation(VERTICAL);
        mHeaderLayout.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setGravity(Gravity.CENTER);
        mHeaderTime = new TextView(context);
        mHeaderTime.setGravity(Gravity.CENTER);
        mHeaderTime.setVisibility(GONE);
        mHeaderLayout.addView(mHeaderHint);
        mHeaderLayout.addView(mHeaderTime);
        // Zero height keeps the header invisible until a pull or a refresh gives it height.
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        // Runs before addFooterLayout, so an override of addFooterLayout can already use
        // mRefreshableView.
        mRefreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 lets the child fill whatever the header and footer leave.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        mFooterLayout = new LinearLayout(context);
        mFooterLayout.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        mFooterLayout.setPadding(0, padding, 0, padding);
        mFooterHint = new TextView(context);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterLayout.addView(mFooterHint);
        mFooterLayout.setVisibility(GONE);
        addFooterLayout(mFooterLayout);
    }

    /**
     * 创建可刷新的 View
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新的 View 是否已在顶部（可以下拉刷新）
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 可刷新的 View 是否已在底部（可以上拉加载）
     */
    protected abstract boolean isReadyForPullUp();

    /**
     * 把加载更多的提示放到底部，子类可以放到列表的 footer 中
     */
    protected void addFooterLayout(View footer) {
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public View getFooterLoadingLayout() {
        return mFooterLayout;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
        // In scroll-load mode the footer stays visible permanently; otherwise it appears only
        // during an upward pull or a load.
        mFooterLayout.setVisibility(scrollLoadEnabled ? VISIBLE : GONE);
        updateFooter();
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    /**
     * 没有更多数据时底部显示“没有更多数据”，滚动到底部也不再加载
     */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // false forces NO_MORE_DATA even during a load. true only turns NO_MORE_DATA back into
        // RESET, so a load in progress stays REFRESHING.
        if (!hasMoreData) {
            mPullUpState = ILoadingLayout.State.NO_MORE_DATA;
        } else if (mPullUpState == ILoadingLayout.State.NO_MORE_DATA) {
            mPullUpState = ILoadingLayout.State.RESET;
        }
        updateFooter();
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderTime.setText("最后更新：" + label);
        // The prefix is written even for an empty label, but then the view is hidden.
        mHeaderTime.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
    }

    /** The last update as a time in milliseconds (0: none). */
    public void setLastUpdatedLabel(long millis) {
        // Zero or a negative time gives an empty label, which hides the line. Otherwise the time
        // is formatted as month-day hour:minute in the device's default time zone.
        setLastUpdatedLabel(millis <= 0 ? "" : new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(millis)));
    }

    public boolean isPullRefreshing() {
        return mPullDownState == ILoadingLayout.State.REFRESHING;
    }

    public boolean isPullLoading() {
        return mPullUpState == ILoadingLayout.State.REFRESHING;
    }

    /**
     * 经过 delayMillis 毫秒后开始刷新：显示正在刷新并回调 onPullDownToRefresh
     */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        // startRefreshing runs later on the UI thread; if a refresh is already running it returns,
        // so the listener is not called twice.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        // Only an active refresh changes state, but the header is collapsed in every case.
        if (isPullRefreshing()) {
            mPullDownState = ILoadingLayout.State.RESET;
            mHeaderHint.setText("下拉刷新");
        }
        setHeaderHeight(0);
    }

    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            // Whether the next state allows loading depends on mHasMoreData at the moment loading
            // completes.
            mPullUpState = mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA;
        }
        updateFooter();
        if (!mScrollLoadEnabled) {
            mFooterLayout.setVisibility(GONE);
        }
    }

    protected void startRefreshing() {
        if (isPullRefreshing()) {
            return;
        }
        mPullDownState = ILoadingLayout.State.REFRESHING;
        mHeaderHint.setText("正在刷新...");
        // The header is held open at exactly the threshold height while the refresh runs.
        setHeaderHeight(mRefreshDistance);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    protected void startLoading() {
        // Refuses to start while a load is running or after setHasMoreData(false).
        if (isPullLoading() || !mHasMoreData) {
            return;
        }
        mPullUpState = ILoadingLayout.State.REFRESHING;
        mFooterLayout.setVisibility(VISIBLE);
        updateFooter();
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    /**
     * Loading takes priority over "no more data", which takes priority over the pull prompt.
     */
    private void updateFooter() {
        if (mPullUpState == ILoadingLayout.State.REFRESHING) {
            mFooterHint.setText("正在加载...");
        } else if (!mHasMoreData) {
            mFooterHint.setText("没有更多数据");
        } else {
            mFooterHint.setText("上拉加载更多");
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) mHeaderLayout.getLayoutParams();
        // Clamped because a drag that moves back past its starting point gives a negative offset.
        params.height = Math.max(0, height);
        mHeaderLayout.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With both gestures disabled, every event goes straight to the child.
        if (!mPullRefreshEnabled && !mPullLoadEnabled) {
            return false;
        }
        // Masking removes the pointer-index bits so multi-touch actions compare correctly.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mLastMotionY = event.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            float deltaY = event.getY() - mLastMotionY;
            // Example: with a slop of 24 px, a 30 px downward move while the child is at the top
            // claims the gesture; a 20 px move does not.
            if (Math.abs(deltaY) > mTouchSlop) {
                if (deltaY > 0 && mPullRefreshEnabled && isReadyForPullDown() && !isPullRefreshing()) {
                    mIsBeingDragged = true;
                    mPullingDown = true;
                } else if (deltaY < 0 && mPullLoadEnabled && isReadyForPullUp() && !isPullLoading()) {
                    mIsBeingDragged = true;
                    mPullingDown = false;
                }
                if (mIsBeingDragged) {
                    // The reference point moves to the claim point, so the slop distance is not
                    // counted toward the pull.
                    mLastMotionY = event.getY();
                    mPullOffset = 0;
                }
            }
        }
        // Returning true takes the rest of the gesture away from the child and sends it to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                // Example: the finger moves 400 px down from the claim point, so the offset is
                // 200, which is above 180 px, and the hint changes to release.
                mPullOffset = (int) ((event.getY() - mLastMotionY) / OFFSET_RATIO);
                if (mPullingDown) {
                    setHeaderHeight(mPullOffset);
                    mPullDownState = mPullOffset > mRefreshDistance ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH;
                    mHeaderHint.setText(mPullOffset > mRefreshDistance ? "松开刷新" : "下拉刷新");
                } else {
                    mFooterLayout.setVisibility(VISIBLE);
                    // The offset is negative while pulling up, so it is negated before the
                    // comparison with the same threshold.
                    mFooterHint.setText(-mPullOffset > mRefreshDistance ? "松开加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (mPullingDown) {
                    // The state is cleared first; startRefreshing then sets REFRESHING, opens the
                    // header and notifies the listener.
                    if (mPullOffset > mRefreshDistance) {
                        mPullDownState = ILoadingLayout.State.RESET;
                        startRefreshing();
                    } else {
                        mPullDownState = ILoadingLayout.State.RESET;
                        setHeaderHeight(0);
                    }
                } else if (-mPullOffset > mRefreshDistance) {
                    startLoading();
                } else {
                    // Below the threshold the footer text is restored, and the footer is hidden
                    // again unless scroll-load keeps it visible.
                    updateFooter();
                    if (!mScrollLoadEnabled) {
                        mFooterLayout.setVisibility(GONE);
                    }
                }
                return true;
            default:
                // Any other action during a drag is consumed, so the child never sees it.
                return true;
        }
    }
}
