/*
 * Loads the home screen's banners and recommendations and fetches a DongYa token, each as an
 * xUtils POST whose query carries the inherited userId and a token appended last. Banner and
 * recommend replies reach HomeView only with code 0 and always end with a finish callback from
 * onFinished; the token fetch instead shows a blocking progress dialog and branches on the reply
 * code, opening VideoInterrogationActivationActivity for -106. Replies are parsed with the
 * inherited gson, and transport errors go through ContextUtil.
 */
package com.obdetra.health.presenter;

import android.content.Context;
import android.content.Intent;

import com.obdetra.health.model.result.BannerResult;
import com.obdetra.health.model.result.RecommendResult;
import com.obdetra.health.model.result.StringResult;
import com.obdetra.health.ui.activity.VideoInterrogationActivationActivity;
import com.obdetra.health.ui.view.HomeView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class HomePresenterImpl extends BasePresenterImpl<HomeView> implements HomePresenter {

    private String TAG = getClass().getName();

    public HomePresenterImpl(Context context, HomeView pageView) {
        super(context, pageView);
    }

    @Override
    public void loadBanner() {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/content/getBanner");
        // platform is always sent as 1, alongside the user id.
        requestParams.addQueryStringParameter("platform", String.valueOf(1));
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.i(TAG, requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                BannerResult result = gson.fromJson(s, BannerResult.class);
                // A non-zero code is dropped without any message here, unlike loadDongYaToken; the
                // view only gets loadBannerFinish.
                if (result.getCode() == 0) {
                    pageView.loadBannerSuccess(result.getData());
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
                // Runs after success, error or cancel, so the view can end its banner loading
                // state on every outcome.
                pageView.loadBannerFinish();
            }

        });
    }

    @Override
    public void loadRecommend() {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/content/getRecommend");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.i(TAG, requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                RecommendResult result = gson.fromJson(s, RecommendResult.class);
                // Same handling as the banner: code 0 passes the data on, any other code is
                // dropped silently.
                if (result.getCode() == 0) {
                    pageView.loadRecommendSuccess(result.getData());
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
                pageView.loadRecommendFinish();
            }

        });
    }

    @Override
    public void loadDongYaToken() {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/user/getDongYaToken");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.d(TAG, requestParams.toString());
        // This load shows a blocking dialog, unlike the banner and recommend loads; onFinished
        // closes it on every outcome.
        ProgressDialogUtil.show(context, R.string.loading);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.json(TAG, s, false);

                StringResult result = gson.fromJson(s, StringResult.class);

                if (result.getCode() == 0) {
                    // Three outcomes: 0 passes the token string to the view, -106 starts the
                    // activation screen without telling the view, and any other code is shown as a
                    // request error.
                    pageView.loadDongYaTokenSuccess(result.getData());
                } else if (result.getCode() == -106) {
                    // video consultation not activated yet
                    Intent intent = new Intent(context, VideoInterrogationActivationActivity.class);
                    // The activity is started from the presenter's context, so on -106 the view
                    // gets no callback and its own state is left as it was.
                    context.startActivity(intent);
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
