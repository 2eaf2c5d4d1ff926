/*
 * Loads a user's sport data in two separate streams: a paged list of records, and one day's detail
 * that can be stepped back and forward. Each public method first adjusts a counter, page or
 * beforeDayTag, and then calls loadSport or loadSportDetail. The asynchronous callbacks roll that
 * counter back when a request returns no data or fails, so the counters keep matching what the
 * view last received. The detail request shows a progress dialog, while the list request reports
 * its end through loadSportFail and loadSportDone instead.
 */
package com.obdetra.health.presenter;

import android.content.Context;

import com.obdetra.health.model.result.SportDetailResult;
import com.obdetra.health.model.result.SportResult;
import com.obdetra.health.ui.view.SportView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class SportPresenterImpl extends BasePresenterImpl<SportView> implements SportPresenter {

    private final String TAG = getClass().getName();

    /**
     * Records requested per page, sent as the pageCount parameter.
     */
    private final int pageCount = 20;

    // Number of days before today whose detail is shown
    private int beforeDayTag = 0;

    // Day offset of the detail currently shown
    private int shownDayTag = 0;

    /**
     * 1-based page of the list. It is raised before a load-more request and lowered again in the
     * callbacks when that page is empty or fails.
     */
    private int page = 1;

    public SportPresenterImpl(Context context, SportView view) {
        super(context, view);
    }

    /**
     * Resets the offset to 0 and reloads; shownDayTag stays unchanged until the reply arrives.
     */
    @Override
    public void loadSportDetailFirst(long userId) {
        beforeDayTag = 0;
        loadSportDetail(userId, beforeDayTag);
    }

    /**
     * Steps one day further back before requesting. For example, from 2 it requests beforeDay 3,
     * and the callback undoes the step if day 3 has no data.
     */
    @Override
    public void loadSportDetailBefore(long userId) {
        beforeDayTag++;
        loadSportDetail(userId, beforeDayTag);
    }

    /**
     * Steps one day toward offset 0. At 0 the decrement gives -1, which is reset to 0 and no
     * request is sent, so the offset never goes below 0 here.
     */
    @Override
    public void loadSportDetailAfter(long userId) {
        beforeDayTag--;
        if (beforeDayTag < 0) {
            beforeDayTag = 0;
            return;
        }
        loadSportDetail(userId, beforeDayTag);
    }

    @Override
    public void loadSportFirst(long userId) {
        page = 1;
        loadSport(userId);
    }

    /**
     * For example, after page 2 this requests page 3; if that page fails or is empty, the callback
     * sets page back to 2, so the next call asks for page 3 again.
     */
    @Override
    public void loadSportMore(long userId) {
        page++;
        loadSport(userId);
    }

    /**
     * Reads page from the field at call time, so it relies on loadSportFirst or loadSportMore
     * setting it first. No progress dialog is shown for the list.
     */
    public void loadSport(long userId) {
        RequestParams requestParams = new RequestParams("https://server.example/app/sport/getSportPage");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("page", String.valueOf(page));
        requestParams.addQueryStringParameter("pageCount", String.valueOf(pageCount));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.d(TAG, requestParams.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, s);
                SportResult sportResult = gson.fromJson(s, SportResult.class);
                if (sportResult.getCode() == 0) {
                    // No data on this page: step back so the next request retries it
                    if (sportResult.getData() == null) {
                        page--;
                    }
                    // Null data is still passed to loadSportSuccess, so the view receives null
                    // when a page is empty.
                    pageView.loadSportSuccess(sportResult.getData());
                } else {
                    // A non-zero code undoes the page step and tells the view through
                    // loadSportFail.
                    page--;
                    ContextUtil.showNetRequestError(sportResult.getCode(), context);
                    pageView.loadSportFail();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(TAG, throwable.getMessage());
                // A failed request also undoes the page step, but here the view only sees the
                // error message.
                page--;
                ContextUtil.showNetRequestError(throwable, context);
            }

            @Override
            public void onCancelled(CancelledException e) {
                // Cancellation leaves page unchanged and tells the view the load failed.
                pageView.loadSportFail();
            }

            @Override
            public void onFinished() {
                // loadSportDone follows every outcome, so it is the one callback the view gets in
                // each case.
                pageView.loadSportDone();
            }

        });
    }

    /**
     * The request sends the beforeDay argument, but the callback reads and adjusts the
     * beforeDayTag field. It therefore relies on the field still holding the requested offset when
     * the reply arrives.
     */
    public void loadSportDetail(long userId, int beforeDay) {
        RequestParams requestParams = new RequestParams("https://server.example/app/sport/getSportDetail");
        requestParams.addQueryStringParameter("userId", String.valueOf(userId));
        requestParams.addQueryStringParameter("beforeDay", String.valueOf(beforeDay));
        requestParams.addQueryStringParameter("token", StringUtil.getToken(requestParams));
        LogUtil.d(TAG, requestParams.toString());
        ProgressDialogUtil.show(context, R.string.loading);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, s);
                SportDetailResult sportDetailResult = gson.fromJson(s, SportDetailResult.class);
                if (sportDetailResult.getCode() == 0) {
                    if (sportDetailResult.getData() == null) {
                        // Empty day: steps the offset back by one, for example from 4 to 3, so the
                        // next Before request asks for 4 again.
                        beforeDayTag--;
                    } else {
                        // Only a day with data becomes the shown day; shownDayTag is the fallback
                        // used when a request fails.
                        shownDayTag = beforeDayTag;
                    }
                    // The view receives null data for an empty day as well.
                    pageView.loadSportDetailSuccess(sportDetailResult.getData());
                } else {
                    // A server error restores the offset of the detail still on screen. For
                    // example, with 3 shown and 4 requested, the offset goes back to 3.
                    beforeDayTag = shownDayTag;
                    ContextUtil.showNetRequestError(sportDetailResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                LogUtil.e(TAG, throwable.getMessage());
                // A failed request rolls the offset back the same way as a server error.
                beforeDayTag = shownDayTag;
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
