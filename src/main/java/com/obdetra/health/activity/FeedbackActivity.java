/*
 * Screen where a logged-in user types feedback and sends it to a server. onCreate sets the title,
 * reads the login user from the application object and relaxes the thread policy. The submit
 * button, bound through an xUtils @Event, checks the text, builds a token-carrying POST request
 * and sends it through xUtils. The callback parses the reply with Gson into a BaseResult and
 * either reports the error code or shows a success toast and closes the screen. onFinished hides
 * the progress dialog and re-enables the button.
 */
package com.obdetra.health.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.PhoneUtil;
import com.obdetra.health.utils.StringUtil;
import com.google.gson.Gson;

import com.obdetra.health.AppContext;
import net.velsaro.app.bean.User;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.feedback)
public class FeedbackActivity extends BaseTitleActivity {
    private String TAG = "FeedbackActivity";
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;
    @ViewInject(R.id.et_content)
    private EditText etContent;
    User user;

    private AppContext app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_feedback);
        app = (AppContext) getApplication();
        // The user is read once here and dereferenced in submitFeedback; SettingActivity hides the
        // feedback entry when isLogin is false.
        user = app.getLoginInfo();
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Event(R.id.btn_submit)
    private void submitFeedback(final View v) {
        // Trimming makes whitespace-only input count as empty, so it gets the toast instead of a
        // request.
        String content = etContent.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.feedback_alert_content_is_empty), Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams("https://server.healthapp.example/app/feedback/submitFeedback");
            params.addQueryStringParameter("userId", String.valueOf(user.getUid()));
            params.addQueryStringParameter("channelType", String.valueOf(1));
            params.addQueryStringParameter("appVersion", PhoneUtil.getAppVersionName(getBaseContext()));
            params.addQueryStringParameter("content", content);
            // getToken receives params after the four fields above are set, so the order of these
            // lines decides what it sees.
            params.addQueryStringParameter("token", StringUtil.getToken(params));
            progressShow();
            // v and btnSubmit are bound to the same id, so the button disabled here against double
            // submission is the one onFinished re-enables.
            v.setEnabled(false);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.json(TAG, result, false);
                    Gson gson = new Gson();
                    BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                    // finish() is reached only on code 0, so after any failure the typed text
                    // stays in the field.
                    if (baseResult.getCode().intValue() != 0) {//请求失败
                        ContextUtil.showNetRequestError(baseResult.getCode().intValue(), getBaseContext());
                    } else {//请求成功
                        ContextUtil.showToastShort(getBaseContext(), R.string.feedback_alert_submit_success);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtil.e(TAG, ex.getMessage());
                    ContextUtil.showNetRequestError(ex, getBaseContext());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // progressDismiss does nothing once BaseActivity.onDestroy has cleared the
                    // dialog.
                    progressDismiss();
                    if (btnSubmit != null) {
                        btnSubmit.setEnabled(true);
                    }
                }
            });
        }
    }
}
