/*
 * Shows the sleep records kept for the person in userId as a pull-to-refresh list and opens
 * HistoryShuimianActivity as a report. onCreateView restores userId, inflates the layout and calls
 * initview, which wires the report button, the list and two date fields, then starts the first
 * refresh. Loaded data goes from loadHistoryList to showListSleepInfo to initHistoryList, which
 * fills the adapter, writes the oldest and newest record dates into the date fields and sets
 * isByHand. The two date picker listeners then let the user narrow that range: start no later than
 * end, nothing in the future, and at most 30 days apart. The host activity must implement
 * FragmentCallbacks, which receives tapped records.
 */
package net.tortavia.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.SleepBehaviourListAdapter;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.HistoryShuimianActivity;
import net.tortavia.app.ui.bean.SleepBean;
import net.tortavia.app.ui.util.DateUtil;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Fragment for one user's sleep history; userId is set through the constructor, kept in the saved state and is sent as
 * "foruserid" on every load.
 */
@SuppressLint("ValidFragment")
public class SleepHistoryFragment extends BaseFragment implements View.OnClickListener {

	private AppContext mAppContext;

	/**
	 * Set true once a list has loaded or a date has been accepted; it decides whether the report
	 * button sends the date range or mString.
	 */
	private boolean isByHand = false;
	/**
	 * Both date listeners ignore a picked date while this is true.
	 */
	private boolean isCancel = false;
	/**
	 * Boxed so that null can mean "not set", which onCreateView checks before it reads the saved
	 * state.
	 */
	private Long userId;
	/**
	 * Replaced only by a non-empty parse result, and the adapter gets the same list, so a row
	 * position indexes it directly.
	 */
	private List<SleepBean> sleepBeans;
	private View view;
	private Activity activity;
	private TextView start_date;
	private TextView end_date;
	/**
	 * 30 * 24 * 60 * 60 * 1000 = 2,592,000,000, which is above the int maximum of 2,147,483,647,
	 * so the l suffix keeps the product from overflowing.
	 */
	private static final long DAY30 = 30l * 24 * 60 * 60 * 1000;// 30天的毫秒值

	private SleepBehaviourListAdapter sleepBehaviourListAdapter;
	private PullToRefreshListView mRefreshListView;
	private ListView mListView;
	/**
	 * Assigned in onAttach from the host activity.
	 */
	private FragmentCallbacks mCallbacks = null;
	/**
	 * The report button needs this to be non-empty when no date range has been set.
	 */
	private String mString = "";

	public SleepHistoryFragment() {
	}

	@SuppressLint("ValidFragment")
	public SleepHistoryFragment(long userId) {
		this.userId = userId;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reads the saved state only when the constructor did not set userId. The key matches the
		// one onSaveInstanceState writes.
		if (userId == null && savedInstanceState != null && savedInstanceState.containsKey("foruserid")) {
			userId = savedInstanceState.getLong("foruserid");
		}
		view = inflater.inflate(R.layout.my_family_sleep_history, null);
		activity = getActivity();
		// The host application must be an AppContext, or this cast throws.
		mAppContext = (AppContext) activity.getApplication();
		initview();
		return view;
	}

