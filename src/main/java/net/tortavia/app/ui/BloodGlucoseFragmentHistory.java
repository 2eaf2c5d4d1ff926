/*
 * Shows one month of blood glucose readings as a line graph inside a pull-to-refresh scroll view.
 * The month string passed to newInstance travels through the fragment arguments into yearAndMonth,
 * which loadData sends to the server on a background thread. The result comes back as a message to
 * the handler created in onCreate, which reduces the readings to one per day and feeds them to the
 * graph. The handler uses app and pullScrollView, which are only set in onCreateView, so loading
 * must not start before the view exists.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.Draw_Line;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class BloodGlucoseFragmentHistory extends Fragment {
	private final static String ARG_DATA = "glucose_data";
	private PullToRefreshScrollView pullScrollView;
	private Draw_Line graphGlucose;
	private AppContext app;
	private JSONObject oneMonthObject;
	private JSONArray oneMonthArray;
	private Context context;
	private long refreshTime;
	/**
	 * Pattern for a yyyy-MM-dd date string; the daily grouping below instead compares the first
	 * ten characters of the raw time strings.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private String yearAndMonth;
	/**
	 * Parallel arrays with one entry per kept day, filled by the handler; they stay in the
	 * fragment so onCreateView can redraw without reloading.
	 */
	float glucoseValue[];
	float timeScale[];

	private Handler handler;

	/**
	 * Stores the month in the arguments so that it is still there when the system recreates the
	 * fragment; onCreate reads it back.
	 */
	public static BloodGlucoseFragmentHistory newInstance(String month) {
		BloodGlucoseFragmentHistory fragment = new BloodGlucoseFragmentHistory();
		Bundle args = new Bundle();
		args.putString(ARG_DATA, month);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only this message code is handled, and it is the one loadData obtains; a null
				// obj means the request threw.
				if (msg.what == 131081) {
					if (msg.obj != null) {
						oneMonthObject = (JSONObject) msg.obj;
						if (oneMonthObject.optBoolean("type", false)) {
							long time = (new Date()).getTime();
							long ctimesec = time / 1000;
							// refresh_time is in seconds, and it falls back to now when absent,
							// which counts as fresh.
							refreshTime = oneMonthObject.optLong(
									"refresh_time", ctimesec);
							// Data older than one day (86,400 seconds) triggers a forced reload
							// when online, while the cached data is still drawn below.
							if (ctimesec - refreshTime > 24 * 3600) {
								if (app.isNetworkConnected()) {
									loadData(true, yearAndMonth);
								}
							}
							pullScrollView
									.setLastUpdatedLabel(timeFormat
											.format(new Date(
													refreshTime * 1000)));
							oneMonthArray = oneMonthObject
									.optJSONArray("jsonarray");

							// Grouping uses the first ten characters of bg_measure_time, and each
							// entry is compared only with the last kept one. The readings must
							// therefore arrive grouped by date, and the first reading of each day
							// is the one kept.
							if (oneMonthArray.length() > 0) {

								// keep only the first measurement of each day
								List<JSONObject> list = new ArrayList<JSONObject>();
								list.add(oneMonthArray.optJSONObject(0));
								for (int i = 1; i < oneMonthArray.length(); i++) {
									JSONObject x = oneMonthArray
											.optJSONObject(i);
									String xdate = x.optString(
											"bg_measure_time").substring(0, 10);
									String ldate = list.get(list.size() - 1)
											.optString("bg_measure_time")
											.substring(0, 10);
									if (!xdate.equals(ldate)) {
										list.add(x);
									}
								}
								glucoseValue = new float[list.size()];
								timeScale = new float[list.size()];
								for (int i = 0; i < list.size(); i++) {
									JSONObject x = list.get(i);
									glucoseValue[i] = (float) x
											.optDouble("bloodglucose", 0);
									// Characters 8–10 hold the day of the month, scaled by 35 so
									// the graph axis reads as a fraction; for example, day 14
									// becomes 0.4 and day 31 becomes about 0.886.
									timeScale[i] = Integer.parseInt(x
											.optString("bg_measure_time")
											.substring(8, 10)) / 35f;
								}
								// This is the same graph setup as in onCreateView; both places
								// must change together.
								graphGlucose.setTable(5, 6, 5, 0, 1, 1);
								graphGlucose.setRange(90, -1);
								graphGlucose.setValue(glucoseValue, timeScale);
								graphGlucose.invalidate();
							} else {
								Util.toastS(context, R.string.no_data);
							}
						} else {
							Util.toastS(context, oneMonthObject.optString("msg", context.getString(R.string.unknow_error)));
						}
					} else {
						Util.toastS(context, R.string.load_failed);
					}
					// Runs for every outcome of the load so the pull indicator always stops
					// spinning.
					pullScrollView.onPullDownRefreshComplete();
				}
				super.handleMessage(msg);
			}

		};
		yearAndMonth = getArguments().getString(ARG_DATA);
	}

	public void loadData(final boolean isRefresh, final String yearMonth) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is obtained from the handler so that sendMessage delivers it to the
				// thread that created the handler in onCreate.
				Message msg = handler.obtainMessage(131081);
				final long uid = app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getbgmonthdata");
						put("userid", uid);
						put("foruserid", uid);
						put("month", yearMonth);
					}
				};
				try {
					// The cache key includes the user and the month, so each month is cached
					// separately; isRefresh is passed through, and pull-down always passes true.
					msg.obj = app.getJSONObject("getbgmonthdata" + uid + yearMonth, "https://app.vendor.example/app_api/v2.4.1/json_201411/bloodglucose.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context and app are set here and not in onCreate; the handler and loadData depend on
		// them.
		context = inflater.getContext();
		app = (AppContext) context.getApplicationContext();
		getResources();
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout rootView = new FrameLayout(getActivity());
		rootView.setLayoutParams(layoutParams);

		pullScrollView = new PullToRefreshScrollView(context);
		pullScrollView.setLayoutParams(layoutParams);
		pullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData(true, yearAndMonth);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		ScrollView scrollView = (ScrollView) pullScrollView
				.getRefreshableView();
		// Inflating with the scroll view as root attaches the layout to it, so the graph lookup
		// searches the scroll view.
		View glucoseHistory = inflater.inflate(R.layout.blood_glucose_history,
				scrollView);
		graphGlucose = (Draw_Line) glucoseHistory
				.findViewById(R.id.history_glucose_line_graph);
		// When the fragment's view is rebuilt but the instance is kept, the saved arrays are
		// redrawn with no network call; otherwise the first load runs with isRefresh false.
		if (oneMonthArray == null || !(oneMonthArray.length() > 0)) {
			loadData(false, yearAndMonth);
		} else {
			graphGlucose.setTable(5, 6, 5, 0, 1, 1);
			graphGlucose.setRange(90, -1);
			graphGlucose.setValue(glucoseValue, timeScale);
			graphGlucose.invalidate();
		}
		rootView.addView(pullScrollView);
		return rootView;
	}
}
