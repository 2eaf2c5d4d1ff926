/*
 * Sends a scanned activation code for the current user to the server and reports success to the
 * ScanQRCodeView. activateActivationCode posts the code together with the inherited userId and a
 * token, shows a progress dialog and parses the reply as a plain BaseResult. A zero code triggers
 * activateActivationCodeSuccess, while any other code or a failed request only shows an error.
 * onFinished closes the dialog.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.ui.view.ScanQRCodeView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class ScanQRCodePresenterImpl extends BasePresenterImpl<ScanQRCodeView> implements ScanQRCodePresenter {

    private final String TAG = getClass().getName();

    public ScanQRCodePresenterImpl(Context context, ScanQRCodeView view) {
        super(context, view);
    }

    @Override
    public void activateActivationCode(String code) {
        RequestParams requestParams = new RequestParams("https://server.example/app/user/activateActivationCode");
        // userId is the field inherited from BasePresenterImpl, not a value passed by the caller.
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("code", code);
        // The token is computed after userId and code are already in requestParams.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.identifying);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.json(TAG, s, false);
                // Only the result code is read from the reply, so success carries no data to the
                // view.
                BaseResult result = gson.fromJson(s, BaseResult.class);
                if (result.getCode() == 0) {
                    pageView.activateActivationCodeSuccess();
                } else {
                    ContextUtil.showNetRequestError(result.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(TAG, throwable.getMessage());
                // On request failure the view gets no callback; ContextUtil only shows the error
                // message.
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
