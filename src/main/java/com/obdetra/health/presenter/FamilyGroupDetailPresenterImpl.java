/*
 * Loads one family group's details for the detail view. It posts the group id and the inherited
 * userId with a token computed from those parameters, parses the JSON reply into
 * FamilyGroupDetailResult, and passes its data to the view when the code is 0. Other codes and
 * transport errors are shown through ContextUtil, and a loading dialog covers the request until
 * onFinished.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.FamilyGroupDetailResult;
import com.obdetra.health.ui.view.FamilyGroupDetailView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 家庭分组详情P层
 */
public class FamilyGroupDetailPresenterImpl extends BasePresenterImpl<FamilyGroupDetailView> implements FamilyGroupDetailPresenter {
    private final String TAG = getClass().getName();

    public FamilyGroupDetailPresenterImpl(Context context, FamilyGroupDetailView pageView) {
        super(context, pageView);
    }

    @Override
    public void loadFamilyGroupDetail(long groupId) {
        RequestParams params = new RequestParams("https://server.vendor.example/app/family/getFamilyGroupDetail");
        // The group id is sent under the key "id", alongside the inherited userId.
        params.addQueryStringParameter("id", String.valueOf(groupId));
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.i(TAG, params.toString());
        ProgressDialogUtil.show(context, R.string.loading);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);
                FamilyGroupDetailResult detailResult = gson.fromJson(result, FamilyGroupDetailResult.class);
                // Only code 0 reaches the view; on any failure the view receives no call.
                if (detailResult.getCode() == 0) {
                    pageView.loadFamilyGroupDetailSuccess(detailResult.getData());
                } else {
                    ContextUtil.showNetRequestError(detailResult.getCode(), context);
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

            @Override
            public void onFinished() {
                ProgressDialogUtil.dimiss();
            }
        });
    }
}
