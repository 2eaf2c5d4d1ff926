/*
 * Shows a pull-to-refresh list of hot posts under a header that holds a paged image carousel and a
 * row of dot indicators. onCreateView builds the list and the header, then either redraws from the
 * last response or starts a load. loadData fetches a page on a worker thread and hands the result
 * to handler, which rebuilds through refreshView on a refresh or appends posts on a load-more.
 * refreshView also resets the carousel and starts a Timer whose thread posts a tick every five
 * seconds; handler then advances the pager and moves the focused dot. The timer is cancelled
 * before a new one starts and when the view is destroyed, so only one ever posts ticks.
 */
package net.tortavia.quanzi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.obdetra.health.AppContext;
import net.tortavia.app.ui.PostDetails;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.AdPagerAdapter;
import net.velsaro.app.adapter.TopicListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 *
 * hot topic pager
 */
public class HotTopicFragment extends Fragment {

    private Context context;
    /**
     * Header view inflated in onCreateView and added to the list once, by refreshView.
     */
    private View view;
    private ViewPager viewPager;
    private LinearLayout llIndicator;
    private PullToRefreshListView pullListView;
    private ListView listView;
    /**
     * One dot per carousel item; it is rebuilt on each refreshView.
     */
    private ImageView[] indicators;
    private TopicListAdapter listAdapter;
    private AdPagerAdapter adAdapter;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Latest response: a refresh stores it only on success, a load-more stores any non-null
     * result.
     */
    private JSONObject json;
    private long refreshTime;
    /**
     * 1-based page sent to the server and used as the cache key suffix.
     */
    private int page = 1;
    /**
     * Index of the focused dot and current carousel item; it wraps modulo the item count.
     */
    private int currentPager = 0;
    /**
     * Caps automatic stale-data refreshes at three per fragment instance.
     */
    private int retryTime = 0;
    /**
     * Posts carousel ticks; at most one is live at a time.
     */
    private Timer timer;
    private AppContext app;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        context = inflater.getContext();
        app = (AppContext) context.getApplicationContext();

