/*
 * Screen for looking up a device number and binding it to a family member. onResume reads the
 * member and any scanned number from the launching intent. A scanned number or the bind button
 * starts a lookup on a worker thread whose JSON reply reaches mHandler, and a successful lookup
 * shows the device picture and swaps the bind button for the confirm button. Confirm posts the
 * bind request on another thread; its Result is toasted and the screen closes. Any edit of the
 * number field puts the view back in the bind state.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.ui.activity.ScanQRCodeActivity;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.ui.util.AllCapTransformationMethod;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class AddServiceDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message what codes for mHandler: DATALOAD carries the lookup reply, SUBMITLOAD the bind
	 * reply.
	 */
	private static final int DATALOAD = 1;
	private static final int SUBMITLOAD = 2;
	private static final int UPDATADATA = 100;
	private ProgressDialog mProDialog;
	private AppContext appcontext;
	private ImageView myFamily_Header;
	private ImageView myFamily_ErWeima;
	private TextView myFamily_Name;
	private ImageView myFamily_BigImager;
	private TextView myFamily_Call;
	private Button myFamily_Confrim;
	private EditText myFamily_EditiIput;
	private Intent intent;
	private String mem_userid;
	private LinearLayout linearLayout;
	private int fs_Id;
	private LinearLayout showFamilyPhone;
	/**
	 * Set by the bind click or by a scan, and sent by both the lookup and the bind request.
	 */
	private String deviceNo; // 设备编号
	private Button myfamily_BindDevice; // 绑定按钮
	/**
	 * Filled from shebei_type only by a successful showLoadData; otherwise it stays empty.
	 */
	private String service_Type = ""; // 传递给服务器的类型
	private LinearLayout binddevice_ShowLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addservicedetail);
		showInit(); // 初始化数据
	}

	private void showInit() {
		appcontext = (AppContext) getApplicationContext();
		myFamily_Header = (ImageView) findViewById(R.id.myfamily_header);
		myFamily_ErWeima = (ImageView) findViewById(R.id.myfamily_erweima);
		myFamily_Name = (TextView) findViewById(R.id.myfamily_nickname);
		myFamily_Call = (TextView) findViewById(R.id.myfamily_call);
		myFamily_EditiIput = (EditText) findViewById(R.id.myfamily_editinput);
		myFamily_BigImager = (ImageView) findViewById(R.id.myfamily_bigimager);
		myFamily_Confrim = (Button) findViewById(R.id.myfamily_confrimdevice);
		myfamily_BindDevice = (Button) findViewById(R.id.myfamily_binddevice);
		linearLayout = (LinearLayout) findViewById(R.id.newLinearlayout);
		showFamilyPhone = (LinearLayout) findViewById(R.id.showfamilyphone);
		binddevice_ShowLinear = (LinearLayout) findViewById(R.id.binddevice_showlinear);
		myFamily_Confrim.setOnClickListener(this); // 设备确认按钮
		myfamily_BindDevice.setOnClickListener(this); // 绑定按钮
		myFamily_BigImager.setOnClickListener(this);
		binddevice_ShowLinear.setOnClickListener(this);
		showmyFamily_EditiIput(); // 设置输入框变化
	}

	/***
	 * 加载数据
	 * 
	 * @param JsonObject
	 */
	public void showLoadData(JSONObject JsonObject) {

		// Runs on the UI thread from mHandler with the dataJson object. A missing pic throws at
		// the URL step after the panels are shown, leaving both buttons as they were and
		// service_Type unchanged.
		try {
			linearLayout.setVisibility(View.VISIBLE);
			showFamilyPhone.setVisibility(View.VISIBLE);
			// Clears the placeholder background that the text watcher set before the picture is
			// loaded.
			myFamily_BigImager.setBackgroundResource(0);
			String url = "http://app.health.example" + JsonObject.getString("pic"); // 得到图片的路径
			x.image().bind(myFamily_BigImager, url); // 加载图片
			myfamily_BindDevice.setVisibility(View.GONE);
			myFamily_Confrim.setVisibility(View.VISIBLE);
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(linearLayout.getWindowToken(), 0); // 强制隐藏键盘
			service_Type = JsonObject.getString("shebei_type"); // 设备类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created on the UI thread during construction, so handleMessage runs there and may touch
	 * views, while the worker threads only fill msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DATALOAD: // 加载设备绑定信息
				// msg.obj stays null when the request throws. In that case only the dialog is
				// closed.
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// A missing or false type counts as an unknown device: the field is cleared,
					// which also resets the view through the text watcher.
					if (jsonObject.optBoolean("type", false)) {
						try {
							mProDialog.dismiss();
							// dismiss comes first, so the dialog closes even if dataJson is
							// missing.
							showLoadData(jsonObject.getJSONObject("dataJson")); // 加载数据
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						mProDialog.dismiss();
						myFamily_EditiIput.setText("");
						Util.toastS(AddServiceDetailActivity.this, "设备Id不存在,可以手动输入或重新扫描!");
					}
				} else {
					mProDialog.dismiss();
				}
				break;
			case SUBMITLOAD: // 提交设备信息
				mProDialog.dismiss();
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					Util.toastS(AddServiceDetailActivity.this, result.getMessage());
				}
				// The screen closes after a bind attempt whether it succeeded, failed or threw.
				AddServiceDetailActivity.this.finish();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so while the intent carries getmsgresult the lookup is repeated
		// each time the activity returns.
		showGetData(); // 显示数据
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binddevice_showlinear:
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(binddevice_ShowLinear.getWindowToken(), 0); // 强制隐藏键盘
			break;
			
		case R.id.servicedetail_title:
			finish();
			break;

		case R.id.myfamily_binddevice: // 绑定按钮
			// Uppercasing makes the sent number match the capitals the field shows, e.g. typed "
			// ab12 " becomes AB12.
			deviceNo = myFamily_EditiIput.getText().toString().trim().toUpperCase(); // 得到输入的信息
			myFamily_EditiIput.setSelection(deviceNo.length());
			if (deviceNo.equals("")) {
				Util.toastS(this, "设备编号不能为空");
			} else {
				mProDialog = ProgressDialog.show(this, "", "正在请求服务器...");
				deviceLoadDataNo(); // 加载信息
			}
			break;
			
		case R.id.myfamily_confrimdevice: // 确认按钮
			// Sends deviceNo rather than the field text; after showLoadData shows this button, any
			// edit hides it again through the text watcher.
			if (!myFamily_EditiIput.getText().toString().equals("")) {
				mProDialog = ProgressDialog.show(this, "", "玩命加载中...");
				submitDeviceLoadData(); // 提交绑定信息
			}
			break;

		}
	}

	/***
	 * 加载设备编号
	 */
	private void deviceLoadDataNo() {
		// The message is taken before the thread starts; the worker sets obj and always sends it,
		// leaving obj null when the request throws.
		final android.os.Message msg = mHandler.obtainMessage(DATALOAD);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("action", "serachDeviceID");
					params.put("userid", user.getId());
					params.put("deviceID", deviceNo); // 绑定设备ID
					String key = Util.MD5Lower16("https://app.health.example/app_api/v2.4.1/json_201411/deveice.jsp" + "addServiceDetail" + user.getId());
					msg.obj = appcontext.getJSONObject(key, "https://app.health.example/app_api/v2.4.1/json_201411/deveice.jsp", true, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();

	}

	public void openErweima(View v) {
		// Clearing the field first puts the screen back in the bind state through the text
		// watcher.
		myFamily_EditiIput.setText("");
		startActivity(new Intent(this, ScanQRCodeActivity.class));
	}

	private void submitDeviceLoadData() {
		// Same pattern as deviceLoadDataNo: on failure obj stays null, so the handler skips the
		// toast but still closes the screen.
		final android.os.Message msg = mHandler.obtainMessage(SUBMITLOAD);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new NameValuePair("action", "bindDeviceID"));
					list.add(new NameValuePair("userid", String.valueOf(user.getId())));
					list.add(new NameValuePair("fam_userid", mem_userid)); // 家人userid
					list.add(new NameValuePair("shebei_id", deviceNo)); // 设备编号
					list.add(new NameValuePair("shebei_type", service_Type)); // 设备类型
					Util.MD5Lower16("https://app.health.example/app_api/v2.4.1/json_201411/deveice.jsp" + "addServiceDetail" + user.getId());
					msg.obj = appcontext.postResult("https://app.health.example/app_api/v2.4.1/json_201411/deveice.jsp", list, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/***
	 * 加载传递状态数据
	 */
	public void showGetData() {
		intent = this.getIntent(); // 得到上个界面intent
		mem_userid = intent.getStringExtra("mem_userid"); // userid

		// Scanned device number, if any; when present it fills the field and starts a lookup
		// without a button press.
		String scanResult = intent.getStringExtra("getmsgresult");

		myFamily_Name.setText(intent.getStringExtra("guanxi"));
		fs_Id = intent.getIntExtra("fs_id", 0);
		if (intent.getStringExtra("mem_headpic") != null) {
			x.image().bind(myFamily_Header, intent.getStringExtra("mem_headpic")); // 初始化头像
		}
		if (scanResult != null) {
			deviceNo = scanResult;
			// setText fires the text watcher, so the view is reset to the bind state before the
			// lookup reply arrives.
			myFamily_EditiIput.setText(deviceNo);
			mProDialog = ProgressDialog.show(this, "", "正在请求服务器...");
			deviceLoadDataNo();
		}
	}

	/***
	 * 设置输入框变化
	 */
	public void showmyFamily_EditiIput() {
		// Shows the input in capitals without changing the stored text.
		myFamily_EditiIput.setTransformationMethod(new AllCapTransformationMethod());
		myFamily_EditiIput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			// Fires before every change, including setText calls from this class: it drops the
			// loaded picture, restores the placeholder and swaps confirm back to bind, so confirm
			// is hidden whenever the number changes.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				myFamily_BigImager.setImageBitmap(null);
				myFamily_BigImager.setBackgroundResource(R.drawable.initbinddevice);
				myfamily_BindDevice.setVisibility(View.VISIBLE);
				myFamily_Confrim.setVisibility(View.GONE);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

	}

}
