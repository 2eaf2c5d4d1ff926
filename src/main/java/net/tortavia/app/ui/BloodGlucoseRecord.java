/*
 * Records one blood glucose reading: the user picks a measurement date and one of seven time
 * slots, types a value and submits it. Submit runs inputStatusOK, which parses and range-checks
 * the value into bloodGlucose and rejects dates after today. uploadData then posts the fields from
 * a worker thread, and handler shows the server's message on the UI thread, re-enables submit and,
 * on success, finishes with RESULT_OK. mYear, mMonth and mDay hold a 1-based month that the date
 * picker, validation and upload all share.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

public class BloodGlucoseRecord extends BaseActivity {
	private AppContext app;
	private Handler handler;
	private TextView tvTime, tvDate, tvSubmit;
	private EditText etGlucose;
	private ProgressBar progressBar;

	private int mYear, mMonth, mDay;
	/**
	 * Today's year, month and day as strings, taken once in onCreate; validation compares against
	 * these, so "today" means the day the screen was created.
	 */
	private String currentTime[];
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private String[] timeSlots = new String[] { "早餐前", "早餐后", "午餐前",
			"午餐后", "晚餐前", "晚餐后", "睡前" };
	/**
	 * Index into timeSlots, 0 to 6, changed only by the slot dialog.
	 */
	private int timeSlot;

	/**
	 * Set only by a successful inputStatusOK and read later by the upload thread.
	 */
	private double bloodGlucose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.blood_glucose_input);

		tvTime = (TextView) findViewById(R.id.glucose_input_tv_time);
		tvDate = (TextView) findViewById(R.id.glucose_input_tv_date);
		tvSubmit = (TextView) findViewById(R.id.glucose_input_tv_submit);
		etGlucose = (EditText) findViewById(R.id.glucose_input_et_glucose);
		progressBar = (ProgressBar) findViewById(R.id.glucose_input_progress);

		// Formatting as yyyy-MM-dd and splitting on '-' gives three numeric parts with a 1-based
		// month, so a month part of "03" parses to 3.
		currentTime = dateFormat.format(new Date(new Date().getTime())).split(
				"-");
		mYear = Integer.parseInt(currentTime[0]);
		mMonth = Integer.parseInt(currentTime[1]);
		mDay = Integer.parseInt(currentTime[2]);

		timeSlot = 0;
		tvTime.setText(timeSlots[timeSlot]);
		tvDate.setText(Util.getData(mYear, mMonth, mDay));

		// Created on the UI thread, so the worker's message is handled where views may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0x00020027) {
					if (msg.obj != null) {// 服务器成功响应请求时的处理
						Result m = (Result) msg.obj;
						Util.toastS(BloodGlucoseRecord.this, m.getMessage());
						if (m.OK()) {
							setResult(RESULT_OK);
							finish();
						}
					} else {// 访问网络出错时的处理
						Util.toastS(BloodGlucoseRecord.this, R.string.load_failed);
					}
					// Runs after success, rejection and network failure alike, so any attempt that
					// does not finish the screen can be retried.
					progressBar.setVisibility(View.GONE);
					tvSubmit.setClickable(true);
				}
			}
		};
	}

	public void onClick(View v) {// 控件的点击事件处理
		switch (v.getId()) {
		case R.id.glucose_input_ll_date:// 选择测量日期
			// DatePickerDialog counts months from 0, so mMonth - 1 goes in and monthOfYear + 1
			// comes back; March is stored as 3 and passed as 2.
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mYear = year;
							mMonth = monthOfYear + 1;
							mDay = dayOfMonth;
							tvDate.setText(Util.getData(mYear, mMonth, mDay));
						}
					}, mYear, mMonth - 1, mDay);
			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
			datePickerDialog.show();
			break;
		case R.id.glucose_input_ll_time:// 选择时间段
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true)
					.setItems(timeSlots, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							timeSlot = which;
							tvTime.setText(timeSlots[timeSlot]);
						}
					}).show();
			break;
		case R.id.glucose_input_tv_submit:// 上传数据
			if (inputStatusOK()) {
				// Disabled before the thread starts so repeated taps cannot send duplicate
				// records; handler re-enables it.
				tvSubmit.setClickable(false);
				uploadData();
			}
			break;
		case R.id.glucose_input_tv_title:// 页面返回
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	public void uploadData() {// 因为是联网操作，这里用到了线程

		new Thread(new Runnable() {

			@Override
			public void run() {
				// obj starts empty; if the request throws, it stays null and the handler shows the
				// load-failed toast.
				Message msg = handler.obtainMessage(0x00020027);
				try {
					HashMap<String, Object> paramsMap = new HashMap<String, Object>() {
						{
							put("action", "addbgdata");
							put("userid", user.getId());
							// Falls back to the logged-in user's id when the launching intent
							// carries no foruserid.
							put("foruserid", getIntent().getLongExtra("foruserid", user.getId()));

							put("bg_measuretime", URLEncoder.encode(Util.getData(
									mYear, mMonth, mDay), "utf-8"));
							put("bloodglucosevalue", bloodGlucose);
							// timetype counts the slots of timeSlots from 1 (早餐前 = 1 … 睡前 = 7),
							// as the glucose lists and charts read it.
							put("timetype", timeSlot + 1);
						}
					};

					msg.obj = app
							.getResult(
									"https://app.vendor.example/app_api/v2.4.1/json_201411/bloodglucose.jsp",
									paramsMap, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
		// Shown on the UI thread right after the worker starts; only the handler hides it again.
		progressBar.setVisibility(View.VISIBLE);
	}

	public boolean inputStatusOK() {// 检测用户输入数据的合法性
		String bg = etGlucose.getText().toString().trim();

		// Checks run in order: empty text, unparsable number, value outside (0, 20], then a date
		// after today; the first failure shows its toast and stops.
		if (StringUtils.isEmpty(bg)) {
			Util.toastL(BloodGlucoseRecord.this, "请输入血糖值");
			return false;
		}

		try {
			bloodGlucose = Double.parseDouble(bg);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Util.toastL(BloodGlucoseRecord.this, "血糖值数据格式有误");
			return false;
		}

		if (bloodGlucose <= 0 || bloodGlucose > 20) {
			Util.toastL(BloodGlucoseRecord.this, "血糖值不在正常范围");
			return false;
		}

		// Year, then month within the same year, then day within the same month, so an earlier
		// year passes even with a larger month number.
		if (mYear > Integer.parseInt(currentTime[0])) {
			Util.toastL(BloodGlucoseRecord.this, "日期不能超过今天");
			return false;
		}
		if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth > Integer.parseInt(currentTime[1])) {
			Util.toastL(BloodGlucoseRecord.this, "日期不能超过今天");
			return false;
		}
		if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth == Integer.parseInt(currentTime[1])
				&& mDay > Integer.parseInt(currentTime[2])) {
			Util.toastL(BloodGlucoseRecord.this, "日期不能超过今天");
			return false;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with RESULT_CANCELED, the same as tapping the title.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
