/*
 * Shows one day of sleep data for a chosen user inside a pull-to-refresh scroll page, with arrows
 * to step to the previous or next day and a button that opens a report page. The current day lives
 * in key_time, which loadHistoryList sends to the sleep API together with the viewer id and the
 * target user id. It shows the cached reply, or fetches a fresh one when there is no cache or a
 * refresh is asked for. showSleepInfo checks each reply, stores the neighbour dates the server
 * sends back for the arrows, and passes the array to getSleepDataShow, which fills the widgets
 * from the first SleepBean. userId survives recreation through the saved-instance Bundle under
 * "foruserid".
 */
package net.tortavia.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.WebActivity;
import com.obdetra.health.ui.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.ui.bean.SleepBean;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

@SuppressLint("ValidFragment")
public class SleepBehaviourFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	/**
	 * Index 0 shows effective sleep, 1 the quality text and 2 the total sleep, as set in
	 * showSleepBehaviour.
	 */
	private TextView[] textView = new TextView[3];
	private Intent intent;
	private AppContext mAppContext;
	private Activity activity;
	private List<SleepBean> sleepBeans = null;
	/**
	 * First bean of the last shown reply; the report button reads its URL.
	 */
	private SleepBean userSleepBean = null;
	private String key_time = null;//当前需要显示的时间，默认为正常时间
	private ImageView iv_sports_right, iv_sports_left;
	private TextView timeTextView, gotobed, getupbed, depth_sleep,
			moderate_sleep, shallow_sleep, disparity_sleep;
	private Button btn_sleep_url;
	private RelativeLayout ly_sleepinfo;
	private LinearLayout lay_sleep_url;
	/**
	 * A boxed Long, so null means no user was given; it is sent as the "foruserid" request
	 * parameter.
	 */
	private Long userId;
	
	private PullToRefreshScrollView mPullRefreshScrollView;
    private ScrollView mScrollView;
    private LinearLayout linearLayout;

	/**
	 * Neighbour dates taken from the last good reply ("prvdate" and "nextdate"); an empty value
	 * makes the arrow show a toast instead of loading.
	 */
	private String nextPageTime,prvPageTime;
	/**
	 * True only when the "guide_data" first-run check passes; showSleepInfo clears it after
	 * opening the guide once.
	 */
	private boolean isguide_data = false;

	/**
	 * 表示质量描述级别颜色
	 */
	private final int[] textColor = { R.color.sleep_zlcolor1,
			R.color.sleep_zlcolor2, R.color.sleep_zlcolor3,
			R.color.sleep_zlcolor4 };
	/**
	 * Used when the system recreates the fragment; userId then comes back from the saved state.
	 */
	public SleepBehaviourFragment() {
	}

	/**
	 * The id is kept only in the field, so onSaveInstanceState has to write it out for the default
	 * constructor's path to get it back.
	 */
	public SleepBehaviourFragment(long userId) {
		this.userId = userId;
	}
	@SuppressLint({ "SimpleDateFormat", "InflateParams" })
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The saved id is restored only when no id came through the constructor, so an id passed
		// in directly wins over saved state.
		if (userId == null && savedInstanceState != null && savedInstanceState.containsKey("foruserid")) {
			userId = savedInstanceState.getLong("foruserid");
		}
		// The inflated root is the PullToRefreshScrollView itself, which intiPullRefreshScrollView
		// relies on when it casts view.
		view = inflater.inflate(R.layout.my_family_sleep_pull, null);
		activity = getActivity();
		mAppContext = (AppContext) activity.getApplication();
		// Must run before the next line, because initview sets mPullRefreshScrollView.
		initview();
		mPullRefreshScrollView.doPullRefreshing(true, 20);
		isguide_data = Util.isFirstRun(activity, "config", "guide_data");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs the first load after onCreateView has wired every widget, so the reply handlers can
		// reach them.
		loadHistoryList(true);
	}
	
	@SuppressLint("InflateParams") 
	private void intiPullRefreshScrollView() {
		// The content layout is added into the scroll view below, so later findViewById calls on
		// view can still find its widgets.
		mPullRefreshScrollView = (PullToRefreshScrollView) view;
		mPullRefreshScrollView.setPullRefreshEnabled(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mPullRefreshScrollView.setLayoutParams(params);
        // 下拉上拉模式
        mPullRefreshScrollView.setPullLoadEnabled(true);
        mPullRefreshScrollView.setPullRefreshEnabled(true);

        mScrollView = mPullRefreshScrollView.getRefreshableView();
        linearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.my_family_sleep_behaviour, null);
        mScrollView.addView(linearLayout);
        
        mPullRefreshScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down always forces a network fetch for the current key_time;
						// pulling up does nothing.
						loadHistoryList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}
	
	/**
	 * Public entry point to force a fresh fetch of the current day.
	 */
	public void doRef(){
		loadHistoryList(true);
	}
	
	private void initview() {
		// Must come first: it adds the content layout that holds every widget looked up below.
		intiPullRefreshScrollView();
		intent = activity.getIntent();
		textView[0] = (TextView) view.findViewById(R.id.tvCurSteps);
		textView[1] = (TextView) view.findViewById(R.id.textView1);
		textView[2] = (TextView) view.findViewById(R.id.family_sports_tv_distance);
		gotobed = (TextView) view.findViewById(R.id.gotobed);
		getupbed = (TextView) view.findViewById(R.id.getupbed);
		ly_sleepinfo = (RelativeLayout) view.findViewById(R.id.ly_sleepinfo);

		depth_sleep = (TextView) view.findViewById(R.id.depth_sleep);
		moderate_sleep = (TextView) view.findViewById(R.id.moderate_sleep);
		shallow_sleep = (TextView) view.findViewById(R.id.shallow_sleep);
		disparity_sleep = (TextView) view.findViewById(R.id.disparity_sleep);
		btn_sleep_url = (Button) view.findViewById(R.id.btn_sleep_url);
		lay_sleep_url = (LinearLayout) view.findViewById(R.id.lay_sleep_url);
		iv_sports_left = (ImageView) view.findViewById(R.id.iv_sports_left);
		iv_sports_right = (ImageView) view.findViewById(R.id.iv_sports_right);
		timeTextView = (TextView) view.findViewById(R.id.tv_sports_date);
		iv_sports_left.setOnClickListener(this);
		iv_sports_right.setOnClickListener(this);
		btn_sleep_url.setOnClickListener(this);
	}

	/**
	 * Uses the "currentTime" extra from the host activity only when key_time is empty, otherwise
	 * shows the date already chosen.
	 */
	public void initSleep() {
		if (key_time.equals("")) {
			key_time = intent.getStringExtra("currentTime");
			timeTextView.setText(key_time);
		} else {
			timeTextView.setText(key_time);
		}
	}

	private void loadHistoryList(boolean isRefresh) {
		// 先检查key是否为空，为空时取当天日期
		if ((key_time == null) || (key_time.length() == 0)) {
			key_time = AjaxXml.Get_Date("now", "YY04-MM-DD");
		}
		// Keeps only the first 10 characters, so a 16-character value of date plus time is cut
		// down to its date part.
		if(key_time.length() > 10){
			key_time = key_time.substring(0,10);
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getsleepdata");
		params.put("nowdate", key_time);
		params.put("userid", String.valueOf(user.getId()));
		params.put("foruserid", String.valueOf(userId));

		// Read from cache first so a non-refresh call can show stored data without going to the
		// network.
		final JSONObject object = mAppContext.httpGetCacheData("https://api.example/app_api/v2.4.1/json_201411/sleep.jsp", params);
		// A fetch happens when nothing is cached or a refresh is asked for; otherwise the cached
		// reply is shown at once.
		if (null == object || isRefresh) {
			mAppContext.httpGetEx("https://api.example/app_api/v2.4.1/json_201411/sleep.jsp", params, new Response.Listener<JSONObject>() {
				@SuppressLint("SimpleDateFormat")
				public void onResponse(JSONObject object) {
					
					SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
					// Both refresh indicators are closed and the update label set on success and
					// on failure alike, so the spinner never stays open.
					mPullRefreshScrollView.onPullDownRefreshComplete();
					mPullRefreshScrollView.onPullUpRefreshComplete();
					mPullRefreshScrollView.setLastUpdatedLabel(formatter.format(new Date()));
					showSleepInfo(object);
				}
			}, new Response.ErrorListener() {
				@SuppressLint("SimpleDateFormat")
				public void onErrorResponse(VolleyError error) {
					
					SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
					mPullRefreshScrollView.onPullDownRefreshComplete();
					mPullRefreshScrollView.onPullUpRefreshComplete();
					mPullRefreshScrollView.setLastUpdatedLabel(formatter.format(new Date()));
					// This object is the cached reply captured before the request, so a failed
					// fetch falls back to stored data when there is any.
					if (object != null) {
						showSleepInfo(object);
					}
				}
			});
		} else {
			showSleepInfo(object);
		}
	}

	public void showSleepBehaviour(SleepBean userSleepBean) {
		ly_sleepinfo.setVisibility(View.VISIBLE);
		textView[0].setText(userSleepBean.getSleep_youxiao());
		textView[2].setText(userSleepBean.getSleep_zong());
		timeTextView.setText(userSleepBean.getUploadtime());
		int color;
		// Flags 1 to 4 pick a color from textColor at flag minus one, so flag 3 gives
		// sleep_zlcolor3; any other flag, such as 0 or 5, gives white.
		if (userSleepBean.getSleep_zhiliang_flag() > 0 && userSleepBean.getSleep_zhiliang_flag() < 5) {
			color = getResources().getColor(
					textColor[userSleepBean.getSleep_zhiliang_flag() - 1]);
		} else {
			color = getResources().getColor(R.color.white);
		}
		
		textView[1].setTextColor(color);
		textView[1].setText(userSleepBean.getSleep_zhiliang());

		String time = userSleepBean.getS_sleeptime();
		// Each label is a string resource with a format slot that takes the bean's text value.
		String gotobedString = String.format(getResources().getString(
				R.string.gotobed), time);
		gotobed.setText(gotobedString);

		time = userSleepBean.getE_sleeptime();
		String getupBed = String.format(getResources()
				.getString(R.string.getupbed), time);
		getupbed.setText(getupBed);

		time = userSleepBean.getDepth_sleep();
		String depth_sleepString = String.format(getResources().getString(
				R.string.depth_sleep), time);
		depth_sleep.setText(depth_sleepString);

		time = userSleepBean.getModerate_sleep();
		String moderate_sleepString = String.format(getResources().getString(
				R.string.moderate_sleep), time);
		moderate_sleep.setText(moderate_sleepString);

		time = userSleepBean.getShallow_sleep();
		String shallow_sleepString = String.format(getResources().getString(
				R.string.shallow_sleep), time);
		shallow_sleep.setText(shallow_sleepString);

		time = userSleepBean.getDisparity_sleep();
		String disparity_sleepString = String.format(getResources().getString(
				R.string.disparity_sleep), time);
		disparity_sleep.setText(disparity_sleepString);
		
		String report_url = userSleepBean.getReport_url();
		// The report link row is shown only when the bean carries a non-empty URL.
		if(report_url != null && report_url.length() > 0){
			lay_sleep_url.setVisibility(View.VISIBLE);
		}
	}

	private void getSleepDataShow(JSONArray sleepJsonArray) {
		// A missing array leaves the current display unchanged, while an empty list hides the info
		// panel and shows the no-data toast.
		if (sleepJsonArray == null) {
			return;
		}
		SleepBean bean = new SleepBean();
		sleepBeans = bean.getSleepBeans(sleepJsonArray);
		if ((sleepBeans != null) && (sleepBeans.size() > 0)) {
			// Only the first bean of the list is displayed.
			userSleepBean = sleepBeans.get(0);
			if (userSleepBean != null) {
				showSleepBehaviour(userSleepBean);
			}
		} else {
			ly_sleepinfo.setVisibility(View.GONE);
			Util.toastS(activity, R.string.no_data);
		}
	}

	@Override
	public void onClick(View v) {
		String name;
		switch (v.getId()) {
		case R.id.iv_sports_left:
			// The left arrow loads the stored previous date; with no previous date it shows the
			// history toast and keeps the current day.
			if(prvPageTime != null && prvPageTime.length() > 0){
				name = prvPageTime;
				key_time = name;
				loadHistoryList(false);
			} else {
				Util.toastS(activity, R.string.history_data);
			}
			// Starts the refresh animation after either branch; the right arrow starts it only
			// when a next date exists.
			mPullRefreshScrollView.doPullRefreshing(true, 20);
			break;
		case R.id.iv_sports_right:
			if(nextPageTime != null && nextPageTime.length() > 0){
				name = nextPageTime;
				key_time = name;
				mPullRefreshScrollView.doPullRefreshing(true, 20);
				loadHistoryList(false);
			} else {
				Util.toastS(activity, R.string.update_data);
			}
			break;
		case R.id.btn_sleep_url:
			// Reads the bean from the last shown reply, and nothing opens unless it has a
			// non-empty URL.
			String report_url = userSleepBean.getReport_url();
			if(report_url != null && report_url.length() > 0){
				intent = new Intent(activity, WebActivity.class);
				intent.putExtra("http", report_url);
				intent.putExtra("title", "睡眠健康贴士");
				startActivity(intent);
			}
			break;
		}
	}
	// 计算有效睡眠时间，返回：小时
	private float getEffectiveSleepTime(String bt30, String bt31) {
		int index = 0;
		int effectivemin = 0;// 有效分钟数
		byte[] sleepdata = new byte[24 * 60];// 各个类型数据
		for (int i = 0; i < (24 * 60); i++) {
			sleepdata[i] = 0;
		}
		// A string of odd length or empty is skipped as a whole, and those buffer slots stay 0.
		if ((bt30.length() > 0) && (bt30.length() % 2 == 0)) {
			for (int i = 0; (i < bt30.length()) && (index < (24 * 60 - 1)); i = i + 2) {
				String b1 = bt30.substring(i, i + 2);
				if (b1.equals("FF") || b1.equals("ff")) {
					sleepdata[index++] = 0;
				} else {
					sleepdata[index++] = (byte) Integer.parseInt(b1, 16);
				}
			}
		}

		Util.i("", "index:" + index);

		if ((bt31.length() > 0) && (bt31.length() % 2 == 0)) {
			for (int i = 0; i < bt31.length() && (index < (24 * 60 - 1)); i = i + 2) {
				String b1 = bt31.substring(i, i + 2);
				if (b1.equals("FF") || b1.equals("ff")) {
					sleepdata[index++] = 0;
				} else {
					sleepdata[index++] = (byte) Integer.parseInt(b1, 16);
				}
			}
		}
		Util.i("", "index2:" + index);

		int[] sleep = new int[12 * 60];
		int[] sleeplevel = new int[12 * 60];
		for (int i = 0; i < (12 * 60); i++) {
			sleep[i] = (Byte2Int(sleepdata[i * 2])) >> 6;// 取最高两位
			sleeplevel[i] = (Byte2Int(sleepdata[i * 2]) & 63) * 256
					+ Byte2Int(sleepdata[(i * 2) + 1]);// 取后14位

			if ((sleep[i] == 1) && (sleeplevel[i] <= 1)) {
				effectivemin += 2;// 累加有效
			}
			Util.i("", i + "type:" + sleep[i] + "|" + sleeplevel[i]);

		}

		return (effectivemin / (float) 60);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a known id is written, which pairs with the null check in onCreateView.
		if (userId != null) {
			outState.putLong("foruserid", userId);
		}
	}

	/**
	 * Sets the day for the next load; it does not start one by itself.
	 */
	public void setSleepKeyTime(String time) {
		key_time = time;
	}
	
	private void showSleepInfo(JSONObject object) {
		// A reply that comes after the fragment has left its activity has nothing to show on.
		if (!isAdded()) {
			return;
		}
		if (object != null) {
			// A reply whose "type" is false shows the server's "msg" and stops here, leaving the
			// arrow dates and the guide untouched.
			if (!object.optBoolean("type")) {
				String msg = object.optString("msg", "发生未知错误");
				Util.showToastS(mAppContext, msg);
				return;
			} else {
				prvPageTime = object.optString("prvdate");
				nextPageTime = object.optString("nextdate");
				getSleepDataShow(object.optJSONArray("jsonarray"));
			}
		} else {
			// A missing reply shows the generic error but still falls through to the first-run
			// guide below.
			Util.showToastS(activity, "发生未知错误");
		}
		
		if(isguide_data){
			Util.toTransparentActivity(activity, 2);
			isguide_data = false;
		}
	}
	
	/**
	 * Maps a signed byte to the range 0 to 255, so -1 becomes 255 and 127 stays 127.
	 */
	public int Byte2Int(byte b) {
		if (b < 0) {
			return b + 256;
		}
		return b;

	}
}