	/**
	 * 初始化界面控件
	 */
	private void initview() {

		Button btn_xml = (Button) view.findViewById(R.id.btn_history);
		btn_xml.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a range, the report gets the two field texts and the user id. Otherwise it
				// gets the raw mString.
				if (isByHand) {
					String start = start_date.getText().toString();
					String end = end_date.getText().toString();
					Intent intent = new Intent(activity, HistoryShuimianActivity.class);
					intent.putExtra("hand", true);
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					intent.putExtra("foruserid", userId);
					startActivity(intent);
				} else {
					// Without a range and without data there is nothing to report, so a toast is
					// shown instead.
					if (StringUtils.isEmpty(mString)) {
						Toast.makeText(mAppContext, "无数据，无法查看数据报表", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(activity, HistoryShuimianActivity.class);
						intent.putExtra("hand", false);
						intent.putExtra("data", mString);
						startActivity(intent);
					}
				}
			}
		});
		// initPull assigns mRefreshListView, so it must run before the refresh call below.
		initPull();
		// Starts the first load through the refresh listener that initPull set up.
		mRefreshListView.doPullRefreshing(true, 20);
		start_date = (TextView) view.findViewById(R.id.tv_time_start);
		end_date = (TextView) view.findViewById(R.id.tv_time_end);
		start_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on today's date. Calendar.MONTH is zero-based, the same as
				// DatePickerDialog expects.
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(activity, startdatelistener, mYear, mMonth, mDay);
				// With cancel disabled, the dialog closes only through its own buttons.
				dialog.setCancelable(false);
				dialog.setTitle("选择起始时间");
				dialog.show();
			}
		});
		end_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dialog = new DatePickerDialog(activity, enddatelistener, mYear, mMonth, mDay);
				dialog.setCancelable(false);
				dialog.setTitle("选择结束时间");
				dialog.show();
			}
		});
	}

	/**
	 * 根据服务器返回的数据更新中心界面
	 */
	private void showListSleepInfo(JSONObject jsonObject) {
		// A null response leaves the list and the date fields as they are.
		if (jsonObject == null) {
			return;
		}
		// A missing "type" reads as false, so a malformed reply takes the error branch with the
		// default message.
		boolean OK = jsonObject.optBoolean("type");
		if (OK) {
			initHistoryList(jsonObject.optJSONArray("jsonarray"));
		} else {
			String msg = jsonObject.optString("msg", "发生未知错误");
			Util.showToastS(mAppContext, msg);
		}
	}

	/**
	 * 根据服务器返回的数据更新历史
	 */
	private void loadHistoryList(boolean isRefresh) {
		HashMap<String, String> params = new HashMap<>();
		params.put("action", "getsleeplist");
		params.put("userid", user.getId() + "");
		params.put("foruserid", String.valueOf(userId));
		// Reads the cached copy first. It is used as is only when isRefresh is false.
		final JSONObject jsonObject = mAppContext.httpGetCacheData("https://app.health-app.example/app_api/v2.4.1/json_201411/sleep.jsp", params);
		// Goes to the network when there is no cached copy or a refresh was asked for.
		if (jsonObject == null || isRefresh) {
			mAppContext.httpGetEx("https://app.health-app.example/app_api/v2.4.1/json_201411/sleep.jsp", params, new Response.Listener<JSONObject>() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onResponse(JSONObject jsonObject) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					// Both indicators are completed so that whichever one is showing stops.
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
					mRefreshListView.setLastUpdatedLabel(sdf.format(new Date()));
					showListSleepInfo(jsonObject);
				}
			}, new Response.ErrorListener() {
				@SuppressLint("SimpleDateFormat")
				@Override
				public void onErrorResponse(VolleyError arg0) {
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					mRefreshListView.onPullDownRefreshComplete();
					mRefreshListView.onPullUpRefreshComplete();
					mRefreshListView.setLastUpdatedLabel(sdf.format(new Date()));
					// On failure, the cached copy read before the request is shown, if there was
					// one.
					if (jsonObject != null) {
						showListSleepInfo(jsonObject);
					}
				}
			});
		} else {
			showListSleepInfo(jsonObject);
		}
	}

	/**
	 * Sets up pull-down refresh, list styling and item taps on mRefreshListView.
	 */
	private void initPull() {
		mRefreshListView = (PullToRefreshListView) view.findViewById(R.id.tab4listviewRefresh);
		// 设置上拉刷新是否可用
		mRefreshListView.setPullLoadEnabled(false);
		// 设置下拉刷新是否可用
		mRefreshListView.setPullRefreshEnabled(true);
		// 设置刷新事件监听器
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHistoryList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
		// Converts 16dp to pixels. For example, at a display density of 2.0 the divider is 32 px.
		mListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		mListView.setSelector(android.R.color.transparent);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps before onAttach, while mCallbacks is still null, are ignored.
				if (mCallbacks != null) {
					SleepBean sleepBean = sleepBeans.get(position);
					mCallbacks.onItemSelected(sleepBean);
				}
			}
		});
	}

	private void initHistoryList(JSONArray sleeparray) {
		// A reply with no "jsonarray" shows a toast and keeps the current list.
		if (sleeparray == null) {
			Util.showToastS(mAppContext, "暂时未有信息");
			return;
		}
		List<SleepBean> beans = new SleepBean().getSleepBeans(sleeparray);
		// An empty parse keeps the previous list, adapter and date fields.
		if (beans != null && beans.size() > 0) {
			this.sleepBeans = beans;
			// The adapter is reused across refreshes. onDestroyView clears it so that a new view
			// gets a new adapter on its new ListView.
			if (sleepBehaviourListAdapter == null) {
				sleepBehaviourListAdapter = new SleepBehaviourListAdapter(mAppContext, sleepBeans);
				mListView.setAdapter(sleepBehaviourListAdapter);
			} else {
				sleepBehaviourListAdapter.setmData(sleepBeans);
				sleepBehaviourListAdapter.notifyDataSetChanged();
			}

			// The code takes the last record as the start date and the first as the end date, so
			// it reads the list as newest first.
			int begin = sleepBeans.size() - 1;
			String start;
			if (begin >= 0 && sleepBeans.get(begin) != null) {
				start = sleepBeans.get(begin).getCreatetime();
				// Keeps only the first 10 characters of createtime, the date part that the date
				// listeners later pass to DateUtil with " 00:00:00" appended.
				if (start.length() > 10) {
					start = start.substring(0, 10);
				}
			} else {
				// This placeholder is what both date listeners test for to mean "no date set".
				start = "----/--/--";
			}
			String end;
			if (sleepBeans.get(0) != null) {
				end = sleepBeans.get(0).getCreatetime(); // 结束时间
				if (end.length() > 10) {
					end = end.substring(0, 10);
				}
			} else {
				end = "----/--/--";
			}

			start_date.setText(start);
			end_date.setText(end);
			// The report button now sends the shown range instead of mString.
			isByHand = true;
		}
	}

	@Override
	public void onClick(View present) {
		// No view id is handled, so every click falls to default.
		switch (present.getId()) {
		default:
			break;
		}
	}

	// 选择结束时间
	private DatePickerDialog.OnDateSetListener enddatelistener = new DatePickerDialog.OnDateSetListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (!isCancel) {
				String str_start_date = start_date.getText().toString(); // 起始时间
				// monthOfYear is zero-based, hence the +1. For example, monthOfYear 0 and
				// dayOfMonth 7 give the suffix "-01-07".
				String str_end_date = String.format("%4d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth); // 结束时间
				// Midnight of the picked day, so both ends are compared at day granularity.
				long timestamp_end = DateUtil.getTimestamp(str_end_date + " 00:00:00"); // 结束时间的时间戳
				long now = System.currentTimeMillis(); // 当前时间的时间戳
				// With a start set, the checks run in this order: start after end, end in the
				// future, span over 30 days. Only the first failing check's toast is shown.
				if (!str_start_date.equals("----/--/--")) // 开始
				{
					long timestamp_start = DateUtil.getTimestamp(str_start_date + " 00:00:00");
					if (timestamp_start > timestamp_end) {
						Toast.makeText(activity, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();
					} else if (timestamp_end > now) {
						Toast.makeText(activity, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
					} else if ((timestamp_end - timestamp_start) > DAY30) {
						Toast.makeText(activity, "时间间隔不能超过30天", Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true; // 设置此变量为是，表明用户选择了时间段
						isCancel = false;
						end_date.setText(str_end_date); // 设置结束时间
					}
				} else if (str_start_date.equals("----/--/--")) {
					if (timestamp_end > now) {
						Toast.makeText(activity, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true; // 设置此变量为是，表明用户选择了时间段
						isCancel = false;
						end_date.setText(str_end_date); // 设置结束时间
					}
				}
			}
		}
	};
	
	// 选择起始时间
	private DatePickerDialog.OnDateSetListener startdatelistener = new DatePickerDialog.OnDateSetListener() {
		@SuppressLint("DefaultLocale")
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (!isCancel) {
				// Builds the same zero-padded text as enddatelistener, so both fields stay in one
				// format.
				String str_start_date = String.format("%4d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth); // 起始时间
				String str_end_date = end_date.getText().toString(); // 结束时间
				long timestamp_start = DateUtil.getTimestamp(str_start_date + " 00:00:00"); // 开始时间的时间戳
				long now = System.currentTimeMillis(); // 当前时间的时间戳
				// These mirror enddatelistener with the roles swapped: order, then future, then
				// the 30-day span against the current end field.
				if (!str_end_date.equals("----/--/--")) {
					long timestamp_end = DateUtil.getTimestamp(str_end_date + " 00:00:00");
					if (timestamp_start > timestamp_end) {
						Toast.makeText(activity, "起始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
					} else if (timestamp_start > now) {
						Toast.makeText(activity, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
					} else if ((timestamp_end - timestamp_start) > DAY30) {
						Toast.makeText(activity, "时间间隔不能超过30天", Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true; // 设置此变量为是，表明用户选择了时间段
						isCancel = false;
						start_date.setText(str_start_date); // 设置起始时间
					}
				} else if (str_end_date.equals("----/--/--")) {
					// With no end set, only the future check applies.
					if (timestamp_start > now) {
						Toast.makeText(activity, "不能选择未来的时间", Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true; // 设置此变量为是，表明用户选择了时间段
						isCancel = false;
						start_date.setText(str_start_date); // 设置起始时间
					}
				}
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails early if the host cannot take item selections, since taps call mCallbacks.
		if (!(activity instanceof FragmentCallbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (FragmentCallbacks) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the id only when it is set. onCreateView reads it back only when the constructor
		// did not set one.
		if (userId != null) {
			outState.putLong("foruserid", userId);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the adapter makes initHistoryList build and attach a new one to the next view's
		// ListView.
		sleepBehaviourListAdapter = null;
	}
}
