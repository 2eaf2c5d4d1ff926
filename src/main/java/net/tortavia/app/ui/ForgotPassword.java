/*
 * Runs the password reset screen, where the user asks for a code for a mobile number and then
 * submits that code with a new password. Both buttons validate input on the UI thread, then call
 * loadGetHttpData with GETYZM or POSTNEWPASSWORD. A worker thread posts the matching parameters
 * and passes the JSON reply, or null, to the handler as a Message whose what is that same
 * constant. The handler runs on the main thread and shows the server's message. A code reply with
 * type true starts the 90-second button countdown, and a reset reply with type true opens
 * LoginActivity.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.LoginActivity;

import java.util.ArrayList;

import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class ForgotPassword extends Activity implements View.OnClickListener{


	private TextView tv_title;
	private AppContext mContext;
	/**
	 * Started only after the server confirms a code request, and cancelled in onDestroy.
	 */
	private TimeCount isResultTime;

	private EditText et_forgot_id;
	private EditText et_forgot_yzm;
	private EditText et_newpwd;
	private EditText et_renewpwd;

	private Button forgot_password_btn;
	private Button btn_forgot_getyzm;

	private ImageView ivEye;
	private String  userid;
	/**
	 * Holds the outcome of the latest reset reply; it is null until one arrives.
	 */
	private Boolean type;
	private Boolean isvisible = false;
	/**
	 * GETYZM and POSTNEWPASSWORD serve both as the request selector in loadGetHttpData and as
	 * Message.what in the handler, so their values must stay distinct.
	 */
	private final static int GETYZM =0 ;
	private final static int POSTNEWPASSWORD =1 ;


	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forgot_password);

		// Replaces the thread policy with one that permits everything, so StrictMode does not flag
		// disk or network work done on this thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);
		}

		mContext = (AppContext) getApplicationContext();

		tv_title = (TextView)findViewById(R.id.tv_title);
		forgot_password_btn = (Button)findViewById(R.id.forgot_password_btn);
		btn_forgot_getyzm = (Button)findViewById(R.id.btn_forgot_getyzm);

		tv_title.setOnClickListener(this);
		forgot_password_btn.setOnClickListener(this);
		btn_forgot_getyzm.setOnClickListener(this);

		et_forgot_id = (EditText) findViewById(R.id.et_forgot_id);
		et_forgot_yzm = (EditText) findViewById(R.id.et_forgot_yzm);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_renewpwd = (EditText) findViewById(R.id.et_renewpwd);

		// 90000 ms in 1000 ms steps gives about 90 ticks, and the button label counts down the
		// remaining whole seconds.
		isResultTime = new TimeCount(90000, 1000);
	}

	/**
	 * Stops at the first check that fails and shows one toast for it. It returns true only when
	 * the mobile, code and new password fields are non-empty and the trimmed confirmation equals
	 * the new password.
	 */
	public boolean checkEdit(){

		String edt_renewPwd = et_renewpwd.getText().toString().trim();

		// The empty checks compare untrimmed text, so a field holding only spaces passes them.
		if(et_forgot_id.getText().toString().equals("")){
			Util.toastS(ForgotPassword.this, "手机号不能为空");
		}else if(et_forgot_yzm.getText().toString().equals("")){
			Util.toastS(ForgotPassword.this, "验证码不能为空");
		}else if(et_newpwd.getText().toString().equals("")){
			Util.toastS(ForgotPassword.this, "密码不能为空");
		}else if(edt_renewPwd.equals(et_newpwd.getText().toString())){
			return true;
		}else{
			Util.toastS(ForgotPassword.this, "两次输入密码不一致");
		}
		return false;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title:
				Intent intent = new Intent(ForgotPassword.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.forgot_password_btn:
				// Nothing is sent unless every field passes checkEdit.
				if(!checkEdit())
					return;
				loadGetHttpData(POSTNEWPASSWORD);
				break;
			case R.id.btn_forgot_getyzm:
				// Requesting a code needs only the mobile number, so the other fields are not
				// checked here.
				if(et_forgot_id.getText().toString().equals("")){
					Util.toastS(ForgotPassword.this, "手机号码不能为空");
				}else{
					loadGetHttpData(GETYZM);
				}
				break;
			default:
				break;
		}
	}


	/**
	 * The Message is obtained before the request, so one is sent to the handler whether the post
	 * succeeds or throws. On an exception msg.obj stays null, and the handler shows its
	 * network-failure toast.
	 */
	private void loadGetHttpData(final int what){
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				Message msg = handler.obtainMessage(what);
				ArrayList<NameValuePair> params = null;
				switch (what) {
					case GETYZM:
						params = new ArrayList<NameValuePair>();
						params.add(new NameValuePair("action", "getverify"));
						params.add(new NameValuePair("opt", "2"));
						params.add(new NameValuePair("mobile", et_forgot_id.getText().toString()));
						break;
					case POSTNEWPASSWORD:
						params = new ArrayList<NameValuePair>();
						params.add(new NameValuePair("action", "getpwd"));
						params.add(new NameValuePair("mobile", et_forgot_id.getText().toString()));
						params.add(new NameValuePair("verify", et_forgot_yzm.getText().toString()));
						params.add(new NameValuePair("newpassword", et_newpwd.getText().toString()));
						break;
					default:
						break;
				}
				try{
					result = mContext.postJSONObject("https://app.example/app_api/v2.4.1/json_201411/login.jsp", params, null);
					msg.obj = result;
				}catch(Exception e){
					e.printStackTrace();
				}
				// Reached on both the success path and the exception path.
				handler.sendMessage(msg);
			}
		}).start();
	}


	@Override
	protected void onDestroy() {
		// Cancelling stops any running countdown from calling onTick or onFinish on the button
		// after the activity is destroyed.
		isResultTime.cancel();
		super.onDestroy();
	}

	/**
	 * Locks the code button during the countdown and restores its label and clickability in
	 * onFinish.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_forgot_getyzm.setText("获取手机验证");
			btn_forgot_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick, so the button stays locked for the whole countdown.
			btn_forgot_getyzm.setClickable(false);
			btn_forgot_getyzm.setText(millisUntilFinished/1000 + "秒");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			JSONObject obj = (JSONObject)msg.obj;
			// A null obj covers both a thrown request and a null reply, and both end with the same
			// toast before the switch.
			if (obj == null) {
				Util.toastS(ForgotPassword.this, "网络请求失败，请稍后重试");
				return;
			}
			switch (msg.what) {
				case GETYZM:
					if (obj != null) {
						Util.toastS(ForgotPassword.this, obj.optString("msg"));
						boolean sent = obj.optBoolean("type",false);
						if(sent)
							isResultTime.start();
					}
					break;
				case POSTNEWPASSWORD:
					if (obj != null) {
						type = obj.optBoolean("type", false);
						// On success the mobile number goes to LoginActivity as the userid extra.
						// The server's msg toast shows whether or not the reset succeeded.
						if(type){
							Intent it = new Intent(ForgotPassword.this, LoginActivity.class);
							userid = et_forgot_id.getText().toString();
							it.putExtra("userid",userid);
							startActivity(it);
						}
						Util.toastS(ForgotPassword.this, obj.optString("msg"));

					}
					break;
				default:
					break;
			}
		}
	};
}
