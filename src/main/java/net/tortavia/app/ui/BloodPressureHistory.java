/*
 * Shows a user's blood-pressure history as pages of monthly data, one page per month label
 * returned by the server. onCreate builds the views and a main-thread Handler, then calls
 * loadData, which fetches the month list on a background thread and posts the JSON back to that
 * Handler. The Handler fills months, removes any old page fragments and installs a new
 * PressurePagerAdapter, which creates BloodPressureFragmentHistory pages on demand. Page changes,
 * the arrow buttons, the month picker dialog and the back-to-today link all drive the same
 * ViewPager and keep tvTime in step with the shown month.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.velsaro.app.common.Util;
import net.velsaro.app.widget.PopupMenu;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 血压历史数据
 */
public class BloodPressureHistory extends FragmentActivity {

	private TextView tvBack;
	private TextView tvTime;
	private ViewPager viewPager;
	private PressurePagerAdapter pagerAdapter;
	private AppContext app;
	/**
	 * Server-reported refresh_time, compared in the handler with the current time in seconds to
	 * decide whether a forced reload is due.
	 */
	private long refreshTime;
	private Handler handler;
	private PopupMenu popupMenu;
	private ProgressBar progressBar;
	/**
	 * Month labels in the order the server sent them; pager position p shows
	 * months[months.length-1-p], so the last page shows months[0].
	 */
	private String[] months;
	/**
	 * Page fragments indexed by pager position, filled lazily by PressurePagerAdapter.getItem and
	 * reallocated by each new adapter.
	 */
	private BloodPressureFragmentHistory[] fragment;
	private String currentMonth;
	/**
	 * Mirrors the selected pager position, set in onPageSelected and read by the arrow buttons.
	 */
	private int currentPage = 0;
	private JSONObject pressureData;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.heath_data_page);
		((TextView) findViewById(R.id.health_tv_title)).setText("血压历史数据");
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		tvTime = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		tvBack = (TextView) findViewById(R.id.health_tv_backtoday);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread; the message code is the one loadData obtains, so each
				// fetch result arrives here.
				switch (msg.what) {
				case 131081:
					if (msg.obj!=null) {
						pressureData = (JSONObject) msg.obj;
						// A false or absent type means the server refused the request, so its msg
						// text, or a generic error, is shown instead.
						if (pressureData.optBoolean("type", false)) {
							long now_microseconds = new Date().getTime();
							refreshTime = pressureData.optLong("refresh_time", now_microseconds);
							// Forces one more fetch when more than 86400 seconds have passed since
							// refresh_time, e.g. refresh_time two days old with the network up;
							// offline, the loaded data is used as is.
							if ((now_microseconds / 1000 - refreshTime)>60*60*24 && app.isNetworkConnected()) {
								loadData(true,currentMonth);
							}
							JSONArray array = pressureData.optJSONArray("monthArr");
							months = new String[array.length()];
							if (array.length()>0) {
								JSONObject obj;
								for (int i = 0; i < array.length(); i++) {
									obj = array.optJSONObject(i);
									months[i] = obj.optString("month");
								}
								// months[0] is what the last page shows, and the pager is moved
								// there below, so title and page agree.
								currentMonth = months[0];
								tvTime.setText(currentMonth);
								// FragmentPagerAdapter finds existing fragments by position in the
								// fragment manager, so old pages must be removed or they would be
								// reused for the new month list.
								if (fragment!=null) {
									FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
									for (int i = 0; i < fragment.length; i++) {
										if (fragment[i]!=null) {
											transaction.remove(fragment[i]);
										}
									}
									try {
										transaction.commitAllowingStateLoss();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
								}
								// The adapter must be built only after months is filled, because
								// its constructor sizes the fragment array from months.length.
								pagerAdapter = new PressurePagerAdapter(getSupportFragmentManager());
								viewPager.setAdapter(pagerAdapter);
								// Opens on the last page, the one showing months[0].
								viewPager.setCurrentItem(months.length - 1);
							}else {
								Util.toastS(BloodPressureHistory.this, R.string.no_data);
							}
						}else {
							Util.toastS(BloodPressureHistory.this, pressureData.optString("msg", getString(R.string.unknow_error)));
						}
					}else {
						Util.toastS(BloodPressureHistory.this, R.string.load_failed);
					}
					// Hidden for every outcome: success, empty list, server error or failed load.
					progressBar.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		long now_microseconds = new Date().getTime();
		// The first seven characters of yyyy-MM-dd give the yyyy-MM month label shown until the
		// server's list arrives.
		currentMonth = dateFormat.format(new Date(now_microseconds)).substring(0, 7);
		loadData(false,currentMonth);
		tvTime.setText(currentMonth);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Reverse mapping: with 3 months, position 0 shows months[2] and position 2 shows
				// months[0].
				tvTime.setText(months[months.length - 1 - position]);
				// The link back to the last page is hidden only while already on it.
				if (position == months.length-1) {
					tvBack.setVisibility(View.GONE);
				}else {
					tvBack.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		popupMenu = new PopupMenu(this, R.layout.health_data_popup_menu, findViewById(R.id.health_ib_more));
		int[] menuIds = {R.id.popup_ll_record,R.id.popup_ll_history,R.id.popup_ll_ranking,R.id.popup_ll_share};
		popupMenu.setOnClickListener(menuIds, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.popup_ll_record:
					startActivityForResult(new Intent(BloodPressureHistory.this,BloodPressureRecord.class), 4);
					break;
				case R.id.popup_ll_history:
					Util.toastS(BloodPressureHistory.this, "history");
					break;
				case R.id.popup_ll_ranking:
					Util.toastS(BloodPressureHistory.this, "ranking");
					break;
				case R.id.popup_ll_share:
					Util.toastS(BloodPressureHistory.this, "share");
					break;
				}
				popupMenu.dismiss();
			}
		});
	}

	public class PressurePagerAdapter extends FragmentPagerAdapter {
		public PressurePagerAdapter(FragmentManager fm) {
			super(fm);
			// Each adapter starts with an empty fragment array sized to the current month list.
			fragment = new BloodPressureFragmentHistory[months.length];
		}
		@Override
		public Fragment getItem(int position) {
			if (fragment[position]==null) {
				// Pages are reversed: with 4 months, position 1 gets a fragment for months[2].
				fragment[position] = BloodPressureFragmentHistory.newInstance(months[months.length-position-1]);
			}
			return fragment[position];
		}
		@Override
		public int getCount() {
			return months.length;
		}
	};
	
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.health_ib_left:
			// The left button moves to a lower position, that is, toward the end of months.
			if (currentPage > 0) {
				viewPager.setCurrentItem(currentPage - 1);
			}else {
				Util.toastS(this, R.string.no_more);
			}
			break;
		case R.id.health_ib_right:
			// Guards against a list not yet loaded as well as the last page.
			if (months==null || currentPage >=months.length-1) {
				Util.toastS(this, R.string.no_more);
			}else {
				viewPager.setCurrentItem(currentPage + 1);
			}
			break;
		case R.id.health_rl_time:
			if (months!=null && months.length>0) {
				new AlertDialog.Builder(this).setItems(months, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0,int pos) {
						// A dialog item at index pos lives on page months.length-1-pos; the page
						// is only changed when a different one is chosen.
						if (pagerAdapter!=null && viewPager.getCurrentItem()!=months.length-1-pos) {
							viewPager.setCurrentItem(months.length-1-pos);
						}
					}
				}).show();
			}
			break;
		case R.id.health_ib_more:
			popupMenu.show();
			break;
		case R.id.health_tv_backtoday:
			// Returns to the last page, which shows months[0].
			viewPager.setCurrentItem(months.length - 1);
			break;
		case R.id.health_tv_title:
			finish();
			break;
		}
	}

	public void loadData(final boolean isRefresh,final String time){
		progressBar.setVisibility(View.VISIBLE);
		// The network call runs off the main thread; the result reaches the UI only through the
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131081);
				final long uid = app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getbpmonthlist");
						put("userid", uid);
						put("foruserid", uid);
					}
				};
				try {
					// isRefresh is passed straight to app.getJSONObject along with a key built
					// from the user id.
					msg.obj = app.getJSONObject("getbpmonthlist" + uid, "https://app.vendor.example/app_api/v2.4.1/json_201411/bloodpressure.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
