/*
 * Shows a pull-to-refresh list of famous members for the circle given by the fsID extra, fetched
 * from the guanai_quanzi service with action getFriendsterFamous. loadData runs the fetch on a
 * background thread and posts the JSON to the handler, which builds the adapter and calls
 * refreshView. refreshView shows when the data was produced. When the data is more than an hour
 * old it starts a pull-down refresh itself, and retryTime caps these automatic refreshes at three.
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
import net.velsaro.app.adapter.CelebrityListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 名人榜
 * 
 */
public class CelebrityList extends BaseActivity {

	private AppContext app;
	/** 数据 */
	private JSONObject json;
	private CelebrityListAdapter listAdapter;
	private PullToRefreshListView pullListView;
	private ListView listView;
	/**
	 * Counts automatic refreshes started by refreshView. It is never reset, so at most three
	 * happen per screen instance.
	 */
	private int retryTime = 0;
	/**
	 * Server refresh time, in seconds since the epoch.
	 */
	private long refreshTime;
	/**
	 * Circle id from the launching intent, 0 when absent. It is sent as fs_id and is part of the
	 * cache key.
	 */
	private int fsID;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** 主要数据 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Must match the what value used in loadData.
			case 131073:
				if (msg.obj != null) {
					json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						listAdapter = new CelebrityListAdapter(CelebrityList.this, json.optJSONArray("dataArr"));
						refreshView();
					} else {
						Util.showToastS(
								CelebrityList.this,
								json.optString("msg",
										getString(R.string.unknow_error)));
					}
				} else
					Util.showToastS(CelebrityList.this, R.string.load_failed);
				// Ends the pull-down whether the reply succeeded, carried an error or the fetch
				// failed.
				pullListView.onPullDownRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		fsID = getIntent().getIntExtra("fsID", 0);
		setContentView(R.layout.pulllistview_frame);
		((TextView) findViewById(R.id.pull_tv_title)).setText("名人榜");
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setBackgroundResource(R.color.white);
		listView.setDivider(getResources().getDrawable(R.color.dark10));
		listView.setSelector(R.drawable.transparent_dark10_selector_simple);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with an id of 0 or less open nothing.
				if (id > 0) {
					Intent i = new Intent(CelebrityList.this, PersonalHomepage.class);
					i.putExtra("userID", (int) id);
					startActivity(i);
				}
			}
		});
		loadData(false);
	}

	private void refreshView() {
		listView.setAdapter(listAdapter);
		long currentTime = new Date().getTime();
		// refresh_time is read in seconds and defaults to now, so a reply without it never counts
		// as stale.
		refreshTime = json.optLong("refresh_time", currentTime / 1000);
		pullListView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime * 1000)));
		// With refresh_time 4000 seconds before now, 4000 > 3600, so a pull-down refresh starts if
		// the network is up and fewer than three retries have been made.
		if ((currentTime / 1000 - refreshTime) > 3600 && app.isNetworkConnected() && retryTime < 3) {
			pullListView.doPullRefreshing(true, 0);
			retryTime++;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.pull_ib_back:
			finish();
			break;
		}
	}

	private void loadData(final boolean isRefresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler
						.obtainMessage(131073);
				// 请求参数
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action",
								"getFriendsterFamous");
						put("userid", app.getLoginUid());
						put("fs_id", fsID);
					}
				};
				// The key joins the action, fsID and login uid with no separator; for example,
				// fsID 7 and uid 42 give getFriendsterFamous742.
				final String key = "getFriendsterFamous" + fsID + app.getLoginUid();// 缓存标识
				try {
					msg.obj = app
							.getJSONObject(
									key,
									"https://app.service.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isRefresh,
									params);
				} catch (Exception e) {
					// A failed fetch leaves msg.obj null, and the handler reports that as a failed
					// load.
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * These lifecycle overrides only call through to the base class.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
