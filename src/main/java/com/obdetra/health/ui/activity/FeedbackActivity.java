/*
 * Collects a feedback message and posts it to the server. submitFeedback, bound to the submit
 * button, rejects blank text and sends the user id, channel type 1, app version, content and a
 * token as query parameters. It disables the button while the request runs. A response code of 0
 * shows a success toast and closes the screen; any other code, or a request error, is reported
 * through ContextUtil, and onFinished hides the progress dialog and re-enables the button.
 */
package com.obdetra.health.ui.activity;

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
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 类功能描述：意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseTitleActivity {

    @ViewInject(R.id.et_content)
    private EditText etContent;
    @ViewInject(R.id.btn_submit)
    private Button btnSubmit;

    private String TAG = "FeedbackActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_feedback, null);
        // Relaxes the StrictMode thread policy on this thread so that nothing it would flag, such
        // as network or disk access on the main thread, is penalised. The SDK check keeps API 9
        // and below off this call.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Event(R.id.btn_submit)
    private void submitFeedback(final View v) {
        // The text is trimmed, so a message of only spaces counts as empty.
        String content = etContent.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.feedback_alert_content_is_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://server.vendor.example/app/feedback/submitFeedback";
        final RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("userId", String.valueOf(user.getId()));
        params.addQueryStringParameter("channelType", String.valueOf(1));
        params.addQueryStringParameter("appVersion", PhoneUtil.getAppVersionName(getBaseContext()));
        params.addQueryStringParameter("content", content);
        // getToken receives the params as filled so far, so this line must stay after the other
        // query parameters.
        params.addQueryStringParameter("token", StringUtil.getToken(params));

        ProgressDialogUtil.show(this, R.string.loading);
        v.setEnabled(false);//防止重复提交

        LogUtil.d(TAG, params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, result);
                // The body is parsed into BaseResult, and only its code decides between success
                // and error.
                BaseResult br = new Gson().fromJson(result, BaseResult.class);
                if (br.getCode() == 0) {//成功
                    ContextUtil.showToastShort(getBaseContext(), R.string.feedback_alert_submit_success);
                    finish();
                } else {
                    ContextUtil.showNetRequestError(br.getCode(), FeedbackActivity.this);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, ex.getMessage());
                // Transport failures are reported from the throwable, while server error codes are
                // handled in onSuccess.
                ContextUtil.showNetRequestError(ex, getBaseContext());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the dialog closes and the button works again;
                // the null check guards the injected button.
                ProgressDialogUtil.dimiss();
                if (btnSubmit != null) {
                    btnSubmit.setEnabled(true);
                }
            }
        });
    }

}
