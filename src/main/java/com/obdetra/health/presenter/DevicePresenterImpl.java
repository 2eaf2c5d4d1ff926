/*
 * Drives the device list screen. loadDevice fetches the family's devices for the current userId
 * and passes them to the view. unbindDevice asks the server to unbind one device and reports back
 * which list position it was. Both methods build query parameters, append the token last, show a
 * progress dialog and post asynchronously. In the callback, code 0 counts as success, and any
 * other code or exception is routed to ContextUtil.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.model.result.DeviceResult;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;
import com.obdetra.health.view.DeviceView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class DevicePresenterImpl extends BasePresenterImpl<DeviceView> implements DevicePresenter {
    private final String TAG = getClass().getName();

    public DevicePresenterImpl(Context context, DeviceView pageView) {
        super(context, pageView);
    }

    @Override
    public void loadDevice() {
        String url = "https://server.example/app/device/getFamilyDevices";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        // The token is taken from requestParams once userId is in place, so a parameter added
        // after this line is not part of what getToken receives.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);
                DeviceResult deviceResult = gson.fromJson(result, DeviceResult.class);
                if (deviceResult.getCode() == 0) {
                    // getData() is passed on as parsed, with no null or empty check, so the view
                    // decides what an empty device list shows.
                    pageView.loadDeviceSuccess(deviceResult.getData());
                } else {
                    ContextUtil.showNetRequestError(deviceResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, ex.getMessage());
                ContextUtil.showNetRequestError(ex, context);
            }

            // Cancellation does nothing here; onFinished still closes the dialog.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils calls onFinished after success, error or cancel, so the dialog shown before
            // the post is closed in every case.
            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }

    @Override
    public void unbindDevice(final int position, final long id) {
        String url = "https://server.example/app/device/unbindDevice";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("id", String.valueOf(id));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.unbinding);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (baseResult.getCode() == 0) {
                    pageView.unbindDeviceSuccess(position);
                } else {
                    ContextUtil.showNetRequestError(baseResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, ex.getMessage());
                ContextUtil.showNetRequestError(ex, context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }
}
