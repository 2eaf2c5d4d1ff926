/*
 * Lets the user switch four per-user services (pressure, glucose, sports, sleep) stored as
 * booleans in the user_data preferences, and reports on exit whether the set changed. onCreate
 * loads each flag, defaulting to on, into its switch and sums the digit weights of the enabled
 * ones into original; the shared listener saves every toggle at once and moves modified by the
 * same weight. Leaving by the title view or the back key returns RESULT_OK only when modified
 * differs from original.
 */
package net.tortavia.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdetra.health.ui.activity.BaseActivity;

import net.velsaro.app.widget.Draw_SwitchButton;

import yx.nianjia.com.cn.R;

public class AddService extends BaseActivity {
	/**
	 * Key suffixes; the stored key is the user id followed by the suffix, e.g. userid 7 gives
	 * 7service_pressure_on.
	 */
	public static final String SP_PRESSURE = "service_pressure_on";
	public static final String SP_GLUCOSE = "service_glucose_on";
	public static final String SP_SPORTS = "service_sports_on";
	public static final String SP_SLEEP = "service_sleep_on";
	private int userid;
	private SharedPreferences sp;
	private Draw_SwitchButton sbPressure, sbGlucose, sbSports, sbSleep;
	private Draw_SwitchButton.OnChangeListener changeListener;
	/**
	 * Weights are pressure 1, glucose 10, sports 100 and sleep 1000, so all on gives 1111 and each
	 * decimal digit holds one switch.
	 */
	private int original = 0;
	private int modified = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_service);

		userid = getIntent().getIntExtra("userid", 0);

		sp = getSharedPreferences("user_data", MODE_PRIVATE);

		sbPressure = (Draw_SwitchButton) findViewById(R.id.service_sb_pressure);
		sbGlucose = (Draw_SwitchButton) findViewById(R.id.service_sb_glucose);
		sbSports = (Draw_SwitchButton) findViewById(R.id.service_sb_sports);
		sbSleep = (Draw_SwitchButton) findViewById(R.id.service_sb_sleep);

		boolean pressure = sp.getBoolean(userid + SP_PRESSURE, true);
		if (pressure) {
			original += 1;
		}
		sbPressure.setSwitch(pressure);
		boolean glucose = sp.getBoolean(userid + SP_GLUCOSE, true);
		if (glucose) {
			original += 10;
		}
		sbGlucose.setSwitch(glucose);
		boolean sports = sp.getBoolean(userid + SP_SPORTS, true);
		if (sports) {
			original += 100;
		}
		sbSports.setSwitch(sports);
		boolean sleep = sp.getBoolean(userid + SP_SLEEP, true);
		if (sleep) {
			original += 1000;
		}
		sbSleep.setSwitch(sleep);

		// Example: glucose off then on again gives 1101 then 1111, equal to original, so the
		// result is RESULT_CANCELED even though the preferences were rewritten.
		modified = original;

		changeListener = new Draw_SwitchButton.OnChangeListener() {

			// 注意：要先修改数据 改变modified标记，再去跳转
			@Override
			public void onChange(Draw_SwitchButton sb, boolean state) {

				SharedPreferences.Editor editor = sp.edit();
				switch (sb.getId()) {
				case R.id.service_sb_pressure:
					editor.putBoolean(userid + SP_PRESSURE, state);
					if (state == true) {
						modified += 1;
					} else {
						modified -= 1;
					}
					break;
				case R.id.service_sb_glucose:
					editor.putBoolean(userid + SP_GLUCOSE, state);
					if (state == true) {
						modified += 10;
					} else {
						modified -= 10;
					}
					break;
				case R.id.service_sb_sports:
					editor.putBoolean(userid + SP_SPORTS, state);
					if (state == true) {
						modified += 100;
					} else {
						modified -= 100;
					}
					break;
				case R.id.service_sb_sleep:
					editor.putBoolean(userid + SP_SLEEP, state);
					if (state == true) {
						modified += 1000;
					} else {
						modified -= 1000;
					}
					break;
				}
				// commit writes synchronously, so each toggle is saved before the screen can be
				// left.
				editor.commit();

			}
		};

		sbPressure.setOnChangeListener(changeListener);
		sbGlucose.setOnChangeListener(changeListener);
		sbSports.setOnChangeListener(changeListener);
		sbSleep.setOnChangeListener(changeListener);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.service_tv_title) {
			if (original == modified) {
				setResult(RESULT_CANCELED);
			} else {
				setResult(RESULT_OK);
			}
			
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (original == modified) {
				setResult(RESULT_CANCELED);
			} else {
				setResult(RESULT_OK);
			}
			
			finish();
			// Returning true consumes the back key, so the superclass handling is skipped.
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);

	}

}
