/*
 * Records one night of sleep: the date, bedtime, wake time, quality and effective hours, and posts
 * it to the server. onCreate seeds every picker value from a single snapshot of the current time,
 * kept in currentTime. onClick opens date, time and quality pickers that update those fields.
 * Submit calls inputStatusOK, which checks the input against that snapshot, then uploadData posts
 * on a worker thread. The handler shows the Result, and finishes with RESULT_OK on success or
 * re-enables submit otherwise.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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

public class SleepRecord extends BaseActivity {
	private TextView tvDate, tvStime, tvEtime, tvSubmit,tvQuality;
	private EditText etEffective;
	private int mYear, mMonth, mDay, sHour, sMinute, eHour, eMinute,qualityIndex;
	/**
	 * currentTime holds the five fields from dateFormat: year, month (1–12), day, hour and minute.
	 * qualitys is indexed by qualityIndex.
	 */
	private String[] currentTime,qualitys = new String[]{"非常好","比较好","一般","不好"};
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm");
	private ProgressBar progressBar;
	private Handler handler;
	private double effectiveSleep;
	private AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();

		setContentView(R.layout.sleep_input);

		tvDate = (TextView) findViewById(R.id.sleep_input_tv_date);
		tvStime = (TextView) findViewById(R.id.sleep_input_tv_sleep);
		tvEtime = (TextView) findViewById(R.id.sleep_input_tv_wakeup);
		tvSubmit = (TextView) findViewById(R.id.sleep_input_tv_submit);
		tvQuality = (TextView) findViewById(R.id.sleep_input_tv_quailty);
		progressBar = (ProgressBar) findViewById(R.id.sleep_input_progress);
		etEffective = (EditText) findViewById(R.id.sleep_input_et_effective);

		// Split on "-" gives five numeric strings; a time of 09:05 yields "09" and "05", which
		// parseInt turns into 9 and 5. The snapshot is taken once and never refreshed.
		currentTime = dateFormat.format(
				new Date(new Date().getTime())).split("-");

		mYear = Integer.parseInt(currentTime[0]);
		mMonth = Integer.parseInt(currentTime[1]);
		mDay = Integer.parseInt(currentTime[2]);
		eHour = sHour = Integer.parseInt(currentTime[3]);
		eMinute = sMinute = Integer.parseInt(currentTime[4]);
		// Defaults quality to the second entry; bedtime and wake time both start at the snapshot's
		// hour and minute.
		qualityIndex = 1;

		tvQuality.setText(qualitys[qualityIndex]);
		tvDate.setText(Util.getData(mYear, mMonth, mDay));
		tvEtime.setText(Util.getTime(eHour, eMinute));
		tvStime.setText(Util.getTime(sHour, sMinute));

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 131111:
					// obj is null when getResult threw or returned null, and that is shown as a
					// load failure.
					if (msg.obj != null) {
						Result res = (Result) msg.obj;
						Util.toastS(SleepRecord.this, res.getMessage());
						if (res.OK()) {
							setResult(RESULT_OK);
							finish();
						}
					} else {

						Util.toastS(SleepRecord.this, R.string.load_failed);
					}
					// Runs on both paths, so the spinner hides and submit becomes clickable again
					// after any reply.
					progressBar.setVisibility(View.GONE);
					tvSubmit.setClickable(true);

					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is treated like the title button: the caller gets RESULT_CANCELED.
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_input_ll_date:
			DatePickerDialog pickerDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							mYear = year;
							// DatePicker months are 0-based while mMonth is 1-based, hence +1 here
							// and -1 when opening the dialog.
							mMonth = monthOfYear + 1;
							mDay = dayOfMonth;
							tvDate.setText(Util.getData(mYear, mMonth, mDay));
						}
					}, mYear, mMonth - 1, mDay);
			pickerDialog.setCancelable(true);
			pickerDialog.setCanceledOnTouchOutside(true);
			pickerDialog.show();

			break;
		case R.id.sleep_input_ll_quailty:
			new AlertDialog.Builder(this)
			.setCancelable(true)
			.setItems(qualitys, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					qualityIndex = which;
					tvQuality.setText(qualitys[qualityIndex]);

				}
			})
			.show();
			break;
		case R.id.sleep_input_tv_title:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.sleep_input_ll_sleep:
			TimePickerDialog tPickerDialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							sHour = hourOfDay;
							sMinute = minute;
							tvStime.setText(Util.getTime(sHour, sMinute));
						}
					}, sHour, sMinute, true);
			tPickerDialog.setCancelable(true);
			tPickerDialog.setCanceledOnTouchOutside(true);
			tPickerDialog.show();

			break;
		case R.id.sleep_input_ll_wakeup:
			TimePickerDialog tPickerDialog2 = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							eHour = hourOfDay;
							eMinute = minute;
							tvEtime.setText(Util.getTime(eHour, eMinute));
						}
					}, eHour, eMinute, true);
			tPickerDialog2.setCancelable(true);
			tPickerDialog2.setCanceledOnTouchOutside(true);
			tPickerDialog2.show();

			break;
		case R.id.sleep_input_tv_submit:
			if (inputStatusOK()) {
				// Submit stays disabled until the handler gets the reply, which blocks duplicate
				// uploads.
				tvSubmit.setClickable(false);
				uploadData();
			}
			break;
		default:
			break;
		}
	}

	public void uploadData() {
		final int what = 131111;
		new Thread(new Runnable() {

			@Override
			public void run() {
				final Message msg = handler.obtainMessage(what);
				try {
					// Date and quality are URL-encoded as UTF-8; the HH:mm times and the numeric
					// effectiveSleep are passed as they are.
					HashMap params = new HashMap<String, Object>(){{
						put("action", "addsleepdata");
						put("sleep_youxiao", effectiveSleep);
						put("sleepdate", URLEncoder.encode(Util.getData(mYear, mMonth, mDay), "utf-8"));
						put("sleep_zhiliang", URLEncoder.encode(qualitys[qualityIndex], "utf-8"));
						put("s_sleeptime", Util.getTime(sHour, sMinute));
						put( "e_sleeptime", Util.getTime(eHour, eMinute));
						}
					};
					// If getResult or the encoding throws, msg.obj stays null, and the message is
					// still sent at the end.
					msg.obj = app.getResult("https://app.vendor.example/act/json/sleep.jsp", params, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
		// Shown after the thread starts; the handler hides it again when the reply arrives.
		progressBar.setVisibility(View.VISIBLE);

	}
	/**
	 * 判断输入状态是否合法
	 */
	public boolean inputStatusOK() {
		// Parses effectiveSleep as a side effect, and uploadData reads that field.
		String temp = etEffective.getText().toString().trim();
		if (StringUtils.isEmpty(temp)) {
			Util.toastL(this, "请输入有效睡眠时间");
			return false;
		}
		try {
			effectiveSleep = Double.parseDouble(temp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Util.toastL(this, "有效睡眠时间数据格式有误");
			return false;
		}
		// The bounds are inclusive, so 0 and 23 pass and 23.5 fails.
		if (effectiveSleep < 0 || effectiveSleep > 23) {
			Util.toastL(this, "有效睡眠时间不在正常范围");
			return false;
		}
		// Both times are minutes since midnight. If bedtime is later than wake time, a day is
		// added: 23:30 (1410) to 07:00 (420) gives (420+1440−1410)/60 = 7.5 hours. Equal times
		// give 0, so any positive effective value is rejected.
		int st = sHour*60+sMinute;
		int et = eHour*60+eMinute;
		// 跨午夜时加一天
		double totalSleep = ((st>et?et+24*60:et)-st)/60.0;
		if(totalSleep<effectiveSleep){
			Util.toastL(this, "有效睡眠时间不能大于总睡眠");
			return false;
		}

		// These checks compare year, then month, then day against the snapshot, so only a date
		// after it is refused.
		if (mYear > Integer.parseInt(currentTime[0])) {
			Util.toastL(this, "日期不能超过今天");
			return false;
		}
		if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth > Integer.parseInt(currentTime[1])) {
			Util.toastL(this, "日期不能超过今天");
			return false;
		}
		if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth == Integer.parseInt(currentTime[1])
				&& mDay > Integer.parseInt(currentTime[2])) {
			Util.toastL(this, "日期不能超过今天");
			return false;
		}
		// On the snapshot's own date, only the wake time is checked: with a snapshot of 14:20, a
		// wake time of 14:25 is rejected and 14:20 passes.
		if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth == Integer.parseInt(currentTime[1])
				&& mDay == Integer.parseInt(currentTime[2])
				&& eHour > Integer.parseInt(currentTime[3])) {
			Util.toastL(this, "时间不能超过现在");
			return false;
		}
		if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth == Integer.parseInt(currentTime[1])
				&& mDay == Integer.parseInt(currentTime[2])
				&& eHour == Integer.parseInt(currentTime[3])
				&& eMinute > Integer.parseInt(currentTime[4])) {
			Util.toastL(this, "时间不能超过现在");
			return false;
		}

		return true;
	}
}
