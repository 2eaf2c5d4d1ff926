/*
 * Shows the current user's PrivateCustom entries as a paged pull-to-refresh list and opens a
 * detail screen when a tagged row is tapped. Every load runs RefreshDataAsyncTask, which fetches
 * the page held in the shared page field on a background thread, then updates the adapter and
 * refresh widget on the UI thread. Pull-down and the static handler reset page to 1 and pull-up
 * advances it; page 1 replaces the list while later pages are appended to it.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PrivateCustomListAdapter;
import net.velsaro.app.bean.PrivateCustom;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

/**
 * 看护提醒
 *
 */
public class CareRemind extends BaseActivity implements OnItemClickListener {

    /**
     * Static so other screens can post a reload message; each onCreate reassigns it, so it targets
     * the most recently created instance.
     */
    public static Handler handler;
    private final static String TAG = "CareRemind";
    private PrivateCustomListAdapter listAdapter;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private View progressView, emptyRefreshView;
    private List<PrivateCustom> privateCustoms;
    /**
     * The background task reads this when it runs, so callers set it before execute.
     */
    private int page = 1;
    /**
     * True only until the first successful load; its negation is the third service argument, so
     * the first request passes false.
     */
    private boolean noData;
    /**
     * Month-day and hour-minute with no year, used for the last-updated label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private AppContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // a private custom entry was added: reload from the first page
                if (msg.what == 131081) {

                    page = 1;
                    new RefreshDataAsyncTask().execute(user.getId());

                }
            }
        };

        setContentView(R.layout.care_remind);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams flp1 = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        flp1.gravity = Gravity.CENTER;
        pullListView = (PullToRefreshListView) findViewById(R.id.care_remind_listview);
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(true);
        pullListView
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        new RefreshDataAsyncTask().execute(user.getId());

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // If this page fails, onPostExecute steps back, e.g. a failed page 2
                        // returns page to 1 so the next pull-up retries page 2.
                        page += 1;
                        new RefreshDataAsyncTask().execute(user.getId());

                    }
                });

        listView = pullListView.getRefreshableView();
        listView.setScrollingCacheEnabled(false);
        listView.setDividerHeight(0);

        progressView = findViewById(R.id.empty_progress_view);
        // The progress view stands in while the list is empty until the first load finishes and
        // swaps in emptyRefreshView.
        listView.setEmptyView(progressView);

        emptyRefreshView = findViewById(R.id.empty_refresh_view);
        emptyRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pullListView.doPullRefreshing(true, 0L);
            }
        });
        // Needed before the first load, since a successful page 1 replaces it and later pages
        // append to it.
        privateCustoms = new ArrayList<PrivateCustom>();

        listView.setOnItemClickListener(this);

        noData = true;
        new RefreshDataAsyncTask().execute(user.getId());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Only rows whose view carries a tag open the detail screen; the tag is passed as the
        // PrivateCustom extra.
        if (view.getTag() != null) {
            Intent intent = new Intent(this, PrivatecustomDetail.class);
            intent.putExtra("privateCustom", (PrivateCustom) view.getTag());
            startActivity(intent);
        }
    }

    public void onClick(View view) {
        view.getId();
    }

    private class RefreshDataAsyncTask extends
            AsyncTask<Long, Integer, Boolean> {
        /**
         * Filled by doInBackground and read by onPostExecute on the UI thread.
         */
        List<PrivateCustom> tempData;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            try {
                // The user id is narrowed to int; page and noData are read as they stand when the
                // task runs.
                tempData = app.getPrivateCustomService(
                        params[0].intValue(), page, !noData);
                // An empty page 1 leaves privateCustoms as it was, so the adapter is rebuilt on
                // the previous list.
                if (tempData.size() > 0) {
                    // Later pages are appended on the UI thread in onPostExecute.
                    if (page == 1) {
                        privateCustoms = tempData;
                    }
                }
            } catch (AppException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                noData = false;

                // For later pages an empty result disables pull-up loading as the end of data;
                // otherwise rows join the list the adapter already holds.
                if (page > 1) {
                    pullListView.onPullUpRefreshComplete();
                    if (tempData == null || tempData.size() < 1)
                        pullListView.setPullLoadEnabled(false);
                    else {
                        privateCustoms.addAll(tempData);
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A page 1 result gets a fresh adapter and re-enables pull-up loading that an
                    // earlier empty page may have turned off.
                    listAdapter = new PrivateCustomListAdapter(CareRemind.this,
                            privateCustoms);
                    listView.setAdapter(listAdapter);
                    pullListView.setPullLoadEnabled(true);
                }
            } else {
                // On failure a later page is rolled back so the same page is requested again; page
                // 1 stays at 1.
                if (page > 1) {
                    page -= 1;
                    pullListView.onPullUpRefreshComplete();
                }
                Util.toastS(CareRemind.this, "刷新失败");
            }
            // Both outcomes end the pull-down state and stamp the label with the current time.
            pullListView.onPullDownRefreshComplete();
            long currentTime = (new Date()).getTime();
            pullListView.setLastUpdatedLabel(dateFormat.format(new Date(
                    currentTime)));

            // After any load the progress view is hidden and the tap-to-refresh view becomes the
            // empty view.
            progressView.setVisibility(View.GONE);
            listView.setEmptyView(emptyRefreshView);

            super.onPostExecute(result);
        }

    }
}
