/*
 * Edits an alarm configuration passed in as the int array extra "settings" and hands the same
 * array back as the result. onCreate fills the switch, time, repeat and weekday views from the
 * array, then attaches listeners that write each change back into it. The time and repeat pickers
 * opened from onClick write into it the same way. Both the title tap and the back key return the
 * array with RESULT_OK. The array must hold at least 11 values: the on/off flag, hour, minute,
 * repeat minutes, then one 0/1 flag per weekday box.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdetra.health.ui.activity.BaseActivity;

import net.velsaro.app.common.Util;
import net.velsaro.app.widget.Draw_SwitchButton;

import yx.nianjia.com.cn.R;

/**
 * 闹钟设置
 */
public class AlarmSetting extends BaseActivity {

	private TextView tvStatus, tvTime, tvRepeat;
	private Draw_SwitchButton sbSwitch;
	private CheckBox[] cbWeekdays;
	/**
	 * Mutated in place by every listener; the same instance is put back into the result intent.
	 */
	private int[] settings;
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
	/**
	 * Repeat choices in minutes, matched by position to picker values 0 to 13; the picker shows
	 * these strings and the chosen one is parsed back to an int.
	 */
	private String[] timeSlices = new String[] { "1", "2", "3", "4", "5", "10", "15", "20", "25", "30", "35", "40", "50", "60" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_setting);

		// No null or length check: a missing extra, or one shorter than 11 elements, throws when
		// the views are filled below.
		settings = getIntent().getIntArrayExtra("settings");
		sbSwitch = (Draw_SwitchButton) findViewById(R.id.alarm_sb_switch);
		tvStatus = (TextView) findViewById(R.id.alarm_tv_status);
		tvTime = (TextView) findViewById(R.id.alarm_tv_time);
		tvRepeat = (TextView) findViewById(R.id.alarm_tv_repeat);
		// With this row gone, the alarm_ll_repeat branch of onClick gets no clicks from it.
		findViewById(R.id.alarm_ll_repeat).setVisibility(View.GONE);

		// Box i maps to settings[i + 4]; both the fill loop and the listener rely on this order.
		cbWeekdays = new CheckBox[7];
		cbWeekdays[0] = (CheckBox) findViewById(R.id.alarm_cb_weekday0);
		cbWeekdays[1] = (CheckBox) findViewById(R.id.alarm_cb_weekday1);
		cbWeekdays[2] = (CheckBox) findViewById(R.id.alarm_cb_weekday2);
		cbWeekdays[3] = (CheckBox) findViewById(R.id.alarm_cb_weekday3);
		cbWeekdays[4] = (CheckBox) findViewById(R.id.alarm_cb_weekday4);
		cbWeekdays[5] = (CheckBox) findViewById(R.id.alarm_cb_weekday5);
		cbWeekdays[6] = (CheckBox) findViewById(R.id.alarm_cb_weekday6);

		// Any nonzero flag counts as on.
		if (settings[0] == 0) {
			sbSwitch.setSwitch(false);
			tvStatus.setText("关闭");
		} else {
			sbSwitch.setSwitch(true);
			tvStatus.setText("打开");
		}
		tvTime.setText(Util.getTime(settings[1], settings[2]));
		tvRepeat.setText(settings[3] + "分钟");

		// Runs before the listener is attached, so setting the initial state does not write back
		// into settings.
		for (int index = 0; index < cbWeekdays.length; index++) {
			if (settings[index + 4] == 0) {
				cbWeekdays[index].setChecked(false);
			} else {
				cbWeekdays[index].setChecked(true);
			}
		}

