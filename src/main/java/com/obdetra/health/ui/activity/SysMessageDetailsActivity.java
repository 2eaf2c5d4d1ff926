/*
 * Shows one system message read-only: the Message2 passed as the serializable extra "message"
 * fills the title, time and body views. onCreate sets the title bar, then runs init, initView and
 * initData in that order, because initData needs both the message and the views.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import net.velsaro.app.bean.Message2;

import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

//系统消息详情
@ContentView(R.layout.activity_sys_msg_details)
public class SysMessageDetailsActivity extends BaseTitleActivity{
	/**
	 * Stays null until init reads the extra; initData dereferences it, so the caller must supply
	 * "message".
	 */
	Message2 msg = null;
	TextView tvTitle;
    TextView tvDatetime;

    EditText editText;

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        // Only Back is consumed, by finishing the screen; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_system_message, null);
        init();
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init() {
        // Casts the serializable extra to Message2, so the sender must put exactly that type under
        // this key.
        this.msg = (Message2)getIntent().getSerializableExtra("message");
    }
    /*
     * FRAME UI
     */
    private void initView() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvDatetime=(TextView)findViewById(R.id.tvDatetime);
        editText = (EditText)findViewById(R.id.editshowdetail);
        // Disabled so the body is only displayed and cannot be edited.
        editText.setEnabled(false);

    }


    /*
     * DATA UI
     */
    private void initData() {
        tvTitle.setText(msg.getTitle());
        tvDatetime.setText(msg.getFormatDatatime());
        editText.setText(msg.getBody());
    }
}
