/*
 * Edits a band's settings held in fields: onCreate shows the defaults, hides Save and starts a
 * background load whose MSG_LOAD reply overwrites the fields and shows them again. Pickers and
 * switches change the same fields and call showSettings to redraw, and Save sends them all on
 * another thread, with MSG_SAVE closing the page on success. Both workers hand results to one
 * handler, which hides the progress bar and shows Save again whatever the outcome.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Locale;

import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.Draw_SwitchButton;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 801D 手环设置：目标步数、睡眠时段、三个提醒（时间和开关）
 * 读取：deveice.jsp action=getdeveiceMemnager；保存：801.jsp action=set801D
 */
public class DeviceSetting extends BaseActivity implements View.OnClickListener {

	/**
	 * what codes for the handler; each worker thread obtains its message with one of them.
	 */
	private static final int MSG_LOAD = 1;
	private static final int MSG_SAVE = 2;

	private AppContext app;
	private String foruserId;
	private String deviceID;
	private ProgressBar progressBar;
	private TextView tvSave, tvTarget, tvStartSleep, tvStopSleep;
	/**
	 * Index i of tvReminds, sbReminds, remindTimes and remindOns all describe reminder i+1.
	 */
	private TextView[] tvReminds = new TextView[3];
	private Draw_SwitchButton[] sbReminds = new Draw_SwitchButton[3];
	/**
	 * Defaults shown until the load returns; they stay if it fails. Times are kept as "HH:MM", the
	 * form pickTime parses.
	 */
	private int target = 10000;
	private String startSleepTime = "22:00";
	private String stopSleepTime = "07:00";
	private String[] remindTimes = {"08:00", "12:00", "20:00"};
	private boolean[] remindOns = new boolean[3];
	/**
	 * Choices for showTarget, ascending so its loop can pick the closest entry not above target.
	 */
	private String targets[] = { "1000", "2000", "3000", "4000", "5000", "6000", "7000", "8000", "9000", "10000",
			"12000", "14000", "16000", "18000", "20000"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.devicesetting);
		foruserId = getIntent().getStringExtra("userId");
		deviceID = getIntent().getStringExtra("deviceID");

		progressBar = (ProgressBar) findViewById(R.id.device_setting_progress);
		tvSave = (TextView) findViewById(R.id.device_setting_save);
		tvTarget = (TextView) findViewById(R.id.device_setting_target);
		tvStartSleep = (TextView) findViewById(R.id.device_setting_start_sleep);
		tvStopSleep = (TextView) findViewById(R.id.device_setting_stop_sleep);
		tvReminds[0] = (TextView) findViewById(R.id.device_setting_remind1);
		tvReminds[1] = (TextView) findViewById(R.id.device_setting_remind2);
		tvReminds[2] = (TextView) findViewById(R.id.device_setting_remind3);
		sbReminds[0] = (Draw_SwitchButton) findViewById(R.id.device_sb_remind1);
		sbReminds[1] = (Draw_SwitchButton) findViewById(R.id.device_sb_remind2);
		sbReminds[2] = (Draw_SwitchButton) findViewById(R.id.device_sb_remind3);

