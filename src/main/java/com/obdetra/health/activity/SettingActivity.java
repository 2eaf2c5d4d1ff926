/*
 * Settings screen that shows the cache size, clears caches and stored data, checks for a newer app
 * version and opens related screens. onCreate sums the sizes of the internal files and cache
 * directories plus, when isMethodsCompat allows FROYO, the external cache directory, and writes
 * the formatted total into the clear-cache label. It also hides the feedback item when no user is
 * logged in. onClick dispatches on the clicked view's id. The version check runs getVersionInfo,
 * whose Volley listener compares the installed versionCode with the server's and, when the
 * server's is higher, calls updateApkBox, which offers to start UpdateAppService with the new
 * version's name and download URL.
 */
package com.obdetra.health.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.HashMap;

import net.tortavia.app.AppAdPic;
import com.obdetra.health.AppContext;
import net.tortavia.app.service.UpdateAppService;
import net.tortavia.app.ui.About;
import net.tortavia.app.ui.SettingsMsg;
import net.tortavia.app.ui.util.DoubleCustomDialog;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.MethodsCompat;
import net.tortavia.custom.dialog.CustomDialog;
import net.velsaro.app.bean.Update;
import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.settings)
public class SettingActivity extends BaseTitleActivity {

    private AppContext app;
    private TextView modify_cleanCookie;
    /**
     * Reassigned each time onClick builds a confirmation dialog, so it holds only the most recent
     * builder.
     */
    private DoubleCustomDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.title_setting);
        app = (AppContext) getApplication();

        // fileSize adds up bytes from each directory; cacheSize keeps its 0KB default when the
        // total is zero, so formatFileSize runs only for a positive sum.
        long fileSize = 0;
        String cacheSize = "0KB";
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();

        fileSize += FileUtils.getDirSize(filesDir);
        fileSize += FileUtils.getDirSize(cacheDir);
        // 2.2版本才有将应用缓存转移到sd卡的功能
        if (AppContext.isMethodsCompat(android.os.Build.VERSION_CODES.FROYO)) {
            File externalCacheDir = MethodsCompat
                    .getExternalCacheDir(this);
            fileSize += FileUtils.getDirSize(externalCacheDir);
        }
        if (fileSize > 0)
            cacheSize = FileUtils.formatFileSize(fileSize);
        modify_cleanCookie = (TextView) findViewById(R.id.modify_cleanCookie);
        // The label is the clear-cache text followed by the size in parentheses; onClick rewrites
        // it in the same shape with 0KB after clearing.
        modify_cleanCookie.setText("清除缓存" + "(" + cacheSize + ")");

        //用户未登录，不显示意见反馈
        if (!app.isLogin()) {
            // Hiding this item means the R.id.feedback case of onClick, which opens
            // FeedbackActivity, cannot be reached from this screen while isLogin is false.
            findViewById(R.id.feedback).setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // An id not listed in any case falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.setting_tv_title:
                finish();//设置页面
                break;
            case R.id.modify_cleanCookie:
                // Cookies, the app cache and shared preferences are cleared in that order; the
                // label is then reset to 0KB directly rather than measuring the directories again.
                app.cleanCookie();
                // 清除数据缓存
                app.clearAppCache();
                app.clearSharedPreferences();
                Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
                modify_cleanCookie.setText("清除缓存" + "(" + 0 + "KB)");
                break;
            case R.id.version_update:
                // The value from getNetworkType picks the path: 0 shows a prompt to connect, 1
                // runs the check at once, and 2 and 3 first ask for confirmation in a dialog whose
                // positive button runs the check; any other value does nothing.
                switch (app.getNetworkType()) {
                    case 0:
                        Util.showToastS(SettingActivity.this, "请连接网络...");
                        break;
                    case 1:
                        getVersionInfo();
                        break;
                    case 2:
                        builder = new DoubleCustomDialog.Builder(
                                SettingActivity.this);
                        builder.setTitle("友情提示");
                        builder.setMessage("现在是处于非wifi情况,是否下载?");
                        builder.setPositiveButton("确认下载",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Only the positive button starts the check; the negative
                                        // button just closes the dialog.
                                        getVersionInfo();
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton("取消下载",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        break;
                    case 3:
                        builder = new DoubleCustomDialog.Builder(
                                SettingActivity.this);
                        builder.setTitle("友情提示");
                        builder.setMessage("现在是处于非wifi情况,是否下载?");
                        builder.setPositiveButton("确认下载",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        getVersionInfo();
                                        dialog.dismiss();
                                    }
                                });

                        builder.setNegativeButton("取消下载",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        break;
                }
                // This break leaves the outer switch; without it control would fall into the
                // R.id.engine case and start AppAdPic.
                break;
            case R.id.engine:
                Intent intent = new Intent(this, AppAdPic.class);
                startActivity(intent);
                break;
            case R.id.onlinehelp:
                Util.showToastS(this, "暂无......");
                break;
            case R.id.meneabout:
                Intent aboutintent = new Intent(this, About.class);
                startActivity(aboutintent);
                break;
            case R.id.feedback:
                Intent intent1 = new Intent(this, FeedbackActivity.class);
                startActivity(intent1);
                break;
            // The last case needs no break because it ends the switch.
            case R.id.tv_setting_msg:
                Intent messageintent = new Intent(this, SettingsMsg.class);
                startActivity(messageintent);
        }
    }

    // 获取是否有新版
    private void getVersionInfo() {
        // The request carries the action name and the login user id, which is appended to an empty
        // string to turn it into a String.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "getAppNewVersion");
        params.put("userid", app.getLoginUid() + "");
        app.httpGetEx("https://app.healthapp.example/app_api/v2.4.1/json_201411/app_update.jsp", params,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // Nothing happens unless the response is non-null and its type flag is
                            // true; a missing flag defaults to false, so no update is offered.
                            if (response.optBoolean("type", false)) {
                                PackageInfo info = null;
                                final Update appApkInfo = Update
                                        .getUpdateInfo(response
                                                .optJSONObject("updatejson"));
                                // The installed package is looked up by this app's own package
                                // name; if the lookup throws, info stays null and the comparison
                                // below is skipped.
                                try {
                                    info = getPackageManager().getPackageInfo(
                                            getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (info != null && appApkInfo != null) {
                                    // Only a strictly higher server versionCode opens the dialog:
                                    // installed 12 against server 13 shows it, while 13 against 13
                                    // does not.
                                    if (info.versionCode < appApkInfo
                                            .getVersionCode()) {
                                        updateApkBox(appApkInfo);
                                    }
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        // Any Volley error only shows a try-again-later toast; no retry is
                        // scheduled here.
                        Util.showToastS(SettingActivity.this, "检查更新失败，请稍后重试");
                    }
                });
    }

    // 更新Apk 提示框
    private void updateApkBox(final Update appApkInfo) {
        // The versioninfo resource is a format string filled by position with the version name,
        // the app size and the update log, in that order.
        String sFormatStr = getResources().getString(R.string.versioninfo);
        String updataLog = appApkInfo.getUpdateLog();
        String versioninfo = String.format(sFormatStr,
                appApkInfo.getVersionName(), appApkInfo.getApp_size(), updataLog);
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder
                .setTitle("发现新版本")
                .setMessage(versioninfo)
                .setPositiveButton("现在就去",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The service receives the version name under titleId and the
                                // download URL under url, and then the dialog is dismissed.
                                Intent updateIntent = new Intent(
                                        SettingActivity.this,
                                        UpdateAppService.class);
                                updateIntent.putExtra("titleId",
                                        appApkInfo.getVersionName());
                                updateIntent.putExtra("url",
                                        appApkInfo.getDownloadUrl());
                                SettingActivity.this.startService(updateIntent);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("稍后再说",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
        customBuilder.create().show();
    }
}
