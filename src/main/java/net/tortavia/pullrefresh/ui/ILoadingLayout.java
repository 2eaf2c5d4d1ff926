package net.tortavia.pullrefresh.ui;

/**
 * Interface that allows you to set/call methods on the Loading Layout View. A
 * Header Loading Layout is the View which displays 'Pull to Refresh' and a
 * Footer Loading Layout is the View which displays when loading more content.
 *
 */
public interface ILoadingLayout {
    /**
     * 刷新状态，包括最底部加载更多
     */
    public static enum State {
        /**
         * Initial(初始化部分)
         */
        NONE,

        /**
         * Reset the View back to it's original state
         */
        RESET,

        /**
         * State that the View is in when the user has initiated a Pull to
         * Refresh event by dragging the PullToRefresh down.
         */
        PULL_TO_REFRESH,

        /**
         * State that the View is in when the user has completed their Pull
         * ready to do the refreshing
         */
        RELEASE_TO_REFRESH,

        /**
         * State that the View is in when the Refresh has been initiated and we
         * are now 'refreshing'
         */
        REFRESHING,

        /**
         * 正在加載更多数据...
         */
        @Deprecated
        LOADING,

        /**
         * 没有更多数据
         */
        NO_MORE_DATA
    }

    /**
     * State covers both the pull header and the load-more footer: NONE is the initial value,
     * NO_MORE_DATA marks a footer with nothing left to load, and LOADING is deprecated.
     */
    State getState();

    void setState(State state);

    /**
     * Callback when an Refreshable View has received a new Drawable
     * from it's Loading Drawable according to new Pull Scroll.
     *
     * @param scrollY - The current pull scroll
     */
    void onPull(float scrollY);

    int getContentSize();
}
