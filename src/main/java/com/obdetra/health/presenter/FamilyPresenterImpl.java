/*
 * Backs the family member screen with two POST requests: one loads the user's groups together with
 * their members, and one switches to the given family user id. Both add their parameters before a
 * token computed from the params object, parse the JSON reply with the inherited gson, and call
 * the view only when the code is 0. Other codes and transport errors go to ContextUtil. Only the
 * group load shows a loading dialog, and its own onFinished dismisses it.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.model.result.FamilyGroupAndMemberResult;
import com.obdetra.health.ui.view.FamilyGroupMemberView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 家庭分组成员P实现类
 */
public class FamilyPresenterImpl extends BasePresenterImpl<FamilyGroupMemberView> implements FamilyPresenter {
    private final String TAG = getClass().getName();

    public FamilyPresenterImpl(Context context, FamilyGroupMemberView pageView) {
        super(context, pageView);
    }

    @Override
    public void switchUser(long familyUserId) {
        // Sends both the current userId and the target familyUserId; no progress dialog is shown,
        // which is why onFinished below has nothing to close.
        RequestParams params = new RequestParams("https://server.vendor.example/app/health/switchUser");
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("familyUserId", String.valueOf(familyUserId));
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.d(TAG, params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.json(TAG, result, false);
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (baseResult.getCode() == 0) {
                    // Success carries no data, so the view is only told that the switch succeeded.
                    pageView.switchUserSuccess();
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
            }
        });
    }

    @Override
    public void loadFamilyGroupAndMember() {
        // Sends only userId and its token; a successful reply is parsed into
        // FamilyGroupAndMemberResult.
        RequestParams params = new RequestParams("https://server.vendor.example/app/family/getFamilyGroupAndMember");
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.d(TAG, params.toString());
        ProgressDialogUtil.show(context, R.string.loading);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, result);
                FamilyGroupAndMemberResult memberResult = gson.fromJson(result, FamilyGroupAndMemberResult.class);
                if (memberResult.getCode() == 0) {
                    pageView.loadFamilyGroupAndMemberSuccess(memberResult.getData());
                } else {
                    ContextUtil.showNetRequestError(memberResult.getCode(), context);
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

            // Closes the loading dialog after success, error or cancellation.
            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }
}
