/*
 * Loads user info for the inherited userId with an xUtils POST, shows a progress dialog while it
 * runs, and on code 0 stores the result in UserSP before handing it to MoreView. Other codes and
 * transport errors are shown through ContextUtil, and onFinished closes the dialog on every
 * outcome.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.result.UserResult;
import com.obdetra.health.ui.view.MoreView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class MorePresenterImpl extends BasePresenterImpl<MoreView> implements MorePresenter {

    private final String TAG = getClass().getName();

    public MorePresenterImpl(Context context, MoreView pageView) {
        super(context, pageView);

    }

    @Override
    public void loadUserInfo() {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/user/getUserInfo");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        // The token is appended last so getToken is handed the userId parameter already in place.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.binding);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                UserResult result = gson.fromJson(s, UserResult.class);

                if (result.getCode() == 0) {
                    // Storing first means anything the view reads from UserSP in
                    // loadUserInfoSuccess already sees the new data; on any failure this code
                    // leaves the stored info unchanged.
                    UserSP.setUserInfo(context, result.getData());
                    pageView.loadUserInfoSuccess(result.getData());
                } else {
                    ContextUtil.showNetRequestError(result.getCode(), context);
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
