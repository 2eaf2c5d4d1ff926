/*
 * Shows a pull-to-refresh list of posts from the users the logged-in user follows. Each loadData
 * call fetches one page on a background thread and posts the result to handler under the message
 * code it was given. Pull-down reloads pages 1 through page and adds them at the head, while
 * pull-up appends the next page. A broadcast receiver merges single posts into the list, and
 * onDestroy writes the list back under the page-1 cache key.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PlazaListAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 关注朋友
 */
public class AttenTweet extends BaseActivity {
	private static final String ARG_TWEETLIST = "friendster";
	private ViewGroup container;
	private AppContext app;
	private ListView tweetListView;
	private PullToRefreshListView pullListView;
	private PlazaListAdapter plazaListAdapter;
	private JSONObject jsonObject;
	/**
	 * page is the highest page requested so far, pageCount counts pages received during the
	 * current pull-down reload, and pageSize is the server's total page count.
	 */
	private int page, pageCount, pageSize;
	/**
	 * Held in seconds, since it is compared with the current time divided by 1000.
	 */
	private long refreshTime;
	public Handler handler;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private BroadcastReceiver myRecever;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 131073:
					pageCount = 0;
					loadData(131081, true, 1);
					break;
				// A pull-down reload chains one request per page: with page 3, pages 1, 2 and 3
				// arrive in turn, and putTempToData runs once pageCount reaches 3.
				case 131081:
					if (msg.obj != null) {
						jsonObject = (JSONObject) msg.obj;
						if (jsonObject.optBoolean("type", false)) { // type:false
																	// 返回状态
							pageSize = jsonObject.optInt("pagesize", 1);// 返回俱乐部分页数
							long currentTime = (new Date()).getTime();
							// When refresh_time is missing it defaults to milliseconds, so seconds
							// minus milliseconds is negative and no reload is triggered.
							refreshTime = jsonObject.optLong("refresh_time",
									currentTime);
							// Data older than an hour is requested again for the same page with
							// isRefresh true, and the break skips onPullDownRefreshComplete so the
							// spinner keeps showing.
							if ((currentTime / 1000 - refreshTime) > 60 * 60
									&& app.isNetworkConnected()) {
								loadData(131081,
										true, pageCount + 1);// 重新取当前页
								break;
							}
							plazaListAdapter.addDataToHead(jsonObject.optJSONArray(
									"artArr").toString());
							pageCount++;
							if (pageCount >= page)
								plazaListAdapter.putTempToData();
							else {
								loadData(131081,
										true, pageCount + 1);
							}
							plazaListAdapter.notifyDataSetChanged();
							pullListView.setLastUpdatedLabel(dateFormat
									.format(new Date(refreshTime * 1000L)));
							// Pull-up stays enabled only while more pages exist: with pageSize 4
							// it is on at page 3 and off at page 4.
							if (page >= pageSize)
								pullListView.setPullLoadEnabled(false);
							else
								pullListView.setPullLoadEnabled(true);
						} else
							Util.toastS(AttenTweet.this, R.string.load_failed);
					} else
						Util.toastS(AttenTweet.this, R.string.load_failed);
					pullListView.onPullDownRefreshComplete();
					break;
				case 131107:
					if (msg.obj != null) {
						// A local variable, so appended pages never replace the field that
						// onDestroy writes back to the cache.
						JSONObject jsonObject = (JSONObject) msg.obj;
						if (jsonObject.optBoolean("type", false)) {
							pageSize = jsonObject.optInt("pagesize", 1);// 返回俱乐部分页数
							long currentTime = (new Date()).getTime();
							refreshTime = jsonObject.optLong("refresh_time",
									currentTime);
							if ((currentTime / 1000 - refreshTime) > 60 * 60
									&& app.isNetworkConnected()) {
								loadData(131107,
										true, page);// 每次取最后一页开始取
								break;
							}
							plazaListAdapter.addData((jsonObject
									.optJSONArray("artArr")).toString());
							plazaListAdapter.notifyDataSetChanged();
							if (page >= pageSize)
								pullListView.setPullLoadEnabled(false);
							else
								pullListView.setPullLoadEnabled(true);
						} else {
							// Undoes the increment made in onPullUpToRefresh, so the next pull-up
							// asks for the same page again.
							page--;
							Util.toastS(AttenTweet.this, R.string.load_failed);
						}
					} else {
						page--;
						Util.toastS(AttenTweet.this, R.string.load_failed);
					}
					pullListView.onPullUpRefreshComplete();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LayoutParams params_heard = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params_heard.gravity = Gravity.CENTER;
		container = new FrameLayout(this);
		container.setLayoutParams(params);
		container.setBackgroundResource(R.color.background);

