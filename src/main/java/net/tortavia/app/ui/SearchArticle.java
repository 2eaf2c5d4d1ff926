/*
 * Lists articles matching the label passed in the launching intent, page by page, in a
 * pull-to-refresh list. loadData runs each request on a new thread and puts the reply, or null on
 * error, into a message whose what is the action code. The handler applies that message on the
 * main thread: code 131073 builds a new adapter from the first page, and code 131107 appends a
 * later page. The shared page counter is reset by pull-down, raised by pull-up and lowered again
 * when a later-page load fails. Pull-up loading stays enabled only while the reply's pagesize
 * exceeds the current page.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PostListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 按标签搜索文章列表
 */
public class SearchArticle extends BaseActivity {
    private AppContext app;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private PostListAdapter listAdapter;
    /**
     * Search term from the intent extra, used in the title and, URL-encoded, in both the request
     * and its key.
     */
    private String label;
    /**
     * Current page, read by the worker thread when it builds the request and rolled back by the
     * handler when an append fails.
     */
    private int page = 1;
    /**
     * Most recent non-null reply; refreshView reads its pagesize.
     */
    private JSONObject data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        setContentView(R.layout.pulllistview_frame);

        label = getIntent().getStringExtra("label");
        ((TextView) findViewById(R.id.pull_tv_title)).setText(label + "专题");
        pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Restarts from the first page, and the handler then rebuilds the adapter.
                        page = 1;
                        loadData(true, 131073);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page++;
                        // Pull-up requests the next page with the append code.
                        loadData(true, 131107);
                    }
                });

        listView = pullListView.getRefreshableView();
        listView.setDivider(getResources().getDrawable(R.color.dark10));
        listView.setSelector(R.color.transparent);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long l) {
                Intent intent = new Intent(SearchArticle.this, PostDetails.class);
                // The article id is the row id reported by the adapter, narrowed to int.
                intent.putExtra("fsArtId", (int) l);
                intent.putExtra("fsType", 0);
                startActivity(intent);
            }
        });

        // The first load passes false as the refresh flag, whereas both pull gestures pass true.
        loadData(false, 131073);
    }

    /**
     * Created during construction on the main thread, so its messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 131073:
                    if (msg.obj != null) {
                        data = (JSONObject) msg.obj;
                        if (data.optBoolean("type", false)) {
                            JSONArray artArr = data
                                    .optJSONArray("artArr");
                            // An empty result keeps the current adapter and only shows the
                            // empty-list toast.
                            if (artArr.length() > 0) {
                                listAdapter = new PostListAdapter(SearchArticle.this,
                                        data);
                                refreshView();
                            } else {
                                Util.showToastS(SearchArticle.this,
                                        R.string.load_empty);
                            }
                        } else {
                            Util.showToastS(SearchArticle.this, data.optString(
                                    "msg",
                                    getString(R.string.load_failed)));
                        }
                    } else {
                        Util.showToastS(SearchArticle.this,
                                R.string.load_failed);
                    }
                    // Pull-down state ends in every branch of this case, including failures.
                    pullListView.onPullDownRefreshComplete();
                    break;
                case 131107:
                    if (msg.obj != null) {
                        data = (JSONObject) msg.obj;
                        if (data.optBoolean("type", false)) {
                            listAdapter.addData(data
                                    .optJSONArray("artArr"));
                            listAdapter.notifyDataSetChanged();
                            // pagesize is read as the page count; when it is missing it defaults
                            // to page, which turns loading more off. For example, pagesize 3 on
                            // page 2 keeps pull-up on, and on page 3 it turns pull-up off.
                            if (data.optInt("pagesize", page) > page) {
                                pullListView.setPullLoadEnabled(true);
                            } else {
                                pullListView.setPullLoadEnabled(false);
                            }
                        } else {
                            // Undoes the pull-up increment so the next attempt asks for the same
                            // page again.
                            page--;
                            Util.showToastS(SearchArticle.this, data.optString(
                                    "msg",
                                    getString(R.string.load_failed)));
                        }
                    } else {
                        page--;
                        Util.showToastS(SearchArticle.this,
                                R.string.load_failed);
                    }
                    pullListView.onPullUpRefreshComplete();
                    break;
            }
        }
    };

    private void refreshView() {
        listView.setAdapter(listAdapter);
        // Uses the same rule as appending: with pagesize 1 on page 1, pull-up stays off.
        if (data.optInt("pagesize", page) > page) {
            pullListView.setPullLoadEnabled(true);
        } else {
            pullListView.setPullLoadEnabled(false);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pull_ib_back:
                finish();
                break;
        }
    }

    private void loadData(final boolean isRefresh, final int action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is obtained before the request, so it is still sent with a null obj
                // if anything throws.
                Message msg = handler.obtainMessage(action);
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>() {
                        {
                            put("action",
                                    "getFriendSterArticleSearch");
                            put("userid", app.getLoginUid());
                            put("fs_id", 0);
                            put("pages", page);
                            put("fs_type", 0);
                            put("search_key", URLEncoder.encode(
                                    label, "utf-8"));
                            put("is_tag", 0);
                        }
                    };
                    // Built from the same values as params, in a fixed order, and passed through
                    // Util.MD5Lower16 as the first argument to getJSONObject. Requests for
                    // different pages or labels therefore give different strings; for example,
                    // page 2 and page 3 differ only in the page digits.
                    String key = "getFriendSterArticleSearch"
                            + app.getLoginUid()
                            + 0
                            + page
                            + 0
                            + URLEncoder.encode(label, "utf-8")
                            + 0;
                    msg.obj = app.getJSONObject(Util.MD5Lower16(key),
                            "https://app.vendor.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
                            isRefresh, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whether or not the request succeeded; the handler treats a null obj as a
                // load failure.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
