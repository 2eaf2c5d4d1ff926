/*
 * Asks the server for the newest app version and passes the answer to the SettingView.
 * getNewVersion sends the installed version code read through AppUtil along with a token, and
 * shows a loading dialog. On a zero result code it hands the AppVersionResult data to
 * getNewVersionSuccess. Other codes and request failures only show an error, and onFinished closes
 * the dialog after each outcome.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.AppVersionResult;
import com.obdetra.health.ui.view.SettingView;
import com.obdetra.health.utils.AppUtil;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class SettingPresenterImpl extends BasePresenterImpl<SettingView> implements SettingPresenter {

    private final String TAG = getClass().getName();

    public SettingPresenterImpl(Context context, SettingView settingView) {
        super(context, settingView);
    }

    @Override
    public void getNewVersion() {
        RequestParams requestParams = new RequestParams("https://server.example/app/device/getAppNewVersion");
        // The installed version code comes from AppUtil via the inherited context and is sent as
        // text.
        requestParams.addQueryStringParameter("versionCode", String.valueOf(AppUtil.getVersionCode(context)));
        // The token is computed only after versionCode has been added.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);
                AppVersionResult appVersionResult = gson.fromJson(s, AppVersionResult.class);
                if (appVersionResult.getCode() == 0) {
                    // The data is passed through without a check, so whatever the server returns,
                    // null included, reaches the view as is.
                    pageView.getNewVersionSuccess(appVersionResult.getData());
                } else {
                    // Errors reach the user only as a message; getNewVersionSuccess is not called.
                    ContextUtil.showNetRequestError(appVersionResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(TAG, throwable.getMessage());
                ContextUtil.showNetRequestError(throwable, context);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }

        });
    }

}
