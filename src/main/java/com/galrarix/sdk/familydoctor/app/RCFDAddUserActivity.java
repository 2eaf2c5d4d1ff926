/*
 * Collects a patient's name, sex and birthday and submits them through ConsultRequest.addSick,
 * with an RCHandler loading dialog shown until the reply. The outcome goes out on EventBus: the
 * reply object itself after success, and otherwise an empty JSONObject from onDestroy. The posted
 * flag keeps the empty object from following a real result.
 */
package com.galrarix.sdk.familydoctor.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.galrarix.lib.base.unit.RCHandler;
import com.galrarix.lib.base.unit.RCToast;
import com.galrarix.lib.base.view.RCHeadUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.request.jsoncallback.JsonCallback;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 添加就诊人。结果以 JSONObject 发到 EventBus：成功时含 user_id 和 name，放弃时为空对象
 */
public class RCFDAddUserActivity extends FragmentActivity implements JsonCallback {
    private RCHandler mRcHandler;
    private boolean posted;

    public static void goActivity(Context context) {
        context.startActivity(new Intent(context, RCFDAddUserActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fd_activity_add_user);
        new RCHeadUtil(this).setTitle(getString(R.string.rc_fd_add_user_title));
        mRcHandler = new RCHandler(this);
        final EditText name = (EditText) findViewById(R.id.et_fd_add_user_name);
        final EditText birthday = (EditText) findViewById(R.id.et_fd_add_user_birthday);
        final RadioGroup sex = (RadioGroup) findViewById(R.id.rg_fd_add_user_sex);
        findViewById(R.id.tv_fd_add_user_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRcHandler.showLoading();
                // Text fields are trimmed. The female radio sends "2", and anything else, even
                // nothing checked, sends "1".
                new ConsultRequest(RCFDAddUserActivity.this).addSick(name.getText().toString().trim(),
                        sex.getCheckedRadioButtonId() == R.id.rb_fd_add_user_female ? "2" : "1",
                        birthday.getText().toString().trim(), RCFDAddUserActivity.this);
            }
        });
    }

    @Override
    public void onError() {
        // Message 0 closes the dialog on the main thread, and the page stays open for another try.
        mRcHandler.sendMessage(0);
        RCToast.Center(this, "添加失败，请稍后重试");
    }

    @Override
    public void onJsonLoaded(JSONObject result) {
        mRcHandler.sendMessage(0);
        // The flag is set before finish, which leads to onDestroy, so only this result is posted.
        posted = true;
        EventBus.getDefault().post(result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This covers leaving by Back or by the title bar's back view without a successful save.
        if (!posted) {
            EventBus.getDefault().post(new JSONObject());
        }
    }
}
