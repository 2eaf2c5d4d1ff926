/*
 * Records one night's sleep for a family member: a date, start and end times, and effective hours
 * chosen on a 0.0–16.0 wheel, with a quality label derived from the hours. Taps on the fields open
 * date, time or hour pickers that write into the TextViews, and the save button sends their text,
 * together with string2, to the sleep endpoint. If the server reports success, showSleepInf builds
 * a SleepBean from the same fields and passes it to the host activity through
 * FragmentCallbacks.onItemAddRecord. The host must implement that interface, which onAttach
 * enforces.
 */
package net.tortavia.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.activity.IndexActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.bean.SleepBean;
import net.tortavia.app.ui.util.DateUtil;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SleepRecordFragment extends Fragment implements View.OnClickListener {

	private View view;
	private Button btn_save_data;
	private TextView data;

	 /**
	  * The chosen effective hours as text; it stays "8" until the wheel is moved, and it is sent
	  * as sleep_youxiao and stored in the SleepBean.
	  */
	 private String string2 = "8";

	private TextView sport_input_tv_xm;
	private TextView sport_input_tv_cxtime;
	private TextView sports_input_tv_date;
	private TextView sport_input_tv_time;
	private NumberPicker mPicker;
	private AlertDialog mAlertDialog;
	private AppContext mAppContext;


	private Activity activity;
    /**
     * Set in onAttach to the host activity.
     */
    private FragmentCallbacks mCallbacks = null;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated without a parent, which is why the lint warning is suppressed.
		view = inflater.inflate(R.layout.my_family_sleep_record, null);
		activity = getActivity();
		mAppContext = (AppContext)activity.getApplication();
		initview();
		return view;
	}

	@SuppressLint("SimpleDateFormat")
	private void initview() {
		sport_input_tv_xm = (TextView) view.findViewById(R.id.sport_input_tv_xm);
		sport_input_tv_cxtime = (TextView) view
				.findViewById(R.id.sport_input_tv_cxtime);
		sports_input_tv_date = (TextView) view
				.findViewById(R.id.sports_input_tv_date);
		sport_input_tv_time = (TextView) view
				.findViewById(R.id.sport_input_tv_time);
		data = (TextView) view.findViewById(R.id.TextView01);
		// The sleep date defaults to today, formatted as yyyy-MM-dd.
		data.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

		btn_save_data = (Button) view.findViewById(R.id.btn_save_data);

		btn_save_data.setOnClickListener(this);
		sport_input_tv_xm.setOnClickListener(this);
		sport_input_tv_cxtime.setOnClickListener(this);
		sports_input_tv_date.setOnClickListener(this);
		sport_input_tv_time.setOnClickListener(this);
		// Taps on sport_input_tv_cxtime reach onClick but match no case, so they do nothing.
		data.setOnClickListener(this);

	}

	/**
	 * Builds a new wheel and dialog on each call; changes on the wheel update string2 and both
	 * labels at once.
	 */
	@SuppressLint("NewApi")
	private void showSleep() {

		// Hours from 0.0 to 16.0 in steps of 0.1
		final String[] values = new String[161];
		// Index i*10+j holds "i.j"; for example i=7, j=5 gives index 75 = "7.5". The loop stops at
		// 15.9, so index 160 is filled separately, giving 161 entries for the range 0–160.
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 10; j++) {
				values[i * 10 + j] = i + "." + j;
			}
		}
		values[160] = "16.0";

		this.mPicker = new NumberPicker(activity);
		mPicker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return values[value];
			}
		});
		mPicker.setWrapSelectorWheel(false);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(160);
		mPicker.setDisplayedValues(values);
		mPicker.setFocusable(false);
		// Index 80 is "8.0", matching the default of 8 hours.
		mPicker.setValue(80);

		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				string2 = values[newVal];
				sport_input_tv_xm.setText(string2+"h");
				sport_input_tv_cxtime.setText(getSleepMass(string2));
			}
		});
		mAlertDialog = new AlertDialog.Builder(activity)
				.setTitle("有效睡眠(小时)").setView(mPicker).setCancelable(true)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// An empty or "0" value resets the hours to 8.0; any other value
						// re-renders both labels from string2.
						if (string2.equals("")
								|| string2.equals("0")) {
							sport_input_tv_xm.setText("8.0h");
							sport_input_tv_cxtime.setText(getSleepMass("7"));
							string2 = "8.0";
						} else {
							sport_input_tv_xm.setText(string2+"h");
							sport_input_tv_cxtime.setText(getSleepMass(string2));
						}
					}
				}).create();
		mAlertDialog.show();
	}

	/**
	 * Seeds a 24-hour time picker with the current time and writes the choice zero-padded, e.g. 7
	 * and 5 become "07:05".
	 */
	private void editTime(final TextView tiemTextView) {

		Date date = new Date();
		int hour = date.getHours();
		int minute = date.getMinutes();

		TimePickerDialog timePickerDialog = new TimePickerDialog(
				this.getActivity(), new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						tiemTextView.setText(new StringBuilder()
								.append(hourOfDay >= 10 ? hourOfDay : ("0" + hourOfDay))
								.append(":")
								.append(minute >= 10 ? minute : ("0" + minute)));
					}
				}, hour, minute, true);
		timePickerDialog.setCancelable(true);
		timePickerDialog.setCanceledOnTouchOutside(true);
		timePickerDialog.show();
	}

	private void editDate(final TextView tiemTextView) {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// DatePicker months are 0-based, hence the +1.
						String date = Util.getData(year, monthOfYear + 1,
								dayOfMonth);
						long cur = System.currentTimeMillis();
						long setting = DateUtil
								.getTimestamp(date + " 00:00:00");
						// The chosen day at midnight is compared with now, so today is accepted
						// and any later day is rejected with a toast.
						if(setting > cur){
							Util.toastS(activity, "不能选择未来的时间");
						}else{
							tiemTextView.setText(date);
						}
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 * Maps hours to a quality label, with each upper bound inclusive: 6.6 is high, 6.5 medium, 5.0
	 * poor, 3.0 very poor, and 0 or less falls to the last branch. The input must parse as a
	 * double, or Double.valueOf throws NumberFormatException.
	 */
	String getSleepMass(String effectiveTime) {
		String sleepMass = null;
		double masstime = Double.valueOf(effectiveTime);
		if (masstime > 6.5) {
			sleepMass = "睡眠质量高";
		} else if (masstime > 5
				&& masstime <= 6.5) {
			sleepMass = "睡眠质量中等";
		} else if (masstime > 3
				&& masstime <= 5) {
			sleepMass = "睡眠质量差";
		} else if (masstime > 0
				&& masstime <= 3) {
			sleepMass = "睡眠质量极差";
		} else {
			sleepMass = "睡眠质量良好";
		}
		return sleepMass;
	}
    private void showSleepInf(JSONObject jsonObject) {
        if (jsonObject != null) {
            // The server message, or a fallback text, is shown before the success flag is checked.
            Util.showToastS(mAppContext, jsonObject.optString("msg","发生未知错误"));
            try {
				// A missing "type" makes getBoolean throw; the exception is caught and printed, so
				// no record is passed on.
				if(jsonObject.getBoolean("type")) {
					if (mCallbacks != null){
				    	SleepBean sleepBean = new SleepBean();
						sleepBean.setUploadtime(data.getText().toString());
						sleepBean.setSleep_youxiao(string2);
						// The four detailed sleep-stage values are always recorded as "0" for a
						// manual entry.
						sleepBean.setDepth_sleep("0");
						sleepBean.setModerate_sleep("0");
						sleepBean.setDisparity_sleep("0");
						sleepBean.setShallow_sleep("0");
						sleepBean.setS_sleeptime(sports_input_tv_date.getText().toString());
						sleepBean.setE_sleeptime(sport_input_tv_time.getText().toString());
						sleepBean.setSleep_zhiliang(sport_input_tv_cxtime.getText().toString());
						mCallbacks.onItemAddRecord(sleepBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

        } else {
            Util.showToastS(mAppContext, "发生未知错误");
        }
    }
	/**
	 * Sends the form to the server; only the quality label is URL-encoded (UTF-8) before it goes
	 * into the parameters.
	 */
	private void postSleepData() {
		String sleepstr = null;
		try {
			sleepstr = URLEncoder.encode(sport_input_tv_cxtime.getText().toString(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			e.printStackTrace();
		}
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "addsleepdata");  
        params.put("userid", mAppContext.getLoginUid()+"");
		params.put("sleepdate", data.getText().toString());
		params.put("s_sleeptime", sports_input_tv_date.getText().toString());
		params.put("e_sleeptime", sport_input_tv_time.getText().toString());
		params.put("sleep_youxiao", string2);
		// The member the record is for comes from IndexActivity's static currentMember map,
		// separate from the logged-in user id.
		params.put("foruserid", IndexActivity.currentMember.get("key_userid"));
		params.put("sleep_zhiliang", sleepstr);
        mAppContext
                .httpGetEx(
                        "https://api.example/app_api/v2.4.1/json_201411/sleep.jsp", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                showSleepInf(response);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // The toast is shown only if an activity reference was stored in
                                // onCreateView.
                                if (activity != null) {
                                    Toast.makeText(activity, activity.getString(R.string.load_error),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
    
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.TextView01:
			editDate(data);
			break;
		case R.id.sport_input_tv_xm:
			showSleep();
			break;
		case R.id.sports_input_tv_date:
			editTime(sports_input_tv_date);
			break;
		case R.id.sport_input_tv_time:
			editTime(sport_input_tv_time);
			break;
		case R.id.btn_save_data:
			postSleepData();
			break;
		default:
			break;
		}
	}
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host activity cannot receive the saved record.
        if (!(activity instanceof FragmentCallbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (FragmentCallbacks) activity;
    }

}
