/*
 * Shows the about screen: a title bar and a label with the app's version name, both filled once in
 * onCreate.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obdetra.health.utils.PhoneUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 关于：应用名称和版本
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseTitleActivity {

    @ViewInject(R.id.tv_about_version)
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_about, null);
        // about_version is a format string, and the version name from PhoneUtil fills its
        // argument.
        tvVersion.setText(getString(R.string.about_version, PhoneUtil.getAppVersionName(this)));
    }
}
