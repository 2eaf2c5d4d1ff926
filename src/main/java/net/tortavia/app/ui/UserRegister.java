/*
 * Registration screen with two forms, switched by two radio tabs: one registers a mobile number
 * with an SMS code, the other a username and password along with the device location. All clicks
 * route through onClick, which validates a form (checkEdit or checkEdit1) and then calls an
 * ApiClient register method on the calling thread. The outcome reaches mHandler as a Message, and
 * what value 1 opens PerfectUserInfo with the new userid and the password. Requesting an SMS code
 * runs on a worker thread that posts its Result to handler, which shows the server message and, on
 * success, starts the 90-second TimeCount that locks the code button. userid, psw and mstrRet
 * carry state between these steps.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.LoginActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tortavia.app.AppException;
import net.tortavia.app.location.MyLocationManager;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import yx.nianjia.com.cn.R;

public class UserRegister extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private CheckBox cb_register_tiaokuan_mobile, cb_register_tiaokuan;
	private TextView register_tv_login_mobile, tv_register_mobile_tiaokuan,
			tv_register_mobile_tiaokuan_mobile, register_tv_login;
	private Button user_register_button_mobile, user_getmsg_button;
	private EditText et_register_username_mobile, et_register_username,
			et_register_yzm, et_register_password_mobile,
			et_register_repassword_mobile, et_register_password;
	private LinearLayout ll_user_register_mobile, ll_user_register;
	private RadioButton radio_tab1, radio_tab2;
	private TimeCount time;
	private Button user_register_button;
	private TextView tv_title, tv_login;
	private Boolean isvisible = false;
	private ImageView iv_reg_isvisible, iv_mobilereg_isvisible;
	
	private Handler handler;
	/**
	 * Holds the last message from a registration call, either the server's "msg" or a local error
	 * text, for the toast.
	 */
	private String mstrRet = "";
	/**
	 * Starts as the launching intent's "userid" extra and is replaced by the server's userid when
	 * a registration reports success; mHandler forwards it to PerfectUserInfo.
	 */
	private String userid = "";
	private Handler mHandler = null;
	/**
	 * Stays null when the MyUtils device check returns true; register1 reads it only under the
	 * same check.
	 */
	private MyLocationManager mylocationManager = null;
	private AppContext app;
	/**
	 * Password of the username form, stored by checkEdit1 so that mHandler can forward it after
	 * registration.
	 */
	String psw = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		preInit();
		initview();
	}

	private void preInit() {
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");

		app = (AppContext) getApplication();

		// The location manager is created only when the MyUtils device check is false.
		if (!MyUtils.isFuckingDevice())
			mylocationManager = new MyLocationManager(app);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what == 1 (a successful registration) acts; 2 and 3 need nothing more here
				// because the toast has already been shown.
				if (msg.what >= 1) {
					if (msg.what == 1) {
						Intent intent = new Intent(UserRegister.this,
								PerfectUserInfo.class);
						intent.putExtra("userid", userid);
						// Takes the password from whichever form is visible: psw for the username
						// form, otherwise the mobile form's field, read at this moment.
						intent.putExtra("upwd", ll_user_register.getVisibility() == View.VISIBLE ? psw
								: et_register_password_mobile.getText().toString());
						startActivity(intent);

					}
				}
			}
		};

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Only the message id that getResult obtains is handled here.
				if (msg.what == 131087) {
					Result registerResult = (Result) msg.obj;
					Util.toastS(UserRegister.this, registerResult.getMessage());

					// The countdown starts only when the server accepted the code request, so
					// after a failed request the button stays usable.
					if (registerResult.OK())
						time.start();
				}
				super.handleMessage(msg);
			}
		};

		// Allowing everything on the main thread lets the blocking calls in register, register1
		// and getyzm run from click handlers without a StrictMode violation.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * 切换显示的注册页
	 * 
	 * @param curPoint 1 为手机注册，2 为用户名注册
	 */
	private void setCurPoint(int curPoint) {
		// Both panels are hidden first, so any value other than 1 or 2 leaves neither panel shown.
		ll_user_register_mobile.setVisibility(View.GONE);
		ll_user_register.setVisibility(View.GONE);
		if (curPoint == 1)
			ll_user_register_mobile.setVisibility(View.VISIBLE);
		if (curPoint == 2)
			ll_user_register.setVisibility(View.VISIBLE);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both terms checkboxes use this listener, and the state of either one toggles only the
		// mobile register button's background and clickability.
		if (isChecked) {
			user_register_button_mobile.setBackgroundResource(R.drawable.login_selector);
			user_register_button_mobile.setClickable(true);
		} else {
			user_register_button_mobile.setBackgroundResource(R.color.register_disable_bg);
			user_register_button_mobile.setClickable(false);
		}

	}

	@SuppressLint("ResourceAsColor")
	public void onCheckedChanged1(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			user_register_button.setBackgroundResource(R.drawable.login_selector);
			user_register_button.setClickable(true);
		} else {
			user_register_button.setBackgroundResource(R.color.register_disable_bg);
			user_register_button.setClickable(false);
		}
	}

	/* 请求短信验证码 */
	public void getResult() {
		// Sends the code request off the main thread; because the Message comes from handler with
		// this id, it lands in handler's SMS branch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131087);
				// Double-brace map with action, opt and the trimmed mobile number, the same fields
				// that getyzm posts.
				HashMap<String, Object> p = new HashMap<String, Object>() {
					{
						put("action", "getverify");
						put("opt", 1);
						put("mobile", et_register_username_mobile.getText().toString().trim());
					}
				};
				try {
					msg.obj = app.getRegister("https://app.health-service.example/app_api/v2.4.1/json_201411/login.jsp", p, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/* 短信验证 */
	public void getyzm() {
		// Blocking form POST on the calling thread; the outcome is judged only by the HTTP status,
		// and the response body is read and discarded.
		HttpPost HttpPost = new HttpPost("https://app.health-service.example/app_api/v2.4.1/json_201411/login.jsp");
		HttpResponse response;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "getverify"));
		params.add(new BasicNameValuePair("opt", "1"));
		params.add(new BasicNameValuePair("mobile", et_register_username_mobile.getText().toString().trim()));

		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpPost.setEntity(entity);
		HttpClient client = new DefaultHttpClient();
		response = null;
		try {
			response = client.execute(HttpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			try {
				EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Toast.makeText(UserRegister.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(UserRegister.this, "请求错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on the caller's thread and reports through handler: what 1 when the status is 200 and
	 * the bundle's type flag is true, 2 when the status is 200 but type is false, and 3 for any
	 * other status. The third argument receives the SMS code text.
	 */
	public void registerThread(String userName, String password,
			String imeiNumber, Handler handler) {
		try {
			Bundle b = ApiClient
					.mobileRegisterUser(app, userName, password, imeiNumber);
			Message msg = new Message();

			if (b.getInt("statusCode") == 200) {
				mstrRet = b.getString("msg");
				msg.what = 2;

				if (b.getBoolean("type")) {
					msg.what = 1;
					// Overwrites the userid from the intent so that mHandler forwards the new
					// account's id.
					userid = b.getString("userid");
				}
			} else {
				msg.what = 3;
				mstrRet = "请求错误";
			}

			// The toast is shown for every outcome before the message is dispatched.
			Toast.makeText(app, mstrRet, Toast.LENGTH_LONG).show();

			handler.sendMessage(msg);
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports like registerThread but without a status check: what is 2 unless the bundle's type
	 * flag is true, in which case it is 1 and userid comes from the bundle.
	 */
	public void registerThread1(String userName, String password,
			Double latitude, Double longitude, Handler handler) {
		try {
			Bundle b = ApiClient.RegisterUser(app, userName, password, latitude,
					longitude);

			Message msg = new Message();
			mstrRet = b.getString("msg");
			Toast.makeText(app, mstrRet, Toast.LENGTH_LONG).show();

			msg.what = 2;
			if (b.getBoolean("type")) {
				msg.what = 1;
				userid = b.getString("userid");
			}

			handler.sendMessage(msg);
		} catch (AppException e) {

			e.printStackTrace();
		}
	}

	/* 手机号注册 */
	public void register() {
		// Arguments in order: mobile number, password, SMS code, all trimmed.
		if (checkEdit()) {
			registerThread(et_register_username_mobile.getText().toString()
					.trim(), et_register_password_mobile.getText().toString()
					.trim(), et_register_yzm.getText().toString().trim(),
					mHandler);
		}
	}

	/* 用户名注册 */
	public void register1() {
		if (checkEdit1()) {
			// The location is logged and the registration sent only when the MyUtils device check
			// is false; otherwise a valid form triggers nothing.
			if (!MyUtils.isFuckingDevice()) {
				Util.println(mylocationManager.getLat() + "地理位置"
						+ mylocationManager.getLng());
			}

			String name = et_register_username.getText().toString().trim();
			String pas = et_register_password.getText().toString().trim();

			if (!MyUtils.isFuckingDevice()) {
				registerThread1(name, pas, mylocationManager.getLat(),
						mylocationManager.getLng(), mHandler);
			}
		}

	}

	/**
	 * 检查手机注册的输入
	 * 
	 */

	public boolean checkEdit() {
		// Checks run in order and stop at the first failure with a toast: phone field not empty
		// and 4–30 characters, password 4–30 characters, confirmation equal, code not empty, terms
		// checked. For example, "abc" in the phone field fails the length check.
		String uname = et_register_username_mobile.getText().toString().trim();
		if (uname.isEmpty()) {
			Util.showToastS(this, "用户名不能为空");
			return false;
		}
		int len = uname.length();
		if (len < 4 || len > 30) {
			Util.showToastS(this, "用户名长度只能为4~30个字符");
			return false;
		}

		String password = et_register_password_mobile.getText().toString()
				.trim();
		if (password.isEmpty()) {
			Util.showToastS(this, "密码不能为空");
			return false;
		}
		int pwlen = password.length();
		if (pwlen < 4 || pwlen > 30) {
			Util.showToastS(this, "密码必须为4~30个字符之间");
			return false;
		}

		String repsw = et_register_repassword_mobile.getText().toString()
				.trim();
		// Both values are trimmed before the comparison, so surrounding spaces cause no mismatch.
		if (!repsw.equals(password)) {
			Util.showToastS(this, "两次输入密码不一致");
			return false;
		}
		String number = et_register_yzm.getText().toString().trim();
		if (number.isEmpty()) {
			Util.showToastS(this, "验证码有误");
			return false;
		}
		if (!cb_register_tiaokuan_mobile.isChecked()) {
			Util.showToastS(this, "请阅读并且同意《乐康服务条款》");
			return false;
		}
		return true;
	}

	/**
	 * find() means a single listed ASCII or full-width punctuation character, or a space, anywhere
	 * in str is enough. For example, "a b" returns true, while "a_b" returns false because
	 * underscore, @, dot and hyphen are not in the class.
	 */
	public static boolean hasSpecialCharacter(String str) {
		String regEx = "[`~!#$%^&*()+=|{}':;',\\[\\]<>/?~！#￥%……&*（）——+|{}【】‘；：”“’，、？ ]";
		Matcher m = Pattern.compile(regEx).matcher(str);
		if (m.find())
			return true;
		else
			return false;
	}

	/**
	 * Stores the trimmed password in psw before any check. The else-if chain shows one toast for
	 * the first rule that fails: username not empty, no special characters, matching isUserName or
	 * isEmail, length 4–30, password not empty, 6–30 characters and no space, and finally terms
	 * checked. Only that last case returns true.
	 */
	public boolean checkEdit1() {
		String username = et_register_username.getText().toString().trim();
		psw = et_register_password.getText().toString().trim();

		if (StringUtils.isEmpty(username)) {
			Util.showToastS(this, "用户名不能为空");
		} else if (hasSpecialCharacter(username)) {
			Util.showToastS(this, "用户名只支持中英文、数字、下划线及邮箱");
		} else if (!isUserName(username) && !isEmail(username)) {
			Util.showToastS(this, "用户名只能为字母数字各下划线的组合，或者为您的Email");
		} else if (username.length() < 4) {
			Util.showToastS(this, "用户名长度至少为4");
		} else if (username.length() > 30) {
			Util.showToastS(this, "用户名长度最多为30");
		} else if (StringUtils.isEmpty(psw)) {
			Util.showToastS(this, "密码不能为空");
		} else if (psw.length() < 6) {
			Util.showToastS(this, "密码长度至少为6");
		} else if (psw.length() > 30) {
			Util.showToastS(this, "密码长度最多为30");
		} else if (psw.contains(" ")) {
			Util.showToastS(this, "密码不能包含空格");
		} else {
			if (cb_register_tiaokuan.isChecked())
				return true;
			else {
				Util.showToastS(this, "请阅读并且同意《乐康服务条款》");
			}
		}
		return false;
	}

	/**
	 * A letter first, then at least one letter, digit or underscore, so "a" fails and "a1_"
	 * passes.
	 */
	public static boolean isUserName(String str) {
		String regEx = "^[a-zA-Z][a-zA-Z0-9_]+$";
		Matcher m = Pattern.compile(regEx).matcher(str);
		return m.matches();
	}

	public static boolean isEmail(String str) {
		String regex = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		return Pattern.compile(regex).matcher(str).matches();
	}

	@Override
	protected void onDestroy() {
		// time is built in initview during onCreate; cancelling it stops further onTick and
		// onFinish updates to the button after the activity ends.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * Started by handler after a successful code request. Each tick keeps the code button
	 * unclickable and shows the whole seconds left, so 45 300 ms displays "45秒"; onFinish restores
	 * the label and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			user_getmsg_button.setText("获取手机验证");
			user_getmsg_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			user_getmsg_button.setClickable(false);
			user_getmsg_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private void initview() {
		radio_tab1 = (RadioButton) findViewById(R.id.radio_tab1);
		radio_tab2 = (RadioButton) findViewById(R.id.radio_tab2);
		ll_user_register = (LinearLayout) findViewById(R.id.ll_user_register);
		ll_user_register_mobile = (LinearLayout) findViewById(R.id.ll_user_register_mobile);
		radio_tab1.setOnClickListener(this);
		radio_tab2.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		register_tv_login = (TextView) findViewById(R.id.register_tv_login);
		register_tv_login_mobile = (TextView) findViewById(R.id.register_tv_login_mobile);

		user_register_button_mobile = (Button) findViewById(R.id.user_register_button_mobile);
		user_register_button = (Button) findViewById(R.id.user_register_button);

		cb_register_tiaokuan_mobile = (CheckBox) findViewById(R.id.cb_register_tiaokuan_mobile);
		cb_register_tiaokuan = (CheckBox) findViewById(R.id.cb_register_tiaokuan);
		tv_register_mobile_tiaokuan_mobile = (TextView) this.findViewById(R.id.tv_register_mobile_tiaokuan_mobile);
		tv_register_mobile_tiaokuan_mobile.setOnClickListener(this);

		tv_register_mobile_tiaokuan = (TextView) this.findViewById(R.id.tv_register_mobile_tiaokuan);
		tv_register_mobile_tiaokuan.setOnClickListener(this);

		cb_register_tiaokuan_mobile.setOnCheckedChangeListener(this);
		cb_register_tiaokuan.setOnCheckedChangeListener(this);

		register_tv_login_mobile.setOnClickListener(this);
		register_tv_login.setOnClickListener(this);

		user_register_button_mobile.setOnClickListener(this);
		user_register_button.setOnClickListener(this);
		et_register_username_mobile = (EditText) findViewById(R.id.et_register_username_mobile);
		et_register_username = (EditText) findViewById(R.id.et_register_username);
		et_register_yzm = (EditText) findViewById(R.id.et_register_yzm);
		et_register_password_mobile = (EditText) findViewById(R.id.et_register_password_mobile);
		et_register_repassword_mobile = (EditText) findViewById(R.id.et_register_repassword_mobile);

		et_register_password = (EditText) findViewById(R.id.et_register_password);
		et_register_password.setTag(false);
		// 90 000 ms in steps of 1 000 ms, which locks the code button for 90 seconds.
		time = new TimeCount(90000, 1000);
		user_getmsg_button = (Button) findViewById(R.id.user_getmsg_button);
		user_getmsg_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every view given a click listener in initview is dispatched here by its id.
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.radio_tab1:
			Util.println("radio_tab1");
			setCurPoint(1);
			break;
		case R.id.radio_tab2:
			Util.println("radio_tab2");
			setCurPoint(2);
			break;
		case R.id.user_register_button_mobile:// 申请注册
			register();
			break;
		case R.id.user_register_button:
			register1();
			break;

		case R.id.register_tv_login_mobile:// 登录
			startActivity(new Intent(UserRegister.this, LoginActivity.class));
			break;
		case R.id.register_tv_login:
			startActivity(new Intent(UserRegister.this, LoginActivity.class));
			break;
		case R.id.user_getmsg_button:
			// The request goes out for any non-empty phone field; its format is not checked here.
			if (!et_register_username_mobile.getText().toString().trim()
					.equals("")) {
				getResult();
			} else {
				Toast.makeText(UserRegister.this, "手机号码不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_register_mobile_tiaokuan:// 用户注册中 的服务条款
			startActivity(new Intent(UserRegister.this, Clause.class));
			break;
		case R.id.tv_register_mobile_tiaokuan_mobile:
			startActivity(new Intent(UserRegister.this, Clause.class));
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Span that opens LoginActivity only when built with event value 3 and does nothing for any
	 * other value.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private int mnEvent = 0;

		MyURLSpan(String url, int nEvent) {
			mUrl = url;
			mnEvent = nEvent;
		}

		@Override
		public void onClick(View widget) {
			if (mnEvent == 3) {
				Intent intent = new Intent(UserRegister.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

}
