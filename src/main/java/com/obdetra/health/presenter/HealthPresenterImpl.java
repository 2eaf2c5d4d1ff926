/*
 * Loads the data of the health screen: today's weather for a city, the list of family members, and
 * health statistics for one member. Each load builds xUtils request parameters, appends a token
 * last, posts, parses the JSON with the inherited gson and passes data to HealthView when the
 * reply code is 0, otherwise showing the code through ContextUtil. No progress dialog is used
 * here; instead each load ends with a Done or Finish callback on the view from onFinished, letting
 * the page end its own loading state on every outcome.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.HealthStatisticsResult;
import com.obdetra.health.model.result.HealthUserResult;
import com.obdetra.health.model.result.WeatherResult;
import com.obdetra.health.ui.view.HealthView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthPresenterImpl extends BasePresenterImpl<HealthView> implements HealthPresenter {

    private final String TAG = getClass().getName();

    public HealthPresenterImpl(Context context, HealthView pageView) {
        super(context, pageView);
        initLocation();
    }

    private void initLocation() {

    }

    @Override
    public void startLocation() {

    }

    @Override
    public void loadWeather(String city) {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/content/getAppWeatherOfToday");
        // Weather is the one request here that carries no userId; the reply depends only on the
        // city string, which is sent unchanged.
        requestParams.addQueryStringParameter("city", city);
        // The token is appended after the city so getToken is handed the complete parameter set.
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.i(TAG, requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                WeatherResult result = gson.fromJson(s, WeatherResult.class);
                if (result.getCode() == 0) {
                    pageView.loadWeatherSuccess(result.getData());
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
                // Called from onFinished, so the view hears loadWeatherDone after success, a
                // non-zero code, an error or a cancel.
                pageView.loadWeatherDone();
            }

        });
    }

    @Override
    public void loadFamilyPerson() {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/health/getHealthUser");
        // userId is the inherited field; no member id is sent for this list.
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.i(TAG, requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                HealthUserResult result = gson.fromJson(s, HealthUserResult.class);
                if (result.getCode() == 0) {
                    pageView.loadFamilyPersonSuccess(result.getData());
                } else {
                    ContextUtil.showNetRequestError(result.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(TAG, throwable.getMessage());
                ContextUtil.showNetRequestError(throwable, context);
                // Only a transport error calls loadFamilyPersonFail; a reply with a non-zero code
                // shows the message but leaves the view with just the finish callback.
                pageView.loadFamilyPersonFail();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Runs after success, failure or cancel, and after loadFamilyPersonFail when there
                // was an error, so the view's failure handler runs before its finish handler.
                pageView.loadFamilyPersonFinish();
            }

        });
    }

    @Override
    public void loadHealthStatistics(long familyUserId) {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/health/getHealthStatistics");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        // familyUserId picks the member whose statistics are wanted, while userId stays the
        // inherited field.
        requestParams.addQueryStringParameter("familyUserId", String.valueOf(familyUserId));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.i(TAG, requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.i(TAG, s);

                HealthStatisticsResult result = gson.fromJson(s, HealthStatisticsResult.class);
                if (result.getCode() == 0) {
                    pageView.loadHealthStatisticsSuccess(result.getData());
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
                pageView.loadHealthStatisticsFinish();
            }

        });
    }

}
