/*
 * Shows a user's personal homepage as a pull-to-refresh list with a profile header and the user's
 * topics. The user is taken from the launching intent, or defaults to the logged-in user. loadData
 * fetches one page on a background thread and posts the resulting JSONObject to handler under the
 * requested action code. Code 131073 replaces json and the adapter and then redraws through
 * refreshView. Code 131107 appends the next page to the existing adapter. Pull gestures, the first
 * load and a broadcast receiver all reset or advance the shared page counter before calling
 * loadData. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.TopicListAdapter;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 个人主页
 */
public class PersonalHomepage extends BaseActivity {

	private PullToRefreshListView pullListView;
	private ListView listView;

	/**
	 * page is the 1-based page to request next. It is read by loadData's worker thread at the
	 * moment the request is built. retryTime caps automatic stale-data refreshes at three per
	 * activity instance.
	 */
	private int page = 1, userID, retryTime = 0;
	private long refreshTime;
	/**
	 * The most recent server response. The handler replaces it after each successful parse, and
	 * refreshView reads it on the main thread.
	 */
	private JSONObject json;
	private BroadcastReceiver receiver;
	private TopicListAdapter listAdapter;
	private BitmapManager bmpManager;
	private AppContext app;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		// The logged-in user's id is used when the intent carries no "userID" extra.
		userID = getIntent().getIntExtra("userID", app.getLoginUid());
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		setContentView(R.layout.pulllistview_frame);
		((TextView) findViewById(R.id.pull_tv_title)).setText("个人主页");

		pullListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
						// Pull-down restarts from page 1 and reuses the same action code as the
						// first load, so the result replaces the adapter instead of appending to
						// it.
						loadData(true, 131073);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// page is advanced before the request. If the load fails, handler case
						// 131107 decrements it again so the same page is retried on the next pull.
						page++;
						loadData(true, 131107);
					}
				});

		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(R.color.transparent));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(Util.dip2px(this, 12.0F));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with a positive id open a post. The header row added by refreshView
				// reports a negative id through the header-wrapping adapter, so tapping it does
				// nothing here.
				if (id > 0) {
					Intent i = new Intent(PersonalHomepage.this,
							PostDetails.class);
					i.putExtra("fsArtId", (int) id);
					// The row's tag is cast to Integer, so every topic row view must carry an
					// Integer tag or this throws.
					i.putExtra("fsType", ((Integer) view.getTag()).intValue());
					startActivity(i);
				}
			}
		});

		// The first load passes false for isRefresh, while every pull and broadcast-triggered
		// reload passes true.
		loadData(false, 131073);

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.MOMENT");
		intentFilter.addAction("yx.nianjia.com.cn.STER");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// All four action codes do the same thing: reload page 1, but only when the
				// broadcast's "userID" matches the user shown. A missing extra reads as 0, and
				// other action values are ignored.
				switch (intent.getIntExtra("action", 0)) {
				case 131074:
					if (userID == intent.getIntExtra("userID", 0)) {
						page = 1;
						loadData(true, 131073);
					}
					break;
				case 131082:
					if (userID == intent.getIntExtra("userID", 0)) {
						page = 1;
						loadData(true, 131073);
					}
					break;
				case 131085:
					if (userID == intent.getIntExtra("userID", 0)) {
						page = 1;
						loadData(true, 131073);
					}
					break;
				case 131093:
					if (userID == intent.getIntExtra("userID", 0)) {
						page = 1;
						loadData(true, 131073);
					}
					break;
				}
			}
		};
		registerReceiver(receiver, intentFilter);

	}

	private View headView;
	private ImageView ivIcon, ivMale, ivFemale;
	private TextView tvNick, tvSter, tvReply, tvCollection, tvTopic;

	private void refreshView() {
		// The header is inflated and attached only once. Later calls reuse the same views and only
		// refill them.
		if (listView.getHeaderViewsCount() < 1) { // 添加头部视图
			headView = LayoutInflater.from(this).inflate(
					R.layout.personal_head, null);
			ivIcon = (ImageView) headView
					.findViewById(R.id.personal_iv_icon);
			ivMale = (ImageView) headView
					.findViewById(R.id.personal_iv_male);
			ivFemale = (ImageView) headView
					.findViewById(R.id.personal_iv_female);
			tvNick = (TextView) headView
					.findViewById(R.id.personal_tv_nick);
			tvSter = (TextView) headView
					.findViewById(R.id.personal_tv_ster);
			tvReply = (TextView) headView
					.findViewById(R.id.personal_tv_reply);
			tvCollection = (TextView) headView
					.findViewById(R.id.personal_tv_collection);
			tvTopic = (TextView) headView.findViewById(R.id.personal_tv_topic);
			listView.addHeaderView(headView);
		}

		// The adapter is set after the header is added, which older platform versions require for
		// header views to appear.
		listView.setAdapter(listAdapter);

		String url = json.optString("mem_headpic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
			bmpManager.loadBitmap(url, ivIcon);
			ivIcon.setTag(url);
			ivIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					List<String> strings = new ArrayList<>();
					// Asks the viewer for the larger image variant when one is named. For example,
					// "a_100.jpg" becomes "a_550.jpg", and any other URL is passed unchanged.
					if (url.contains("_100.")) {
						strings.add(url.replace("_100.", "_550."));
					} else {
						strings.add(url);
					}
					Intent intent = new Intent(PersonalHomepage.this,
							ImageShower.class);
					intent.putStringArrayListExtra("images", (ArrayList<String>)strings);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			});
		}
		// A mem_sex of 1 keeps only the male icon, 2 keeps only the female icon, and any other
		// value or a missing key hides both. Neither icon is made visible again here.
		if (json.optInt("mem_sex", 0) != 1) { // 非男
			ivMale.setVisibility(View.GONE);
		}
		if (json.optInt("mem_sex", 0) != 2) { // 非女
			ivFemale.setVisibility(View.GONE);
		}
		tvNick.setText(json.optString("mem_name", "游客"));
		tvSter.setText(json.optString("user_fs_num", "0"));
		tvReply.setText(json.optString("user_comment_num", "0"));
		tvCollection.setText(json.optString("user_favorites_num", "0"));
		tvTopic.setText("他的话题（" + json.optString("user_article_num", "0")
				+ "）");

		// 获取刷新时间
		long currentTime = new Date().getTime();
		// refresh_time is read in seconds since the epoch and defaults to now when absent. It is
		// multiplied by 1000 below because Date takes milliseconds.
		refreshTime = json.optLong("refresh_time", currentTime / 1000);
		pullListView.setLastUpdatedLabel(dateFormat
				.format(new java.sql.Date(refreshTime * 1000)));

		// 获取刷新时间如果超过1小时则重新刷新
		if (currentTime / 1000 - refreshTime > 60 * 60 && app.isNetworkConnected()
				&& retryTime < 3) {
			// Triggers an automatic pull-down refresh when the data is more than 3600 seconds old
			// and the network is up. retryTime stops this from repeating more than three times.
			pullListView.doPullRefreshing(true, 0);
			retryTime++;
		}

		// 获取更多页码
		if (json.optInt("pagesize", page) > page) {
			pullListView.setPullLoadEnabled(true);
		} else {
			pullListView.setPullLoadEnabled(false);
		}
	}

	/**
	 * Dispatches by view id. Each of the three detail screens receives the same userID shown here,
	 * and the back button closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_ll_ster: // 我的星币
			Intent intent = new Intent(PersonalHomepage.this,
					IntrantSter.class);
			intent.putExtra("userID", userID);
			startActivity(intent);
			break;
		case R.id.personal_ll_reply: // 我的评论
			intent = new Intent(PersonalHomepage.this, MyReply.class);
			intent.putExtra("userID", userID);
			startActivity(intent);
			break;
		case R.id.personal_ll_collection: // 我的收藏
			intent = new Intent(PersonalHomepage.this, MyCollection.class);
			intent.putExtra("userID", userID);
			startActivity(intent);
			break;
		case R.id.pull_ib_back:
			finish();
			break;
		}
	}

	/**
	 * The Handler is constructed with the activity on the main thread, so handleMessage runs there
	 * and may touch views that loadData's worker thread cannot.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 131073:
				if (msg.obj != null) {
					json = (JSONObject) msg.obj;
					// A response counts as successful only when "type" is true. Otherwise the
					// server's "msg" is shown, falling back to the generic error string.
					if (json.optBoolean("type", false)) {
						listAdapter = new TopicListAdapter(
								PersonalHomepage.this, json);
						refreshView();
					} else {
						Util.showToastS(
								PersonalHomepage.this,
								json.optString("msg",
										getString(R.string.unknow_error)));
					}
				} else {
					Util.showToastS(PersonalHomepage.this, R.string.load_failed);
				}
				// The pull-down indicator is stopped on every outcome, including a null result, so
				// the list never stays stuck refreshing.
				pullListView.onPullDownRefreshComplete();
				break;
			case 131107:
				if (msg.obj != null) {
					json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						// Appends "artArr" to the current adapter, so this case assumes a first
						// page has already created listAdapter.
						listAdapter.addData(json.optJSONArray("artArr"));
						listAdapter.notifyDataSetChanged();

						if (json.optInt("pagesize", page) > page) {
							pullListView.setPullLoadEnabled(true);
						} else {
							pullListView.setPullLoadEnabled(false);
						}
					} else {
						Util.showToastS(
								PersonalHomepage.this,
								json.optString("msg",
										getString(R.string.unknow_error)));
						page--;
					}
				} else {
					Util.showToastS(PersonalHomepage.this, R.string.load_failed);
					page--;
				}
				pullListView.onPullUpRefreshComplete();
				break;
			}
		}
	};

	/**
	 * isRefresh is passed straight through to getJSONObject, and action becomes the message's
	 * what, which selects the handler case.
	 */
	private void loadData(final boolean isRefresh, final int action) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is obtained before the request. If getJSONObject throws, msg.obj
				// stays null and the handler shows the load-failed toast.
				Message msg = handler.obtainMessage(action);
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getUserDetail");
						put("userid", userID);
						put("pages", page);
					}
				};
				// The key joins user and page, so user 42 on page 2 gives "getUserDetail42_2".
				String key = "getUserDetail" + userID + "_" + page;
				try {
					msg.obj = app
							.getJSONObject(
									key,
									"https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
									isRefresh,
									params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. Skipping it would leak the receiver after the
		// activity is gone.
		unregisterReceiver(receiver);
		super.onDestroy();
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
