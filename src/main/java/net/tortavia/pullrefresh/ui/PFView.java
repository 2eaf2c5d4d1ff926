/*
 * Implements a pull-to-refresh list on a ScrollView: one vertical LinearLayout holds a header
 * hidden by negative top padding, then the Views copied from a PFAdapter, then an optional "more"
 * button. Every touch goes through onTouch, which scrolls the content by hand in sv_scrollto and,
 * at the top, drives a state machine in pulldown that opens the header. current_state, an int from
 * constant.refrushState, is shared by the touch code, the more button and the adapter observer.
 * Each PFListener callback is expected to end in the adapter's three-argument
 * notifyDataSetChanged, whose observer rebuilds or extends the content and returns the state to
 * DONE or ERROR.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import yx.nianjia.com.cn.R;

public class PFView extends ScrollView implements View.OnTouchListener {
    /**
     * A full reload adds the more button only when the adapter holds at least this many views, so
     * 19 views never get the button.
     */
    private int onePagenum=20;
    private int touch_down_y = 0;
    private int touch_move_y = 0;
    private int touch_down_distance = 0;//触屏事件下拉的距离,之间的差距
    private int touch_down_total_distance = 0;//触屏事件下拉的总距离
    /**
     * Divisor applied to each finger step with integer division, so the header moves about half as
     * far as the finger: a 15 px step adds 7.
     */
    private int pulldown_speed = 2;//每次下拉需要移动的间隔

    /**
     * Set on entering RELEASE_To_REFRESH and consumed by the PULL_To_REFRESH header update, so the
     * reverse arrow rotation plays once, only when the pull falls back below the threshold.
     */
    private boolean isBack = false;
    /**
     * Marks a pull that started from ERROR, so a release short of the threshold returns to ERROR
     * instead of DONE.
     */
    private boolean isError_topull=false;

    /**
     * Starts at LOADING (4) until the first adapter notification moves it to DONE or ERROR.
     */
    private int current_state = 4;//0 准备刷新  1下拉刷新  2正在刷新  3 刷新完成 4 正在初始化;

    private PFListener pfListener = null;
    private PFAdapter pfAdapter=null;

    /**
     * Does nothing without a listener; otherwise removes everything but the header, shows the
     * loading header, then asks the listener to load.
     */
    public void  loadData(){
        if (pfListener!=null){
            clearAllview();
            current_state=constant.refrushState.LOADING;
            changeHeaderViewByState(current_state);
            pfListener.onLoad();
        }
    }

    /**
     * The registered observer is what turns adapter notifications into view changes, so views
     * appear only after an adapter is set here.
     */
    public void setPFAdapter(PFAdapter pfAdapter) {
        this.pfAdapter = pfAdapter;
        pfAdapter.registerDataSetObserver(dataSetObserver);
    }

    public void setPullRefreshListener(PFListener pullRefreshListener) {
        this.pfListener = pullRefreshListener;
    }

    private int sv_starty = 0;
    private int sv_downy = 0;
    /**
     * Content height minus visible height, recomputed on every event, so the clamp in sv_scrollto
     * follows added or removed views.
     */
    private int sv_max_scrolly = 0;

    private LinearLayout contentLayout = null;

    private LinearLayout pf_header = null;
    private ImageView pf_header_ico_view = null;
    private ProgressBar pf_header_progressbar = null;
    private TextView pf_header_refreshtime = null;
    private TextView pf_header_pullnote = null;
    /**
     * The header is hidden by a top padding of minus this value, and the pull total must reach it
     * to switch to RELEASE_To_REFRESH.
     */
    private int HeaderViewHeight = 150;
    private String errortip="";

    private Button morebutton;

    public static class constant {
        /**
         * One shared params object is used for every item view and for the more button.
         */
        public final static LinearLayout.LayoutParams dataViewParas =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        public static class refrushState{
            public final static int DONE = 3;
            public final static int LOADING=4;
            public final static int PULL_To_REFRESH = 1;
            public final static int REFRESHING = 2;
            public final static int RELEASE_To_REFRESH = 0;
            public final static int ONMORE=5;
            public final static int ERROR=-1;
        }
    }


    public PFView(Context context) {
        super(context);
        init(context);
    }
    public PFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Children are copied to a list first, because removing while indexing the live child list
     * would shift indices and skip views. The header is kept by identity; the more button is
     * removed with the items.
     */
    private void clearAllview(){
        ArrayList<View>childs=new ArrayList<View>();
        for(int i=0;i<contentLayout.getChildCount();i++){
            childs.add(contentLayout.getChildAt(i));
        }

        // 移除除头部以外的所有子视图
        for(int i=0;i<childs.size();i++){
            if (pf_header==childs.get(i)){

            }else {
                try{
                    contentLayout.removeView(childs.get(i));
                }catch(Exception e){
                    throw  new RuntimeException(e);
                }
            }

        }

    }




    /**
     * Runs the manual scroll first, then tracks the pull gesture; returns true so the gesture
     * stays with this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        sv_scrollto(motionEvent);

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touch_down_y = (int) motionEvent.getY();
                touch_down_distance = 0;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Clearing the trackers makes the next gesture start from zero.
                touch_down_y = 0;
                touch_down_distance = 0;
                touch_down_total_distance = 0;
                // Releases while refreshing, loading or loading more are ignored.
                if (current_state == constant.refrushState.REFRESHING || current_state == constant.refrushState.LOADING||current_state == constant.refrushState.ONMORE ) {
                    break;
                }
                int oldstate=current_state;
                // Released before the threshold: the header hides (DONE), or shows the error again
                // if the pull started from ERROR. That block never leaves RELEASE_To_REFRESH, so
                // the next check cannot also fire.
                if (current_state == constant.refrushState.PULL_To_REFRESH) {
                    if (isError_topull){
                        isError_topull=false;
                        current_state = constant.refrushState.ERROR;
                    }else {
                        current_state = constant.refrushState.DONE;
                    }
                    changeHeaderViewByState(current_state);
                }
                // Released past the threshold: the header is pinned open while refreshing and the
                // listener starts the refresh.
                if (current_state == constant.refrushState.RELEASE_To_REFRESH) {
                    isBack = false;
                    isError_topull = false;
                    current_state = constant.refrushState.REFRESHING;
                    changeHeaderViewByState(current_state);

                    if (pfListener != null) {
                        pfListener.onRefresh();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touch_move_y = (int) motionEvent.getY();
                // Zero means there is no anchor since the last release, so the first MOVE anchors
                // at its own Y and contributes a delta of 0.
                if (touch_down_y == 0) {
                    touch_down_y = touch_move_y;
                    touch_down_distance = 0;
                }
                // Delta since the previous event; going from 300 to 320 gives +20, positive
                // meaning the finger moves down.
                touch_down_distance = touch_move_y - touch_down_y;
                touch_down_y = touch_move_y;
                // The pull only runs at the top or during an open pull, so dragging down in
                // mid-list scrolls instead of opening the header.
                if (getScrollY() <= 0 || current_state == constant.refrushState.PULL_To_REFRESH
                        || current_state == constant.refrushState.RELEASE_To_REFRESH) {
                    pulldown(touch_down_distance);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Scrolls by the finger delta between MOVE events: scrollY 100 with a +20 delta gives
     * scrollTo(0, 80). At the top a downward finger is ignored, at the bottom an upward one; DOWN
     * and UP leave the delta at 0, so they scroll nowhere.
     */
    private void sv_scrollto(MotionEvent motionEvent) {
        sv_max_scrolly = contentLayout.getHeight() - getHeight();
        int mmoveDistance = 0;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                sv_starty = (int) motionEvent.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                sv_downy = (int) motionEvent.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                sv_downy = (int) motionEvent.getY();
                mmoveDistance = sv_downy - sv_starty;
                sv_starty = sv_downy;
                break;
            }
            default:
                break;
        }
        int sy = getScrollY();
        if (sy <= 0) {
            if (mmoveDistance > 0) {
                return;
            }

            scrollTo(0, sy - mmoveDistance);
        } else if (sy >= sv_max_scrolly) {
            if (mmoveDistance < 0) {
                return;
            }
            scrollTo(0, sy - mmoveDistance);
        } else {
            scrollTo(0, sy - mmoveDistance);
        }
    }

    /**
     * Transitions are decided on the total before the current step is added, so they lag one
     * event: total 140 plus a 30 px step becomes 155, and only the next event switches to
     * RELEASE_To_REFRESH.
     */
    private void pulldown(int movedistance) {
        if (current_state == constant.refrushState.REFRESHING || current_state == constant.refrushState.LOADING||current_state == constant.refrushState.ONMORE) {
            return;
        }
        if (current_state == constant.refrushState.PULL_To_REFRESH) {
            if (touch_down_total_distance >= HeaderViewHeight) {
                current_state = constant.refrushState.RELEASE_To_REFRESH;
                isBack = true;
                changeHeaderViewByState(current_state);
            } else if (touch_down_total_distance <= 0) {
                current_state = constant.refrushState.DONE;
                changeHeaderViewByState(current_state);
            }
        }
        if (current_state == constant.refrushState.RELEASE_To_REFRESH) {
            if (touch_down_total_distance < HeaderViewHeight && touch_down_total_distance > 0) {
                current_state = constant.refrushState.PULL_To_REFRESH;
                changeHeaderViewByState(current_state);
            } else if (touch_down_total_distance <= 0) {
                current_state = constant.refrushState.DONE;
                changeHeaderViewByState(current_state);
            }
        }
        // A pull from ERROR starts at the full header height, matching the ERROR header's zero
        // padding, so the header does not jump when the pull begins.
        if (current_state == constant.refrushState.DONE||current_state == constant.refrushState.ERROR) {
            if (current_state==constant.refrushState.ERROR){
                isError_topull=true;
                touch_down_total_distance=HeaderViewHeight;
            }
            if (movedistance > 0 && getScrollY() <= 0) {
                current_state = constant.refrushState.PULL_To_REFRESH;
                changeHeaderViewByState(current_state);
            }
        }
        touch_down_total_distance = touch_down_total_distance + movedistance / pulldown_speed;

        if (current_state == constant.refrushState.PULL_To_REFRESH) {
                // Total 0 gives padding -150 (hidden) and total 150 gives 0 (fully shown).
                pf_header.setPadding(0, -1 * HeaderViewHeight + touch_down_total_distance, 0, 0);
        }


        if (current_state==constant.refrushState.RELEASE_To_REFRESH){
                // Past the threshold the padding turns positive and leaves a gap above the header:
                // total 180 gives 30.
                pf_header.setPadding(0, touch_down_total_distance - HeaderViewHeight, 0, 0);
        }
    }


    /**
     * Full reloads pass true to return to the top; appends pass false so the reading position is
     * kept.
     */
    private void onRefresh_LoadingComplete(boolean scroll2top) {
        current_state = constant.refrushState.DONE;
        isError_topull=false;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String str = sdf.format(date);
        pf_header_refreshtime.setText("最近更新:" + str);
        changeHeaderViewByState(current_state);
        invalidate();
        if (scroll2top) {
            scrollTo(0, 0);
        }
    }

    /**
     * errortip is stored first because the ERROR header update reads it; the header stays open and
     * the view always scrolls to the top.
     */
    private void onRefresh_Error(String info){
        errortip=info;
        current_state = constant.refrushState.ERROR;
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String str = sdf.format(date);
        pf_header_refreshtime.setText("最近更新:" + str);
        changeHeaderViewByState(current_state);
        invalidate();

        scrollTo(0, 0);
    }

    /**
     * The ScrollView's only child is contentLayout, whose first child is the header hidden by
     * padding. The more button is built here but only attached by the adapter observer.
     */
    private void init(Context context) {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        setOnTouchListener(this);
        FrameLayout.LayoutParams lparas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(contentLayout, lparas);

        pf_header = (LinearLayout) GetPartView(context, R.layout.pull_to_refresh_head);
        pf_header.setPadding(0, -1 * HeaderViewHeight, 0, 0);
        pf_header.invalidate();
        lparas = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(pf_header, lparas);

        pf_header_ico_view = (ImageView) pf_header.findViewById(R.id.pull_to_refresh_header_arrow);
        pf_header_progressbar = (ProgressBar) pf_header.findViewById(R.id.pull_to_refresh_header_progressbar);
        pf_header_pullnote = (TextView) pf_header.findViewById(R.id.pull_to_refresh_header_hint_textview);
        pf_header_refreshtime = (TextView) pf_header.findViewById(R.id.pull_to_refresh_header_time);


        // Turns the arrow 0 to -180 degrees about its centre when entering RELEASE_To_REFRESH;
        // fill-after keeps it turned until reverseAnimation or clearAnimation.
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);


        morebutton= new Button(context);
        morebutton.setText("更多...");
        morebutton.setTextColor(Color.BLACK);
        morebutton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        morebutton.setGravity(Gravity.CENTER);
        // Acts only from DONE; ONMORE blocks pulls and tells the observer to append rather than
        // rebuild.
        morebutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pfListener!=null) {
                    if (current_state == constant.refrushState.DONE) {
                        current_state = constant.refrushState.ONMORE;
                        pfListener.onMore();
                    }

                }
            }
        });
    }

    private RotateAnimation animation;
    private RotateAnimation reverseAnimation;

    private View GetPartView(Context context, int layoutid) {
        // "layout_inflater" is the system service name for LayoutInflater; inflating without a
        // parent means callers supply layout params when adding the view.
        return ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(layoutid, null);
    }

    /**
     * Only updates the header's views and never changes current_state. PULL_To_REFRESH and
     * RELEASE_To_REFRESH leave the padding to pulldown, and ONMORE has no case, so it changes
     * nothing.
     */
    private void changeHeaderViewByState(int state) {
        switch (state) {
            case constant.refrushState.LOADING:
                pf_header.setPadding(0, 0, 0, 0);
                pf_header_progressbar.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.GONE);
                pf_header_pullnote.setText("正在初始化...");

                pf_header_refreshtime.setVisibility(View.GONE);

                morebutton.setText("更多...");
                break;
            case constant.refrushState.RELEASE_To_REFRESH:
                pf_header_ico_view.setVisibility(View.VISIBLE);
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_pullnote.setVisibility(View.VISIBLE);
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.startAnimation(animation);
                pf_header_pullnote.setText("松开刷新");
                break;
            case constant.refrushState.REFRESHING:
                pf_header.setPadding(0, 0, 0, 0);
                pf_header_progressbar.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.GONE);
                pf_header_pullnote.setText("正在刷新...");
                pf_header_refreshtime.setVisibility(View.VISIBLE);

                morebutton.setText("更多...");

                break;
            // Hides the header and puts back the down arrow; the arrow's visibility is restored by
            // the PULL_To_REFRESH case on the next pull.
            case constant.refrushState.DONE:
                pf_header.setPadding(0, -1 * HeaderViewHeight, 0, 0);
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setImageResource(R.drawable.xsearch_msg_pull_arrow_down);
                pf_header_pullnote.setText("下拉刷新");
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                break;
            case constant.refrushState.PULL_To_REFRESH:
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_pullnote.setVisibility(View.VISIBLE);
                pf_header_refreshtime.setVisibility(View.VISIBLE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.VISIBLE);
                // isBack is true only when coming back from RELEASE_To_REFRESH, so a fresh pull
                // shows the arrow unrotated.
                if (isBack) {
                    isBack = false;
                    pf_header_ico_view.clearAnimation();
                    pf_header_ico_view.startAnimation(reverseAnimation);

                    pf_header_pullnote.setText("下拉刷新");
                } else {
                    pf_header_pullnote.setText("下拉刷新");
                }
                break;

            // The error tip replaces the hint and the header stays fully open.
            case constant.refrushState.ERROR:
                pf_header.setPadding(0, 0, 0, 0);
                pf_header_progressbar.setVisibility(View.GONE);
                pf_header_ico_view.clearAnimation();
                pf_header_ico_view.setVisibility(View.GONE);
                pf_header_pullnote.setText(errortip);
                pf_header_refreshtime.setVisibility(View.VISIBLE);

                morebutton.setText("更多...");
                break;

            default:
                break;

        }
    }

    /**
     * Passes every event to onTouch before children see it; returning false never steals the
     * gesture from child views.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouch(this, ev);
        return false;
    }

    /**
     * onLoad comes from loadData, onRefresh from a release past the threshold, and onMore from the
     * more button.
     */
    public interface PFListener {
        void onRefresh();

        void onLoad();

        void onMore();
    }

    /**
     * Appends when the notification answers a "more" request (ONMORE); in any other state it
     * rebuilds the whole list.
     */
    private DataSetObserver dataSetObserver=new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            if (current_state==constant.refrushState.ONMORE){
                //判斷是否成功
                if (pfAdapter.isSucess()){
                    // The last child is taken to be the more button, since ONMORE is only entered
                    // by clicking it. With header, 20 items and the button there are 22 children,
                    // so index 21 is removed and newview becomes 20.
                    int newview=contentLayout.getChildCount()-1;
                    contentLayout.removeViewAt(newview);
                    newview--;
                    ArrayList<? extends View> Allview=pfAdapter.getAllview();

                    // The adapter list must keep the old views first: with 40 views, indices 20 to
                    // 39 are appended.
                    if (Allview.size()>newview){
                        for(;newview<Allview.size();newview++){
                            contentLayout.addView(Allview.get(newview),constant.dataViewParas);
                        }


                    }
                    //成功判斷是否還有更多
                    if (pfAdapter.isMoredata()){
                        morebutton.setText("更多...");
                        contentLayout.addView(morebutton,constant.dataViewParas);
                    }
                }else {
                    // On failure the button shows the error tip and stays clickable, because the
                    // state returns to DONE below.
                    morebutton.setText(pfAdapter.getErrortip());
                    if (morebutton.getParent() == null) {
                        contentLayout.addView(morebutton,constant.dataViewParas);
                    }
                }
                onRefresh_LoadingComplete(false);
            }else {
                if (pfAdapter.isSucess()){
                    //清空所有
                    clearAllview();

                    ArrayList<? extends View> Allview=pfAdapter.getAllview();
                    // An empty result on success is treated as an error and shows the adapter's
                    // tip.
                    if (Allview.size() > 0) {
                        for (View view : Allview) {
                            contentLayout.addView(view,constant.dataViewParas);
                        }

                        if (Allview.size() >= onePagenum) {
                            //如果返回數量>=onePagenum
                            // 判斷是否有更多,有的話添加更多按鈕
                            if (pfAdapter.isMoredata()) {
                                contentLayout.addView(morebutton,constant.dataViewParas);
                            }

                        }
                        onRefresh_LoadingComplete(true);
                    }else {
                        onRefresh_Error(pfAdapter.getErrortip());
                    }
                }else {
                    onRefresh_Error(pfAdapter.getErrortip());
                }
            }
        }
    };



}
