/*
 * A services screen combining a list of groups with an auto-rotating advert pager, both filled
 * from server responses. onCreate builds the handler, starts one load for the group list and one
 * for the adverts, and registers a receiver that reloads the list when certain broadcasts arrive.
 * Each load thread posts its result under the action code it was started with, and the handler
 * rebuilds the rows or the pager and indicator dots. Once adverts exist, a timer posts 131090
 * every five seconds to advance the pager, and the page listener moves the highlighted dot.
 * onPause and onResume stop and restart that timer, and onDestroy unregisters the receiver.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import com.obdetra.health.AppContext;
import net.velsaro.app.adapter.AdPagerAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class Service extends BaseActivity {

	public static final String TAG = "Service";

	private ViewPager vpAd;
	private LinearLayout llIndicator;
	private LinearLayout llContainer;

	private AdPagerAdapter pagerAdapter;
	/**
	 * One dot per advert page; null until adverts load.
	 */
	private ImageView[] indicators;
	/**
	 * Index of the highlighted dot, kept in step with the pager by the page change listener.
	 */
	private int currentPager;

	private JSONObject sterObject;
	private JSONObject adObject;

	/**
	 * Exists only after adverts loaded with at least one page; onResume relies on that to decide
	 * whether to restart rotation.
	 */
	private Timer timer;
	private BroadcastReceiver myRecever;

	private long refreshTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private Handler handler;
	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (AppContext)getApplication();

		setContentView(R.layout.service);

		vpAd = (ViewPager) findViewById(R.id.service_vp_ad);
		llIndicator = (LinearLayout) findViewById(R.id.service_ll_indicator);
		llContainer = (LinearLayout) findViewById(R.id.service_ll_container);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 131097:
					if (msg.obj != null) {
						sterObject = (JSONObject) msg.obj;
						if (sterObject.optBoolean("type", false)) {
							long currentTime = new Date().getTime();
							refreshTime = sterObject.optLong("refresh_time",currentTime);
							// reload from the server when the cached list is older than an hour
							if (currentTime / 1000 - refreshTime > 60 * 60
									&& app.isNetworkConnected()) {
								loadData(131097, true);
							}

							// Old rows are removed first, so a reload replaces the list instead of
							// adding to it.
							llContainer.removeAllViews();
							JSONArray array = sterObject.optJSONArray("sterArr");
							for (int i = 0; i < array.length(); i++) {
								final JSONObject ster = array.optJSONObject(i);
								View item = LayoutInflater.from(Service.this)
										.inflate(R.layout.ster_name_item, null);

								TextView textView = (TextView) item
										.findViewById(R.id.ster_item_tv_name);
								textView.setText(ster.optString("fs_name"));

								LinearLayout ll = (LinearLayout) item
										.findViewById(R.id.ster_item_ll_container);
								// The group id is kept in the row's tag and read back as an
								// Integer on click.
								ll.setTag(ster.optInt("id"));
								ll.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (v.getTag() != null) {
											Intent intent = new Intent(Service.this, FriendSterNew.class);
											intent.putExtra(
													"fsid",
													((Integer) v.getTag()).intValue());
											startActivity(intent);
										}
									}
								});

								llContainer.addView(item);
							}
						} else {
							Util.toastS(Service.this, sterObject.optString(
									"msg", getString(R.string.unknow_error)));
						}
					} else {
						Util.toastS(Service.this, R.string.load_failed);
					}
					break;
				case 131108:
					if (msg.obj != null) {
						adObject = (JSONObject) msg.obj;
						if (adObject.optBoolean("type", false)) {
							pagerAdapter = new AdPagerAdapter(
									Service.this, adObject.optJSONArray(
											"appsyList").toString());
							vpAd.setAdapter(pagerAdapter);

							indicators = new ImageView[pagerAdapter.getCount()];
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									10, 10);
							params.setMargins(10, 0, 10, 0);
							for (int i = 0; i < indicators.length; i++) {
								indicators[i] = new ImageView(Service.this);
								indicators[i].setLayoutParams(params);
								indicators[i]
										.setImageResource(R.drawable.dot_normal);
								llIndicator.addView(indicators[i]);
							}
							// With no adverts the timer is never started, so the 131090 step
							// always divides by a page count of at least 1.
							if (indicators.length == 0)
								break;
							currentPager = 0;
							indicators[currentPager]
									.setImageResource(R.drawable.dot_focused);

							timer = new Timer();
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									// The timer runs on its own thread, so it only posts a message
									// and the pager is moved on the UI thread.
									handler.sendEmptyMessage(131090);
								}
							}, 5000, 5000);
						} else {
							Util.toastS(Service.this, adObject.optString(
									"msg", getString(R.string.unknow_error)));
						}
					} else {
						Util.toastS(Service.this, R.string.load_failed);
					}
					break;
				case 131090:
					// Wraps to the first page: with 4 pages, page 3 goes to (3 + 1) % 4 = 0.
					vpAd.setCurrentItem((currentPager + 1)
							% pagerAdapter.getCount());
					break;
				}
			}
		};

		vpAd.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (indicators != null) {
					// The highlight moves only when both the old and the new dot exist.
					if (indicators[currentPager] != null
							&& indicators[arg0] != null) {
						indicators[currentPager]
								.setImageResource(R.drawable.dot_normal);
						currentPager = arg0;
						indicators[currentPager]
								.setImageResource(R.drawable.dot_focused);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// The list is first requested with the refresh flag off; the handler can then ask for a
		// refreshed copy if the data is older than an hour.
		loadData(131097, false);
		loadData(131108, true);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("yx.nianjia.com.cn.STER");
		myRecever = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts carrying either of these action codes reload the group list; other
				// codes and a missing extra (0) are ignored.
				switch (intent.getIntExtra("action", 0)) {
				case 8206:
					loadData(131097, true);
					break;
				case 131085:
					loadData(131097, true);
					break;
				}
			}
		};
		registerReceiver(myRecever, intentFilter);
	}

	private void loadData(final int action, final boolean isRefresh) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// obj stays null if the request throws, which the handler reports as a load
				// failure.
				Message msg = handler.obtainMessage(action);
				msg.obj = null;
				String key = null;
				String url = null;
				HashMap<String, Object> params = null;
				// Picks the key, URL and parameters from the action code; the list key includes
				// the user id, the advert key does not.
				switch (action) {
				case 131097:
					key = "getsterlist" + app.getLoginUid();
					url = "https://app.example/app_api/v2.4.1/json_201411/jigou.jsp";
					params = new HashMap<String, Object>() {

						{
							put("action", "getsterlist");
							put("userid", app.getLoginUid());
						}
					};
					break;
				case 131108:
					key = "getAPPImg";
					url = "https://app.example/act/json/sysapp.jsp";
					params = new HashMap<String, Object>() {

						{
							put("action", "getAPPImg");
							put("pic", "all");
						}
					};
					break;
				}
				try {
					msg.obj = app.getJSONObject(key, url,
							isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		// Stops rotation while the screen is not visible.
		if (timer != null)
			timer.cancel();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (timer != null) {
			timer.cancel();
			// A cancelled java.util.Timer cannot schedule new tasks, so a new one is created each
			// time the screen resumes.
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(131090);
				}
			}, 5000, 5000);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(myRecever);
		super.onDestroy();
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.service_v_add:
			intent = new Intent(this, SearchCircle.class);
			startActivity(intent);
			break;
		case R.id.service_v_consult:
			startActivity(new Intent(this, DoctorChatList.class));
			break;
		case R.id.service_v_care:
			intent = new Intent(this, PhoneCareService.class);
			// Each web service page is opened in PhoneCareService with the logged-in user id
			// appended to its URL and a title passed in the extras.
			intent.putExtra("http", "https://app.example/html/conncern/guanai_index.html?userid="+app.getLoginUid());
			intent.putExtra("title", "一键关爱服务");
			startActivity(intent);
			break;
		case R.id.service_v_medical_examination:
			intent = new Intent(this, PhoneCareService.class);
			intent.putExtra("http", "https://app.example/html/conncern/tijian_index.html?userid="+app.getLoginUid());
			intent.putExtra("title", "体检服务");
			startActivity(intent);
			break;
		case R.id.service_v_supermarket:
			intent = new Intent(this, PhoneCareService.class);
			intent.putExtra("http", "https://shop.example/market?userid="+app.getLoginUid());
			intent.putExtra("title", "关爱超市");
			startActivity(intent);
			break;
		}
	}

}
