/*
 * Shows one month of blood pressure history as two line graphs, systolic with diastolic and pulse,
 * inside a pull-to-refresh scroll view. The month string comes through newInstance's arguments and
 * is read in onCreate. onCreateView builds the views and either redraws from arrays kept from an
 * earlier load or calls loadData. loadData fetches the month's JSON on a worker thread, and
 * handler, on the UI thread, keeps one record per day, turns it into float arrays and feeds both
 * graphs. Pulling down forces a reload; pulling up does nothing.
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

public class BloodPressureFragmentHistory extends Fragment {

	private static final String ARG_DATA = "pressure_data";

	private AppContext app;
	private Handler handler;
	private PullToRefreshScrollView pullScrollView;
	private Context context;
	private JSONObject oneMonthObject;// 服务器响应的一个月的数据
	private JSONArray oneMonthArray;
	private String yearAndMonth;
	private Draw_Line graphPressure, graphHr;
	/**
	 * Seconds since the epoch, from the response's refresh_time or the current time when that
	 * field is absent.
	 */
	private long refreshTime;
	/**
	 * Parallel arrays with one entry per kept day; index i in all four refers to the same record.
	 */
	float[] bp_sbp, bp_pulse, bp_dbp, timeScale;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The month travels in the arguments Bundle, which the fragment keeps when it is re-created.
	 */
	public static BloodPressureFragmentHistory newInstance(String data) {
		BloodPressureFragmentHistory in = new BloodPressureFragmentHistory();
		Bundle args = new Bundle();
		args.putString(ARG_DATA, data);
		in.setArguments(args);
		return in;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 0x00020009) {
					if (msg.obj != null) {// 服务器成功响应请求时的处理
						oneMonthObject = (JSONObject) msg.obj;
						if (oneMonthObject.optBoolean("type", false)) {
							long nowTime = new Date().getTime() / 1000;
							refreshTime = oneMonthObject.optLong(
									"refresh_time", nowTime);
							// Data older than 86400 seconds starts a forced reload when the
							// network is up, while the old data is still drawn below.
							if (nowTime - refreshTime > 24 * 3600
									&& app.isNetworkConnected()) {// 缓存数据超过一天的时候重新加载
								loadData(true, yearAndMonth);
							}
							// refreshTime is in seconds, so it is multiplied by 1000 for Date.
							pullScrollView.setLastUpdatedLabel(timeFormat
									.format(new Date(refreshTime * 1000)));
							oneMonthArray = oneMonthObject
									.optJSONArray("jsonarray");

							// The first record is always kept and seeds the comparison.
							if (oneMonthArray.length() > 0) {
								List<JSONObject> oneMonth = new ArrayList<JSONObject>();
								oneMonth.add(oneMonthArray.optJSONObject(0));

								// Compares the first ten characters of bp_measuretime with the
								// last kept record, so runs of same-day records collapse to their
								// first; records for day 5 at 08:00 and 20:00, then day 6, keep
								// day 5 08:00 and day 6.
								for (int i = 1; i < oneMonthArray.length(); i++) {
									JSONObject jso = oneMonthArray
											.optJSONObject(i);
									if (jso.optString("bp_measuretime")
											.substring(0, 10)
											.equals(oneMonth.get(
													oneMonth.size() - 1)
													.optString(
															"bp_measuretime")
													.substring(0, 10))) {
										continue;
									} else {
										oneMonth.add(jso);
									}
								}
								bp_pulse = new float[oneMonth.size()];
								bp_dbp = new float[oneMonth.size()];
								bp_sbp = new float[oneMonth.size()];
								timeScale = new float[oneMonth.size()];

								for (int i = 0; i < oneMonth.size(); i++) {
									JSONObject jso = oneMonth.get(i);
									bp_pulse[i] = jso.optInt("bp_pulse");
									bp_dbp[i] = jso.optInt("bp_dbp");
									bp_sbp[i] = jso.optInt("bp_sbp");

									// The day of the month divided by 35 gives the x position: day
									// 14 gives 0.4 and day 31 about 0.886, so every point stays
									// below 1.
									timeScale[i] = Integer.parseInt(jso
											.optString("bp_measuretime")
											.substring(8, 10)) / 35f;
								}
								graphPressure.setTable(5, 6, 5, 0, 1, 1);
								graphPressure.setRange(90, -1);// 血压曲线格式设置
								graphPressure.setValue(new float[][] {
										bp_sbp,
										bp_dbp }, timeScale);// 血压数据，X轴刻度表
								graphPressure.invalidate();
								graphHr.setTable(5, 6, 5, 0, 1, 1);
								graphHr.setValue(bp_pulse, timeScale);// 脉率
								graphHr.invalidate();
							} else {
								Util.toastS(context, R.string.no_data);
							}

						} else {
							Util.toastS(
									context,
									oneMonthObject.optString("msg",
											context.getString(R.string.unknow_error)));
						}
					} else {// 访问网络出错时的处理
						Util.toastS(context, R.string.load_failed);
					}
					// Called on every path so the pull indicator always stops.
					pullScrollView.onPullDownRefreshComplete();
				}
				super.handleMessage(msg);
			}
		};
		// Read here, before onCreateView and any pull use it.
		yearAndMonth = getArguments().getString(ARG_DATA);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// context and app are set here, not in onCreate; the handler relies on both, and loads
		// start only from this method or a pull.
		context = inflater.getContext();
		app = (AppContext) context.getApplicationContext();
		getResources();

		// 下拉刷新、上拉加载最外层容器
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		ViewGroup refreshRootView = new FrameLayout(getActivity());
		refreshRootView.setLayoutParams(layoutParams);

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
		// The layout is inflated straight into the refreshable ScrollView, so the graphs scroll
		// with the pull gesture.
		View rootView = inflater.inflate(R.layout.blood_pressure_history,
				(ScrollView) pullScrollView.getRefreshableView());

		graphPressure = (Draw_Line) rootView
				.findViewById(R.id.history_pressure_line_graph);
		graphHr = (Draw_Line) rootView.findViewById(R.id.history_hr_line_graph);

		// Arrays kept from an earlier load are redrawn without a request; otherwise a non-forced
		// load runs.
		if (oneMonthArray != null && oneMonthArray.length() > 0) {
			graphPressure.setTable(5, 6, 5, 0, 1, 1);
			graphPressure.setRange(90, -1);// 血压曲线格式设置
			graphPressure.setValue(new float[][] { bp_sbp, bp_dbp }, timeScale);// 血压数据，X轴刻度表
			graphPressure.invalidate();
			graphHr.setTable(5, 6, 5, 0, 1, 1);
			graphHr.setValue(bp_pulse, timeScale);// 脉率
			graphHr.invalidate();
		} else {
			loadData(false, yearAndMonth);
		}
		refreshRootView.addView(pullScrollView);
		return refreshRootView;
	}

	public void loadData(final boolean isForceRefresh, final String yearAndMonth) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(0x00020009);
				// The same id goes into userid and foruserid, so only the logged-in user's own
				// history is requested.
				final long uid = app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getbpmonthdata");
						put("userid", uid);
						put("foruserid", uid);
						put("month", yearAndMonth);
					}
				};
				try {
					// The first argument joins the action, user id and month, so it differs for
					// each user and month.
					msg.obj = app.getJSONObject("getbpmonthdata" + uid + yearAndMonth, "https://app.vendor.example/app_api/v2.4.1/json_201411/bloodpressure.jsp", isForceRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after an exception; its null obj makes the handler show the
				// load-failed toast.
				handler.sendMessage(msg);
			}
		}).start();
	}
}
