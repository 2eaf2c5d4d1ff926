/*
 * Collects an account and password, checks their lengths, and posts them with the device's JPush
 * registration id and a computed token to the login endpoint through xUtils. On a zero result code
 * the returned user is stored, the application reloads user info, a value derived from the user id
 * and password is saved as a data token, and the app opens PrimaryActivity and closes this screen.
 * While the request runs a progress dialog is shown and the login button is disabled, and both are
 * undone when the request finishes, whatever its outcome. On creation the screen also asks for
 * external-storage write permission if it is not yet granted.
 */
package com.obdetra.health.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.model.result.UserResult;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;
import com.google.gson.Gson;

import net.tortavia.app.ui.ForgotPassword;
import net.tortavia.app.ui.UserRegister;
import net.velsaro.app.common.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Class name used as the tag for request and response logging.
     */
    public final String TAG = getClass().getName();
    private AppContext app;
    private EditText editAccount;
    private EditText editPsw;
    private View viewRoot;
    @ViewInject(R.id.user_login_button)
    private Button btnLogin;
    /**
     * Trimmed copies of the inputs, refreshed by each isInputStatusOK call.
     */
    private String account;
    private String psw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before any login so that app is set when the success callback calls
        // loadUserInfo.
        init();
        initView();
        //进行运行时权限处理
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Request code 1 identifies this permission request in the result callback; login
            // itself does not wait for or check the grant.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public void init() {
        // The cast requires the running Application to be an AppContext; otherwise a
        // ClassCastException is thrown here.
        app = (AppContext) getApplication();
    }

    public void initView() {

        editAccount = (EditText) findViewById(R.id.login_username);
        editPsw = (EditText) findViewById(R.id.login_password);
        viewRoot = findViewById(R.id.view_root);
        editAccount.setOnFocusChangeListener(focusChangeListener);
        editPsw.setOnFocusChangeListener(focusChangeListener);

    }

    final View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * Bound by xUtils to the login button's click, so no separate listener is needed.
     */
    @Event(R.id.user_login_button)
    private void login(View view) {
        // Validation shows its own toast, so a failing check just aborts without sending a
        // request.
        if (!isInputStatusOK()) {
            return;
        }
        // Reads the fields again rather than using the copies just saved by the check; both are
        // trimmed the same way.
        final String account = editAccount.getText().toString().trim();
        final String password = editPsw.getText().toString().trim();
        RequestParams params = new RequestParams("https://api.healthapp.example/app/user/login");
        params.addQueryStringParameter("account", account);
        params.addQueryStringParameter("password", password);
        String jpushRegistrationId = JPushInterface.getRegistrationID(this);
        params.addQueryStringParameter("jpushRegistrationId", jpushRegistrationId);
        // Derived from the params object as built so far and added as the final parameter.
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        ProgressDialogUtil.show(this, R.string.committing);
        // Disabling the clicked button blocks a second submit while the request is in flight;
        // onFinished enables it again.
        view.setEnabled(false);
        LogUtil.i(TAG, params.getUri());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);
                Gson gson = new Gson();
                UserResult userResult = gson.fromJson(result, UserResult.class);
                // Any nonzero code counts as failure: the error for that code is shown and nothing
                // is saved, while onFinished still runs.
                if (userResult.getCode() != 0) {
                    ContextUtil.showNetRequestError(userResult.getCode(), getBaseContext());
                    return;
                }
                UserModel user = userResult.getData();
                //保存UserModel实体类
                UserSP.setUserInfo(getBaseContext(), user);
                app.loadUserInfo();

                // Combines the returned user id with the password typed here, then stores the
                // result under the config and data_token keys.
                String seccPwd = Util.getLoginSeccPwd(user.getId(),
                        password);
                Util.setDataToken(getBaseContext(),
                        "config", "data_token",
                        seccPwd);
                Intent intent = new Intent(getBaseContext(),
                        PrimaryActivity.class);
                startActivity(intent);
                // finish removes login from the back stack so pressing back from the main screen
                // does not return here.
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // isOnCallback is true when the exception came from inside onSuccess, such as a
                // Gson parse error; both cases are logged and reported the same way.
                LogUtil.e(TAG, ex.getMessage());
                ContextUtil.showNetRequestError(ex, getBaseContext());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so the dialog is dismissed and the
                // button re-enabled in every case; the null check covers a button that was never
                // injected.
                ProgressDialogUtil.dimiss();
                if (null != btnLogin) {
                    btnLogin.setEnabled(true);
                }
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Dispatches on view id; ids not listed fall through to default and do nothing.
        switch (view.getId()) {
//左边标题 返回
            case R.id.tv_title:
                finish();
                break;

            case R.id.view_root:
                // Tapping the root background hides the soft keyboard using that view's window
                // token.
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewRoot.getWindowToken(), 0);
                break;
//注册
            case R.id.login_tv_register:
                startActivity(new Intent(this,
                        UserRegister.class));
                break;
//忘记密码
            case R.id.login_tv_forgotpwd:
                startActivity(new Intent(this,
                        ForgotPassword.class));
                break;

            default:
                break;
        }
    }


    /**
     * Checks in a fixed order and stops at the first failure with one toast: account not empty, at
     * least 3 and at most 32 characters, then the same three rules for the password. Lengths count
     * after trimming, so an account typed as "  ab " becomes "ab", length 2, and fails the
     * minimum-length check.
     */
    public boolean isInputStatusOK() {
        this.account = editAccount.getText().toString().trim();
        this.psw = editPsw.getText().toString().trim();
        if (this.account == null || this.account.length() < 1) {
            Util.toastL(this,
                    "帐号不能为空");
            return false;
        }
        if (this.account.length() < 3) {
            Util.toastL(this,
                    "帐号最小长度为3");
            return false;
        }
        if (this.account.length() > 32) {
            Util.toastL(this,
                    "帐号最大长度为32");
            return false;
        }
        if (this.psw == null || this.psw.length() < 1) {
            Util.toastL(this,
                    "密码不能为空");
            return false;
        }
        if (this.psw.length() < 3) {
            Util.toastL(this,
                    "密码最小长度为3");
            return false;
        }
        if (this.psw.length() > 32) {
            Util.toastL(this,
                    "密码最大长度为32");
            return false;
        }
        return true;
    }


    /**
     * Clickable text span that routes by the event code given at construction: 1 opens
     * registration, 2 opens password recovery, and any other code does nothing.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;
        private int mnEvent = 0;

        MyURLSpan(String url, int event) {
            this.mUrl = url;
            this.mnEvent = event;
        }

        @Override
        public void onClick(View view) {
            if (this.mnEvent == 1) {
                Intent intent = new Intent(LoginActivity.this,
                        UserRegister.class);
                LoginActivity.this.startActivity(intent);
            } else {
                if (this.mnEvent == 2) {
                    Intent intent = new Intent(LoginActivity.this,
                            ForgotPassword.class);
                    LoginActivity.this.startActivity(intent);
                }
            }
        }
    }
}
