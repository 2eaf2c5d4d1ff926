/*
 * Lists the circles a user has joined, with pull-down refresh. onCreate takes userID from the
 * intent and falls back to the logged-in user. It then sets up the list with an adapter over array
 * and starts the first load. loadData fetches getMyFriendSter on a worker thread and hands the
 * JSON to handler, which replaces array and ends the pull state. Tapping a row opens QuanZi for
 * that row's circle.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 某用户（启动参数 userID）加入的圈子；点一行打开该圈子（QuanZi）。
 */
public class IntrantSter extends BaseActivity {
	private AppContext app;
	private int userID;
	private PullToRefreshListView pullListView;
	/**
	 * Starts empty so the adapter can draw before the first reply; each successful reply replaces
	 * it whole.
	 */
	private JSONArray array = new JSONArray();
	private BaseAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj means the request threw; a false type shows the server's msg. In every
			// case the pull-down state is ended.
			JSONObject json = (JSONObject) msg.obj;
			if (json == null)
				Util.showToastS(IntrantSter.this, R.string.load_failed);
			else if (!json.optBoolean("type", false))
				Util.showToastS(IntrantSter.this, json.optString("msg", getString(R.string.unknow_error)));
			else {
				// A reply without myArr empties the list.
				array = json.optJSONArray("myArr") == null ? new JSONArray() : json.optJSONArray("myArr");
				adapter.notifyDataSetChanged();
			}
			pullListView.onPullDownRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		userID = getIntent().getIntExtra("userID", app.getLoginUid());
		setContentView(R.layout.pulllistview_frame);
		((TextView) findViewById(R.id.pull_tv_title)).setText("加入的圈子");
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		// Only pull-down is used. The first load passes isRefresh false; later pulls pass true.
		pullListView.setPullLoadEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		ListView listView = pullListView.getRefreshableView();
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return array.length();
			}

			@Override
			public Object getItem(int position) {
				return array.optJSONObject(position);
			}

			@Override
			public long getItemId(int position) {
				// The row id is fs_id, or 0 when it is absent; onItemClick passes it on as fsid.
				return array.optJSONObject(position).optInt("fs_id");
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row view is inflated every time; convertView is not reused.
				View view = LayoutInflater.from(IntrantSter.this).inflate(R.layout.my_ster_item, parent, false);
				((TextView) view.findViewById(R.id.ster_tv_name)).setText(array.optJSONObject(position).optString("fs_name"));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(IntrantSter.this, QuanZi.class);
				i.putExtra("fsid", (int) id);
				startActivity(i);
			}
		});
		loadData(false);
	}

	private void loadData(final boolean isRefresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(1);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getMyFriendSter");
				params.put("userid", userID);
				try {
					// The cache key includes userID, so each user's list is kept separately.
					msg.obj = app.getJSONObject("getMyFriendSter" + userID,
							"https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Only the back button's id finishes the activity; any other view is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.pull_ib_back)
			finish();
	}
}
