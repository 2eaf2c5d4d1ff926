/*
 * Binds a phone number to the current user through an SMS code. Requesting a code runs getyzm on a
 * worker thread, which posts a result code to mHandler; on success the handler shows a toast and
 * starts a 60-second countdown that keeps the button disabled. Submitting runs
 * UploadProfileAsyncTask, which sends the user id, phone and code through ApiClient.bindingMobile.
 * When that result is OK, it saves the phone into the user and finishes with RESULT_OK; the title
 * tap and back key finish with result code 0 instead. initData creates mHandler in onCreate,
 * before any click can need it.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.HashMap;

import net.tortavia.app.AppException;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class BindingAccount extends BaseActivity {

	private EditText et_binding_id,et_binding_yzm;
	private Button btn_binding_getyzm;
	/**
	 * Created once in onCreate and reused for every code request; cancelled in onDestroy.
	 */
	private TimeCount time;
	private TextView btnSkip;
	private AppContext app;
	LinearLayout ll_binding_jump;
	Intent intent;
    Boolean type;
    
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_account);
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		app = (AppContext) getApplication();
        getIntent();
		// 允许在主线程中进行网络访问
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		et_binding_id= (EditText)this.findViewById(R.id.et_binding_id);
		et_binding_id.setInputType(InputType.TYPE_CLASS_PHONE);

		et_binding_yzm= (EditText)this.findViewById(R.id.et_binding_yzm);
		et_binding_yzm.setInputType(InputType.TYPE_CLASS_PHONE);
		
		btn_binding_getyzm=(Button)this.findViewById(R.id.btn_binding_getyzm);
		
		// Total 60000 ms with a tick every 1000 ms; onTick shows whole seconds left, so 59500 ms
		// reads as 59.
		time = new TimeCount(60000, 1000);
		
		btnSkip = (TextView) this.findViewById(R.id.tvSkip);
		btnSkip.setClickable(true);
		btnSkip.setFocusable(true);
		btnSkip.setOnClickListener(new ClickEvent());
		
		initData();
	}

	// 获取短信验证码
	public void getyzm(final String mobile, final Handler hd) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
	        		// Parameters are action getverify, opt 1 and the number; the key string embeds
	        		// the same number and opt value.
	        		HashMap<String, Object> params = new HashMap<String, Object>(){{put("action", "getverify");put("opt", 1);put("mobile", mobile);}};
	        		String key = "JSONArray_getverify_" + mobile + "_1";
	        		JSONString json = ((AppContext) getApplication()).getJSONArray(0, key, "https://app.health.example/app_api/v2.4.1/json_201411/login.jsp", true, params);
		        	JSONObject jsonObject = json.getObject();
					// Codes read by mHandler: 0 with the JSON on success, -2 with a message string
					// when the reply lacks type or type is false, and -1 with the exception when
					// anything throws.
					if(jsonObject != null && jsonObject.has("type")){
						if(jsonObject.getBoolean("type")){
							msg.what = 0;
							msg.obj = json;
						}else{
							msg.what = -2;
							msg.obj = AjaxXml.getString(jsonObject.getString("msg"));
						}
					}else{
						msg.what = -2;
						msg.obj = "请求错误";
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Sent from the worker thread; mHandler was created on the main thread, so
				// handleMessage runs there and may touch views.
				hd.sendMessage(msg);
			}
		}.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			setResult(0);
			finish();
			break;
		case R.id.btn_binding_getyzm:
			final String mobile = et_binding_id.getText().toString().trim();
			// Only a number that passes MyUtils.isPhone triggers a request; the countdown starts
			// only once the server reports success.
			if (MyUtils.isPhone(mobile)) {
				getyzm(mobile, mHandler);
			} else {
				Util.showToastS(this, "输入的不是有效的手机号码");
			}
			break;
		case R.id.btn_binging_success:
			// Only checks that both fields are non-empty after trimming; the number is not
			// validated again here.
			if (!checkEdit()) {
				return;
			}
			new UploadProfileAsyncTask().execute(user);
			break;
		}
	}
	Handler mHandler;
	/**
	 * 初始化数据
	 */
	@SuppressLint("HandlerLeak")
	private void initData() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// -2 carries a String in obj and -1 an exception, so only -2 shows the server
				// text.
				if (msg.what==0) {
					Util.showToastS(BindingAccount.this, "验证码发送成功");
					time.start();
				}
				if (msg.what==-2) {
					Util.showToastS(BindingAccount.this, (String) msg.obj);
				}
				if (msg.what==-1) {
					Util.showToastS(BindingAccount.this, "请求错误");
				}
			}
		};
	}

	public boolean checkEdit() {
		if (et_binding_id.getText().toString().trim().equals("")) {
			Util.showToastS(this, "请输入手机号");
		} else if (et_binding_yzm.getText().toString().trim().equals("")) {
			Util.showToastS(this, "请输入验证码");
		} else {
			return true;
		}
		return false;
	}

	/* 定义一个倒计时的内部类 */
	@Override
	protected void onDestroy() {
		// Stops pending ticks so the timer does not update the button after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_binding_getyzm.setText("获取手机验证");
			btn_binding_getyzm.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled on every tick rather than once at the start, and only
			// onFinish enables it again.
			btn_binding_getyzm.setClickable(false);
			btn_binding_getyzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	public class UploadProfileAsyncTask extends AsyncTask<UserModel, Integer, Result> {
		
		ProgressDialog progressDialog;
		AppException error;
		
		@Override
		protected void onPostExecute(Result result) {
			// Cancelling the dialog cancels the task, and AsyncTask then skips this method, so
			// reaching here means the task was not cancelled.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// An AppException replaces the server message with a generic one; result is then the
			// empty Result built in doInBackground.
			Util.toastS(BindingAccount.this, error != null ? "请求错误" : result.getMessage());
			if (result.OK()) {
				user.setPhone(et_binding_id.getText().toString());
				UserSP.setUserInfo(BindingAccount.this.getBaseContext(), user);
				setResult(RESULT_OK);
				finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable, indeterminate dialog; backing out of it calls cancel(true), which
			// interrupts the thread running doInBackground.
			progressDialog = ProgressDialog.show(BindingAccount.this, null, "提交中", true, true, new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected Result doInBackground(UserModel... params) {
			// This default is returned unchanged when the API call throws AppException; the error
			// field tells onPostExecute which case occurred.
			Result result = new Result();
			try {
				result = ApiClient.bindingMobile(app, user.getId(), et_binding_id.getText().toString().trim(), et_binding_yzm.getText().toString().trim());
			} catch (AppException e) {
				e.printStackTrace();
				error = e;
			}
			
			return result;
		}
	}
	
	private class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btnSkip) {

			}

		}

	}

	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled; key repeats from holding the key go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(0);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
