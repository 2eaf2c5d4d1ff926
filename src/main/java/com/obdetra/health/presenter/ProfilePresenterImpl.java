/*
 * Sends a user's edited profile to the server and, on success, stores the user the server returns
 * both locally and in the view. updateUserInfo builds a POST request from the UserModel, shows a
 * progress dialog and hands an asynchronous xUtils callback the reply. The callback parses the
 * reply with the inherited gson, saves the user through UserSP and then calls the ProfileView.
 * onFinished closes the dialog after each outcome. context, gson and pageView are inherited from
 * BasePresenterImpl.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.model.result.UserResult;
import com.obdetra.health.ui.view.ProfileView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class ProfilePresenterImpl extends BasePresenterImpl<ProfileView> implements ProfilePresenter {

    /**
     * getClass().getName() gives the runtime class's fully qualified name, so a subclass logs
     * under its own name.
     */
    private final String TAG = getClass().getName();

    public ProfilePresenterImpl(Context context, ProfileView profileView) {
        super(context, profileView);
    }

    /**
     * id and nickname are always added. Every other field is added only when its getter returns
     * non-null, so a field left null is left out of the request instead of being sent as a value.
     */
    @Override
    public void updateUserInfo(UserModel userModel) {
        RequestParams requestParams = new RequestParams("https://server.example/app/user/updateUserInfo");
        requestParams.addQueryStringParameter("id", String.valueOf(userModel.getId()));
        requestParams.addQueryStringParameter("nickname", userModel.getNickname());
        if (userModel.getSex() != null) requestParams.addQueryStringParameter("sex", String.valueOf(userModel.getSex()));
        if (userModel.getHeight() != null) requestParams.addQueryStringParameter("height", String.valueOf(userModel.getHeight()));
        if (userModel.getWeight() != null) requestParams.addQueryStringParameter("weight", String.valueOf(userModel.getWeight()));
        if (userModel.getBirthday() != null) requestParams.addQueryStringParameter("birthday", userModel.getBirthday());
        if (userModel.getProvinceId() != null) requestParams.addQueryStringParameter("provinceId", String.valueOf(userModel.getProvinceId()));
        if (userModel.getCityId() != null) requestParams.addQueryStringParameter("cityId", String.valueOf(userModel.getCityId()));
        if (userModel.getAreaId() != null) requestParams.addQueryStringParameter("areaId", String.valueOf(userModel.getAreaId()));
        if (userModel.getCardId() != null) requestParams.addQueryStringParameter("cardId", String.valueOf(userModel.getCardId()));
        if (userModel.getAge() != null) requestParams.addQueryStringParameter("age", String.valueOf(userModel.getAge()));
        if (userModel.getBloodType() != null) requestParams.addQueryStringParameter("bloodType", userModel.getBloodType());
        if (userModel.getDrugAllergy() != null) requestParams.addQueryStringParameter("drugAllergy", userModel.getDrugAllergy());
        if (userModel.getCriticalIllness() != null) requestParams.addQueryStringParameter("criticalIllness", userModel.getCriticalIllness());
        // The token is computed from requestParams only after every other parameter has been
        // added.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.i(TAG, requestParams.toString());
        // The dialog opened here is closed in onFinished, not in onSuccess or onError.
        ProgressDialogUtil.show(context, R.string.committing);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);
                // A code of 0 means success, and it is the user data in the reply, not the
                // submitted model, that gets cached and shown.
                UserResult userResult = gson.fromJson(s, UserResult.class);
                if (userResult.getCode() == 0) {
                    // UserSP is written before the view is notified, so the stored user is already
                    // updated when updateUserInfoSuccess runs.
                    UserSP.setUserInfo(context, userResult.getData());
                    pageView.updateUserInfoSuccess(userResult.getData());
                } else {
                    // Any non-zero code only produces an error message through ContextUtil, and
                    // the view gets no callback.
                    ContextUtil.showNetRequestError(userResult.getCode(), context);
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
