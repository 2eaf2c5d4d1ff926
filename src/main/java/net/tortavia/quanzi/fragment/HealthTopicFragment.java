/*
 * Shows a pull-to-refresh list of topics that are loaded page by page from a remote JSON service.
 * onCreateView builds the list, then either redraws from the last response or starts a first load.
 * loadData fetches a page on a worker thread and posts the result to handler, which replaces the
 * list on a refresh or appends to it on a load-more. The page counter is shared by the pull
 * listeners, loadData and handler: it is moved before a fetch and moved back when a load-more
 * fails. Tapping a row opens a search screen for that row's tag.
 */
package net.tortavia.quanzi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.SearchArticle;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.HealthTopicListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthTopicFragment extends Fragment {

    private Context context;
    private LayoutInflater inflater;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private HealthTopicListAdapter listAdapter;
    /**
     * Formats the last-updated label, e.g. "03-07 14:05".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Latest response read by refreshView; a refresh stores it only on success, a load-more stores
     * any non-null result.
     */
    private JSONObject json;
    /**
     * Seconds since the epoch, taken from the response's refresh_time.
     */
    private long refreshTime;
    /**
     * 1-based page sent to the server and used as the cache key suffix.
     */
    private int page = 1;
    /**
     * Counts automatic refreshes started by refreshView, so at most three happen per fragment
     * instance.
     */
    private int retryTime = 0;
    private AppContext app;
    private BitmapManager bmpManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This context is used for the list, the toasts and the launch intent.
        context = inflater.getContext();
        this.inflater = inflater;
        bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));

        // The application object supplies the network check and the JSON fetch used below.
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
                // The page is advanced before the request so loadData asks for the next page;
                // handler steps it back if that load fails.
                page++;
                loadData(true, 0x20023);
            }
        });

        listView = pullListView.getRefreshableView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);//动态背景 设置透明
        listView.setDivider(getResources().getDrawable(R.color.transparent));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with a positive id open a search. The row's tag must hold its
                // JSONObject, and that object's fs_tag becomes the search label, with a fixed
                // default.
                if (id > 0) {
                    JSONObject ster = (JSONObject) view.getTag();
                    Intent i = new Intent(context,SearchArticle.class);
                    i.putExtra("label", ster.optString("fs_tag", "健康"));
                    startActivity(i);
                }
            }
        });

        // json outlives the view, so a recreated view reuses the data and adapter already held;
        // only the very first load passes false for isRefresh.
        if (json != null) {
            refreshView();
        } else {
            loadData(false, 0x20001);
        }

        container1.addView(pullListView);

        return container1;
    }

    private void refreshView() {
        // Rebinding is needed because handler builds a new adapter on each successful refresh.
        listView.setAdapter(listAdapter);

        //刷新时间,超时一小时则再次刷新
        long currentTime = new Date().getTime();
        // With refresh_time 1000 and now 4700 seconds, the gap is 3700 > 3600, so a pull-down
        // refresh starts if the network is up and fewer than three have run; a missing
        // refresh_time counts as now and never triggers one.
        refreshTime = json.optLong("refresh_time", currentTime / 1000);
        pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(
                refreshTime * 1000)));

        if (currentTime / 1000 - refreshTime > 3600 && app.isNetworkConnected() && retryTime < 3) {
            pullListView.doPullRefreshing(true, 0);
            retryTime++;
        }

        // Load-more stays on while pagesize exceeds page: pagesize 3 with page 2 keeps it on, page
        // 3 turns it off, and a missing pagesize equals page and turns it off.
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
        // The fetch runs off the UI thread, and a message whose what is action is always sent, so
        // handler can end the pull gesture even on failure.
        new Thread(new Runnable() {
            public void run() {
                Message msg = handler.obtainMessage(action);
                try {
                    // page is read when the thread runs, not when loadData is called.
                    HashMap<String, Object> params = new HashMap<String, Object>() {
                        {
                            put("action", "getZhuantiList");
                            put("pages", page);
                        }
                    };
                    // One cache entry per page, e.g. page 2 gives "getZhuantiList2".
                    String key = "getZhuantiList" + page;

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
     * Built without a Looper, the handler runs on the thread that created the fragment, so all
     * list and toast updates happen there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x20001://refresh data
                    if (msg.obj != null) {
                        JSONObject result = (JSONObject) msg.obj;
                        // type true marks success; otherwise the server's msg is shown, falling
                        // back to unknow_error.
                        if (result.optBoolean("type", false)) {
                            json = result;
                            // A new adapter over jsondata replaces the rows, since a refresh
                            // always holds page 1.
                            listAdapter = new HealthTopicListAdapter(context, json.optJSONArray("jsondata"));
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
                            // Appends the new page's jsondata to the rows already shown.
                            listAdapter.addData(json.optJSONArray("jsondata"));
                            listAdapter.notifyDataSetChanged();
                            if (json.optInt("pagesize", page) > page) {
                                pullListView.setPullLoadEnabled(true);
                            } else {
                                pullListView.setPullLoadEnabled(false);
                            }
                        } else {
                            // Undoes the page++ from onPullUpToRefresh so the next pull asks for
                            // the same page again.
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
}