		pullListView = new PullToRefreshListView(AttenTweet.this);
		pullListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageCount = 0;
						loadData(131081, true, 1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page++;
						loadData(131107, true,
								page);
					}
				});
		tweetListView = pullListView.getRefreshableView();
		page = 1;
		pageCount = 0;
		// Starts from an empty JSON array, so the list is empty until the first response arrives.
		plazaListAdapter = new PlazaListAdapter(this.getParent(), "[]");
		tweetListView.setAdapter(plazaListAdapter);
		tweetListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only rows with a tag open the details screen, and the tag string is passed on as
				// the tweet extra.
				if (view.getTag() != null) {
					Intent intent = new Intent(AttenTweet.this,
							TweetDetailsNew.class);
					intent.putExtra("tweet", (String) view.getTag());
					startActivity(intent);
				}
			}
		});
		tweetListView.setDividerHeight(Util.dip2px(this, 12));
		container.addView(pullListView);
		setContentView(container);
		pageCount = 0;
		pageSize = 1;
		page = 1;
		// The first load passes isRefresh false, unlike every later request.
		loadData(131081, false, page);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.MOMENT");
		// Both handled actions parse the tweet extra and redraw only when putObject returns true.
		// A malformed extra is logged and ignored.
		myRecever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int action = intent.getIntExtra("action", 0);
				switch (action) {
				case 131083:
					if (plazaListAdapter != null) {
						try {
							JSONObject jsonObject = new JSONObject(intent
									.getStringExtra("tweet"));
							if (plazaListAdapter.putObject(jsonObject))
								plazaListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case 131084:
					if (plazaListAdapter != null) {
						try {
							JSONObject jsonObject = new JSONObject(intent
									.getStringExtra("tweet"));
							if (plazaListAdapter.putObject(jsonObject))
								plazaListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;

				default:
					break;
				}
			}

		};
		// Registered for the whole life of the activity and unregistered in onDestroy.
		this.registerReceiver(myRecever, intentFilter);
	}

	public int getFsID() {
		return 0;
	}

	public void loadData(final int action, final boolean isRefresh,
			final int page) {
		new Thread() {
			public void run() {
				// Builds the request for one page of the current user's followed posts.
				final HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "sterUserAtten");
						put("userid", app.getLoginUid());
						put("pages",(int)page);
						put("pic", "all");
					}
				};
				// The cache key combines the user id and page, so user 42, page 2 gives
				// sterUserAtten42_2.
				String key = "sterUserAtten" + app.getLoginUid()
						+ "_" + page;
				// If the fetch throws, msg.obj stays null and the handler shows load_failed. For a
				// pull-up, the handler also rolls page back.
				Message msg = handler.obtainMessage(action);
				try {
					msg.obj = app.getJSONObject(key, "https://app.example/app_api/v2.4.1/json_201411/jigou.jsp",isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent in every case, so the refresh spinner is always stopped unless the handler
				// chains another request.
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(myRecever);
		super.onDestroy();
		try {
			// jsonObject holds the last pull-down response. Its artArr is replaced with the
			// adapter's current data, which includes appended pages and posts merged in from
			// broadcasts.
			if (plazaListAdapter != null && jsonObject != null) {
				jsonObject.put("artArr", plazaListAdapter.getData());
				// Uses the same key that loadData builds for page 1, so that entry is overwritten
				// with the full list.
				String key = "sterUserAtten" + app.getLoginUid() + "_1";
				app.setDiskCache(key, jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
