package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

/**
 * 启动页：未登录时打开登录页，否则显示首页、健康、更多三个标签
 */
@ContentView(R.layout.activity_primary)
public class PrimaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
