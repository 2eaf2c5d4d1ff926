/*
 * Builds a horizontally scrolling strip of tabs, each inflated from a layout holding a text label
 * and a network image, and tracks which tab is selected. setData must run first: it fills the
 * parallel arrays viewArr, tvArr and ivArr, tags each tab view with its index and routes its
 * clicks to onClick. onClick forwards the click to the listener from setMyClickListener, then
 * restyles every tab, records the selection and scrolls to an end when the first or last tab is
 * chosen. A touch listener on the scroller shows or hides the left and right more-content hints
 * while dragging. Images load through a Volley request queue that follows window attach and
 * detach.
 */
package net.velsaro.app.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import net.tortavia.app.ui.util.LruImageCache;

import yx.nianjia.com.cn.R;

public class HorizontalScrollTabView extends LinearLayout implements View.OnClickListener {
    /**
     * Fallback image URL for any tab whose index has no entry in the urls list given to setData.
     */
    private static String image_path = "http://ww4.sinaimg.cn/bmiddle/786013a5jw1e7akotp4bcj20c80i3aao.jpg";

    private View.OnClickListener clickListener;
    private LinearLayout tabLayout;
    private HorizontalScrollView scrollTabView;
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Tab labels; setData replaces this with the caller's list object itself rather than a copy.
     */
    private ArrayList<String> strArr = new ArrayList<String>();
    /**
     * tvArr, viewArr and ivArr are parallel arrays indexed by tab position, and all three stay
     * null until setData runs with a non-empty list.
     */
    private TextView[] tvArr = null;
    private View[] viewArr = null;
    private NetworkImageView[] ivArr = null;
    /**
     * Index of the selected tab, written by onClick and setSelected; setSelected does not
     * range-check it.
     */
    private int selected = 0;
    /**
     * One params object is shared by every tab view: fill parent in both directions, centered.
     */
    private LinearLayout.LayoutParams lp;

    private RequestQueue queue;
    private ImageLoader imageLoader;

    public HorizontalScrollTabView(Context context) {
        super(context);
        this.context = context;
        initView();
        initListen();
    }

