/*
 * Pages through a circle's posts: loadData fetches one page on a worker thread, and the handler
 * either rebuilds the list (what 1) or appends to it (what 2), then decides whether pull-up may
 * load more. The page field is shared by the pull listeners, the handler and the worker, and every
 * call to loadData is preceded by setting or advancing it.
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

import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PlazaListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 圈子（机构）的动态：启动参数 fsid（int），或 friendster（圈子的 JSON：fs_id、fs_name 或 name）。
 * 分页列出圈子里的动态，点一行看动态详情；“发动态”在这个圈子里发一条。
 */
public class FriendSterNew extends BaseActivity {
	private AppContext app;
	/**
	 * page is the last page requested; it starts at 1 and the handler steps it back when a
	 * next-page load fails.
	 */
	private int fsid, page = 1;
	/**
	 * Starts empty so the handler can fill the title from the reply when neither extra named the
	 * circle.
	 */
	private String fsname = "";
	private TextView tvTitle;
	private PullToRefreshListView pullListView;
	private PlazaListAdapter listAdapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// A failed next-page load undoes the increment from onPullUpToRefresh: page 3 fails
			// and falls back to 2, so the next pull-up asks for page 3 again.
			if (msg.what == 2 && (json == null || !json.optBoolean("type", false)))
				page--;
			if (json == null)
				Util.toastS(FriendSterNew.this, R.string.load_failed);
			else if (!json.optBoolean("type", false))
				Util.toastS(FriendSterNew.this, json.optString("msg", getString(R.string.unknow_error)));
			else {
				if (fsname.length() == 0) {
					fsname = json.optString("fs_name");
					tvTitle.setText(fsname);
				}
				if (msg.what == 1) {
					listAdapter.clearData();
					listAdapter.addDataToHead(json.optJSONArray("artArr").toString());
					listAdapter.putTempToData();
				} else
					listAdapter.addData(json.optJSONArray("artArr").toString());
				listAdapter.notifyDataSetChanged();
				// Pull-up stays on only while more pages exist: page 2 of pagesize 3 allows it,
				// page 3 of 3 turns it off.
				pullListView.setPullLoadEnabled(page < json.optInt("pagesize", 1));
			}
			// Both refresh indicators are stopped on every reply, whatever its outcome.
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		fsid = getIntent().getIntExtra("fsid", 0);
		String friendster = getIntent().getStringExtra("friendster");
		if (friendster != null) {
			try {
				JSONObject json = new JSONObject(friendster);
				// fs_id from the JSON wins over the int extra; a parse error keeps the extra's
				// value, or 0.
				fsid = json.optInt("fs_id", fsid);
				fsname = json.optString("fs_name", json.optString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		setContentView(R.layout.actionbar_pulltorefreshlist);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(fsname);
		findViewById(R.id.ib1).setVisibility(View.VISIBLE);
		findViewById(R.id.empty_progress_view).setVisibility(View.GONE);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Off until the first reply tells how many pages exist.
		pullListView.setPullLoadEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(1, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before loading, so the worker requests the new page.
				page++;
				loadData(2, true);
			}
		});
		ListView listView = pullListView.getRefreshableView();
		listAdapter = new PlazaListAdapter(this, "[]");
		listView.setDividerHeight(Util.dip2px(this, 12));
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows carrying a tag open a detail; the tag text is passed on as tweet.
				if (view.getTag() != null) {
					Intent intent = new Intent(FriendSterNew.this, TweetDetailsNew.class);
					intent.putExtra("tweet", (String) view.getTag());
					startActivity(intent);
				}
			}
		});
		loadData(1, false);
	}

	/** what 1: the first page (the list is made anew); 2: the next page. */
	private void loadData(final int what, final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(what);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getFriendSter");
				params.put("userid", app.getLoginUid());
				params.put("fs_id", fsid);
				// page is read when the thread runs, not when loadData is called, which is why
				// callers set it first.
				params.put("pages", page);
				params.put("pic", "all");
				try {
					msg.obj = app.getJSONObject("getFriendSter" + fsid + "_" + page,
							"https://app.example/app_api/v2.4.1/json_201411/jigou.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the PostMoment launch below; only a confirmed post triggers the reload.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			page = 1;
			loadData(1, true);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.ib1:
			Intent intent = new Intent(this, PostMoment.class);
			intent.putExtra("isShare", false);
			intent.putExtra("fsid", fsid);
			intent.putExtra("fsname", fsname);
			startActivityForResult(intent, 1);
			break;
		case R.id.empty_refresh_view:
			page = 1;
			loadData(1, true);
			break;
		default:
			break;
		}
	}
}
