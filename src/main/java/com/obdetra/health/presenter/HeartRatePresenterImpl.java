/*
 * Pages through a user's heart rate list and steps back and forth through per-day heart rate
 * details, keeping the position in fields so the view only asks for first, more, before or after.
 * The list side moves page and rolls it back when a page comes back empty or fails; the detail
 * side moves beforeDayTag, a count of days back from the newest, and keeps in loadedDayTag the
 * last day that returned data. Unlike the other presenters, the target user id is sent as the
 * userId parameter itself.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.HeartRateDetailResult;
import com.obdetra.health.model.result.HeartRateResult;
import com.obdetra.health.ui.view.HeartRateView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class HeartRatePresenterImpl extends BasePresenterImpl<HeartRateView> implements HeartRatePresenter {

    private final String TAG = getClass().getName();
    /**
     * Rows asked for per page; sent as pageCount on every list request.
     */
    private final int pageCount = 20;

    /**
     * 1-based page of the last list request; set to 1 by loadHeartRateFirst and advanced by
     * loadHeartRateMore.
     */
    private int page;
    /**
     * Days before the newest day for the detail request; 0 is the newest, and
     * loadHeartRateDetailAfter clamps at 0.
     */
    private int beforeDayTag;
    /**
     * Last beforeDayTag whose detail request returned data; onError restores beforeDayTag to it.
     */
    private int loadedDayTag;

    public HeartRatePresenterImpl(Context context, HeartRateView pageView) {
        super(context, pageView);
    }

    @Override
    public void loadHeartRateFirst(long targetUserId) {
        page = 1;

        loadHeartRate(targetUserId);
    }

    @Override
    public void loadHeartRateMore(long targetUserId) {
        page++;

        loadHeartRate(targetUserId);
    }

    @Override
    public void loadHeartRateDetailFirst(long targetUserId) {
        beforeDayTag = 0;

        loadHeartRateDetail(targetUserId, beforeDayTag);
    }

    @Override
    public void loadHeartRateDetailBefore(long targetUserId) {
        beforeDayTag++;

        loadHeartRateDetail(targetUserId, beforeDayTag);
    }

    @Override
    public void loadHeartRateDetailAfter(long targetUserId) {
        beforeDayTag--;

        // Example: at day 0 a press of after makes -1, which is put back to 0 and no request is
        // sent, so the view stays on the newest day.
        if (beforeDayTag < 0) {
            beforeDayTag = 0;
            return;
        }

        loadHeartRateDetail(targetUserId, beforeDayTag);
    }

    /**
     * Public but not part of HeartRatePresenter; it sends whatever page currently holds, so page
     * must be set by the first or more methods before it is called.
     */
    public void loadHeartRate(long targetUserId) {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/heartRate/getHeartRate");
        requestParams.addQueryStringParameter("userId", String.valueOf(targetUserId));
        requestParams.addQueryStringParameter("page", String.valueOf(page));
        requestParams.addQueryStringParameter("pageCount", String.valueOf(pageCount));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.d(TAG, requestParams.toString());

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, s);

                HeartRateResult result = gson.fromJson(s, HeartRateResult.class);

                if (result.getCode() == 0) {
                    if (result.getData() == null) {
                        // An empty page undoes the increment: page 2 returning null data sets page
                        // back to 1, so the next loadHeartRateMore asks for page 2 again.
                        page--;
                    }

                    pageView.loadHeartRateSuccess(result.getData());
                } else {
                    ContextUtil.showNetRequestError(result.getCode(), context);
                    pageView.loadHeartRateFail();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(TAG, throwable.getMessage());
                ContextUtil.showNetRequestError(throwable, context);
                page--;
                pageView.loadHeartRateFail();
            }

            @Override
            public void onCancelled(CancelledException e) {
                pageView.loadHeartRateFail();
            }

            @Override
            public void onFinished() {
                pageView.loadHeartRateDone();
            }

        });
    }

    private void loadHeartRateDetail(long targetUserId, int beforeDay) {
        RequestParams requestParams = new RequestParams("https://server.health.example/app/heartRate/getHeartRateDetail");
        requestParams.addQueryStringParameter("userId", String.valueOf(targetUserId));
        requestParams.addQueryStringParameter("beforeDay", String.valueOf(beforeDay));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));

        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.loading);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, s);

                HeartRateDetailResult result = gson.fromJson(s, HeartRateDetailResult.class);

                if (result.getCode() == 0) {
                    if (result.getData() == null) {
                        // No data for this day undoes the step: moving from 2 to 3 and getting
                        // null puts beforeDayTag back at 2, keeping the view on the last day that
                        // had data.
                        beforeDayTag--;
                    } else {
                        loadedDayTag = beforeDayTag;
                    }

                    pageView.loadHeartRateDetailSuccess(result.getData());
                } else {
                    ContextUtil.showNetRequestError(result.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(TAG, throwable.getMessage());
                ContextUtil.showNetRequestError(throwable, context);
                // On a transport error beforeDayTag jumps back to the last day that loaded, rather
                // than stepping one back.
                beforeDayTag = loadedDayTag;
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
