/*
 * Shows one day's steps, distance and calories in a ring chart inside a pull-to-refresh scroll
 * view, and lets the user change that day's step target when the day is today. newInstance stores
 * a JSON array string; onCreate parses its first object into steps (am_data plus pm_data), target,
 * kcal and distance, which onCreateView then draws. Pulling down runs loadData on a worker thread,
 * and the handler built in onCreate takes the reply as message 131081, reloads the same fields and
 * redraws. The target dialog sends its choice through pubData, whose reply comes back as message
 * 131087 and is shown as a toast.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SportsFragment extends Fragment {
	private Context context;
	private PullToRefreshScrollView pullScrollView;
	private long refreshTime;
	private static final String ARG_SPORTS = "sports_data";
	private AppContext app;
	/**
	 * The current day's record; its "uploadtime" value keys the refresh request, decides whether
	 * the target can be edited and is the date sent with a new target.
	 */
	private JSONObject object;
	private DrawChart drawChart;
	private RadioGroup radioGroup;
	private TextView tvAim;
	private ImageView ivSetAim;
	private int steps, aim;
	private double calorie, distance;
	/**
	 * Produces the yyyy-MM-dd form that is compared with the record's "uploadtime" to tell whether
	 * the record is today's.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Step targets offered in the picker, indexes 0 to 13; OnBtnSetTarget maps the current aim
	 * onto one of these indexes.
	 */
	private String[] countries = { "1000", "2000", "3000", "4000", "5000",
			"6000", "7000", "8000", "9000", "10000", "12000", "15000", "18000",
			"20000" };
	
	/**
	 * Built in onCreate on the main thread, so the worker threads in loadData and pubData hand
	 * their results back to the UI through it.
	 */
	private Handler handler;
	private JSONObject onDayObject;

	/**
	 * jsonString must be a JSON array whose first element is the day's record.
	 */
	public static SportsFragment newInstance(String jsonString) {
		SportsFragment fragment = new SportsFragment();
		Bundle bundle = new Bundle();
		bundle.putString(ARG_SPORTS, jsonString);
		fragment.setArguments(bundle);
		return fragment;
	}
	public JSONObject getData(){
		return object;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 131081:
					// obj is null when the request threw; a reply whose "type" is false carries a
					// "msg" that is toasted instead.
					if(msg.obj!=null){					
					onDayObject=(JSONObject) msg.obj;
					if(onDayObject.optBoolean("type", false)){
					object = onDayObject.optJSONObject("datajson");
					steps = object.optInt("am_data", 0)+  object.optInt("pm_data", 0);
					aim = object.optInt("target", 0);
					calorie = object.optDouble("kcal", 0);
					distance = object.optDouble("distance", 0);
					tvAim.setText("" + aim);
					// Zero steps or a zero target print 0% and avoid dividing by zero; otherwise
					// steps 6000 and target 8000 give 100*6000/8000.0 = 75.0, shown as 75.0%.
					if (steps <= 0 || aim <= 0)
						drawChart.setTextT("已完成"+0 + "%", false);
					else
						drawChart.setTextT(String.format("已完成%1.1f%s", 100 * steps
								/ (double) aim, "%"), false);
					// Redraws the centre value for whichever tab is checked, matching the radio
					// group listener.
					switch (radioGroup.getCheckedRadioButtonId()) {
					case R.id.sports_rb_steps:
						drawChart.setText(steps + "", false);
						drawChart.setTextB( "步", true);
						break;
					case R.id.sports_rb_distance:
						drawChart.setText(String.format("%1.1f", distance),
								false);
						drawChart.setTextB( "m", true);
						break;
					case R.id.sports_rb_calorie:
						drawChart.setText(String.format("%1.1f", calorie), false);
						drawChart.setTextB( "Kcal", true);
						break;
					default:
						break;
					}
					// The arc angle is steps divided by (aim + 0.001), times 360; the 0.001 keeps
					// the divisor nonzero when aim is 0. Steps 6000 and aim 8000 give about
					// 269.99, cut to 269, and steps above the target give more than 360.
					drawChart.setPos((int) ((steps / ((aim + 0.001) * 1.0)) * 360));
					drawChart.Animation(800);
					long currentTime = new Date().getTime();
					// refresh_time is in seconds
					refreshTime = onDayObject.optLong("refresh_time", currentTime/1000);
					// refresh_time is in seconds, so the fallback above divides the millisecond
					// clock by 1000 and the long multiply here converts back for Date.
					pullScrollView.setLastUpdatedLabel(timeFormat.format(new Date(refreshTime * 1000L)));
				}else{
					Util.toastS(context, onDayObject.optString("msg", context.getString(R.string.unknow_error)));
				}
					}else{
						Util.toastS(context, R.string.load_failed);
					}
					// Runs for every outcome of this message, so the pull indicator stops even
					// when loading fails.
					pullScrollView.onPullDownRefreshComplete();
					break;
					
				case 131087:
					if (msg.obj == null) {
						Util.toastS(context, R.string.set_fail);
					} else {
						Result result = (Result) msg.obj;
						Util.toastS(context, result.getMessage());
					}

					break;
					
				}
				super.handleMessage(msg);
			}
		};
		try {
			// On a JSONException the step, target, calorie and distance fields keep their default
			// of 0.
			object = new JSONArray(getArguments().getString(ARG_SPORTS)).getJSONObject(0);
			steps = object.optInt("am_data", 0)+ object.optInt("pm_data", 0);
			aim = object.optInt("target", 0);
			calorie = object.optDouble("kcal", 0);
			distance = object.optDouble("distance",0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		// Toasts, the picker and the dialog all use this inflater context.
		context = inflater.getContext();
		app = (AppContext) context.getApplicationContext();
		FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setLayoutParams(LayoutParams);
		pullScrollView = new PullToRefreshScrollView(this.context);
		pullScrollView.setLayoutParams(LayoutParams);
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		ScrollView scrollView = pullScrollView.getRefreshableView();

		// With scrollView as root, the layout is attached inside it and inflate returns the scroll
		// view, so the lookups below search the inflated children.
		view = inflater.inflate(R.layout.sports_item, scrollView);
		tvAim = (TextView) view.findViewById(R.id.sports_tv_aim);
		tvAim.setText("" + aim);
		// SimpleDateFormat.format accepts the long as a Number, giving yyyy-MM-dd for comparison
		// with "uploadtime"; on other days the set-aim icon gets no click listener.
		long currentTime = new Date().getTime();
		// the target can only be set for today
		if(dateFormat.format(currentTime).equals(object.optString("uploadtime")) ){
		ivSetAim = (ImageView) view.findViewById(R.id.sports_iv_setaim);
		ivSetAim.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnBtnSetTarget(object.optString("uploadtime"));
		
			}
		});
		}
		
		// Shows the time the view was built until a refresh replaces it with the server's
		// refresh_time.
		pullScrollView.setLastUpdatedLabel(timeFormat.format(new Date(currentTime)));
		drawChart = (DrawChart) view.findViewById(R.id.sports_dc);

		Resources resources = context.getResources();
		drawChart.setBkgndArcColor(resources.getColor(R.color.dark10));
		drawChart.setProgressColor(resources.getColor(R.color.base));
		drawChart.setTextColor(resources.getColor(R.color.text_primary));
		drawChart.setTextTColor(resources.getColor(R.color.silver));
		drawChart.setTextBColor(resources.getColor(R.color.silver));

		if (steps <= 0 || aim <= 0)
			drawChart.setTextT("已完成"+0 + "%", false);
		else
			drawChart.setTextT(String.format("已完成%1.1f%s", 100 * steps
					/ (double) aim, "%"), false);
		radioGroup = (RadioGroup) view.findViewById(R.id.sports_rg);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.sports_rb_steps:
							drawChart.setText(steps + "", false);
							drawChart.setTextB( "步", true);
							break;
						case R.id.sports_rb_distance:
							drawChart.setText(String.format("%1.1f", distance),
									false);
							drawChart.setTextB( "m", true);
							break;
						case R.id.sports_rb_calorie:
							drawChart.setText(String.format("%1.1f", calorie),
									false);
							drawChart.setTextB( "Kcal", true);
							break;
						default:
							break;
						}
						drawChart
								.setPos((int) ((steps / ((aim + 0.001) * 1.0)) * 360));
						drawChart.Animation(800);
					}
				});

		// Checking the steps tab fires the listener above, which prints the step count and starts
		// the 800 ms chart animation.
		radioGroup.check(R.id.sports_rb_steps);
		frameLayout.addView(pullScrollView);
		return frameLayout;
	}

	@SuppressLint("NewApi")
	public void OnBtnSetTarget(final String date) {
		NumberPicker mPicker = new NumberPicker(context);
		mPicker.setFormatter(new NumberPicker.Formatter() {
	        @Override
	        public String format(int value) {
	            return countries[value];
	        }
	    });
		mPicker.setWrapSelectorWheel(false);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(countries.length - 1);
		mPicker.setDisplayedValues(countries);
		mPicker.setFocusable(false);

		// preselect the entry matching the current target
		if (aim == 0)
			mPicker.setValue(7);
		else if (aim <= 10000)
			mPicker.setValue((aim / 1000) - 1);
		else if (aim <= 12000)
			mPicker.setValue(10);
		else if (aim <= 15000)
			mPicker.setValue(11);
		else if (aim <= 18000)
			mPicker.setValue(12);
		else if (aim <= 20000)
			mPicker.setValue(13);
		// An array so the anonymous listener can write it; it starts at the current aim, so
		// confirming without scrolling keeps that value. The preselection above maps aim 6000 to
		// index 6000/1000-1 = 5, aim 0 to index 7, and leaves the picker at index 0 for targets
		// above 20000.
		final int[] selected = { aim };
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				// newVal is an index into countries, so index 5 gives a target of 6000.
				selected[0] = Integer.parseInt(countries[newVal]);
			}
		};
		mPicker.setOnValueChangedListener(changeListener);
		AlertDialog mAlertDialog = new AlertDialog.Builder(context)
		.setTitle("运动目标")
		.setView(mPicker)
		.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						
						// A target still at 0 falls back to countries[7], the entry the picker
						// preselects for a zero aim.
						aim = selected[0];
						if (aim == 0)
							aim = AjaxXml.getInt(countries[7], 0);
						tvAim.setText(String.valueOf(aim));
						// The label is updated before the server replies, so it shows the new
						// target even if saving fails.
						pubData(aim,date);

					}
				}).create();
		mAlertDialog.show();
		
	}
	/**
	 * b is passed straight through as the third argument of app.getJSONObject.
	 */
	public void loadData(final boolean b) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler
						.obtainMessage(131081);
				// The cache key joins the action, the member's user id and the record's day.
				String key = "daysportlist"+MyFamily.currentMember.optInt("mem_userid")+object.optString("uploadtime");
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "daysportlist");
						put("userid", MyFamily.currentMember.optInt("mem_userid"));
						put("day", object.optString("uploadtime"));

					}
				};
				try {
					msg.obj = app
							.getJSONObject(
									key,
									"https://app.vendor.example/app_api/v2.4.1/json_201411/sports.jsp",
							b,params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even when the request threw, leaving obj null so the handler toasts the
				// load failure.
				handler.sendMessage(msg);

			}
		}).start();
	}

	private void pubData(final int target, final String time) {
		new Thread() {

			@Override
			public void run() {
				Message msg = handler
						.obtainMessage(131087);
				try {
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "setsporttarget");
							put("target", target);
							// The target is saved under the logged-in user id, while loadData
							// queries MyFamily.currentMember's id.
							put("userid", app.getLoginUid());
							put("type", 1);
							put("target_time", time);
						}
					};

					msg.obj = app
							.getResult(
									"https://app.vendor.example/app_api/v2.4.1/json_201411/sports.jsp",
									params, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null obj here makes the handler toast set_fail; otherwise it toasts the
				// Result's message.
				handler.sendMessage(msg);
			}
		}.start();

	}

}
