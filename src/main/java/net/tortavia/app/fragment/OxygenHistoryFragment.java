/*
 * Shows a pull-to-refresh list of blood-oxygen or temperature records and opens a report screen
 * for a date range. The host activity's enterFlag chooses which of the two is loaded. A pull-down
 * refresh calls loadHistoryList, whose reply (or the cached copy if the request fails) passes
 * through showListOxyGenInfo into initHistoryList. That method fills the adapter and copies the
 * last and first items' dates into the start and end labels. The two date pickers then edit those
 * labels under the same range rules, and the history button sends either the label dates or
 * mString to HistoryOxygenActivity.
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

import net.tortavia.app.adapter.OxyGenItemAdapter;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.HistoryOxygenActivity;
import net.tortavia.app.ui.MyFamilyOxygenActivity;
import net.tortavia.app.ui.bean.OxyGenBean;
import net.tortavia.app.ui.util.DateUtil;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class OxygenHistoryFragment extends BaseFragment implements
		View.OnClickListener {
	private View view;
	private FragmentCallbacks mCallbacks = null;
	private AppContext mAppContext;
	private ListView mListView;
	private PullToRefreshListView mRefreshListView;
	/**
	 * Latest non-empty list parsed from the server; item clicks index straight into it, so it must
	 * stay the same list the adapter shows.
	 */
	private List<OxyGenBean> oxyGenBeans;
	private OxyGenItemAdapter oxyGenItemAdapter;
	/**
	 * Sent as the "data" extra when no dates have been set; while it is empty the history button
	 * only shows a toast.
	 */
	private String mString = "";
	private Activity activity;
	private TextView start_date, end_date;
	// 开始结束时间相差时长
	private static final long DAY30 = 1000L * 60 * 60 * 24 * 30;
	/**
	 * Becomes true once initHistoryList fills the labels or a picker accepts a date; from then on
	 * the button sends the label text instead of mString.
	 */
	private boolean isByHand = false;// 是否手动选择时间
	private boolean isCancel = false;// 取消选择时间，模拟点击取消按钮

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view, hence the lint suppression.
		view = inflater.inflate(R.layout.my_family_sleep_history, null);
		activity = getActivity();
		// The cast requires the application class to be AppContext, which supplies the HTTP
		// helpers and the toast context used below.
		mAppContext = (AppContext) activity.getApplication();
		initview();
		return view;
	}

	private void initview() {
		Button btn_history = (Button) view.findViewById(R.id.btn_history);
		btn_history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isByHand) {
					String start = start_date.getText().toString();
					String end = end_date.getText().toString();
					Intent intent = new Intent(activity,
							HistoryOxygenActivity.class);
					intent.putExtra("hand", true);
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					// The report receives the same enterFlag so it shows the same sign type as
					// this list.
					intent.putExtra("enterFlag",
							((MyFamilyOxygenActivity) activity).enterFlag);
					startActivity(intent);
				} else {
					// 没有loadHistoryList
					if (StringUtils.isEmpty(mString)) {
						Toast.makeText(mAppContext, "无数据，无法查看数据报表",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(activity,
								HistoryOxygenActivity.class);
						intent.putExtra("hand", false);
						intent.putExtra("data", mString);
						intent.putExtra("enterFlag",
								((MyFamilyOxygenActivity) activity).enterFlag);
						startActivity(intent);
					}
				}
			}
		});

		// initPull must run first because it assigns mRefreshListView, and the refresh started
		// here goes to the listener it registers, which calls loadHistoryList(true).
		initPull();
		mRefreshListView.doPullRefreshing(true, 20);

		// The labels are bound after the refresh starts; initHistoryList writes into them when the
		// reply arrives.
		start_date = (TextView) view.findViewById(R.id.tv_time_start);
		end_date = (TextView) view.findViewById(R.id.tv_time_end);
		// 选择起始时间
		start_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker always opens on today's date, not on the label's current value.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog picDialog = new DatePickerDialog(activity,
						startdatelistener, year, month, day);
				picDialog.setCancelable(false);
				picDialog.setTitle("选择起始时间");
				picDialog.show();
			}
		});
		// 选择结束时间
		end_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog picDialog = new DatePickerDialog(activity,
						enddatelistener, year, month, day);
				picDialog.setCancelable(false);
				picDialog.setTitle("选择结束时间");
				picDialog.show();
			}
		});
	}

	/**
	 * Expects a boolean "type" that flags success and rows under "jsonarray"; on failure the
	 * server's "msg", or a default text, is toasted and the list is left as it was.
	 */
	private void showListOxyGenInfo(JSONObject result) {
		if (result == null)
			return;
		if (!result.optBoolean("type")) {
			Util.showToastS(mAppContext, result.optString("msg", "发生未知错误"));
			return;
		}
		JSONArray array = result.optJSONArray("jsonarray");
		initHistoryList(array);
	}

	/**
	 * Query is action getdatalist, signtype spo2 when enterFlag is 0 and temp for any other value,
	 * plus the user's id.
	 */
	private void loadHistoryList(final boolean isCache) {
		String url = "https://app.health.example/service/action/appdata.jsp";
		HashMap map = new HashMap();
		map.put("action", "getdatalist");
		if (((MyFamilyOxygenActivity) activity).enterFlag == 0) {
			map.put("signtype", "spo2");
		} else {
			map.put("signtype", "temp");
		}
		map.put("userid", "" + user.getId());
		final JSONObject cache = mAppContext.httpGetCacheData(
				"https://app.health.example/app_api/v2.4.1/json_201411/sleep.jsp",
				map);
		// With isCache false and a cached reply present, the cache is shown and no request is
		// made; with true, as the pull listener passes, a request is always sent and the cache is
		// only a fallback in the error listener.
		if (cache != null && !isCache) {
			showListOxyGenInfo(cache);
		} else {
			mAppContext.httpGetEx(url, map,
					new Response.Listener<JSONObject>() {
						@SuppressLint("SimpleDateFormat")
						public void onResponse(JSONObject response) {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"MM-dd HH:mm");
							// Both complete calls run on success and on error, so the refresh
							// header is dismissed either way and stamped with the local time as
							// MM-dd HH:mm.
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
							mRefreshListView.setLastUpdatedLabel(dateFormat
									.format(new Date()));
							showListOxyGenInfo(response);
						}
					}, new Response.ErrorListener() {
						@SuppressLint("SimpleDateFormat")
						public void onErrorResponse(VolleyError error) {
							SimpleDateFormat dateFormat = new SimpleDateFormat(
									"MM-dd HH:mm");
							mRefreshListView.onPullDownRefreshComplete();
							mRefreshListView.onPullUpRefreshComplete();
							mRefreshListView.setLastUpdatedLabel(dateFormat
									.format(new Date()));
							// With no cache, a failed request leaves the list showing its previous
							// content.
							if (cache != null)
								showListOxyGenInfo(cache);
						}
					});
		}
	}

	private void initPull() {
		mRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.tab4listviewRefresh);

		// Only pull-down triggers loading; the pull-up callback below is empty.
		mRefreshListView.setPullLoadEnabled(false);
		mRefreshListView.setPullRefreshEnabled(true);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 在这个地方加入刷新数据
						loadHistoryList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

				});

		mListView = mRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		// 16 dp is converted to pixels with the screen density, e.g. 32 px at density 2.0, and
		// with the transparent divider this acts as plain spacing between rows.
		mListView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16.0F,
				getResources().getDisplayMetrics()));
		mListView.setSelector(android.R.color.transparent);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mCallbacks != null) {
					// position is used directly as an index into oxyGenBeans.
					OxyGenBean oxyGenBean = oxyGenBeans.get(position);
					mCallbacks.onItemSelected(oxyGenBean);
				}
			}
		});
	}

	private void initHistoryList(JSONArray array) {
		if (array == null) {
			Util.showToastS(mAppContext, "暂时未有信息");
			return;
		}
		OxyGenBean oxyGenBeanfactry = new OxyGenBean();
		List<OxyGenBean> beans;
		if (((MyFamilyOxygenActivity) activity).enterFlag == 0) {

			// Parse mode 0 or 1 mirrors enterFlag, matching the signtype the request asked for.
			beans = oxyGenBeanfactry.getOxyGenBeans(array, 0);
		} else {

			beans = oxyGenBeanfactry.getOxyGenBeans(array, 1);
		}

		// An empty or null parse leaves the old list, adapter and labels untouched.
		if (beans != null && beans.size() > 0) {
			oxyGenBeans = beans;
			// The adapter is created once; later loads hand it the new list and notify it, so the
			// ListView keeps the same adapter.
			if (oxyGenItemAdapter == null) {
				oxyGenItemAdapter = new OxyGenItemAdapter(mAppContext,
						oxyGenBeans,
						((MyFamilyOxygenActivity) activity).enterFlag);
				mListView.setAdapter(oxyGenItemAdapter);
			} else {
				oxyGenItemAdapter.setOxyGenBeans(oxyGenBeans);
				oxyGenItemAdapter.notifyDataSetChanged();
			}
			// 设置时间
			String start_time = null;
			// The last item's time becomes the start label and the first item's the end label.
			// Each is cut to its first 10 characters, the length of the "----/--/--" placeholder
			// used when an item is null. Because size is above zero here, last >= 0 always holds.
			int last = oxyGenBeans.size() - 1;
			if (last >= 0 && oxyGenBeans.get(last) != null)
				start_time = oxyGenBeans.get(last).getMeasure_time();
			else
				start_time = "----/--/--";
			if (start_time.length() > 10)
				start_time = start_time.substring(0, 10);
			String end_time = null;
			if (oxyGenBeans.get(0) != null)
				end_time = oxyGenBeans.get(0).getMeasure_time();
			else
				end_time = "----/--/--";
			if (end_time.length() > 10)
				end_time = end_time.substring(0, 10);
			start_date.setText(start_time);
			end_date.setText(end_time);
			// Once labels hold real dates, the button reports on this range rather than on
			// mString.
			isByHand = true;
		}
	}

	@SuppressLint("DefaultLocale")
	private DatePickerDialog.OnDateSetListener enddatelistener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// isCancel is checked first so a cancelled pick changes nothing.
			if (!isCancel) {
				String startdateString = start_date.getText().toString();
				// monthOfYear is zero-based, hence the +1; %02d pads month and day so the text
				// plus " 00:00:00" fits the timestamp format passed to DateUtil.
				String enddateString = String.format("%4d-%02d-%02d", year,
						(monthOfYear + 1), dayOfMonth);
				long enddate = DateUtil.getTimestamp(enddateString
						+ " 00:00:00");
				long nowDate = System.currentTimeMillis();
				// With a real start date the new end must not precede it, must not lie after now,
				// and may be at most DAY30 later. For example, 30 days apart gives exactly DAY30
				// and is accepted, while 31 days is rejected. Picking today passes because its
				// midnight is not after now.
				if (!startdateString.equals("----/--/--")) {
					long startdate = DateUtil.getTimestamp(startdateString
							+ " 00:00:00");
					if (startdate > enddate) {
						Toast.makeText(activity, "结束时间不能小于开始时间",
								Toast.LENGTH_SHORT).show();
					} else if (enddate > nowDate) {
						Toast.makeText(activity, "不能选择未来的时间",
								Toast.LENGTH_SHORT).show();
					} else if (enddate - startdate > DAY30) {
						Toast.makeText(activity, "时间间隔不能超过30天",
								Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true;
						isCancel = false;
						end_date.setText(enddateString);
					}
				} else if (startdateString.equals("----/--/--")) {
					// With the placeholder as start only the future check applies, since there is
					// nothing to measure the gap from.
					if (enddate > nowDate) {
						Toast.makeText(activity, "不能选择未来的时间",
								Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true;
						isCancel = false;
						end_date.setText(enddateString);
					}
				}
			}
		}
	};

	@SuppressLint("DefaultLocale")
	private DatePickerDialog.OnDateSetListener startdatelistener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (!isCancel) {
				String startdateString = String.format("%4d-%02d-%02d", year,
						(monthOfYear + 1), dayOfMonth);
				String enddateString = end_date.getText().toString();
				long startdate = DateUtil.getTimestamp(startdateString
						+ " 00:00:00");
				long nowDate = System.currentTimeMillis();
				// Same three checks as the end picker, applied from the start side: not after the
				// end, not in the future, and a gap of at most DAY30.
				if (!enddateString.equals("----/--/--")) {
					long enddate = DateUtil.getTimestamp(enddateString
							+ " 00:00:00");
					if (startdate > enddate) {
						Toast.makeText(activity, "起始时间不能大于结束时间",
								Toast.LENGTH_SHORT).show();
					} else if (startdate > nowDate) {
						Toast.makeText(activity, "不能选择未来的时间",
								Toast.LENGTH_SHORT).show();
					} else if (enddate - startdate > DAY30) {
						Toast.makeText(activity, "时间间隔不能超过30天",
								Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true;
						isCancel = false;
						start_date.setText(startdateString);
					}
				} else if (enddateString.equals("----/--/--")) {
					// With no end date set, only a future start is refused.
					if (startdate > nowDate) {
						Toast.makeText(activity, "不能选择未来的时间",
								Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true;
						isCancel = false;
						start_date.setText(startdateString);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save_data:
			break;
		}
	}

	@Override
	public void onAttach(Activity acticity) {
		super.onAttach(acticity);
		// Throwing at attach time makes a host without FragmentCallbacks fail at once; item clicks
		// are forwarded through mCallbacks.
		if (!(acticity instanceof FragmentCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}
		mCallbacks = (FragmentCallbacks) acticity;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
