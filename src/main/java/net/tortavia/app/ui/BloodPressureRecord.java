/*
 * Collects one blood-pressure reading (systolic, diastolic, heart rate) and its measurement date
 * and time, then uploads it. onCreate splits the current time into year, month, day, hour and
 * minute fields that seed the pickers and also serve as the "now" limit. Submitting runs
 * inputStatusOK, which parses and range-checks the inputs into fields; only then does uploadData
 * send them from a background thread. The handler shows the server's message and, on success,
 * finishes with RESULT_OK; leaving by title or Back returns RESULT_CANCELED.
 */
package net.tortavia.app.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

public class BloodPressureRecord extends BaseActivity {
	private AppContext app;
	private ProgressBar progressBar;
	/**
	 * Dashes between every field let one split yield five numeric parts.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	private TextView tvDate,tvTime,tvSubmit;
	/**
	 * mMonth is 1-based, as printed by the formatter; the date picker's 0-based month is converted
	 * on the way in and out.
	 */
	private int mYear,mMonth,mDay,mHour,mMinute,sbp,dbp,hr;
	/**
	 * Snapshot of the time the screen opened, reused by inputStatusOK as the latest allowed
	 * measurement time.
	 */
	private String[] currentTime;
	private EditText etSbp,etDbp,etHr;
	private Handler handler; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.blood_pressure_input);
		etSbp = (EditText) findViewById(R.id.pressure_input_et_sbp);
		etDbp = (EditText) findViewById(R.id.pressure_input_et_dbp);
		etHr = (EditText) findViewById(R.id.pressure_input_et_hr);
		tvSubmit = (TextView) findViewById(R.id.pressure_input_tv_submit);
		tvDate = (TextView) findViewById(R.id.pressure_input_tv_date);
		tvTime = (TextView) findViewById(R.id.pressure_input_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.pressure_input_progress);
		long current = new Date().getTime();
		currentTime = dateFormat.format(new Date(current)).split("-");
		mYear = Integer.parseInt(currentTime[0]);
		mMonth = Integer.parseInt(currentTime[1]);
		mDay = Integer.parseInt(currentTime[2]);
		mHour = Integer.parseInt(currentTime[3]);
		mMinute = Integer.parseInt(currentTime[4]);
		tvDate.setText(Util.getData(mYear, mMonth, mDay));
		tvTime.setText(Util.getTime(mHour, mMinute));
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 131111:
					if (msg.obj!=null) {
						Result result = (Result) msg.obj;
						Util.toastS(BloodPressureRecord.this, result.getMessage());
						// Only a successful result closes the screen; on failure the form stays
						// filled so the user can submit again.
						if (result.OK()) {
							setResult(RESULT_OK);
							finish();
						}
					}else {
						Util.toastS(BloodPressureRecord.this, R.string.load_failed);
					}
					// Runs for both outcomes, so the submit button is usable again after a failed
					// upload.
					progressBar.setVisibility(View.GONE);
					tvSubmit.setClickable(true);
					break;

				default:
					break;
				}
			}
		};
	}
	public void uploadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The code must match the handler's case or the result would be ignored.
				Message msg = handler.obtainMessage(131111);
				try {
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "addbpdata");
							put("userid", user.getId());
							// Readings go to the user id passed in the foruserid extra, or to the
							// logged-in user when none is given.
							put("foruserid", getIntent().getLongExtra("foruserid", user.getId()));
							// The date and time are joined with a space and URL-encoded as UTF-8.
							put("bp_measuretime", URLEncoder.encode(Util.getData(mYear, mMonth, mDay) + " " + Util.getTime(mHour, mMinute), "utf-8"));
							put("bp_sbp", sbp);
							put("bp_dbp", dbp);
							put("bp_pulse", hr);
						}
					};
					// Any exception leaves msg.obj null, which the handler reports as load failed.
					msg.obj = app.getResult("https://app.vendor.example/app_api/v2.4.1/json_201411/bloodpressure.jsp", params, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
		// The handler runs on the main thread, so it cannot see the message before this line has
		// run.
		progressBar.setVisibility(View.VISIBLE);
	}
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.pressure_input_ll_date:
			DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
					mYear = year;
					// DatePicker months run 0–11; adding 1 keeps mMonth 1-based, e.g. 0 becomes 1.
					mMonth = monthOfYear + 1;
					mDay = dayOfMonth;
					tvDate.setText(Util.getData(mYear, mMonth, mDay));
				}
			}, mYear, mMonth - 1, mDay);
			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
			datePickerDialog.show();
			break;
		case R.id.pressure_input_ll_time:
			TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					mHour = hourOfDay;
					mMinute = minute;
					tvTime.setText(Util.getTime(mHour, mMinute));
				}
			},mHour, mMinute,true);
			timePickerDialog.setCancelable(true);
			timePickerDialog.setCanceledOnTouchOutside(true);
			timePickerDialog.show();
			break;
		case R.id.pressure_input_tv_submit:
			if (inputStatusOK()) {
				// Disabled until the handler runs, so a second tap cannot start a second upload.
				tvSubmit.setClickable(false);
				uploadData();
			}
			break;
		case R.id.pressure_input_ll_sbp:
			etSbp.requestFocus();
			break;
		case R.id.pressure_input_ll_dbp:
			etDbp.requestFocus();
			break;
		case R.id.pressure_input_ll_hr:
			etHr.requestFocus();
			break;
		case R.id.pressure_input_tv_title:
			// Leaving by the title returns RESULT_CANCELED, like Back.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast; passing values are
	 * stored in sbp, dbp and hr for uploadData.
	 */
	public boolean inputStatusOK(){
		String sbpStr = etSbp.getText().toString().trim();
		if (StringUtils.isEmpty(sbpStr)) {
			Util.toastL(this, "请输入收缩压");
			return false;
		}
		try {
			sbp = Integer.parseInt(sbpStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Util.toastL(this, "收缩压数据格式有误");
			return false;
		}
		// Accepted ranges: systolic 1–500, diastolic 1–400, heart rate 1–250.
		if (sbp<=0 || sbp>500) {
			Util.toastL(this, "收缩压不在正常范围");
			return false;
		}
		String dbpStr = etDbp.getText().toString().trim();
		if (StringUtils.isEmpty(dbpStr)) {
			Util.toastL(this, "请输入舒张压");
			return false;
		}
		try {
			dbp = Integer.parseInt(dbpStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Util.toastL(this, "舒张压数据格式有误");
			return false;
		}
		if (dbp<=0 || dbp>400) {
			Util.toastL(this, "舒张压不在正常范围");
			return false;
		}
		// Diastolic must be strictly lower: 120 and 80 pass, 90 and 90 fail.
		if (dbp>=sbp) {
			Util.toastL(this, "舒张压应该小于收缩压");
			return false;
		}
		String hrStr = etHr.getText().toString().trim();
		if (StringUtils.isEmpty(hrStr)) {
			Util.toastL(this, "请输入心率");
			return false;
		}
		try {
			hr = Integer.parseInt(hrStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Util.toastL(this, "心率数据格式有误");
			return false;
		}
		if (hr<=0 || hr>250) {
			Util.toastL(this, "心率不在正常范围");
			return false;
		}
		// Compares the chosen date and time field by field against the snapshot taken when the
		// screen opened, not the time of submission.
		int year = Integer.parseInt(currentTime[0]);
		int month = Integer.parseInt(currentTime[1]);
		int day = Integer.parseInt(currentTime[2]);
		int hour = Integer.parseInt(currentTime[3]);
		if (mYear>year) {
			Util.toastL(this, "日期不能超过今天");
			return false;
		}
		if (mYear==year && mMonth>month) {
			Util.toastL(this, "日期不能超过今天");
			return false;
		}
		if (mYear==year && mMonth==month && mDay>day) {
			Util.toastL(this, "日期不能超过今天");
			return false;
		}
		// Opened at 09:30, choosing today at 10:05 fails this hour check, while 09:45 fails the
		// minute check below.
		if (mYear==year && mMonth==month && mDay==day && mHour>hour) {
			Util.toastL(this, "时间不能超过现在");
			return false;
		}
		if (mYear==year && mMonth==month && mDay==day && mHour==hour && mMinute>Integer.parseInt(currentTime[4])) {
			Util.toastL(this, "时间不能超过现在");
			return false;
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
