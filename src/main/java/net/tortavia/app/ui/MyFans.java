/*
 * loadData fetches one page of userfriendfans on a new thread, and the UI handler appends the
 * friArr rows to a single MyAttensAdapterNew. page is the highest page requested. Pull-up raises
 * it and loads the next page, while pull-down re-requests every page from 1 to page with the
 * refresh flag. msg.arg1 carries the requested page, or 0 for refreshes, and the handler uses it
 * to decide whether to roll page back.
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
import net.velsaro.app.adapter.MyAttensAdapterNew;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 粉丝：关注了 userid（默认本人）的用户，分页；点一行打开其个人主页。
 */
public class MyFans extends BaseActivity {
	private AppContext app;
	/**
	 * userid defaults to the logged-in user when the extra is absent.
	 */
	private int userid, page = 1;
	private PullToRefreshListView pullListView;
	private MyAttensAdapterNew adapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// Only failed next-page loads (arg1 above 1) roll back; if page 3 fails, page becomes
			// 2. Refreshes carry 0 and the first page carries 1, so neither changes page.
			if ((json == null || !json.optBoolean("type", false)) && msg.arg1 > 1)
				page = msg.arg1 - 1;
			if (json == null)
				Util.toastS(MyFans.this, R.string.load_failed);
			else if (!json.optBoolean("type", false))
				Util.toastS(MyFans.this, json.optString("msg"));
			else {
				adapter.addData(json.optJSONArray("friArr").toString());
				adapter.notifyDataSetChanged();
				// pagesize is the page count. With page 2 and pagesize 2, pull-up turns off, and a
				// missing value counts as 1.
				pullListView.setPullLoadEnabled(page < json.optInt("pagesize", 1));
			}
			pullListView.onPullDownRefreshComplete();
			pullListView.onPullUpRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		userid = getIntent().getIntExtra("userid", app.getLoginUid());
		setContentView(R.layout.invite_friend);
		((TextView) findViewById(R.id.tv_title)).setText("粉丝");
		pullListView = (PullToRefreshListView) findViewById(R.id.invite_friend_list);
		// Pull-up stays off until a response reports more than one page.
		pullListView.setPullLoadEnabled(false);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each page already loaded is requested again on its own thread with isRefresh
				// true, so responses may arrive in any order.
				for (int i = 1; i <= page; i++)
					loadData(i, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData(page, false);
			}
		});
		ListView listView = pullListView.getRefreshableView();
		// the rows carry no unfollow action here (it belongs to the list of whom one follows)
		adapter = new MyAttensAdapterNew(this, "[]", 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without a tag are skipped; the tag is expected to be the row's JSON text.
				if (view.getTag() == null)
					return;
				try {
					JSONObject row = new JSONObject((String) view.getTag());
					Intent intent = new Intent(MyFans.this, MyProfile.class);
					// Prefers mem_userid, falls back to id, then 0 if both are missing.
					intent.putExtra("userid", row.optInt("mem_userid", row.optInt("id")));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		loadData(page, false);
	}

	private void loadData(final int page, final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(1);
				// Refresh messages carry arg1 0, so the handler never rolls page back for them.
				msg.arg1 = isRefresh ? 0 : page;
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("action", "userfriendfans");
				data.put("userid", userid);
				data.put("pages", page);
				data.put("pic", "all");
				try {
					// Each page has its own cache key, for example userfriendfans42_3 for user 42,
					// page 3. isRefresh is passed through as the third argument.
					msg.obj = app.getJSONObject("userfriendfans" + userid + "_" + page,
							"https://app.service.example/app_api/v2.4.1/json_201411/userdata.jsp", isRefresh, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onClick(View v) {
		// The title text doubles as the back control.
		if (v.getId() == R.id.tv_title)
			finish();
	}
}
