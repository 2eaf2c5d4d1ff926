/*
 * Shows a paged list of members for the group id passed in the "fsID" extra, fetched on a
 * background thread and handed back to a Handler on the main thread. onCreate sets up the
 * pull-to-refresh list, and the first load and both pull gestures call loadData, which fetches one
 * page through app.getJSONObject and posts message 131081. The handler builds a new adapter for
 * page 1 or appends later pages, turns pull-up loading on only while pages remain, and steps the
 * page counter back when a later page fails. Tapping a row opens that user's homepage using the
 * JSON string kept in the row view's tag.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.SterMemberAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SterMember extends BaseActivity {
	private AppContext app;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private SterMemberAdapter listAdapter;
	private ProgressBar progressBar;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private JSONObject json;
	private int fsID;
	/**
	 * Current page, starting at 1; set by the refresh listener and read by the handler to choose
	 * between replacing and appending.
	 */
	private int page;
	/**
	 * Total page count from the server's "pagesize", used to decide whether pull-up loading stays
	 * enabled.
	 */
	private int pageSize;
	/**
	 * Held in seconds since the epoch; multiplied by 1000 only when formatted for the label.
	 */
	private long refreshTime;// 数据更新时间
	/**
	 * Counts automatic refreshes started because data was stale; it is not reset while this
	 * activity lives, so at most three happen.
	 */
	private int retryTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		// Defaults to 0 when the extra is absent.
		fsID = getIntent().getIntExtra("fsID", 0);
		// 设置布局内容
		setContentView(R.layout.ster_member);
		progressBar = (ProgressBar) findViewById(R.id.ster_member_progress_loading);
		pullListView = (PullToRefreshListView) findViewById(R.id.ster_member_list);
		// Pull-up stays off until a response shows that more than one page exists.
		pullListView.setPullLoadEnabled(false);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at page 1 with the refresh flag set, whereas the first
				// load passes false.
				page = 1;
				loadData(page, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The counter moves forward before the request; the handler moves it back if this
				// page fails.
				page++;
				loadData(page, true);
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setCacheColorHint(0);
		listView.setBackgroundResource(R.color.white);
		listView.setDivider(getResources().getDrawable(R.color.dark10));
		listView.setSelector(R.drawable.transparent_dark10_selector_simple);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without a tag are ignored; the tag must be a JSON string, and a malformed
				// one is only logged, while a missing "mem_userid" gives 0.
				if(view.getTag()!=null){
					try {
						JSONObject userObject = new JSONObject((String)view.getTag());
						Intent intent = new Intent(SterMember.this,PersonalHomepage.class);
						intent.putExtra("userID",userObject.optInt("mem_userid"));
						SterMember.this.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		page = 1;
		loadData(page,false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ster_member_btn_back:
				this.finish();
				break;
		}
	}

	/**
	 * The page parameter shadows the field; the handler reads the field, not this value.
	 */
	private void loadData(final int page,final boolean isRefresh){
		new Thread(new Runnable() {
			@Override
			public void run() {
					HashMap<String, Object> mapParameters = new HashMap<String, Object>(){
						{
							put("action", "getMemberList");
							put("fs_id", fsID);
							put("pages", page);
						}
					};
					// The cache identity joins fsID and page, so each page is keyed apart, e.g.
					// fsID 7, page 2 gives "setMemberOut7_2".
					String identity = "setMemberOut"+fsID+"_"+page;
					// Obtained before the fetch so that an exception still sends the message with
					// a null obj, which the handler reports as a failed load.
					Message msg = handler.obtainMessage(131081);
					try {
						msg.obj = app.getJSONObject(identity, "https://api.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isRefresh, mapParameters);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 131081:
					pullListView.onPullDownRefreshComplete();
					if(msg.obj!=null){
						json = (JSONObject)msg.obj;
						if(json.optBoolean("type", false)){
							// A missing "pagesize" counts as one page, which turns pull-up loading
							// off.
							pageSize = json.optInt("pagesize", 1);
							
							long currentTime = new Date().getTime();
							// Falls back to the current time, which never counts as stale; for
							// example, with now at 200000 s and refresh_time 100000 s, the gap of
							// 100000 exceeds 86400 and a refresh is requested.
							refreshTime = json.optLong("refresh_time",currentTime / 1000);
							pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(refreshTime * 1000)));
							// 数据超过一天未更新时自动刷新，最多重试3次
							if((currentTime / 1000) - refreshTime > 86400L && app.isNetworkConnected() && retryTime<3){
								pullListView.doPullRefreshing(true, 0);
								retryTime++;
							}
							
							// Page 1 replaces the adapter, which also clears rows from an earlier
							// pull-down.
							if(page==1){
								listAdapter = new SterMemberAdapter(SterMember.this,json.optJSONArray("dataArr").toString());
								listView.setAdapter(listAdapter);
							}else{
								listAdapter.addData(json.optJSONArray("dataArr").toString());
								listAdapter.notifyDataSetChanged();
							}
							// With pageSize 3, pages 1 and 2 keep pull-up enabled and page 3
							// disables it.
							if(page>=pageSize){
								pullListView.setPullLoadEnabled(false);
							}else{
								pullListView.setPullLoadEnabled(true);
							}
						}else{
							Util.showToastS(SterMember.this,json.optString("msg"));
						}
					}else{
						Util.showToastS(SterMember.this,R.string.load_failed);
					}
					// If page 3 fails, the counter returns to 2, so the next pull-up asks for page
					// 3 again.
					if (page > 1) {
						pullListView.onPullUpRefreshComplete();
						if (msg.obj == null || !json.optBoolean("type", false)) {
							page--;
						}
					}
					pullListView.onPullDownRefreshComplete();
					// Hides the first-load spinner after any reply, success or not.
					if(progressBar.isShown()){
						progressBar.setVisibility(View.INVISIBLE);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Back closes the screen; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
