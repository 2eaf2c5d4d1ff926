/*
 * Shows a user's favourited posts in a pull-to-refresh list, paged from a JSON service. loadData
 * fetches the current page on a new thread and posts the reply under the action code the caller
 * chose. Code 131073 replaces the whole adapter with one built from the reply and goes through
 * refreshView, while 131107 appends the next page to the existing adapter. The page field is
 * shared by the pull listeners, the worker thread and the handler, which decrements it when an
 * append fails. Tapping a row opens the post.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.TopicListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MyCollection extends BaseActivity {
	private int page = 1;
	/**
	 * Counts the automatic refreshes started by refreshView; it is never reset, so stale data
	 * triggers at most three per screen instance.
	 */
	private int retryTime = 0;
	private long refreshTime;
	private int userID;
	private JSONObject json;
	private ListView listView;
	private PullToRefreshListView pullListView;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private TopicListAdapter listAdapter;
	private AppContext app;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131073:
				if (msg.obj != null) {
					json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						// A fresh adapter replaces the old one, so a pull-down refresh discards
						// every appended page.
						listAdapter = new TopicListAdapter(MyCollection.this, json);
						refreshView();
					} else
						Util.showToastS(MyCollection.this, json.optString("msg", getString(R.string.unknow_error)));
				} else {
					Util.showToastS(MyCollection.this, R.string.load_failed);
				}
				pullListView.onPullDownRefreshComplete();
				break;
			case 131107:
				if (msg.obj != null) {
					json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						listAdapter.addData(json.optJSONArray("artArr"));
						listAdapter.notifyDataSetChanged();
						// A missing pagesize defaults to page and so disables pull-up; e.g.
						// pagesize 3 at page 2 keeps it on.
						if (json.optInt("pagesize", page) > page)
							pullListView.setPullLoadEnabled(true);
						else
							pullListView.setPullLoadEnabled(false);
					} else
						Util.showToastS(MyCollection.this, json.optString("msg", getString(R.string.unknow_error)));
				} else
					Util.showToastS(MyCollection.this, R.string.load_failed);
				// Undoes the increment made by onPullUpToRefresh when the next page fails to load,
				// e.g. page 3 goes back to 2.
				if (msg.obj == null || !json.optBoolean("type", false))
					page--;
				pullListView.onPullUpRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		userID = getIntent().getIntExtra("userID", app.getLoginUid());
		setContentView(R.layout.pulllistview_frame);
		((TextView) findViewById(R.id.pull_tv_title)).setText("他的收藏");
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is reset before loading, since loadData reads the field rather than taking
				// a page argument.
				page = 1;
				loadData(true, 131073);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				// Both pulls pass true as the refresh flag; only the first load in onCreate passes
				// false.
				loadData(true, 131107);
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(Util.dip2px(this, 12));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item id serves as the post id and the view tag as its type; ids of
				// 0 or less are ignored.
				if (id > 0) {
					Intent i = new Intent(MyCollection.this, PostDetails.class);
					i.putExtra("fsArtId", (int) id);
					i.putExtra("fsType", ((Integer) view.getTag()).intValue());
					startActivity(i);
				}
			}
		});
		loadData(false, 131073);
	}

	private void refreshView() {
		listView.setAdapter(listAdapter);
		long current_time = new Date().getTime();
		// refresh_time is in seconds and defaults to now, which gives an age of zero; e.g. a value
		// 4,000 seconds old exceeds 3,600.
		refreshTime = json.optLong("refresh_time", current_time / 1000);
		pullListView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime * 1000)));
		// data older than an hour triggers up to three automatic refreshes
		if (current_time / 1000 - refreshTime > 3600 && app.isNetworkConnected() && retryTime < 3) {
			pullListView.doPullRefreshing(true, 0);
			retryTime++;
		}
		// Same rule as the append branch: pull-up is enabled only while pagesize exceeds page.
		if (json.optInt("pagesize", page) > page)
			pullListView.setPullLoadEnabled(true);
		else
			pullListView.setPullLoadEnabled(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pull_ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("serial")
	private void loadData(final boolean isAdd, final int action) {
		new Thread() {
			@Override
			public void run() {
				// The reply is routed to the handler case by the action code passed in.
				Message msg = handler.obtainMessage(action);
				HashMap<String, Object> data = new HashMap<String, Object>() {{
					put("action", "getFavoritesList");
					put("userid", userID);
					// page is read when the thread runs, so it reflects any change made before
					// then rather than its value at the call.
					put("pages", page);
				}};
				// e.g. userID 7, page 2 gives "getFavoritesList7_2".
				String key = "getFavoritesList" + userID + "_" + page;
				try {
					msg.obj = app.getJSONObject(key,
							"https://app.service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isAdd, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