		findViewById(R.id.device_setting_back).setOnClickListener(this);
		tvSave.setOnClickListener(this);
		findViewById(R.id.device_setting_linear_target).setOnClickListener(this);
		findViewById(R.id.device_setting_linear_start_sleep).setOnClickListener(this);
		findViewById(R.id.device_setting_linear_stop_sleep).setOnClickListener(this);
		findViewById(R.id.device_setting_linear_remind1).setOnClickListener(this);
		findViewById(R.id.device_setting_linear_remind2).setOnClickListener(this);
		findViewById(R.id.device_setting_linear_remind3).setOnClickListener(this);
		for (int i = 0; i < 3; i++) {
			// Each listener needs its own final copy of the index, because the loop variable
			// cannot be captured.
			final int index = i;
			sbReminds[i].setOnChangeListener(new Draw_SwitchButton.OnChangeListener() {
				@Override
				public void onChange(Draw_SwitchButton sb, boolean state) {
					// Switch changes go straight into remindOns, which saveDeviceSettings reads.
					remindOns[index] = state;
				}
			});
		}
		showSettings();
		// Save is hidden until the load reply arrives, success or not, so nothing can be saved
		// over the settings before they are read.
		progressBar.setVisibility(View.VISIBLE);
		tvSave.setVisibility(View.GONE);
		loadDeviceSettings();
	}

	/**
	 * Every field change is followed by a call here, since this is where the fields reach the
	 * screen.
	 */
	private void showSettings() {
		tvTarget.setText(target + "步");
		tvStartSleep.setText(startSleepTime);
		tvStopSleep.setText(stopSleepTime);
		for (int i = 0; i < 3; i++) {
			tvReminds[i].setText(remindTimes[i]);
			sbReminds[i].setSwitch(remindOns[i]);
		}
	}

	/**
	 * 获得设备的设置信息
	 */
	private void loadDeviceSettings() {
		new Thread() {
			@Override
			public void run() {
				// The message goes out even when the request throws, leaving obj null, which the
				// handler reports as a load failure.
				Message msg = handler.obtainMessage(MSG_LOAD);
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("action", "getdeveiceMemnager");
				m.put("userid", user.getId());
				m.put("foruserid", foruserId);
				m.put("deviceID", deviceID);
				try {
					msg.obj = app.getJSONObject("getdeveiceMemnager" + user.getId() + deviceID,
							"https://app.vendor.example/act/json/deveice.jsp", true, m);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void saveDeviceSettings() {
		new Thread() {
			@Override
			public void run() {
				// As with loading, a failed request still sends the message with a null obj.
				Message msg = handler.obtainMessage(MSG_SAVE);
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("action", "set801D");
				m.put("userid", user.getId());
				m.put("foruserid", foruserId);
				m.put("deviceID", deviceID);
				m.put("target", target);
				m.put("startSleepTime", startSleepTime);
				m.put("endSleepTime", stopSleepTime);
				for (int i = 0; i < 3; i++) {
					m.put("remind" + (i + 1), remindTimes[i]);
					// Switch states go out as 1 or 0; loading treats only 1 as on.
					m.put("remindOn" + (i + 1), remindOns[i] ? 1 : 0);
				}
				try {
					msg.obj = app.getResult("https://app.vendor.example/act/newjson/801.jsp", m, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_setting_back:
			finish();
			break;
		case R.id.device_setting_save:
			// Equal bed and rise times, such as 22:00 and 22:00, are refused before any request.
			if (startSleepTime.equals(stopSleepTime)) {
				Util.toastS(this, "入睡时间和起床时间不能相同!");
				break;
			}
			saveDeviceSettings();
			// Hidden again until MSG_SAVE, so a second save cannot start while one runs.
			progressBar.setVisibility(View.VISIBLE);
			tvSave.setVisibility(View.GONE);
			break;
		case R.id.device_setting_linear_target:
			showTarget();
			break;
		case R.id.device_setting_linear_start_sleep:
			// Negative codes pick the sleep times; 0 to 2 index remindTimes, as in pickTime.
			pickTime(-1);
			break;
		case R.id.device_setting_linear_stop_sleep:
			pickTime(-2);
			break;
		case R.id.device_setting_linear_remind1:
			pickTime(0);
			break;
		case R.id.device_setting_linear_remind2:
			pickTime(1);
			break;
		case R.id.device_setting_linear_remind3:
			pickTime(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择目标步数
	 */
	private void showTarget() {
		final NumberPicker picker = new NumberPicker(this);
		picker.setMinValue(0);
		picker.setMaxValue(targets.length - 1);
		picker.setDisplayedValues(targets);
		picker.setWrapSelectorWheel(false);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		// Picks the last entry not above target: with target 11000 the loop stops moving at index
		// 9, "10000". A target below 1000 matches nothing and the loop sets no value.
		for (int i = 0; i < targets.length; i++) {
			if (Integer.parseInt(targets[i]) <= target)
				picker.setValue(i);
		}
		new AlertDialog.Builder(this)
				.setTitle("修改目标(步)")
				.setView(picker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After a confirm the stored target is always one of the listed values.
						target = Integer.parseInt(targets[picker.getValue()]);
						showSettings();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 选择时间：-1 入睡，-2 起床，0-2 第几个提醒
	 */
	private void pickTime(final int which) {
		// Current value in "HH:MM" form, split below into hour and minute to preset the dialog.
		String now = which == -1 ? startSleepTime : which == -2 ? stopSleepTime : remindTimes[which];
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Two-digit padding keeps the form that the substring parsing above relies on; 7
				// and 5 become "07:05".
				String time = String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute);
				if (which == -1)
					startSleepTime = time;
				else if (which == -2)
					stopSleepTime = time;
				else
					remindTimes[which] = time;
				showSettings();
			}
		}, Integer.parseInt(now.substring(0, 2)), Integer.parseInt(now.substring(3, 5)), true);
		dialog.show();
	}

	/** "2230" -> "22:30"; an empty value keeps the current one. */
	private static String hhmm(String value, String current) {
		// Takes the first four characters as hour and minute; "930" is too short and keeps
		// current, and so does a missing value.
		return value == null || value.length() < 4 ? current : value.substring(0, 2) + ":" + value.substring(2, 4);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD:
				if (msg.obj != null) {
					JSONObject json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						JSONObject data = json.optJSONObject("dataJson");
						if (data != null) {
							// A missing mubiao gives 10000, and a stored 0 is also turned into
							// 10000, so zero is never shown as the goal.
							target = data.optInt("mubiao", 10000);
							if (target == 0)
								target = 10000;
							startSleepTime = hhmm(data.optString("startsleeptime", ""), startSleepTime);
							stopSleepTime = hhmm(data.optString("endsleeptime", ""), stopSleepTime);
							for (int i = 0; i < 3; i++) {
								remindTimes[i] = hhmm(data.optString("remind" + (i + 1), ""), remindTimes[i]);
								// Any value but 1, including a missing key, leaves that reminder
								// off.
								remindOns[i] = data.optInt("remindOn" + (i + 1), 0) == 1;
							}
						}
						// Runs whenever type is true, even without dataJson, then showing the
						// unchanged defaults.
						showSettings();
					} else {
						Util.toastS(DeviceSetting.this, json.optString("msg", getString(R.string.unknow_error)));
					}
				} else {
					Util.toastS(DeviceSetting.this, getString(R.string.load_failed));
				}
				// Reached on every load outcome, so Save always comes back.
				progressBar.setVisibility(View.GONE);
				tvSave.setVisibility(View.VISIBLE);
				break;
			case MSG_SAVE:
				if (msg.obj != null) {
					Result res = (Result) msg.obj;
					Util.toastS(DeviceSetting.this, res.getMessage());
					// Only a successful save closes the page; otherwise the edits stay for another
					// try.
					if (res.OK()) {
						finish();
					}
				} else {
					Util.toastS(DeviceSetting.this, getString(R.string.submit_failed));
				}
				progressBar.setVisibility(View.GONE);
				tvSave.setVisibility(View.VISIBLE);
				break;
			}
			super.handleMessage(msg);
		}
	};
}
