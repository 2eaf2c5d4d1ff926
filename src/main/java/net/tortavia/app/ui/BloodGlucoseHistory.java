/*
 * Lists the months that have blood glucose data and pages through them, one
 * BloodGlucoseFragmentHistory per month, in a ViewPager. The month list is fetched on a background
 * thread by loadData and returned to the handler, which replaces the adapter and jumps to the
 * newest month. The pager order is the reverse of the months array: months[0] is shown on the last
 * page, and position p shows months[length-1-p]. Page changes, the arrow buttons, the month picker
 * dialog and the back-to-today button all navigate with that mapping.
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

public class BloodGlucoseHistory extends FragmentActivity {
	private ViewPager viewPager;
	private PressurePagerAdapter pagerAdapter;
	private ProgressBar progressBar;
	private PopupMenu popupMenu;
	private AppContext app;
	private String[] months;
	private String currentMonth;
	private TextView tvTime;
	private TextView tvBack;
	private int currentPage = 0;
	/**
	 * Cache of the fragments, indexed by pager position; it is reallocated whenever a new adapter
	 * is built.
	 */
	private BloodGlucoseFragmentHistory[] fragment;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private JSONObject pressureData;
	private Handler handler;
	private long refreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.heath_data_page);
		((TextView) findViewById(R.id.health_tv_title)).setText("血糖历史数据");
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		tvTime = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		tvBack = (TextView) findViewById(R.id.health_tv_backtoday);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 131081) {
					if (msg.obj != null) {
						pressureData = (JSONObject) msg.obj;
						if (pressureData.optBoolean("type", false)) {
							long time = (new Date()).getTime();
							long ctimesec = time / 1000;
							// Data older than one day relative to the current time in seconds
							// triggers a forced reload when online.
							refreshTime = pressureData.optLong("refresh_time", time);
							if (ctimesec - refreshTime > 24 * 3600) {
								if (app.isNetworkConnected()) {
									loadData(true, currentMonth);
								}
							}
							JSONArray jsonArray = pressureData.optJSONArray("monthArr");
							months = new String[jsonArray.length()];
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject x = jsonArray.optJSONObject(i);
									months[i] = x.optString("month");
								}
								// months[0] is treated as the newest month; it is labelled here
								// and shown on the last page below.
								currentMonth = months[0];
								tvTime.setText(currentMonth);
								// Fragments from an earlier load are removed first.
								// FragmentPagerAdapter otherwise finds existing fragments by pager
								// position and reattaches them, which would skip getItem and show
								// stale months. State loss is allowed because this can run after
								// the activity has saved its state.
								if (fragment != null) {
									FragmentTransaction ftr = getSupportFragmentManager()
											.beginTransaction();
									for (int i = 0; i < fragment.length; i++) {
										if (fragment[i] != null) {
											ftr.remove(fragment[i]);
										}
									}
									try {
										ftr.commitAllowingStateLoss();
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
								}
								// The adapter constructor sizes the fragment array from months, so
								// months must be filled first.
								pagerAdapter = new PressurePagerAdapter(getSupportFragmentManager());
								viewPager.setAdapter(pagerAdapter);
								viewPager.setCurrentItem(months.length - 1);
							} else {
								Util.toastS(BloodGlucoseHistory.this, R.string.no_data);
							}
						} else {
							Util.toastS(
									BloodGlucoseHistory.this,
									pressureData.optString("msg",
											getString(R.string.unknow_error)));
						}
					} else {
						Util.toastS(BloodGlucoseHistory.this, R.string.load_failed);
					}
					// Runs for every outcome of the load, hiding the spinner that loadData showed.
					progressBar.setVisibility(View.GONE);
				}
				super.handleMessage(msg);
			}

		};
		long time = (new Date()).getTime();
		// Trims today's yyyy-MM-dd date to yyyy-MM as the label until the real month list arrives.
		currentMonth = dateFormat.format(new Date(time)).substring(0, 7);
		loadData(false, currentMonth);
		tvTime.setText(currentMonth);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Converts the position back to an array index; with three months, page 0 shows
				// months[2], the oldest.
				tvTime.setText(months[months.length - 1 - position]);
				// The back-to-today button is hidden only on the last page, which shows the newest
				// month.
				if (position == months.length - 1) {
					tvBack.setVisibility(View.GONE);
				} else {
					tvBack.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
		popupMenu = new PopupMenu(this, R.layout.health_data_popup_menu,
				findViewById(R.id.health_ib_more));
		int[] subViewId = { R.id.popup_ll_record, R.id.popup_ll_history,
				R.id.popup_ll_ranking, R.id.popup_ll_share };
		popupMenu.setOnClickListener(subViewId, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.popup_ll_record:
					// record
					startActivityForResult(new Intent(
							BloodGlucoseHistory.this,
							BloodPressureRecord.class), 4);
					break;
				case R.id.popup_ll_history:
					// history
					Util.toastS(BloodGlucoseHistory.this, "history");
					break;
				case R.id.popup_ll_ranking:
					// ranking
					Util.toastS(BloodGlucoseHistory.this, "ranking");
					break;
				case R.id.popup_ll_share:
					// share
					Util.toastS(BloodGlucoseHistory.this, "share");
					break;
				}
				popupMenu.dismiss();
			}
		});
	}

	/**
	 * Dispatches clicks on the header controls by view id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_tv_title:
			// back
			finish();
			break;
		case R.id.health_ib_more:
			// more
			popupMenu.show();
			break;
		case R.id.health_ib_left:
			// left
			if (currentPage > 0) {
				viewPager.setCurrentItem(currentPage - 1);
			} else {
				Util.toastS(this, R.string.no_more);
			}
			break;
		case R.id.health_ib_right:
			// right
			if (months != null && currentPage < months.length - 1) {
				viewPager.setCurrentItem(currentPage + 1);
			} else {
				Util.toastS(this, R.string.no_more);
			}
			break;
		case R.id.health_rl_time:
			// time
			if (months != null && months.length > 0) {
				// The dialog lists months in array order, newest first, so a choice is converted
				// to its pager position; picking index 0 of three months selects page 2.
				new AlertDialog.Builder(this).setItems(months,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (pagerAdapter != null) {
									if (viewPager.getCurrentItem() != months.length
											- 1 - which) {
										viewPager.setCurrentItem(months.length
												- 1 - which);
									}
								}
							}
						}).show();
			}
			break;
		case R.id.health_tv_backtoday:
			// backToday
			viewPager.setCurrentItem(months.length - 1);
			break;
		}
	}

	public void loadData(final boolean isRefresh, String yearMonth) {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Same round trip as the fragment's loader; a thrown exception leaves obj null,
				// and the handler reports the failure.
				Message msg = handler.obtainMessage(131081);
				final long uid = app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getbgmonthlist");
						put("userid", uid);
						put("foruserid", uid);
					}
				};
				try {
					// The request and cache key depend only on the user, and isRefresh decides
					// whether a fresh copy is requested.
					msg.obj = app.getJSONObject("getbgmonthlist" + uid, "https://app.vendor.example/app_api/v2.4.1/json_201411/bloodglucose.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	public class PressurePagerAdapter extends FragmentPagerAdapter {

		public PressurePagerAdapter(FragmentManager fm) {
			super(fm);
			// Allocating the cache here discards fragments created for an earlier adapter.
			fragment = new BloodGlucoseFragmentHistory[BloodGlucoseHistory.this.months.length];
		}

		@Override
		public Fragment getItem(int position) {
			// Creates each month's fragment lazily on first request and reuses it after that;
			// position p gets months[length-p-1].
			if (fragment[position] == null) {
				fragment[position] = BloodGlucoseFragmentHistory
						.newInstance(months[months.length - position - 1]);
			}
			return fragment[position];
		}

		@Override
		public int getCount() {
			return months.length;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
