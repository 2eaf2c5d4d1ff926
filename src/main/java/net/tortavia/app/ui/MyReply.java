/*
 * Shows a pull-to-refresh list of a user's replies, loaded one page at a time. onCreate wires the
 * pull gestures and starts an initial load; loadData fetches a page on a background thread and
 * posts the result to handler under the message code it was given. The handler branch for 131073
 * builds a new adapter and calls refreshView, while the branch for 131107 appends to the existing
 * adapter. The fields page, json and listAdapter are shared by the gesture callbacks, the worker
 * thread and the handler, so page must be set before loadData runs.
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

public class MyReply extends BaseActivity {
	private PullToRefreshListView pullListView;
	private ListView listView;
	
	/**
	 * Defaults to the logged-in user's id when the launching intent carries no userID extra.
	 */
	private int userID;
	
	private JSONObject json;
	private int page = 1;//分页值
	/**
	 * Counts automatic refreshes started by refreshView, which stops at three so an old server
	 * timestamp cannot keep retriggering them.
	 */
	private int retryTime = 0;
	/**
	 * Server refresh time in seconds, not milliseconds.
	 */
	private long refreshTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	private AppContext app;
	
	private TopicListAdapter listAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) this.getApplication();
		userID = getIntent().getIntExtra("userID", app.getLoginUid());
		setContentView(R.layout.pulllistview_frame);
		((TextView)findViewById(R.id.pull_tv_title)).setText("他的回复");
		pullListView = (PullToRefreshListView)findViewById(R.id.pull_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 so the response replaces the whole list.
				page = 1;
				loadData(true, 131073);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before loading; the handler rolls it back if this page fails.
				page++;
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only items with a positive id open the detail screen, and the row view's tag
				// must hold the post type as an Integer for the cast to work.
				if(id > 0){
					Intent intent = new Intent(MyReply.this, PostDetails.class);
					intent.putExtra("fsArtId", (int)id);
					intent.putExtra("fsType", ((Integer)view.getTag()).intValue());
					startActivity(intent);
				}
			}
		});
		// The first load passes false for isRefresh, while both pull gestures pass true.
		loadData(false, 131073);
	}
	private void refreshView() {
		listView.setAdapter(listAdapter);
		long currentTime = new Date().getTime();
		// Falls back to the current time when the response lacks refresh_time, which makes the age
		// zero and skips the auto-refresh below.
		refreshTime = json.optLong("refresh_time", currentTime/1000);
		// Seconds are multiplied by 1000 because the date formatter works in milliseconds.
		pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(refreshTime*1000)));
		// Data older than an hour triggers an automatic refresh, at most three times
		if((currentTime/1000 - refreshTime) > 60*60 && app.isNetworkConnected() && retryTime < 3){
			pullListView.doPullRefreshing(true, 0);
			retryTime++;
		}
		// Pull-up stays enabled only while pagesize exceeds the current page, e.g. pagesize 3 at
		// page 2 enables it and at page 3 disables it; a missing pagesize defaults to page and so
		// disables it.
		if(json.optInt("pagesize", page) > page)
			pullListView.setPullLoadEnabled(true);
		else
			pullListView.setPullLoadEnabled(false);
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.pull_ib_back:
			finish();
			break;
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131073:
				if(msg.obj != null){
					json = ((JSONObject)msg.obj);
					if(json.optBoolean("type", false)){
						listAdapter = new TopicListAdapter(MyReply.this, json);
						refreshView();
					}else{
						Util.showToastS(MyReply.this, json.optString("msg", getString(R.string.unknow_error)));
					}
				}else{
					Util.showToastS(MyReply.this, R.string.load_failed);
				}
				// Ends the pull-down animation whatever the outcome, including for the initial
				// load.
				pullListView.onPullDownRefreshComplete();
				break;
			case 131107:
				if (msg.obj != null) {
					json = ((JSONObject)msg.obj);
					if(json.optBoolean("type", false)){
						// Appends this page's artArr items to the adapter built by the last 131073
						// response.
						listAdapter.addData(json.optJSONArray("artArr"));
						listAdapter.notifyDataSetChanged();
						if(json.optInt("pagesize", page) > page)
							pullListView.setPullLoadEnabled(true);
						else
							pullListView.setPullLoadEnabled(false);
					}else{
						// Undoes the increment from onPullUpToRefresh so the next pull asks for
						// the same page again.
						page--;
						Util.showToastS(MyReply.this, json.optString("msg", getString(R.string.unknow_error)));
					}
				} else {
					page--;
					Util.showToastS(MyReply.this, R.string.load_failed);
				}
				pullListView.onPullUpRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	private void loadData(final boolean isRefresh, final int action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message code decides which handler branch consumes the result.
				Message msg = handler.obtainMessage(action);
				final HashMap<String, Object> params = new HashMap<String, Object>(){
					{
						put("action", "getUserCommentList");
						put("userid", userID);
						// page is read here on the worker thread, so it reflects the value set
						// just before loadData was called.
						put("pages", page);
					}
				};
				// The key combines user and page. For example, user 42, page 2 gives
				// "getUserCommentList42_2".
				String key = "getUserCommentList"+userID+"_"+page;
				// On any exception msg.obj stays null, which the handler reports as a load
				// failure.
				try {
					msg.obj = app.getJSONObject(key, "https://app.familycircle.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posting to handler moves the UI work back onto the thread that created it, off
				// this worker thread.
				handler.sendMessage(msg);
			}
		}).start();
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
