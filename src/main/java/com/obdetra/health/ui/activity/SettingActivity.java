/*
 * Settings screen that shows storage use, sends each menu tap to its screen or action, and reports
 * version checks. onCreate adds up the internal files and cache directories plus, where supported,
 * the external cache directory, and shows the total on the clear-cache row. Version checks go
 * through SettingPresenter, which answers through getNewVersionSuccess with a model or null.
 */
package com.obdetra.health.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.model.AppVersionModel;
import com.obdetra.health.presenter.SettingPresenter;
import com.obdetra.health.presenter.SettingPresenterImpl;
import com.obdetra.health.ui.view.SettingView;
import com.obdetra.health.utils.MethodsCompat;
import com.obdetra.health.view.AlterDialog;
import com.obdetra.health.view.ConfirmDialog;

import java.io.File;

import net.tortavia.app.ui.SettingsMsg;
import net.tortavia.app.ui.util.FileUtils;
import net.velsaro.app.common.Util;

import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

/**
 * System Settings
 */
@ContentView(R.layout.settings)
public class SettingActivity extends BaseTitleActivity implements SettingView {

    private ConfirmDialog.Builder builder;
    private TextView modify_cleanCookie;
    private SettingPresenter settingPresenter;
    private AppContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_setting, null);
        app = (AppContext) getApplication();
        // The activity is passed as both context and SettingView, so the presenter reports back
        // through getNewVersionSuccess.
        settingPresenter = new SettingPresenterImpl(this, this);
        String cacheSize = "0KB";
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();
        long fileSize = 0;
        long cacheSize1 = 0;
        fileSize += FileUtils.getDirSize(filesDir);
        cacheSize1 += FileUtils.getDirSize(cacheDir);
        // The external cache counts only when AppContext reports that this API level supports it.
        if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
            cacheSize1 += FileUtils.getDirSize(MethodsCompat
                    .getExternalCacheDir(this));
        }
        long size = fileSize + cacheSize1;
        // With nothing stored the label keeps the literal 0KB; otherwise FileUtils formats the
        // byte total.
        if (size > 0)
            cacheSize = FileUtils.formatFileSize(size);
        modify_cleanCookie = (TextView) findViewById(R.id.modify_cleanCookie);
        modify_cleanCookie.setText("清除缓存(" + cacheSize + ")");
    }

    /**
     * Dispatches by view id; a click from any id not listed here does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.engine: // 设置引擎
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                break;
            case R.id.version_update:
                settingPresenter.getNewVersion();
                break;
            case R.id.feedback: // 意见反馈
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.onlinehelp: // 帮助说明
                Util.showToastS(this, "暂无......");
                break;
            case R.id.meneabout: // 关于我们
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.tv_setting_msg: // 消息列表
                startActivity(new Intent(this, SettingsMsg.class));
                break;
            case R.id.setting_tv_title: // 返回
                finish();
                break;
            // Clears cookies, the app cache and shared preferences, then sets the label to 0KB
            // directly rather than measuring the directories again.
            case R.id.modify_cleanCookie:// 清除缓存
                app.cleanCookie();
                app.clearAppCache();
                app.clearSharedPreferences();
                Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
                modify_cleanCookie.setText("清除缓存(0KB)");
                break;
        }
    }

    @Override
    public void getNewVersionSuccess(final AppVersionModel model) {
        // A non-null model means a newer version exists, and the dialog offers to open its URL;
        // null means the app is already current.
        if(model != null){
            final String newVersion = "发现新版本(" + model.getVersionName() + ")";
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            builder.setTitle(newVersion).setMessage(model.getDescribe()).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Opens the model's URL with ACTION_VIEW, leaving the system to pick the app
                    // that handles it.
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(model.getUrl());
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }else{
            AlterDialog.Builder builder = new AlterDialog.Builder(this);
            builder.setMessage("您当前已是最新版本。");
            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

}
