/*
 * Drives a phone-number registration screen: the user enters a number, a password and a code, asks
 * the server to send the code, ticks the terms box and submits. Network calls run on new threads
 * and report back through two Handlers on the main thread. One handles the code request, and its
 * success starts a 60-second countdown that locks the request button. The other handles
 * registration: it opens PerfectUserInfo on success or toasts the text in mstrRet. The worker
 * thread writes userid and mstrRet before it sends the message that makes the handler read them.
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
import android.text.InputType;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.LoginActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppException;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import yx.nianjia.com.cn.R;

public class UserRegisterMobile extends Activity implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private AppContext app;
	/**
	 * Tracks whether the password field shows plain text; each tap on the eye icon flips it and
	 * swaps the input type and the icon together.
	 */
	Boolean isvisible = false;// 点击切换密码时使用
	/**
	 * Message text written by registerThread on a worker thread and read by mHandler when its
	 * message arrives, so it must be set before sendMessage is called.
	 */
	String mstrRet = "";
	/**
	 * Starts as the "userid" intent extra, which is null if absent, and is overwritten by the
	 * server's id when registration succeeds; that value is then forwarded to PerfectUserInfo.
	 */
	private String  userid = "";

	private CheckBox cb_register_tiaokuan;
	private ImageView iv_mobilereg_isvisible;
	

	private TextView register_tv_login,tv_title, tv_register_mobile_tiaokuan;
	private EditText et_register_username, et_register_password, et_register_yzm;
	private Button user_register_button, user_getmsg_button;
	private TextView tv_login;

	private Handler mHandler = null;
    private Handler handler;
    private TimeCount time;
    

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_mobile);
		userid = getIntent().getStringExtra("userid");
		// init runs before initView so the Handlers and the application reference exist before any
		// listener can start a request.
		init();
		initView();
		initData();

	}

	@SuppressLint("NewApi")
	private void init() {
		app = (AppContext) getApplication();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 means the server accepted the registration, and userid has already been
				// replaced by registerThread. Code 2 means it answered with status 200 but
				// refused, with its own message. Code 3 means no usable answer. Any other code is
				// ignored.
				if (msg.what >= 0) {
					if (msg.what == 1) {// 注册成功

						Intent intent = new Intent(UserRegisterMobile.this, PerfectUserInfo.class);
						intent.putExtra("userid", userid);
						startActivity(intent);
					} else if (msg.what == 2 || msg.what == 3) {
						Toast.makeText(UserRegisterMobile.this, mstrRet, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				 // The case value must match the code getResult obtains its Message with; msg.obj
				 // is the Result from app.getRegister, or null when that call threw.
				 case 131087:
					 Result info = (Result)msg.obj;
					 if (info == null) {
						 Util.toastS(UserRegisterMobile.this, "请求错误");
						 break;
					 }
					 Util.toastS(UserRegisterMobile.this, info.getMessage());
					 // Only a success starts the countdown, so a failed request leaves the button
					 // usable for a retry.
					 if (info.OK()) {
						 time.start();
					}
					
					 break;
				}
				super.handleMessage(msg);
			}
		};

		// Lifting the thread policy with permitAll keeps StrictMode from rejecting network or disk
		// work done on the main thread, such as the blocking request in getyzm.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
	    tv_title.setOnClickListener(this);
		register_tv_login = (TextView) findViewById(R.id.register_tv_login);
		user_register_button = (Button) findViewById(R.id.user_register_button);
		cb_register_tiaokuan = (CheckBox) findViewById(R.id.cb_register_tiaokuan);
		iv_mobilereg_isvisible = (ImageView) findViewById(R.id.iv_mobilereg_isvisible);
		iv_mobilereg_isvisible.setOnClickListener(this);

		tv_register_mobile_tiaokuan = (TextView) findViewById(R.id.tv_register_mobile_tiaokuan);
		tv_register_mobile_tiaokuan.setOnClickListener(this);

		cb_register_tiaokuan.setOnCheckedChangeListener(this);
		register_tv_login.setOnClickListener(this);
		user_register_button.setOnClickListener(this);
		et_register_username = (EditText) findViewById(R.id.et_register_username);
		et_register_yzm = (EditText) findViewById(R.id.et_register_yzm);
		et_register_password = (EditText) findViewById(R.id.et_register_password);
		
		// Counts down 60 seconds in 1-second ticks once a code request succeeds; it must exist
		// before the request button gets its listener, because the code-request handler calls
		// time.start().
		time = new TimeCount(60 * 1000, 1000);
		user_getmsg_button = (Button) findViewById(R.id.user_getmsg_button);
		user_getmsg_button.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_mobilereg_isvisible:// 设置密码是否展示的切换
			if (isvisible == false) {
				et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				iv_mobilereg_isvisible.setBackgroundResource(R.drawable.ico_eye_open);
				isvisible = true;
			} else {
				et_register_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_mobilereg_isvisible.setBackgroundResource(R.drawable.ico_eye_close);
				isvisible = false;
			}
			break;
			
		case R.id.tv_title:
			finish();
			break;
			
			
		case R.id.register_tv_login:// 已有账号按钮
			startActivity(new Intent(UserRegisterMobile.this, LoginActivity.class));
			break;

		case R.id.tv_register_mobile_tiaokuan:
			startActivity(new Intent(UserRegisterMobile.this, Clause.class));
			break;
		case R.id.user_register_button:// 注册
			register();

			break;
			
		case R.id.user_getmsg_button://获取验证码
		   // A blank number is refused locally without any request; otherwise the trimmed number
		   // is sent.
		   if (et_register_username.getText().toString().trim().equals("")) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				

		   }else {
			   getResult();
		}
			
			
			break;
		default:
			break;
		}

	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The submit button is clickable only while the terms box is checked; checkEdit tests the
		// box again, so a click that gets through unchecked still only shows the terms toast.
		if (isChecked) {
			user_register_button.setBackgroundResource(R.drawable.login_selector);
			user_register_button.setClickable(true);
		} else {
			user_register_button.setBackgroundResource(R.color.register_disable_bg);
			user_register_button.setClickable(false);
		}
	}
	
	
	/**
	 * Requests a code for the trimmed phone number on a new thread; the Message is sent even when
	 * getRegister throws, leaving obj null so the handler shows its request-error toast.
	 */
	public void getResult(){
		new Thread(new Runnable() {
							public void run() {
								Message msg = handler.obtainMessage(131087);
								@SuppressWarnings("serial")
								HashMap<String, Object> params = new HashMap<String, Object>() {
									{
										put("action", "getverify");
										put("opt", 1);
										put("mobile", et_register_username.getText().toString().trim());
									}
								};
								try {
									msg.obj = app.getRegister("https://app.vitals.example/app_api/v2.4.1/json_201411/login.jsp", params, null);
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.sendMessage(msg);
							}
						}).start();
	} 

	/**
	 * Sends the phone number both in the query string and as a UTF-8 form field of a POST,
	 * blocking the calling thread until the reply arrives. Success is judged by HTTP status 200
	 * alone. Any exception during execute leaves httpResponse null and ends in the error toast.
	 */
	public void getyzm() {
		
		
		String url = "https://sms.vitals.example/action/json/login.jsp?action=getverify&opt=1&mobile="+et_register_username.getText().toString().trim()+"";
		HttpPost request = new HttpPost(url);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair pair = new BasicNameValuePair("mobile",et_register_username.getText().toString().trim());
		
		params.add(pair);
		
		UrlEncodedFormEntity entity = null;
		
		try {
			entity = new UrlEncodedFormEntity(params,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		request.setEntity(entity);
		
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		
		try {
			httpResponse = client.execute(request);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200){
			try {
				EntityUtils.toString(httpResponse.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on a worker thread and blocks on ApiClient.mobileRegisterUser; register passes the
	 * name, password and code into these three parameters in that order. The handler parameter
	 * hides the field of the same name, so the result goes to the Handler passed in, which is
	 * mHandler from register.
	 */
	public void registerThread(final String strPasswd, final String strPasswdNum, final String strCode, final Handler handler) {

		try {
			@SuppressWarnings("static-access")
			Bundle bundle = ApiClient.mobileRegisterUser(app, strPasswd, strPasswdNum,
					strCode);
			Message msg = new Message();

			// what starts at 2 and becomes 1 only when the bundle's type flag is true. For
			// example, statusCode 200 with type false toasts the server's msg, while any other
			// status toasts the fixed error text with code 3.
			if (bundle.getInt("statusCode") == 200) {
				mstrRet = bundle.getString("msg");
				msg.what = 2;

				if (bundle.getBoolean("type")) {

					msg.what = 1;
					userid = bundle.getString("userid");
				}

			} else {

				msg.what = 3;
				mstrRet = "请求错误";
			}
			handler.sendMessage(msg);

		} catch (AppException e) {
			e.printStackTrace();
			mstrRet = "请求错误";
			handler.sendEmptyMessage(3);
		}
	}

	public void register() {
		
		
		// The fields are read here on the main thread and copied into finals, so the worker thread
		// never touches the views.
		if (checkEdit()) {
			final String strName = et_register_username.getText().toString().trim();
			final String strPasswd = et_register_password.getText().toString().trim();
			final String strCode = et_register_yzm.getText().toString().trim();
			new Thread(new Runnable() {
				public void run() {
					registerThread(strName, strPasswd, strCode, mHandler);
				}
			}).start();
		}

	}

	/**
	 * Checks in a fixed order and toasts only the first problem found: name, password, code, then
	 * the terms box. Returns true only when all three fields are non-blank and the box is checked.
	 */
	public boolean checkEdit() {
		if (et_register_username.getText().toString().trim().equals("")) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (et_register_password.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if (et_register_yzm.getText().toString().trim().equals("")) {
			Toast.makeText(this, "验证码有误", Toast.LENGTH_SHORT).show();
		} else if (cb_register_tiaokuan.isChecked()) {

			return true;
		} else {
			Toast.makeText(this, "请阅读并且同意《妙健康服务条款》", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from writing to the button after the screen is gone.
		time.cancel();
		super.onDestroy();
	}

	private void initData() {

    };
    
    
    
    class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label and lets the user request a new code.
			user_getmsg_button.setText("获取手机验证");
			user_getmsg_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			user_getmsg_button.setClickable(false);
			// Integer division floors the remaining time, so 59999 ms shows as 59; the button is
			// set unclickable again on every tick.
			user_getmsg_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}
    
    
	@SuppressWarnings("unused")
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private int mnEvent = 0;

		MyURLSpan(String url,int nEvent) {
			mUrl = url;
			mnEvent = nEvent;
		}

		@Override
		public void onClick(View widget) {
			if(mnEvent == 3){
				Intent intent = new Intent(UserRegisterMobile.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}   
}