    public HorizontalScrollTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initListen();
    }

    /**
     * Inflates view_scroll_tab directly into this layout, so tabLayout and scrollTabView are found
     * among this view's own children. Both constructors call this before initListen, which needs
     * scrollTabView.
     */
    private void initView() {
        lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        lp.gravity = Gravity.CENTER;

        queue = Volley.newRequestQueue(context);
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_scroll_tab, this);
        tabLayout = (LinearLayout) view.findViewById(R.id.tabLayout);
        scrollTabView = (HorizontalScrollView) view.findViewById(R.id.scrollTabView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts queue dispatching again whenever the view returns to a window, balancing the stop
        // in onDetachedFromWindow.
        queue.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops queue dispatchers while the view is off the window; onAttachedToWindow starts them
        // again.
        queue.stop();
        super.onDetachedFromWindow();
    }

    private void initListen() {

        scrollTabView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Needs setData to have run with a non-empty list, because viewArr is null
                    // before that. The right hint is hidden only when the visible right edge, plus
                    // 65% of the last tab's width, reaches the content width.
                    if ((double) ((HorizontalScrollView) view).getChildAt(0).getMeasuredWidth() <= view.getScrollX()
                            + view.getWidth() + viewArr[viewArr.length - 1].getWidth() * 0.65) {

                        ((LinearLayout) findViewById(R.id.llMoreRight)).setVisibility(View.INVISIBLE);
                    }
                    else {
                        ((LinearLayout) findViewById(R.id.llMoreRight)).setVisibility(View.VISIBLE);
                    }

                    // The left hint hides once the scroll is within 5 pixels of the start: scrollX
                    // 3 hides it, while scrollX 6 shows it.
                    if (view.getScrollX() <= 5) {
                        ((LinearLayout) findViewById(R.id.llMoreLeft)).setVisibility(View.INVISIBLE);
                    }
                    else {
                        ((LinearLayout) findViewById(R.id.llMoreLeft)).setVisibility(View.VISIBLE);
                    }
                }
                // Returning false leaves the event to HorizontalScrollView, so the drag still
                // scrolls.
                return false;
            }
        });
    }

    /**
     * Does nothing for a null or empty list, which leaves earlier arrays in place. Otherwise it
     * appends one tab per label to tabLayout without removing existing tabs, so a second call adds
     * a second set. urls may be null or shorter than data: with 3 labels and 2 urls, tab 2 uses
     * image_path.
     */
    public void setData(ArrayList<String> data, ArrayList<String> urls) {
        if (data != null && data.size() > 0) {
            this.strArr = data;
            viewArr = new View[this.strArr.size()];
            tvArr = new TextView[this.strArr.size()];
            ivArr = new NetworkImageView[this.strArr.size()];
            for (int i = 0; i < this.strArr.size(); i++) {
                viewArr[i] = inflater.inflate(R.layout.item_tabview, null);
                viewArr[i].setLayoutParams(lp);
                tvArr[i] = (TextView) viewArr[i].findViewById(R.id.tabText);
                tvArr[i].setText(this.strArr.get(i));
                tvArr[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tvArr[i].setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dp15),
                        context.getResources().getDimensionPixelOffset(R.dimen.dp15),
                        context.getResources().getDimensionPixelOffset(R.dimen.dp15),
                        context.getResources().getDimensionPixelOffset(R.dimen.dp15));
                ivArr[i] = (NetworkImageView) viewArr[i].findViewById(R.id.icon_mine);

                LruImageCache.instance();
                // Each pass builds a new ImageLoader over its own MyImageCache, so the field ends
                // up holding the last tab's loader.
                imageLoader = new ImageLoader(queue, new MyImageCache());
                // The same drawable shows while the image loads and when the load fails.
                ivArr[i].setDefaultImageResId(R.drawable.bg_yx_blue);
                ivArr[i].setErrorImageResId(R.drawable.bg_yx_blue);
                ivArr[i].setImageUrl(urls != null && i < urls.size() ? urls.get(i) : image_path, imageLoader);

                // Tab 0 starts in the selected style, matching the initial selected value of 0.
                // The selected style puts its background on the tab view, while the unselected
                // style puts it on the text.
                if (i == 0) {
                    viewArr[i].setBackgroundResource(R.drawable.tab_text_hover2);
                    tvArr[i].setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    tvArr[i].setBackgroundResource(R.drawable.tab_text_dark2);
                    tvArr[i].setTextColor(context.getResources().getColor(R.color.gray));
                }

                // This Integer tag is what onClick parses back into selected and compares against
                // each index.
                this.viewArr[i].setTag(i);
                viewArr[i].setOnClickListener(this);

                this.tabLayout.addView(viewArr[i]);
            }
        }
    }

    public void changeShowText(int index, String str) {
        // Only the upper bound is checked, and tvArr must already exist, so setData has to run
        // first.
        if (index < this.tvArr.length) {
            this.tvArr[index].setText(str);
        }
    }

    public void setMyClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Restyles the tabs for a selection made from code; an out-of-range index leaves every tab in
     * the unselected style. Exceptions, such as a null tvArr before setData, are caught and
     * logged.
     */
    public void setSelected(int selected) {
        try {
            this.selected = selected;
            for (int i = 0; i < this.tvArr.length; i++) {
                if (selected == i) {
                    viewArr[i].setBackgroundResource(R.drawable.tab_text_hover2);
                    tvArr[i].setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    tvArr[i].setBackgroundResource(R.drawable.tab_text_dark2);
                    tvArr[i].setTextColor(context.getResources().getColor(R.color.gray));
                }
            }
        } catch (Exception e) {
            Log.e("iws", "TagView setSelected e:" + e);
        }
    }

    /**
     * The external listener runs before selected changes, so getSelected inside it still returns
     * the previously selected tab.
     */
    @Override
    public void onClick(View view) {
        try {
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            if (tvArr != null) {
                selected = Integer.parseInt(view.getTag().toString());
                for (int i = 0; i < this.tvArr.length; i++) {
                    // The tag is a boxed Integer, so equals matches only the tab whose index has
                    // the same value.
                    if (view.getTag().equals(i)) {
                        viewArr[i].setBackgroundResource(R.drawable.tab_text_hover2);
                        // Clears the text background so the selected highlight comes only from the
                        // tab view.
                        tvArr[i].setBackgroundResource(0);
                        tvArr[i].setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        viewArr[i].setBackgroundResource(0);
                        tvArr[i].setBackgroundResource(R.drawable.tab_text_dark2);
                        tvArr[i].setTextColor(context.getResources().getColor(R.color.gray));
                    }

                }

                // Selecting the last tab scrolls to the full content width, which the scroller
                // clamps to its end; selecting the first scrolls back to 0. Any other tab keeps
                // the current scroll. Posting runs the scroll after the click has been handled.
                if (tvArr.length - 1 == selected) {

                    scrollTabView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollTabView.smoothScrollTo(scrollTabView.getChildAt(0).getMeasuredWidth(), 0);
                        }
                    }, 0);
                } else if (selected == 0) {
                    scrollTabView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollTabView.smoothScrollTo(0, 0);
                        }
                    }, 0);
                }
            }
        } catch (Exception e) {
            Log.e("iws", "TabView click er:" + e);
        }
    }

    @SuppressLint("NewApi")
    class MyImageCache implements ImageLoader.ImageCache {

        private LruCache<String, Bitmap> mCache;

        @SuppressLint("NewApi")
        @TargetApi(12)
        public MyImageCache() {
            int maxSize = 5 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Measures entries in bytes so the bound counts bytes: a 100x100 ARGB_8888
                    // bitmap has 400-byte rows and counts as 40000.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }

    }
}
