/*
 * Fetches one family member's profile and saves a remark for that member, posting each request
 * with xUtils and handing parsed results to FamilyProfileView. Both methods follow the same path:
 * build query parameters from the inherited userId and the target's id, append a token, show a
 * blocking progress dialog, post, then parse the JSON reply with the inherited gson. A reply code
 * of 0 goes to the view; any other code, or a transport error, is shown through ContextUtil
 * instead. The dialog is closed in onFinished, so it comes down on success, error and cancel
 * alike.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.model.result.UserResult;
import com.obdetra.health.ui.view.FamilyProfileView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class FamilyProfilePresenterImpl extends BasePresenterImpl<FamilyProfileView> implements FamilyProfilePresenter {

    /**
     * Tag for LogUtil calls; getClass() gives the runtime class name, so a subclass would log
     * under its own name.
     */
    private final String TAG = getClass().getName();

    public FamilyProfilePresenterImpl(Context context, FamilyProfileView pageView) {
        super(context, pageView);
    }

    @Override
    public void loadFamilyUserInfo(long targetUserId) {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/user/getFamilyUserInfo");
        // userId here is the inherited field, not the method parameter; targetUserId goes out
        // separately as familyUserId.
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("familyUserId", String.valueOf(targetUserId));
        // getToken is handed the params as built so far, so the token is added last; a parameter
        // appended after this line would not have been seen by it.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.loading);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                UserResult result = gson.fromJson(s, UserResult.class);

                // Only code 0 reaches the view; on other codes and on onError the view gets no
                // callback, only the error message.
                if (result.getCode() == 0) {
                    pageView.loadFamilyUserInfoSuccess(result.getData());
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

    @Override
    public void updateFamilyRemark(long targetUserId, String remark) {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/user/updateFamilyRemark");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("familyUserId", String.valueOf(targetUserId));
        // The remark is passed through as given; it is not checked for null or empty here.
        requestParams.addQueryStringParameter("remark", remark);
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.committing);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                BaseResult result = gson.fromJson(s, BaseResult.class);

                if (result.getCode() == 0) {
                    pageView.updateFamilyRemarkSuccess();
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
