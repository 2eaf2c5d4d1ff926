/*
 * Shows strings as a vertical wheel: setItems pads the list with offset blank rows at each end,
 * adds one fixed-height TextView per entry and sizes the view to offset * 2 + 1 rows, so real item
 * number y / itemHeight sits in the middle. Scrolling updates selectedIndex and the row colours,
 * and lifting the finger smooth-scrolls onto that row. Call setOffset before setItems.
 */
package com.obdetra.health.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 类功能描述: 竖直滚轮选择控件，选中项居中显示，上下各留 offset 个条目，停止滚动时对齐到最近的条目
 * </p>
 */
public class WheelView extends ScrollView {

    private static final int ITEM_HEIGHT_DP = 40;

    private LinearLayout container;
    /** 首尾各补 offset 个空条目后的全部条目 */
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    /** 选中条目在 items 中的位置 */
    private int selectedIndex = 1;
    /**
     * Pixels for 40dp at the screen's density; every conversion between an index and a scroll
     * position uses it.
     */
    private int itemHeight;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * 选中项上下各显示的条目数
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        container.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tv.setText(item);
            container.addView(tv);
        }
        // getLayoutParams must already be non-null here; with offset 1 the view is three rows
        // tall.
        getLayoutParams().height = itemHeight * (offset * 2 + 1);
        setLayoutParams(getLayoutParams());
        // Starts on the first real item, just past the leading blanks.
        selectedIndex = offset;
        refreshItems();
    }

    /**
     * 选中 setItems 所给列表中的第 position 项
     */
    public void setSelection(int position) {
        // selectedIndex counts the leading blanks but the scroll does not: position 2 with offset
        // 1 gives index 3 and y = 2 * itemHeight. Posting delays the scroll until after pending
        // layout, when the rows have height to scroll over.
        selectedIndex = position + offset;
        final int y = position * itemHeight;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        refreshItems();
    }

    public String getSelectedItem() {
        return items.get(selectedIndex);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Picks the nearest row and clamps it to the real items. With itemHeight 120 and t 170
        // this gives row 1; with 5 items and offset 1, max is 7 - 2 - 1 = 4, so selectedIndex
        // becomes 2.
        int position = Math.round(t / (float) itemHeight);
        int max = items.size() - offset * 2 - 1;
        selectedIndex = Math.max(0, Math.min(position, max)) + offset;
        refreshItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Snaps onto the row picked by the last scroll.
            smoothScrollTo(0, (selectedIndex - offset) * itemHeight);
        }
        return handled;
    }

    private void refreshItems() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }
}
