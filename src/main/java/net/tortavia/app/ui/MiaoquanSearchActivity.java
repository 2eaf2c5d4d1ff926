/*
 * search(what) runs searchFriendSter on a new thread with the current keyword, type, fs_id and
 * page. The UI handler rebuilds the adapter for what 1 or appends for what 2. The pull-up listener
 * increments page before requesting, and the handler steps it back when that next-page request
 * fails. Pull-down is disabled, and pull-up stays enabled only while page is below the server's
 * pagesize.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.QuanziSearchAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 搜索圈子：type 2 按输入的关键字（名称、简介、标签），type 1 按分类（extra keyword 为分类名，打开即搜索）；
 * fs_id 随请求发送（0 为全部圈子）。结果分页，行可直接加入（QuanziSearchAdapter），点一行打开圈子。
 */
public class MiaoquanSearchActivity extends BaseActivity {
	private static final String URL = "https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp";
	private AppContext app;
	/**
	 * page is the last page requested, from 1. keyword holds the text actually searched, not the
	 * live input.
	 */
	private int fsId, type, page = 1;
	private String keyword = "";
	private EditText etKeyword;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private QuanziSearchAdapter adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// A failed next-page load undoes the pull-up increment. Example: page 2 fails, page
			// returns to 1, and the next pull asks for 2 again.
			if (msg.what == 2 && (json == null || !json.optBoolean("type", false)))
				page--;
			if (json == null)
				Util.showToastS(MiaoquanSearchActivity.this, R.string.load_failed);
			else if (!json.optBoolean("type", false))
				Util.showToastS(MiaoquanSearchActivity.this, json.optString("msg", getString(R.string.unknow_error)));
			else {
				// A null adapter means no first page has arrived yet, so even a what 2 response
				// builds a new adapter.
				if (msg.what == 1 || adapter == null) {
					adapter = new QuanziSearchAdapter(MiaoquanSearchActivity.this, json.optJSONArray("fsArr"));
					listView.setAdapter(adapter);
					if (adapter.getCount() == 0)
						Util.showToastS(MiaoquanSearchActivity.this, "没有找到相关圈子");
				} else {
					adapter.addData(json.optJSONArray("fsArr"));
					adapter.notifyDataSetChanged();
				}
				// pagesize is used as the page count. With page 3 and pagesize 3, pull-up turns
				// off, and a missing value counts as 1.
				pullListView.setPullLoadEnabled(page < json.optInt("pagesize", 1));
			}
			// Both are called on every message, since the handler does not track which gesture
			// started the load.
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		fsId = getIntent().getIntExtra("fs_id", 0);
		type = getIntent().getIntExtra("type", 2);
		setContentView(R.layout.miaoquan_search);
		etKeyword = (EditText) findViewById(R.id.miaoquan_search_et);
		pullListView = (PullToRefreshListView) findViewById(R.id.miaoquan_search_lv);
		pullListView.setPullRefreshEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				search(2);
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MiaoquanSearchActivity.this, QuanZi.class);
				// The adapter's item id, narrowed to int, is passed as the circle's fsid.
				intent.putExtra("fsid", (int) id);
				startActivity(intent);
			}
		});
		String given = getIntent().getStringExtra("keyword");
		// A keyword passed in (the type 1 category) searches at once; otherwise the screen waits
		// for the search button.
		if (given != null && given.length() > 0) {
			etKeyword.setText(given);
			keyword = given;
			search(1);
		}
	}

	/** what 1: the first page (the list is made anew); 2: the next page. */
	private void search(final int what) {
		new Thread() {
			@Override
			public void run() {
				// The message is obtained before the request, so it is always sent, with obj null
				// on any exception.
				Message msg = handler.obtainMessage(what);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "searchFriendSter");
				params.put("userid", app.getLoginUid());
				params.put("fs_id", fsId);
				params.put("type", type);
				params.put("pages", page);
				try {
					// The keyword is URL-encoded as UTF-8 before it reaches getJSONObject. The
					// cache key is the action alone, the same for every search.
					params.put("keyword", URLEncoder.encode(keyword, "UTF-8"));
					msg.obj = app.getJSONObject("searchFriendSter", URL, true, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.miaoquan_search_ib_back:
			finish();
			break;
		case R.id.miaoquan_search_btn:
			keyword = etKeyword.getText().toString().trim();
			if (keyword.length() == 0) {
				Util.showToastS(this, "请输入要搜索的圈子");
				break;
			}
			// A new keyword restarts at page 1, and what 1 replaces the adapter instead of
			// appending.
			page = 1;
			search(1);
			break;
		default:
			break;
		}
	}
}
