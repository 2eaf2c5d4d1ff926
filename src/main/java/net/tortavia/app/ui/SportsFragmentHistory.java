/*
 * Shows one month of sports history as three line graphs (steps, calories, distance) inside a
 * pull-to-refresh scroll view. The month string comes in through the fragment arguments. loadData
 * fetches that month's records on a background thread and posts the result as message 131081 to
 * the handler built in onCreate. The handler drops adjacent records that share an upload time,
 * fills the shared float arrays and redraws the graphs. onCreateView reuses those arrays when the
 * view is rebuilt, so only a view with no stored data starts a load, and a pull-down forces a
 * fresh fetch.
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

public class SportsFragmentHistory extends Fragment {
	
	/**
	 * Bundle key under which newInstance stores the month string that onCreate reads back.
	 */
	private static final String ARG_DATA = "sports_data";
	private AppContext app;
	/**
	 * Seconds since the epoch, taken from the response and shown as the last-updated label.
	 */
	private long refreshTime;
	private Context context;
	private Handler handler;
	private JSONObject oneMonthObject;
	/**
	 * Besides holding the records, a non-empty value tells onCreateView that data is already
	 * loaded.
	 */
	private JSONArray oneMonthArray;
	private Draw_Line graphSteps;
	private Draw_Line graphCalorie;
	private Draw_Line graphDistance;
	private PullToRefreshScrollView pullScrollView;
	
	/**
	 * Parallel arrays with one slot per kept record: the y values for each graph, plus the x
	 * positions in timeScale that all three graphs share.
	 */
	float[] steps;
	float[] calories;
	float[] distances;
	float[] timeScale;
	
	private String yearAndMonth;	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat   = new SimpleDateFormat("MM-dd HH:mm");

	
	public SportsFragmentHistory() {}

	/**
	 * The month is passed through arguments rather than a field, so it is still there when the
	 * framework recreates the fragment with the no-argument constructor.
	 */
	public static SportsFragmentHistory newInstance(String param) {
		SportsFragmentHistory fragment = new SportsFragmentHistory();
		Bundle args = new Bundle();
		args.putString(ARG_DATA, param);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only the id that loadData sends is handled; any other message goes straight to
				// super.
				if(msg.what == 131081) {
					if(msg.obj != null) {
						oneMonthObject = (JSONObject) msg.obj;
						if(oneMonthObject.optBoolean("type", false)){
							long currentTime = new Date().getTime();
							// The default is the current time in seconds, the same unit as the
							// comparison below, so a missing refresh_time counts as fresh.
							refreshTime = oneMonthObject.optLong("refresh_time", currentTime/1000);
							// Data older than one day (86400 s) while online starts a forced
							// reload, and the current data is still drawn below in the meantime.
							if(((currentTime/1000) - refreshTime) > (3600*24) && app.isNetworkConnected()) {
								loadData(true, yearAndMonth);
							}
							pullScrollView.setLastUpdatedLabel(timeFormat.format(new Date(refreshTime*1000)));
							oneMonthArray = oneMonthObject.optJSONArray("jsonarray");
							
							if(oneMonthArray != null && oneMonthArray.length() > 0){
								
								//去重复
								List<JSONObject> list = new ArrayList<JSONObject>();
								JSONObject jsonObject = oneMonthArray.optJSONObject(0);
								list.add(jsonObject);
								// Each record is compared only with the last kept one, so
								// duplicates are dropped only when adjacent: upload times A, A, B,
								// A keep A, B, A.
								for(int i=1; i < oneMonthArray.length(); i++) {
									jsonObject = oneMonthArray.optJSONObject(i);
									if(!jsonObject.optString("uploadtime").equals(list.get(list.size() - 1).optString("uploadtime")))
										list.add(jsonObject);
								}
								
								steps = new float[list.size()];
								calories = new float[list.size()];
								distances = new float[list.size()];
								timeScale = new float[list.size()];
								
								for(int i=0; i < list.size(); i++) {
									jsonObject = list.get(i);
									// Steps are the morning plus afternoon counts, and a missing
									// part counts as zero.
									steps[i] = jsonObject.optInt("am_data", 0) + jsonObject.optInt("pm_data", 0);
									calories[i] = jsonObject.optInt("kcal");
									distances[i] = jsonObject.optInt("distance");
									// The two characters at index 8 and 9 of uploadtime are parsed
									// as an integer and divided by 35 to give the x position: "14"
									// gives 14/35 = 0.4.
									timeScale[i] = (float)Integer.parseInt(jsonObject.optString("uploadtime").substring(8, 10)) / 35;
								}

								
								// All three graphs get the same table; values are set before
								// invalidate so the redraw uses them.
								graphSteps.setTable(5, 6, 5, 0, 1, 1);
								graphSteps.setValue(steps, timeScale);
								graphSteps.invalidate();
								
								graphCalorie.setTable(5, 6, 5, 0, 1, 1);
								graphCalorie.setValue(calories, timeScale);
								graphCalorie.invalidate();
								
								graphDistance.setTable(5, 6, 5, 0, 1, 1);
								graphDistance.setValue(distances, timeScale);
								graphDistance.invalidate();
								
							}else {
								Util.toastS(context, R.string.no_data);
							}
						}else {
							Util.toastS(context, oneMonthObject.optString("msg", context.getString(R.string.unknow_error)));
						}
					} else {
						Util.toastS(context, R.string.load_failed);
					}
					// Runs on every outcome, so the pull-down header stops refreshing even after
					// an error.
					pullScrollView.onPullDownRefreshComplete();
				}
				super.handleMessage(msg);
			}
		};
		// The month stays fixed for this fragment's lifetime and is passed to every load.
		yearAndMonth = this.getArguments().getString(ARG_DATA);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = inflater.getContext();
		// The handler and loadData both use app and context, which are only set here.
		app = (AppContext)context.getApplicationContext();
		getResources();
		FrameLayout.LayoutParams paramsToday = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

		FrameLayout FragmentSportToday = new FrameLayout(getActivity());
		FragmentSportToday.setLayoutParams(paramsToday);
		
		pullScrollView = new PullToRefreshScrollView(context);
		pullScrollView.setLayoutParams(paramsToday);
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				Util.println("777777");
				loadData(true, yearAndMonth);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		
		// With a non-null root the layout is attached to the inner ScrollView, and that container
		// is returned, so the graph lookups search it.
		View layoutHistory = inflater.inflate(R.layout.sports_history, (ScrollView) pullScrollView.getRefreshableView()); 
				
		graphSteps = (Draw_Line) layoutHistory.findViewById(R.id.sports_steps_line_graph);
		graphCalorie = (Draw_Line) layoutHistory.findViewById(R.id.sports_calorie_line_graph);
		graphDistance = (Draw_Line) layoutHistory.findViewById(R.id.sports_distance_line_graph);
		
		// A rebuilt view with data from an earlier load redraws from the stored arrays instead of
		// fetching again.
		if(oneMonthArray == null || oneMonthArray.length() <= 0){
			loadData(false, yearAndMonth);
		}else{
			graphSteps.setTable(5, 6, 5, 0, 1, 1);
			graphSteps.setValue(steps, timeScale);
			graphSteps.invalidate();
			
			graphCalorie.setTable(5, 6, 5, 0, 1, 1);
			graphCalorie.setValue(calories, timeScale);
			graphCalorie.invalidate();
			
			graphDistance.setTable(5, 6, 5, 0, 1, 1);
			graphDistance.setValue(distances, timeScale);
			graphDistance.invalidate();
		}
		
		FragmentSportToday.addView(pullScrollView);
		return FragmentSportToday;
	}

	/**
	 * Runs the request on a new thread and returns the result through the handler. The key string
	 * passed to app.getJSONObject joins the action, user id and month.
	 */
	public void loadData(final boolean isForceRefresh, final String time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131081);
				final long uid = app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getsportsmonthdata");
						put("userid", uid);
						put("foruserid", uid);
						put("month", time);
					}
				};
				try {
					// If the fetch throws, obj stays null and the handler shows a load-failed
					// toast.
					msg.obj = app.getJSONObject("getsportsmonthdata" + uid + time, "https://app.vendor.example/app_api/v2.4.1/json_201411/sports.jsp", isForceRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	
}
