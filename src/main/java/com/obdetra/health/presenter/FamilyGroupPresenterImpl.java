/*
 * Fetches the family group list for the inherited userId. The request carries only userId and a
 * token computed from the params, a loading dialog spans the call, and a reply with code 0 is
 * parsed into FamilyGroupResult whose data goes to the view. Failure codes and transport errors
 * are reported through ContextUtil instead.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.FamilyGroupResult;
import com.obdetra.health.ui.view.FamilyGroupView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 家庭分组P层
 */
public class FamilyGroupPresenterImpl extends BasePresenterImpl<FamilyGroupView> implements FamilyGroupPresenter {
    private final String TAG = getClass().getName();

    public FamilyGroupPresenterImpl(Context context, FamilyGroupView pageView) {
        super(context, pageView);
    }

    @Override
    public void loadFamilyGroup() {
        RequestParams params = new RequestParams("https://server.vendor.example/app/family/getFamilyGroup");
        params.addQueryStringParameter("userId", String.valueOf(userId));
        // The token is appended after userId so it is computed with that parameter present.
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.i(TAG, params.toString());
        ProgressDialogUtil.show(context, R.string.loading);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);
                FamilyGroupResult groupResult = gson.fromJson(result, FamilyGroupResult.class);
                if (groupResult.getCode() == 0) {
                    pageView.loadFamilyGroupSuccess(groupResult.getData());
                } else {
                    // A non-zero code is shown to the user, and the view gets no callback for it.
                    ContextUtil.showNetRequestError(groupResult.getCode(), context);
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

            // Runs after success, error or cancellation, so the dialog shown before the post is
            // closed in each case.
            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }
}
