/*
 * Activity that edits a wearable device's settings for one family member: step target, height,
 * weight, stride and sleep start and stop times. onCreate reads userId and deviceID from the
 * launching Intent, then two background threads fetch the family list and the current device
 * settings. Each thread posts its JSON reply to the shared handler, which fills the fields and
 * text views on the main thread. Picker dialogs update both the views and initUser, which holds
 * the values sent on save. Saving runs on another thread, and the handler closes the screen when
 * the server result is OK.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.Calendar;
import java.util.HashMap;

import net.tortavia.app.ui.util.DateUtil;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.Draw_SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class DeviceHideSetting extends BaseActivity implements
		View.OnClickListener{

	private static final String TAG = "DeviceSetting";
	/**
	 * The family handler parses this id as an int to find the matching member in the family list.
	 */
	private String foruserId = null;// 被操作的成员的ID
	private String deviceID = null;
	/**
	 * Index into familyItems of the member whose mem_userid equals foruserId; stays -1 until the
	 * family list arrives, then falls back to 0 if none matches.
	 */
	private int selectedMenber = -1;
	private AlertDialog mAlertDialog;
	private String[] familyItems;// 家庭成员信息集合
	TextView[] tvReminderTimes;
	/**
	 * Seed hour and minute for both time picker dialogs; they start at the current clock time and
	 * are overwritten by each pick, so the next dialog opens at the last chosen time.
	 */
	private int mhour,mminite;
	private TextView tvSave;
	private ProgressBar progressBar;
	private LinearLayout linear_Start_SleepTime,linear_Stop_SleepTime,linear_Hide_Weight,linear_Hide_Stride,device_Linear_Target,linear_Hide_Height;
	private LinearLayout device_Bind_Member;
	private TextView device_Hide_Back,bind_Member,show_Stop_Time,show_Start_Time;
	private TextView tvTarget,tvStride,tvWeight,device_TxtHheight;
	private JSONArray familyArray;
	private Draw_SwitchButton[] sbReminders;
	/**
	 * Sent unchanged as startSleepTime and endSleepTime on save. They hold Util.getTime output
	 * after initView or a pick, but the raw server strings after the settings load.
	 */
	String startTime,stopTime;
	/**
	 * Holds the values that saveDeviceSettings sends; every dialog and the settings load write
	 * into it, not only into the text views.
	 */
	private User initUser;
	private AppContext app;
	private JSONObject familyDataObject,deviceSettingsObject,dataJSON;
	private NumberPicker mPicker;
	/**
	 * Defaults used until the server answers; the settings handler replaces them and maps each
	 * zero from the server back to a default (155 for height there, not 170).
	 */
	private int target = 10000;
	private int stride = 65;
	private int weight = 60;
	private int height = 170;
	/**
	 * Choices for the step-target picker; picker index i shows targets[i], and the confirm handler
	 * parses the chosen string back to an int.
	 */
	private String targets[] = { "1000", "2000", "3000", "4000", "5000", "6000", "7000", "8000", "9000", "10000",
 							  "12000", "14000", "16000", "18000","20000"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.devicehidesetting);
		init();
	}

	/**
	 * Binds views, starts both loads, then shows the spinner and hides Save until the settings
	 * reply arrives. initUser is created after the threads start but before any handler message
	 * runs, because messages are processed on this main thread only after onCreate returns.
	 */
	private void init() {
		progressBar = (ProgressBar) findViewById(R.id.device_hide_progress);
		tvSave = (TextView) findViewById(R.id.device_hide_save);
		device_Hide_Back = (TextView) findViewById(R.id.device_hide_back);
		device_Bind_Member = (LinearLayout) findViewById(R.id.device_linearhide_member);
		tvTarget = (TextView) findViewById(R.id.device_hide_target);
		tvStride = (TextView) findViewById(R.id.device_hide_stride);
		tvWeight = (TextView) findViewById(R.id.device_hide_weight);
		bind_Member = (TextView) findViewById(R.id.device_editor_member);
		show_Stop_Time = (TextView) findViewById(R.id.show_stop_time);
		show_Start_Time = (TextView) findViewById(R.id.show_start_time);
		device_TxtHheight = (TextView) findViewById(R.id.device_hide_height);
		linear_Hide_Height = (LinearLayout) findViewById(R.id.linear_hide_height);
		device_Bind_Member = (LinearLayout) findViewById(R.id.device_linearhide_member);
		device_Linear_Target = (LinearLayout) findViewById(R.id.device_linear_target);
		linear_Hide_Stride = (LinearLayout) findViewById(R.id.linear_hide_stride);
		linear_Hide_Weight = (LinearLayout) findViewById(R.id.linear_hide_weight);
		linear_Start_SleepTime = (LinearLayout) findViewById(R.id.linear_start_sleeptime);
		linear_Stop_SleepTime = (LinearLayout) findViewById(R.id.linear_stop_sleeptime);
		// The family load passes isRefresh false and the settings load passes true; the flag goes
		// to app.getJSONObject together with an action key built from the action name plus the
		// current user's id.
		loadFamilyData(false);
		foruserId = getIntent().getStringExtra("userId");
		deviceID = getIntent().getStringExtra("deviceID");
		loadDeviceSettingsData(true, foruserId, deviceID);
		progressBar.setVisibility(View.VISIBLE);
		tvSave.setVisibility(View.GONE);
		initUser = new User();
		initView();
	}

	/**
	 * Fills placeholder values from the field defaults; stride comes from MyUtils.showBu(height),
	 * so it matches the default height of 170.
	 */
	private void initView() {

		Calendar ca = Calendar.getInstance();
		mhour = ca.get(Calendar.HOUR_OF_DAY);
		mminite = ca.get(Calendar.MINUTE);

		bind_Member.setText(user.getAccount());
		initUser.setBuFu(MyUtils.showBu(height));
		initUser.setTarget(target);
		initUser.setHeight(height);
		initUser.setWeight(weight);
		device_TxtHheight.setText(initUser.getHeight()+"cm");
		tvTarget.setText(initUser.getTarget()+"步");
		tvStride.setText(MyUtils.showBu(initUser.getHeight())+"cm");
		tvWeight.setText(initUser.getWeight()+"kg");
		
		// Both times start equal to the current clock time until the server values arrive.
		startTime = Util.getTime(mhour, mminite);
		stopTime = Util.getTime(mhour, mminite);
		
		show_Stop_Time.setText(stopTime);
		show_Start_Time.setText(startTime);
		
		tvReminderTimes = new TextView[3];
		tvSave.setOnClickListener(this);
		device_Hide_Back.setOnClickListener(this);
		device_Bind_Member.setOnClickListener(this);
		device_Linear_Target.setOnClickListener(this);
		linear_Hide_Stride.setOnClickListener(this);
		linear_Hide_Weight.setOnClickListener(this);
		linear_Hide_Height.setOnClickListener(this);
		linear_Start_SleepTime.setOnClickListener(this);
		linear_Stop_SleepTime.setOnClickListener(this);
	}
	

	/**
	 * 加载家庭成员列表
	 * @param isRefresh 是否需要刷新
	 */
	private void loadFamilyData(final boolean isRefresh) {
		// Runs the request off the main thread. Any exception leaves msg.obj null, which the
		// handler reports as a load failure, so a message is sent in every case.
		new Thread() {
			@Override
			public void run() {
				// 131109 is the code the handler matches to parse the family list.
				Message msg = handler.obtainMessage(131109);
				final String action = "getUserFamilySelf" + user.getId();
				@SuppressWarnings("serial")
				HashMap<String, Object> m = new HashMap<String, Object>() {
					{
						put("action", "getUserFamilySelf");
						put("userid", user.getId());
						put("pic", "all");
					}
				};
				try {
					msg.obj = app.getJSONObject(action,"https://app.vendor.example/act/json/yishihu.jsp", isRefresh, m);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 获得设备的设置信息
	 * @param isRefresh
	 * @param userid
	 * @param deve_id
	 */
	private void loadDeviceSettingsData(final boolean isRefresh, final String userid,final String deve_id) {
		new Thread() {
			@Override
			public void run() {
				// Same pattern as the family load, answered under code 131081; the request names
				// both the editing user and the target member and device.
				Message msg = handler.obtainMessage(131081);
				final String action = "getdeveiceMemnager" + user.getId();
				@SuppressWarnings("serial")
				HashMap<String, Object> m = new HashMap<String, Object>() {
					{
						put("action", "getdeveiceMemnager");
						put("userid", user.getId());
						put("foruserid", userid);
						put("deviceID", deve_id);
					}
				};
				try {
					msg.obj = app.getJSONObject(action,"https://app.vendor.example/act/json/deveice.jsp", isRefresh, m);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Posts all current values in one request. Height, weight, target and step length come from
	 * initUser, while the times come from the startTime and stopTime fields. The reply is a Result
	 * handled under code 131079.
	 */
	private void saveDeviceSettings(){
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131079);
				@SuppressWarnings("serial")
				HashMap<String, Object> m = new HashMap<String, Object>() {
					{
						put("startSleepTime", startTime);
						put("userid", user.getId());
						put("foruserid", foruserId);
						put("deviceID", deviceID);
						put("action", "set801");
						put("endSleepTime",stopTime);
						put("height", initUser.getHeight());
						put("weight", initUser.getWeight());
						put("target", initUser.getTarget());
						put("steplength", initUser.getBuFu());
					}
				};
				try {
					msg.obj = app.getResult("https://app.vendor.example/act/newjson/801.jsp", m, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Only the ids listed here act; the member row and the stride row fall to the default branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.device_hide_back:
			finish();
			break;
		case R.id.device_hide_save:
			// Save hides itself and shows the spinner until the 131079 reply restores them, which
			// keeps the button from being pressed again while waiting.
			saveDeviceSettings();
			progressBar.setVisibility(View.VISIBLE);
			tvSave.setVisibility(View.GONE);
			break;
		case R.id.device_linear_target:
			showDeviceLlinear_Target();
			break;
		case R.id.linear_hide_height:
			showLinear_Hide_Height();
			break;
		case R.id.linear_hide_weight:
			showLinear_Hide_Weight();
			break;
		case R.id.linear_start_sleeptime:
			showStartTime();
			break;
		case R.id.linear_stop_sleeptime:
			showStopTime();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 选择身高
	 */
	private void showLinear_Hide_Height(){
		// Height picker ranges from 120 to 250 cm; a stored height of 0 opens it at 170.
		mPicker = new NumberPicker(this);
		mPicker.setMinValue(120);
		mPicker.setMaxValue(250);
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (initUser.getHeight()==0) {
			mPicker.setValue(170);
		}else {
			mPicker.setValue(initUser.getHeight());
		}
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
			}
		});
		mAlertDialog = new AlertDialog.Builder(this)
				.setTitle("修改身高 (cm)")
				.setView(mPicker)
				.setCancelable(true)
				.setNegativeButton("确定",new DialogInterface.OnClickListener() {

							// Writes the height to initUser, then posts code 1898 so the handler
							// recomputes stride from it. For example, picking 180 sets the stride
							// text to MyUtils.showBu(180) cm and stores that value.
							public void onClick(DialogInterface dialog,int which) {
								Message msg = new Message();
								// 按身高重新计算步幅
								msg.what = 1898;
								int height = mPicker.getValue();
								if (height == 0)
									height = 170;
								device_TxtHheight.setText(height+"cm");
								initUser.setHeight(height);
								handler.sendMessage(msg);
							}
						})
				.setPositiveButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						}).create();
		mAlertDialog.show();
	}
	/**
	 * 选择体重
	 */
	private void showLinear_Hide_Weight() {

		// Weight picker ranges from 10 to 100 kg and opens at 60 when the stored weight is 0.
		mPicker = new NumberPicker(this);
		mPicker.setMinValue(10);
		mPicker.setMaxValue(100);
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (initUser.getWeight() == 0) {
			mPicker.setValue(60);
		} else {
			mPicker.setValue(initUser.getWeight());
		}
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
			}
		});
		mAlertDialog = new AlertDialog.Builder(this)
				.setTitle("修改体重 (kg)")
				.setView(mPicker)
				.setCancelable(true)
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Updates the label and initUser only; the save request reads the
								// weight from initUser.
								int weight = mPicker.getValue();
								if (weight == 0)
									weight = 60;
								tvWeight.setText(weight+"kg");
								initUser.setWeight(weight);
							}
						})
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		mAlertDialog.show();
	}
	/**
	 * 选择目标步数
	 */
	private void showDeviceLlinear_Target(){
		// Shows the targets strings over indexes 0 to 14 with no wraparound; the starting index is
		// derived from the stored target below.
		mPicker = new NumberPicker(this);
		mPicker.setWrapSelectorWheel(false);  
	    mPicker.setMinValue(0); 
	    mPicker.setMaxValue(targets.length-1); 
	    mPicker.setDisplayedValues(targets);  
	    mPicker.setFocusable(false);
	    mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	    // Up to 10000, each 1000 steps is one index: target 7000 gives 7000/1000-1 = 6, which
	    // displays "7000". Above that, each 2000-step band maps to the next index: 13000 is at
	    // most 14000 and gets 11, showing "14000". Targets above 20000 leave the value unset.
	    if (target == 0)
	    	mPicker.setValue(10000);
	    else if (target <= 10000)
	    	mPicker.setValue((target/1000)-1);
	    else if (target <= 12000)
	    	mPicker.setValue(10);
	    else if (target <= 14000)
	    	mPicker.setValue(11);
	    else if (target <= 16000)
	    	mPicker.setValue(12);
	    else if (target <= 18000)
	    	mPicker.setValue(13);
	    else if (target <= 20000)
	    	mPicker.setValue(14);
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
			}
		});
		mAlertDialog = new AlertDialog.Builder(this)
					.setTitle("修改目标(步)")
					.setView(mPicker)
					.setCancelable(true)
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Maps the chosen index back to its number and stores it both
									// in the target field, which seeds the next picker, and in
									// initUser, which save sends.
									int target = Integer.parseInt(targets[mPicker.getValue()]);
									DeviceHideSetting.this.target = target;
									tvTarget.setText(target+"步");
									initUser.setTarget(target);
								}
							})
					.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			mAlertDialog.show();
	}

	private void showStopTime(){
		TimePickerDialog mTimePicker = new TimePickerDialog(DeviceHideSetting.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view,
							int hourOfDay, int minute) {
						mhour = hourOfDay;
						mminite = minute;
						String time = Util.getTime(mhour, mminite);
						long currTime = System.currentTimeMillis();
						// Builds a timestamp from the stop label's current text, then the chosen
						// time and ":00". If that moment is after now, the pick is rejected with a
						// toast; otherwise the time is stored and shown.
						if (DateUtil.getTimestamp(show_Stop_Time.getText()+" "+time+":00")>currTime) {
							Util.toastS(DeviceHideSetting.this, "开始时间必须小于暂停时间!");
						}else {
							stopTime = time;
							show_Stop_Time.setText(stopTime);
						} 
						
					}
				}, mhour, mminite, true);
		mTimePicker.setCancelable(true);
		mTimePicker.setCanceledOnTouchOutside(true);
		mTimePicker.show();
	}
	/**
	 * The start time is accepted without checks; it shares mhour and mminite with the stop picker.
	 */
	private void showStartTime(){
		TimePickerDialog mTimePicker = new TimePickerDialog(
				DeviceHideSetting.this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view,
							int hourOfDay, int minute) {
						mhour = hourOfDay;
						mminite = minute;
						startTime = Util.getTime(mhour, mminite);
						show_Start_Time.setText(startTime);
					}
				}, mhour, mminite, true);
		mTimePicker.setCancelable(true);
		mTimePicker.setCanceledOnTouchOutside(true);
		mTimePicker.show();
	}
	// ****************************Handler*************************************
	private Handler handler = new Handler() {
		// Runs on the main thread, so all view updates from the worker threads happen here; it
		// dispatches on the codes set by the two loaders, the save and the height dialog.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 131109:// 加载家庭成员
				// A null object means the request threw. A reply with type false shows the server
				// msg, or a generic error if there is none.
				if (msg.obj != null) {
					familyDataObject = (JSONObject) msg.obj;
					if (familyDataObject.optBoolean("type", false)) {
						familyArray = familyDataObject.optJSONArray("memArray");
						if (familyArray.length() > 0) {
							familyItems = new String[familyArray.length()];
							// Each member's fs_name becomes a display item, and the member whose
							// mem_userid equals foruserId is selected and shown. If none matches,
							// the first member is used: members with ids 5 and 9 and foruserId "7"
							// select index 0.
							int tmpInt = Integer.parseInt(foruserId);
							for (int i = 0; i < familyArray.length(); i++) {
								JSONObject familyItem = familyArray
										.optJSONObject(i);
								familyItems[i] = familyItem
										.optString("fs_name");
								if (tmpInt == familyItem.optInt("mem_userid", 0)) {
									selectedMenber = i;
									bind_Member.setText(familyItems[i]);
								}
							}
							if (selectedMenber == -1) {
								selectedMenber = 0;
								bind_Member.setText(familyItems[0]);
							}
						}
					} else {
						Util.toastS(DeviceHideSetting.this,
								familyDataObject.optString("msg",getString(R.string.unknow_error)));
					}
				} else {
					Util.toastS(DeviceHideSetting.this, R.string.load_failed);
				}
				break;
			case 131081: //加载获取目标，身高，体重等数据
				if (msg.obj != null) {
					deviceSettingsObject = (JSONObject)msg.obj;
					if (deviceSettingsObject.optBoolean("type", false)) {
						dataJSON = deviceSettingsObject.optJSONObject("dataJson");
						// Each server value falls back to a default when missing or zero; for
						// example, "mubiao": 0 becomes 10000 steps. Stride is taken as sent, not
						// recomputed from height.
						target = dataJSON.optInt("mubiao", 10000);
						if (target == 0)
							target = 10000;
						initUser.setTarget(target);
						tvTarget.setText(target+"步");
						stride = dataJSON.optInt("bufu", 65);
						if (stride == 0)
							stride = 65;
						initUser.setBuFu(stride);
						tvStride.setText(stride+"cm");
						weight  = dataJSON.optInt("tizhong", 60);
						if (weight == 0)
							weight = 60;
						initUser.setWeight(weight);
						tvWeight.setText(weight+"kg");
						height  = dataJSON.optInt("shengao", 155);
						if (height == 0)
							height = 155;
						initUser.setHeight(height);
						device_TxtHheight.setText(height+"cm");
						// For display, the first two characters, a colon and the next two are
						// joined. An empty string keeps the label from initView, but the field
						// becomes "" and is sent that way on save unless a new time is picked.
						startTime  = dataJSON.optString("startsleeptime", "");
						if (!startTime.equals(""))
							show_Start_Time.setText(startTime.substring(0, 2)+":"+startTime.substring(2, 4));
						stopTime  = dataJSON.optString("endsleeptime", "");
						if (!stopTime.equals(""))
							show_Stop_Time.setText(stopTime.substring(0, 2)+":"+stopTime.substring(2, 4));
					}else {
						Util.toastS(DeviceHideSetting.this,deviceSettingsObject.optString("msg",
												getString(R.string.unknow_error)));
					}
				} else {
					Util.toastS(DeviceHideSetting.this, R.string.load_failed);
				}
				// The spinner hides and Save returns whether the load succeeded or failed.
				progressBar.setVisibility(View.GONE);
				tvSave.setVisibility(View.VISIBLE);
				break;
			case 131079:// 保存设置结果
				if (msg.obj != null) {
					Result res = (Result)msg.obj;
					Util.toastS(DeviceHideSetting.this, res.getMessage());
					// On success the screen closes; otherwise it stays open with Save shown again
					// so the user can retry.
					if (res.OK()) {
						finish();
					}
				} else {
					Util.toastS(DeviceHideSetting.this, R.string.submit_failed);
				}
				progressBar.setVisibility(View.GONE);
				tvSave.setVisibility(View.VISIBLE);
				break;
			case 1898:// 身高变化后更新步幅
				// Recomputes stride from the height chosen in the height dialog and stores it, so
				// save sends a stride consistent with the new height.
				tvStride.setText(MyUtils.showBu(initUser.getHeight())+"cm");
				initUser.setBuFu(MyUtils.showBu(initUser.getHeight()));
				break;
			}
			super.handleMessage(msg);
		}

	};
}
