/*
 * Shows a pull-to-refresh list of the users a given user follows, paged from a JSON service.
 * loadData runs each page request on a new thread and posts the reply to the handler as message
 * 131081, with arg1 flagging a pull-down refresh and arg2 carrying the page. The handler appends
 * the rows, decides whether pull-up loading stays enabled and ends the matching refresh animation.
 * The page and pageSize fields are shared between the pull listeners and the handler, and the
 * handler steps page back when a load-more fails.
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
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MyAttensAdapterNew;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MyAttens extends BaseActivity {
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView pullListView;
	private ListView listView;
	private AppContext app;
	private int pageSize;
	private int page;
	private int userid;
	private long refreshTime;
	private MyAttensAdapterNew myAttensAdapter;
	private JSONObject jsonObject;
	private Result result;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 8206 carries a Result. Its message is shown whatever the outcome, and on
			// success the row of the user id the adapter put in exCode is removed.
			case 8206:
				result = (Result) msg.obj;
				Util.toastS(MyAttens.this, result.getMessage());
				if (result.OK()) {
					myAttensAdapter.removeItem(result.getExCode());
					myAttensAdapter.notifyDataSetChanged();
				}
				break;
			case 131081:
				if (msg.obj != null) {
					jsonObject = (JSONObject) msg.obj;
					if (jsonObject.optBoolean("type", false)) {
						// A missing pagesize counts as one page, which turns pull-up loading off
						// below.
						pageSize = jsonObject.optInt("pagesize", 1);
						long current_time = new Date().getTime();
						// refresh_time is in seconds, and when absent it defaults to now, so the
						// age below is zero and no refresh starts; e.g. a value 90,000 seconds old
						// exceeds 86,400 and, with a network, starts a pull-down refresh.
						refreshTime = jsonObject.optLong("refresh_time", current_time / 1000);
						// cached data older than a day triggers a refresh
						if (current_time / 1000 - refreshTime > 24 * 3600 && app.isNetworkConnected()) {
							pullListView.doPullRefreshing(true, 0);
						}
						pullListView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime*1000)));
						myAttensAdapter.addData(jsonObject.optJSONArray("friArr").toString());
						myAttensAdapter.notifyDataSetChanged();
						// Pull-up stays on only while pages remain: page 2 of pagesize 3 enables
						// it, and page 3 of 3 disables it.
						if (page >= pageSize) {
							pullListView.setPullLoadEnabled(false);
						} else {
							pullListView.setPullLoadEnabled(true);
						}
					} else {
						Util.toastS(MyAttens.this, jsonObject.optString("msg"));
					}
				} else {
					Util.toastS(MyAttens.this, R.string.load_failed);
				}
				// Only a non-refresh reply for a page above 1 comes from pull-up; the first load
				// of page 1 and every refresh end the pull-down animation instead.
				if (msg.arg1 == 0 && msg.arg2 > 1) {
					if (msg.obj == null || !((JSONObject) msg.obj).optBoolean("type", false)) {
						// A load-more that returned nothing or type false rolls page back to the
						// last page that loaded, e.g. a failed page 4 leaves page at 3.
						page = msg.arg2 - 1;
					}
					pullListView.onPullUpRefreshComplete();
				} else {
					pullListView.onPullDownRefreshComplete();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		// Without a userid extra the list is for the logged-in user.
		userid = getIntent().getIntExtra("userid", app.getLoginUid());
		setContentView(R.layout.invite_friend);
		((TextView) findViewById(R.id.tv_title)).setText("关注");
		pullListView = (PullToRefreshListView) findViewById(R.id.invite_friend_list);
		pullListView.setPullLoadEnabled(false);
		pullListView.setPullRefreshEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Re-requests every page loaded so far, 1 through page, with the refresh flag;
				// each reply reaches the handler as its own message.
				for (int i = 1; i <= page; i++)
					loadData(i, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page advances before the request is sent, and the handler steps it back
				// if the load fails.
				page++;
				loadData(page, false);
			}
		});
		listView = pullListView.getRefreshableView();
		myAttensAdapter = new MyAttensAdapterNew(this, "[]", userid);
		listView.setAdapter(myAttensAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's tag is expected to hold the row's JSON as a string; rows without a tag
				// ignore clicks.
				if (view.getTag() != null) {
					try {
						JSONObject jsonObject = new JSONObject((String) view.getTag());
						Intent intent = new Intent(MyAttens.this, MyProfile.class);
						// Uses mem_userid, then id, and 0 when neither is present.
						intent.putExtra("userid", jsonObject.optInt("mem_userid", jsonObject.optInt("id")));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
		// page and pageSize start at 1 before the first, non-refresh load of page 1.
		page = 1;
		pageSize = 1;
		loadData(page, false);
	}

	@SuppressWarnings("serial")
	private void loadData(final int page, final boolean isRefresh) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131081);
				// arg1 and arg2 tell the handler which kind of request and which page this reply
				// belongs to.
				msg.arg1 = isRefresh ? 1 : 0;
				msg.arg2 = page;
				// Cache key is "userfriend" + userid + "_" + page, e.g. userid 12, page 3 gives
				// "userfriend12_3".
				final String key = "userfriend" + userid + "_" + page;
				HashMap<String, Object> data = new HashMap<String, Object>() {
					{
						put("action", "userfriend");
						put("userid", userid);
						put("pages", page);
						put("pic", "all");
					}
				};
				try {
					// If the call throws, msg.obj stays null and the handler shows the load-failed
					// message.
					msg.obj = app.getJSONObject(key,
							"https://app.service.example/app_api/v2.4.1/json_201411/userdata.jsp", isRefresh, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