        // The frame gives the fragment a single root that fills its parent.
        ViewGroup container1 = new FrameLayout(getActivity());
        container1.setLayoutParams(params);
        pullListView = new PullToRefreshListView(context);
        pullListView.setLayoutParams(params);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1, and the answer arrives as a 0x20001 message.
                page = 1;
                loadData(true, 0x20001);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; handler steps it back if the load
                // fails.
                page++;
                loadData(true, 0x20023);
            }
        });


        listView = pullListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);//动态背景 设置透明
        listView.setDivider(getResources().getDrawable(
                R.color.black_e5));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows report id -1 through the list's header wrapper, so only real posts
                // with a positive id open details; the long id is cut to int for fsArtId.
                if(id > 0){
                    Intent i=new Intent(context, PostDetails.class);
                    i.putExtra("fsArtId", (int) id);
                    i.putExtra("fsType", 0);
                    startActivity(i);
                }
            }
        });


        //get inflater view to add header view for listview
        view = inflater.inflate(R.layout.hot_topic, null);
        // The header was inflated with no parent, so it can later be attached as a list header.
        viewPager = (ViewPager) view.findViewById(R.id.topic_viewpager);
        llIndicator = (LinearLayout) view.findViewById(R.id.topic_ll_indicator);




        // json outlives the view, so a recreated view redraws from it instead of fetching; only
        // the first load passes false for isRefresh.
        if (json != null) {
            refreshView();
        } else {
            loadData(false, 0x20001);
        }

        container1.addView(pullListView);

        return container1;
    }

    private void refreshView() {
        //init viewPager and indicator
        adAdapter = new AdPagerAdapter(context, json.optJSONArray("lunboArr").toString());

        // A new adapter is built from lunboArr on every redraw, replacing the carousel's pages.
        viewPager.setAdapter(adAdapter);

        //判断header是否已经添加
        if (listView.getHeaderViewsCount() < 1)
            listView.addHeaderView(view);

        // Stops the previous timer so ticks from an old carousel don't stack with the new one.
        if (timer != null)
            timer.cancel();
        // With one item or none, the dots stay empty and no timer starts.
        llIndicator.removeAllViews();
        if (adAdapter.getCount() > 1) {
            indicators = new ImageView[adAdapter.getCount()];

            // Dots are 10 by 10 pixels with 10 pixel gaps on each side.
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(10, 10);
            params.setMargins(10, 0, 10, 0);
            for (int i = 0; i < indicators.length; i++) {
                indicators[i] = new ImageView(context);
                indicators[i].setLayoutParams(params);
                indicators[i].setImageResource(R.drawable.dot_normal);
                llIndicator.addView(indicators[i]);
            }

            // The new adapter starts at its first item, so currentPager restarts at 0 for the
            // new indicator array.
            currentPager = 0;
            indicators[currentPager].setImageResource(R.drawable.dot_focused);
            // The first tick comes after 5000 ms, then one every 5000 ms; the timer thread only
            // posts a message and touches no views.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   handler.sendEmptyMessage(0x20012);
                               }
                           }, 5000,
                    5000);
        }

        // The header was added above, before the adapter is set in this same call.
        listView.setAdapter(listAdapter);

        //刷新时间,超时一小时则再次刷新
        long currentTime = new Date().getTime();
        // With refresh_time 1000 and now 4700 seconds, the gap is 3700 > 3600, so a pull-down
        // refresh starts if the network is up and retryTime is under 3.
        refreshTime = json.optLong("refresh_time", currentTime / 1000);
        pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(
                refreshTime * 1000)));

        if (currentTime / 1000 - refreshTime > 3600 && app.isNetworkConnected() && retryTime < 3) {
            pullListView.doPullRefreshing(true, 0);
            retryTime++;
        }

        // pagesize 3 with page 2 keeps load-more on, page 3 turns it off, and a missing pagesize
        // turns it off.
        if (json.optInt("pagesize", page) > page) {
            pullListView.setPullLoadEnabled(true);
        } else {
            pullListView.setPullLoadEnabled(false);
        }

    }

    /**
     *  load data background
     * @param isRefresh is refresh for cache
     * @param action refresh data or load more data
     */
    private void loadData(final boolean isRefresh, final int action) {
        // The fetch runs off the UI thread, and a message is always sent so the pull gesture can
        // end.
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage(action);
                // The params are built outside the try, so only exceptions from the fetch are
                // caught here.
                HashMap<String, Object> params = new HashMap<String, Object>() {
                    {
                        put("action", "getHotArticle");
                        put("pages", page);
                    }
                };
                // One cache entry per page, e.g. page 2 gives "getHotArticle2".
                String key = "getHotArticle" + page;

                try {
                    msg.obj = app.getJSONObject(key, "https://api.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isRefresh, params);
                } catch (Exception e) {
                    // An exception leaves msg.obj null, which handler reports as load_failed.
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Built without a Looper, the handler runs on the thread that created the fragment; it handles
     * load results and timer ticks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x20001://refresh data
                    if (msg.obj != null) {
                        JSONObject result = (JSONObject) msg.obj;
                        if (result.optBoolean("type", false)) {
                            json = result;
                            // The adapter takes the whole response, not a single array.
                            listAdapter = new TopicListAdapter(context, json);
                            refreshView();
                        } else {
                            Util.showToastS(context, result.optString("msg", context.getString(R.string.unknow_error)));
                        }
                    } else {
                        Util.showToastS(context, R.string.load_failed);
                    }
                    // Runs for every outcome so the pull-down indicator always stops.
                    pullListView.onPullDownRefreshComplete();
                    break;
                case 0x20023: //load more data
                    if (msg.obj != null) {
                        json = (JSONObject) msg.obj;
                        if (json.optBoolean("type", false)) {
                            // Appends the new page's artArr to the posts already shown.
                            listAdapter.addData(json.optJSONArray("artArr"));
                            listAdapter.notifyDataSetChanged();
                            if (json.optInt("pagesize", page) > page) {
                                pullListView.setPullLoadEnabled(true);
                            } else {
                                pullListView.setPullLoadEnabled(false);
                            }
                        } else {
                            // Undoes the page++ so the next pull asks for the same page again.
                            page--;
                            Util.showToastS(context, json.optString("msg", context.getString(R.string.unknow_error)));
                        }
                    } else {
                        page--;
                        Util.showToastS(context, R.string.load_failed);
                    }
                    // Ends the load-more indicator whatever the outcome.
                    pullListView.onPullUpRefreshComplete();
                    break;
                case 0x20012:
                    // With 4 items and currentPager 3, the pager moves to (3 + 1) % 4 = 0 and the
                    // focus dot moves from 3 to 0. The pager advances even when the dot checks
                    // below fail.
                    viewPager.setCurrentItem((currentPager + 1) % adAdapter.getCount());//自动轮播
                    if (indicators != null && indicators[currentPager] != null && indicators[(currentPager + 1) % adAdapter.getCount()] != null) {
                        indicators[currentPager].setImageResource(R.drawable.dot_normal);
                        currentPager = (currentPager + 1) % adAdapter.getCount();
                        indicators[currentPager]
                                .setImageResource(R.drawable.dot_focused);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Stops the ticks so handler gets no more pager updates once the view is gone.
        if (timer != null)
            timer.cancel();
        super.onDestroyView();
    }
}
