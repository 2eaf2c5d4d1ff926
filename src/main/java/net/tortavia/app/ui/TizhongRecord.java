/*
 * Records one weight reading: the user enters a value and picks a date and time, inputStatusOK
 * checks them against the clock read in onCreate, and uploadData posts them on a worker thread.
 * The worker answers with message 131111 carrying a Result or null. The handler toasts the result,
 * hides the progress bar, makes submit clickable again and, when Result.OK() holds, finishes with
 * RESULT_OK. Going back by the title or the Back key finishes with RESULT_CANCELED.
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

/**
 * Form for a body weight (kg) with its date and time, checked against the moment the screen was
 * opened.
 */
public class TizhongRecord extends BaseActivity {

	private TextView tvDate;
	private TextView tvEtime;
	private TextView tvSubmit;
	private ProgressBar progressBar;
	private EditText etEffective;

	private int mYear, mMonth, mDay;
	private int eHour, eMinute, sHour,sMinute;

	private int qualityIndex;
	private String[] qualitys = {"非常好", "比较好", "一般", "不好"};

	/**
	 * Holds the weight parsed by inputStatusOK; uploadData sends it as tizhong, so validation must
	 * run first.
	 */
	private double effectiveSleep;


	private AppContext app;
	private Handler handler;
	/**
	 * The dash-separated pattern lets the current moment be split into five numeric parts.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	/**
	 * Read once in onCreate and never refreshed, so inputStatusOK compares against the moment the
	 * screen opened, not the moment of submission.
	 */
	private String[] currentTime;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.tizhong_input);

		tvDate = (TextView) findViewById(R.id.tizhong_input_tv_date);
		tvEtime = (TextView) findViewById(R.id.tizhong_input_tv_wakeup);
		tvSubmit = (TextView) findViewById(R.id.tizhong_input_tv_submit);
		progressBar = (ProgressBar) findViewById(R.id.tizhong_input_progress);
		etEffective = (EditText) findViewById(R.id.tizhong_input_et_effective);

	

		// Splitting gives year, month, day, hour and minute as text; parseInt drops leading zeros,
		// so "07" becomes 7, and mMonth is one-based.
		currentTime = dateFormat.format(new Date(new Date().getTime())).split("-");
		mYear = Integer.parseInt(currentTime[0]);;
		mMonth = Integer.parseInt(currentTime[1]);;
		mDay = Integer.parseInt(currentTime[2]);;
		eHour = Integer.parseInt(currentTime[3]);;
		eMinute = Integer.parseInt(currentTime[4]);;
		// 入睡时间初始与起床时间相同
		sHour = eHour;
		sMinute = eMinute;
		// 质量指数初始为 1
		qualityIndex = 1;

		tvDate.setText(Util.getData(mYear, mMonth, mDay));
		tvEtime.setText(Util.getTime(eHour, eMinute));

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only the upload result code is handled; obj is null when the request threw
				// before getResult returned.
				if(msg.what == 131111){
					if(msg.obj !=null){
						Result resul = (Result)msg.obj;
						Util.toastS(TizhongRecord.this, resul.getMessage());
						if(resul.OK()){
							setResult(RESULT_OK);
							finish();
						}
					}else{
						Util.toastS(TizhongRecord.this,R.string.load_failed);
					}
					// Runs for every result, failures included, so a failed upload can be retried.
					progressBar.setVisibility(View.GONE);
					tvSubmit.setClickable(true);
				}
			}
		};
	}

	public void onClick(View v){
		switch(v.getId()){
		// 返回按钮
		case R.id.tizhong_input_tv_title:
			setResult(RESULT_CANCELED);
			finish();
			break;
			// 提交按钮
		case R.id.tizhong_input_tv_submit:
			if(inputStatusOK()){
				// Blocks a second tap until the handler has the result.
				tvSubmit.setClickable(false);
				uploadData();
			}

			break;
			// 选择日期
		case R.id.tizhong_input_ll_date:
			// mMonth is one-based, so the picker is given mMonth - 1 and the listener adds 1 back.
			DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear + 1;
					mDay = dayOfMonth;
					tvDate.setText(Util.getData(mYear, mMonth, mDay));

				}
			}, mYear, mMonth - 1, mDay);

			picker.setCancelable(true);
			picker.setCanceledOnTouchOutside(true);
			picker.show();
			break;
			// 起床时间
		case R.id.tizhong_input_ll_wakeup:
			// The final true selects 24-hour mode, matching the 0–23 range of eHour compared in
			// inputStatusOK.
			TimePickerDialog sdialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					eHour = hourOfDay;
					eMinute = minute;
					tvEtime.setText(Util.getTime(eHour, eMinute));
				}
			}, eHour, eMinute, true);
			sdialog.setCancelable(true);
			sdialog.setCanceledOnTouchOutside(true);
			sdialog.show();

			break;


		}
	}

	/**
	 * 上传数据
	 */
	public void uploadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained before the try, so a failed request still sends 131111, with obj left
				// null.
				Message msg = handler.obtainMessage(131111);
				try {
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "addtizhongdata");
							put("userid", user.getId());
							// Sends the weight parsed in inputStatusOK.
							put("tizhong", effectiveSleep);
							// The date and time strings are joined by a space and URL-encoded as
							// UTF-8; encode can throw a checked exception, which the enclosing
							// catch also covers.
							put("measuretime", URLEncoder.encode(Util.getData(mYear, mMonth, mDay) + " " + Util.getTime(eHour, eMinute), "utf-8"));
						}
					};
					msg.obj = app.getResult("https://app.vendor.example/act/json/tizhong.jsp", params, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
		// Shown on the main thread right after the worker starts; the handler hides it again.
		progressBar.setVisibility(View.VISIBLE);
	}

	public boolean inputStatusOK(){
		String data = etEffective.getText().toString().trim();
		if(StringUtils.isEmpty(data)){
			Util.toastL(TizhongRecord.this, "请输入体重");
			return false;
		}
		// Text that is not a number, such as "60kg", fails here.
		try{
			effectiveSleep = Double.parseDouble(data);
		}catch (NumberFormatException e) {
			e.printStackTrace();
			Util.toastL(TizhongRecord.this, "体重数据格式有误");
			return false;
		}
		// The accepted range is above 0 up to 300 kg.
		if(effectiveSleep <= 0 || effectiveSleep > 300){
			Util.toastL(TizhongRecord.this, "体重不在正常范围");
			return false;
		}
		// 起床日期不能超过现在
		boolean sameYear = mYear == Integer.parseInt(currentTime[0]);
		boolean sameMonth = sameYear && mMonth == Integer.parseInt(currentTime[1]);
		boolean sameDay = sameMonth && mDay == Integer.parseInt(currentTime[2]);
		if(mYear > Integer.parseInt(currentTime[0])){
			Util.toastL(TizhongRecord.this, "日期不能超过今天");
			return false;
		}
		if(sameYear && mMonth > Integer.parseInt(currentTime[1])){
			Util.toastL(TizhongRecord.this, "日期不能超过今天");
			return false;
		}
		if(sameMonth && mDay > Integer.parseInt(currentTime[2])){
			Util.toastL(TizhongRecord.this, "日期不能超过今天");
			return false;
		}
		if(sameDay && eHour > Integer.parseInt(currentTime[3])){
			Util.toastL(TizhongRecord.this, "时间不能超过现在");
			return false;
		}
		if(sameDay && eHour == Integer.parseInt(currentTime[3]) && eMinute > Integer.parseInt(currentTime[4])){
			Util.toastL(TizhongRecord.this, "时间不能超过现在");
			return false;
		}

		return true;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles Back itself and returns true, so the default handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
