/*
 * Sends a bracelet's name and MAC address to the server to bind it to the current user, and shows
 * a binding dialog while the asynchronous post runs. On reply code 0 it notifies the view through
 * bindBleBraceletSuccess. Other codes and request exceptions are shown through ContextUtil.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.ui.view.ChooseBindDeviceTypeView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class ChooseBindDeviceTypePresenterImpl extends BasePresenterImpl<ChooseBindDeviceTypeView> implements ChooseBindDeviceTypePresenter {
    private final String TAG = getClass().getName();

    public ChooseBindDeviceTypePresenterImpl(Context context, ChooseBindDeviceTypeView pageView) {
        super(context, pageView);
    }

    @Override
    public void bindBleBracelet(String name, String macAddress) {
        RequestParams requestParams =new RequestParams("https://server.example/app/device/bindBleBracelet");
        // If no user info was stored when the presenter was built, userId is null, and
        // String.valueOf then sends the text null.
        requestParams.addQueryStringParameter("userId",String.valueOf(userId));
        requestParams.addQueryStringParameter("name",name);
        requestParams.addQueryStringParameter("macAddress",macAddress);
        // Added last, so that getToken receives requestParams with userId, name and macAddress
        // already set.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context,R.string.binding);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG,result);
                BaseResult baseResult=gson.fromJson(result,BaseResult.class);
                if(baseResult.getCode()==0){
                    pageView.bindBleBraceletSuccess();
                    // The return skips the error display below, so that display runs only for
                    // nonzero codes.
                    return;
                }
                ContextUtil.showNetRequestError(baseResult.getCode(),context);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, ex.getMessage());
                ContextUtil.showNetRequestError(ex, context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // xUtils runs this after success, error or cancel, so the dialog from show is closed
            // on every outcome.
            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }
}
