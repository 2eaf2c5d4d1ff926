/*
 * Shows a paged list of posts from the getUserCommentList action for userid, which defaults to the
 * logged-in user. loadData fetches the current page on a worker thread and sends the JSON to
 * handler, with what 1 for a fresh list and 2 for the next page. Pull-down resets page to 1.
 * Pull-up increments it first, and handler takes that back if the page fails. Tapping a row opens
 * PostDetails with the row id and the type held in the row view's tag.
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
import net.velsaro.app.adapter.TopicListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 与我相关：userid（默认本人）评论过的帖子，分页；点一行打开帖子详情。
 */
public class RelatedToMe extends BaseActivity {
	private AppContext app;
	/**
	 * page is the page last requested; pull-up advances it before loading, so a failed load has to
	 * step it back.
	 */
	private int userid, page = 1;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private TopicListAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// A failed next page rolls page back, e.g. page 3 returning null goes back to 2, so
			// the next pull-up asks for 3 again.
			if (msg.what == 2 && page > 1 && (json == null || !json.optBoolean("type", false)))
				page--;
			if (json == null)
				Util.showToastS(RelatedToMe.this, R.string.load_failed);
			else if (!json.optBoolean("type", false))
				Util.showToastS(RelatedToMe.this, json.optString("msg", getString(R.string.unknow_error)));
			else {
				// A fresh list, or a page-2 reply arriving before any adapter exists, builds a new
				// adapter; otherwise artArr is appended.
				if (msg.what == 1 || adapter == null) {
					adapter = new TopicListAdapter(RelatedToMe.this, json);
					listView.setAdapter(adapter);
				} else {
					adapter.addData(json.optJSONArray("artArr"));
					adapter.notifyDataSetChanged();
				}
				// Pull-up stays enabled while pages remain, with pagesize read as the page count:
				// page 2 of 3 allows it, page 3 turns it off.
				pullListView.setPullLoadEnabled(page < json.optInt("pagesize", 1));
			}
			// Both indicators are reset on every reply, success or not.
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		userid = getIntent().getIntExtra("userid", app.getLoginUid());
		setContentView(R.layout.pulllistview_frame);
		((TextView) findViewById(R.id.pull_tv_title)).setText("与我相关");
		pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(1, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData(2, true);
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only rows with a positive id open details; the row view's tag supplies fsType.
				if (id > 0) {
					Intent i = new Intent(RelatedToMe.this, PostDetails.class);
					i.putExtra("fsArtId", (int) id);
					i.putExtra("fsType", ((Integer) view.getTag()).intValue());
					startActivity(i);
				}
			}
		});
		// The first load passes false as isRefresh, while pulls pass true.
		loadData(1, false);
	}

	/** what 1: the first page (the list is made anew); 2: the next page. */
	private void loadData(final int what, final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(what);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getUserCommentList");
				params.put("userid", userid);
				params.put("pages", page);
				try {
					// Cache key per user and page, e.g. user 7 on page 2 gives
					// getUserCommentList7_2.
					msg.obj = app.getJSONObject("getUserCommentList" + userid + "_" + page,
							"https://app.familycircle.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.pull_ib_back)
			finish();
	}
}
