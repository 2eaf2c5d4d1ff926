/*
 * Shows one circle's header (name, note and head picture from the "ster" JSON extra) above a
 * pull-to-refresh list of its articles, fetched one page at a time on a background thread.
 * loadData builds request parameters from fs_id, the login uid and the shared page counter, calls
 * app.getJSONObject with a per-circle, per-page key, and posts the JSON to handler under the
 * action code it was given. The handler builds a new adapter for the initial load or a pull-down,
 * and appends rows for a pull-up, stepping page back when a pull-up fails. refreshView sets the
 * last-updated label and turns pull-up loading on only while the server's pagesize exceeds page.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.TopicSterListAdapter;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class TopicSter extends BaseActivity {
	private PullToRefreshListView pullListView;
	private ListView listView;
	private TopicSterListAdapter listAdapter;
	private AppContext app;
	private BitmapManager bmpManager;
	private View headView;
	private ImageView ivHead;
	private TextView tvName,tvNote;
	private int page = 1;
	/**
	 * ster is the circle parsed from the intent extra; json is the latest successful-or-not
	 * response, which refreshView reads after the handler stores it.
	 */
	private JSONObject ster,json;
	private long refreshTime;
	/**
	 * Counts automatic refreshes started by refreshView; nothing in this class resets it, so at
	 * most three happen per activity instance.
	 */
	private int retryTime = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Created on the UI thread during construction, so results posted from loadData's worker
	 * thread are applied to views on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131073:// 初始化加载、手动刷新
				if(msg.obj != null) {
					json = (JSONObject) msg.obj;
					// A missing or false "type" counts as failure; the server's "msg" is shown, or
					// a generic error when absent.
					if(json.optBoolean("type",false)){
						listAdapter = new TopicSterListAdapter(TopicSter.this,json.optJSONArray("artArr"));
						refreshView();
					}else{
						Util.showToastS(TopicSter.this,json.optString("msg",getString(R.string.unknow_error)));
					}
				}else{
					Util.showToastS(TopicSter.this, R.string.load_failed);
				}
				// Reached on every path, so the pull-down indicator stops even when loading
				// failed.
				pullListView.onPullDownRefreshComplete();
				break;
			case 131107:// 滚动加载
				if(msg.obj != null) {
					json = (JSONObject) msg.obj;
					if(json.optBoolean("type",false)){
						listAdapter.addData(json.optJSONArray("artArr"));
						listAdapter.notifyDataSetChanged();
						// pagesize defaults to the current page, so a missing field disables
						// further pull-up; with pagesize 5, page 2 keeps it enabled and page 5
						// turns it off.
						int totalPages = json.optInt("pagesize",page);
						if(totalPages > page){
							pullListView.setPullLoadEnabled(true);
						}else{
							pullListView.setPullLoadEnabled(false);
						}
					}else{
						// Undoes the increment from onPullUpToRefresh so the next pull-up asks for
						// the same page again.
						page--;
						Util.showToastS(TopicSter.this,json.optString("msg",getString(R.string.unknow_error)));
					}
				}else{
					page--;
					Util.showToastS(TopicSter.this, R.string.load_failed);
				}
				pullListView.onPullUpRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		try {
			ster = new JSONObject(getIntent().getStringExtra("ster"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.loginlog_top));
		setContentView(R.layout.pulllistview_frame);
		TextView title = (TextView) findViewById(R.id.pull_tv_title);
		title.setText(ster.optString("fs_name"));
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts at the first page; the handler then replaces the
				// adapter rather than appending.
				page = 1;
				loadData(true,131073);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData(true,131107);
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
				// The header row reports id -1 through ListView's header wrapping, so only article
				// rows with positive ids open details; the cast assumes each row view's tag is an
				// Integer.
				if(id > 0){
					Intent i = new Intent(TopicSter.this,PostDetails.class);
					i.putExtra("fsArtId", (int)id);
					i.putExtra("fsType", ((Integer) view.getTag()).intValue());
					startActivity(i);
				}
			}
		});
		
		headView = LayoutInflater.from(this).inflate(R.layout.topic_head_item,null);
		ivHead =(ImageView) headView.findViewById(R.id.topic_iv_head);
		tvName =(TextView) headView.findViewById(R.id.topic_tv_title);
		tvNote =(TextView) headView.findViewById(R.id.topic_tv_note);
		tvName.setText(ster.optString("fs_name"));
		tvNote.setText(ster.optString("fs_note"));
		String url = ster.optString("fs_headpic");
		if(!StringUtils.isEmpty(url) && url.startsWith("http://")){
			bmpManager.loadBitmap(url, ivHead);
		}
		// Added before any adapter is set, which ListView requires on older Android versions.
		listView.addHeaderView(headView);
		
		// Passes false for isRefresh, unlike both pull handlers, which pass true.
		loadData(false,131073);
	}
	private void refreshView(){
		listView.setAdapter(listAdapter);
		long now = new Date().getTime();
		// refresh_time is in seconds; defaulting to now makes the age zero, so a missing field
		// never triggers an automatic refresh.
		refreshTime = json.optLong("refresh_time", now/1000);
		pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(refreshTime*1000)));
		// 数据超过一小时未更新时自动刷新，最多重试3次
		if((now/1000 - refreshTime) > 3600 && app.isNetworkConnected() && retryTime < 3){
			// Starts a pull-down, which reloads page 1 and comes back here; for data stamped 7200
			// s ago the age exceeds 3600, so without the retry cap a response that stays old would
			// refresh again each time.
			pullListView.doPullRefreshing(true,0);
			retryTime++;
		}
		int totalPages = json.optInt("pagesize",page);
		if(totalPages > page){
			pullListView.setPullLoadEnabled(true);
		}else{
			pullListView.setPullLoadEnabled(false);
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pull_ib_back:
				this.finish();
				break;
		}
	}
	private void loadData(final boolean isRefresh,final int action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is taken before the request so it is still sent when an exception
				// occurs; obj then stays null and the handler shows load_failed.
				Message msg = handler.obtainMessage(action);
				try {
					HashMap<String,Object> params = new HashMap<String,Object>(){
						{
							put("action", "getFriendSterArticle");
							put("fs_id", ster.optInt("fs_id"));
							put("userid", app.getLoginUid());
							put("pages", page);
						}
					};
					// For fs_id 12 and page 3 the key is "getFriendSterArticle12_3", so each page
					// of each circle gets its own key.
					String key = "getFriendSterArticle" + ster.optInt("fs_id") + "_" + page;
					msg.obj = app.getJSONObject(key,"https://app.healthapp.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isRefresh, params);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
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