		// One listener is shared by all seven boxes and dispatches on the view id to write 1 or 0
		// into the matching settings slot.
		onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.alarm_cb_weekday0:
					if (isChecked) {
						settings[4] = 1;
					} else {
						settings[4] = 0;
					}
					break;
				case R.id.alarm_cb_weekday1:
					if (isChecked) {
						settings[5] = 1;
					} else {
						settings[5] = 0;
					}
					break;
				case R.id.alarm_cb_weekday2:
					if (isChecked) {
						settings[6] = 1;
					} else {
						settings[6] = 0;
					}
					break;
				case R.id.alarm_cb_weekday3:
					if (isChecked) {
						settings[7] = 1;
					} else {
						settings[7] = 0;
					}
					break;
				case R.id.alarm_cb_weekday4:
					if (isChecked) {
						settings[8] = 1;
					} else {
						settings[8] = 0;
					}
					break;
				case R.id.alarm_cb_weekday5:
					if (isChecked) {
						settings[9] = 1;
					} else {
						settings[9] = 0;
					}
					break;
				case R.id.alarm_cb_weekday6:
					if (isChecked) {
						settings[10] = 1;
					} else {
						settings[10] = 0;
					}
					break;
				default:
					break;
				}
			}
		};

		for (int index = 0; index < cbWeekdays.length; index++) {
			cbWeekdays[index].setOnCheckedChangeListener(onCheckedChangeListener);
		}

		// Keeps the flag and label in step with the switch, using the same on/off texts as
		// onCreate.
		sbSwitch.setOnChangeListener(new Draw_SwitchButton.OnChangeListener() {

			@Override
			public void onChange(Draw_SwitchButton sb, boolean state) {
				if (state) {
					settings[0] = 1;
					tvStatus.setText("打开");
				} else {
					settings[0] = 0;
					tvStatus.setText("关闭");
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_ll_time:
			// Opens in 24-hour mode on the stored hour and minute; the callback stores the new
			// values and refreshes the label, while cancelling leaves settings unchanged.
			TimePickerDialog tpd = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					settings[1] = hourOfDay;
					settings[2] = minute;
					tvTime.setText(Util.getTime(hourOfDay, minute));
				}
			}, settings[1], settings[2], true);
			tpd.setCancelable(true);
			tpd.setCanceledOnTouchOutside(true);
			tpd.show();
			break;
		case R.id.alarm_ll_repeat:
			// The picker's values are indexes into timeSlices, not minutes.
			NumberPicker npRepeat = new NumberPicker(this);
			npRepeat.setFormatter(new NumberPicker.Formatter() {

				@Override
				public String format(int index) {
					return timeSlices[index];
				}
			});
			npRepeat.setWrapSelectorWheel(false);
			npRepeat.setMinValue(0);
			npRepeat.setMaxValue(13);
			npRepeat.setDisplayedValues(timeSlices);
			npRepeat.setFocusable(false);
			// Maps stored minutes to the nearest index at or below them: 3 gives index 2 ("3"), 12
			// gives 12 / 5 + 3 = 5 ("10"), 40 gives 11 ("40"), and 50 gives 50 / 10 + 7 = 12
			// ("50"). Zero or negative values select index 0, and values above 60 set no value.
			if (settings[3] <= 5) {
				if (settings[3] - 1 <= 0) {
					npRepeat.setValue(0);
				} else {
					npRepeat.setValue(settings[3] - 1);
				}
			} else if (settings[3] <= 40) {
				npRepeat.setValue(settings[3] / 5 + 3);
			} else if (settings[3] <= 60) {
				if (settings[3] / 10 + 7 <= 13) {
					npRepeat.setValue(settings[3] / 10 + 7);
				} else {
					npRepeat.setValue(13);
				}
			}
			npRepeat.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// Index to minutes, e.g. newVal 6 stores 15.
					settings[3] = Integer.parseInt(timeSlices[newVal]);
					tvRepeat.setText(timeSlices[newVal] + "分钟");
				}
			});

			// The dialog has no buttons, so the value is applied as the wheel moves, not on
			// confirm.
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.sports_target).setView(npRepeat).setCancelable(true).create();
			dlg.show();
			settings[3] = 0;
			break;
		case R.id.alarm_tv_title:
			Intent intent = new Intent();
			intent.putExtra("settings", settings);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The back key ends the screen the same way as the title tap, returning settings with
	 * RESULT_OK and consuming the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("settings", settings);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
