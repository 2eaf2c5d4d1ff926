/*
 * Login screen that checks the trimmed account and password, posts them with a token computed from
 * the request parameters via xUtils, and on result code 0 stores a derived data token and a User
 * built from the response before opening MainActivity. The layout and the login button's click are
 * bound by xUtils annotations; the other views are looked up in initView, which onCreate runs
 * after init. The login button is disabled while the request runs and re-enabled in onFinished,
 * which follows either success or error. An AsyncTask-based login and a ClickableSpan that opens
 * the register or forgot-password screen are also defined.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obdetra.health.model.UserModel;
import com.obdetra.health.model.result.UserResult;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.StringUtil;
import com.google.gson.Gson;

import com.obdetra.health.AppContext;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.login)
public class UserLogin extends com.obdetra.health.activity.BaseActivity implements View.OnClickListener {
	public static final String TAG = "UserLogin";

	@ViewInject(R.id.user_login_button)
	private Button btnLogin;

	private AppContext app;
	/**
	 * Filled by isInputStatusOK and read by LoginAsyncTask when saving a successful login.
	 */
	private String account;
	private String psw;

	private FrameLayout frameLayout;
	private EditText editAccount, editPsw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initView();
	}

	public void init() {
		app = (AppContext) getApplication();
	}

	public void initView() {

		editAccount = (EditText) findViewById(R.id.login_username);
		editPsw = (EditText) findViewById(R.id.login_password);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);

		editAccount.setOnFocusChangeListener(focusChangeListener);
		editPsw.setOnFocusChangeListener(focusChangeListener);

	}

	final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			if (editText == editAccount) {
			} else if (editText == editPsw) {
			}
		}
	};

	/**
	 * Bound by xUtils injection, so onClick's switch has no case for this button.
	 */
	@Event(R.id.user_login_button)
	private void login(View v) {
		if (this.isInputStatusOK()) {
			// Local copies are needed because the anonymous callback below can only capture
			// effectively final values.
			String psw2 = editPsw.getText().toString().trim();
			String account2 = editAccount.getText().toString().trim();

			RequestParams params = new RequestParams(
					"https://server.healthapp.example/app/user/login");
			params.addQueryStringParameter("account", account2);
			params.addQueryStringParameter("password", psw2);
			// The token is computed last, from params that already hold account and password.
			params.addQueryStringParameter("token", StringUtil.getToken(params));

			progressShow();
			// Prevents a second submission while the request is in flight; onFinished re-enables
			// the injected button.
			v.setEnabled(false);
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable exception, boolean isOnCallback) {
					LogUtil.e(TAG, exception.getMessage());
					ContextUtil.showNetRequestError(exception, getBaseContext());
				}

				@Override
				public void onFinished() {
					progressDismiss();
					if (null != btnLogin){
						btnLogin.setEnabled(true);
					}
				}

				@Override
				public void onSuccess(String result) {
					LogUtil.json(TAG, result, false);
					Gson gson = new Gson();
					UserResult userResult = gson.fromJson(result,
							UserResult.class);
					// Any code other than 0 is treated as failure and passed on for an error
					// message.
					if (0 != userResult.getCode()) {
						ContextUtil
								.showNetRequestError(
										userResult.getCode(),
										getBaseContext());
					} else {
						UserModel userModel = userResult.getData();
						// Derived from the user id and the entered password, then saved under the
						// names "config" and "data_token".
						String token = Util.getLoginSeccPwd(
								userModel.getId(), psw2);
						Util.setDataToken(getBaseContext(), "config",
								"data_token", token);

						User user = new User();
						user.setAccount(account2);
						user.setName(userModel.getNickname());
						// The id goes through its text form, so Integer.valueOf throws
						// NumberFormatException for a value outside int range such as 3000000000.
						user.setUid(Integer.valueOf(String
								.valueOf(userModel.getId())));
						user.setFace(userModel.getHeadImg());
						
						app.saveLoginInfo(user);
						Intent intent = new Intent(getBaseContext(),
								MainActivity.class);
						startActivity(intent);
						// Finishing keeps the login screen off the back stack once MainActivity
						// opens.
						finish();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the background frame hides the soft keyboard.
		case R.id.framelayout:
			InputMethodManager imm = (InputMethodManager) this
					.getApplicationContext().getSystemService(
							INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(frameLayout.getWindowToken(), 0);
			break;
		case R.id.tv_title:
			this.finish();
			break;
		case R.id.login_tv_register:
			Intent intent = new Intent(this, UserRegister.class);
			startActivity(intent);
			break;
		case R.id.login_tv_forgotpwd:
			intent = new Intent(this, ForgotPassword.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure with its toast, so both trimmed values
	 * must be 3 to 32 characters; an account "ab" gets only the minimum-length message.
	 */
	public boolean isInputStatusOK() {
		boolean isSussess = true;
		account = editAccount.getText().toString().trim();
		psw = editPsw.getText().toString().trim();
		if (account == null || account.length() < 1) {
			isSussess = false;
			Util.toastL(this, "帐号不能为空");
			return isSussess;
		}
		if (account.length() < 3) {
			isSussess = false;
			Util.toastL(this, "帐号最小长度为3");
			return isSussess;
		}
		if (account.length() > 32) {
			isSussess = false;
			Util.toastL(this, "帐号最大长度为32");
			return isSussess;
		}
		if (psw == null || psw.length() < 1) {
			isSussess = false;
			Util.toastL(this, "密码不能为空");
			return isSussess;
		}
		if (psw.length() < 3) {
			isSussess = false;
			Util.toastL(this, "密码最小长度为3");
			return isSussess;
		}
		if (psw.length() > 32) {
			isSussess = false;
			Util.toastL(this, "密码最大长度为32");
			return isSussess;
		}
		return isSussess;
	}

	/**
	 * Takes three string parameters passed straight to ApiClient.login; onPostExecute stores the
	 * entered account and password on the returned user only when the result is OK.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, Result> {
		ProgressDialog progressDialog;
		User user;

		@Override
		protected void onPostExecute(Result result) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			Util.toastS(UserLogin.this, result.getMessage());
			if (result.OK()) {
				user.setAccount(account);
				user.setPwd(psw);
				app.saveLoginInfo(user);

				Intent intent = new Intent(UserLogin.this, MainActivity.class);
				UserLogin.this.startActivity(intent);
				finish();

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(UserLogin.this, null, "登录中",
					true, true, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the task, and AsyncTask then skips
							// onPostExecute.
							LoginAsyncTask.this.cancel(true);
						}
					});
			// With outside touches ignored, the back key is the only way to cancel the dialog.
			progressDialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected Result doInBackground(String[] params) {
			Result localResult;
			try {
				user = ApiClient.login(app, params[0], params[1], params[2],
						null);
				localResult = user.getValidate();
				return localResult;
			} catch (Exception e) {
				e.printStackTrace();
				localResult = new Result();
				localResult.setCode(-1);
			} finally {
				localResult = new Result();
				localResult.setCode(-1);
			}
			return localResult;
		}

	}

	/**
	 * An event value of 1 opens registration and 2 opens password recovery; any other value makes
	 * a click do nothing.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;
		private int mnEvent = 0;

		MyURLSpan(String url, int event) {
			this.mUrl = url;
			mnEvent = event;
		}

		public void onClick(View widget) {
			if (mnEvent == 1) {
				Intent intent = new Intent(UserLogin.this, UserRegister.class);
				startActivity(intent);

			} else if (mnEvent == 2) {
				Intent intent = new Intent(UserLogin.this,
						ForgotPassword.class);
				startActivity(intent);
			}
		}
	}
}
