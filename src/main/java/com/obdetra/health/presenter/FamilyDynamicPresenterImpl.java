/*
 * Drives the family feed page: view actions become POST requests to the article service, and
 * parsed results flow back to the view, or intents open other activities. Each network method adds
 * its query parameters, then a token computed from the params object, logs them and posts through
 * xUtils. onSuccess parses the JSON with the inherited gson and calls the view only when the code
 * is 0; other codes and transport errors go to ContextUtil.showNetRequestError. Write actions wrap
 * the request in a progress dialog that onFinished closes, while the feed load instead tells the
 * view it finished.
 */
package com.obdetra.health.presenter;

import android.content.Context;
import android.content.Intent;

import com.obdetra.health.model.FamilyDynamicModel;
import com.obdetra.health.model.result.BaseResult;
import com.obdetra.health.model.result.FamilyDynamicCommentsResult;
import com.obdetra.health.model.result.FamilyDynamicPraiseUserResult;
import com.obdetra.health.model.result.FamilyDynamicResult;
import com.obdetra.health.ui.activity.BloodPressureActivity;
import com.obdetra.health.ui.activity.SleepActivity;
import com.obdetra.health.ui.activity.SportActivity;
import com.obdetra.health.ui.activity.WebActivity;
import com.obdetra.health.ui.view.FamilyDynamicView;
import com.obdetra.health.utils.ContextUtil;
import com.obdetra.health.utils.LogUtil;
import com.obdetra.health.utils.ProgressDialogUtil;
import com.obdetra.health.utils.StringUtil;

import java.util.ArrayList;

import net.tortavia.app.ui.ImageShower;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 家庭页面P层
 */
public class FamilyDynamicPresenterImpl extends BasePresenterImpl<FamilyDynamicView> implements FamilyDynamicPresenter {
    /**
     * Log tag; getClass() yields the runtime class name, so a subclass would log under its own
     * name.
     */
    private final String TAG = getClass().getName();

    public FamilyDynamicPresenterImpl(Context context, FamilyDynamicView pageView) {
        super(context, pageView);
    }

    /**
     * Requests one batch of feed entries for the given tag. pageCount is fixed at 20 and no other
     * paging parameter is sent from here, and no progress dialog is shown for this load.
     */
    @Override
    public void loadDynamic(long tagId) {
        RequestParams params = new RequestParams("https://server.vendor.example/app/article/getArticle");
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("pageCount", String.valueOf(20));
        params.addQueryStringParameter("tagId", String.valueOf(tagId));
        // The token is computed from the params object, so it is appended last, after userId,
        // pageCount and tagId are already in place.
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.i(TAG, params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, result);
                FamilyDynamicResult dynamicResult = gson.fromJson(result, FamilyDynamicResult.class);
                // A code of 0 marks success and hands the entry list to the view; any other code
                // is a server-reported failure.
                if (dynamicResult.getCode() == 0) {
                    pageView.loadFamilyDynamicSuccess(dynamicResult.getData());
                } else {
                    // Failure codes are shown to the user through ContextUtil using the code
                    // alone; the view gets no failure call, though onFinished still ends its
                    // loading state.
                    ContextUtil.showNetRequestError(dynamicResult.getCode(), context);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(TAG, ex.getMessage());
                // The Throwable is logged by its message and then shown to the user; the view is
                // not told directly.
                ContextUtil.showNetRequestError(ex, context);
            }

            // Cancellation is ignored here; xUtils still calls onFinished afterwards.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            // Runs after success, error or cancellation, so the view can end its loading state in
            // each of these cases.
            @Override
            public void onFinished() {
                pageView.loadFamilyDynamicFinish();
            }
        });
    }

    /**
     * 添加点赞
     */
    @Override
    public void addPraise(final int position, final long id) {
        // position is captured final so the callback can tell the view which list row to update,
        // while id names the feed entry on the server.
        RequestParams params = new RequestParams("https://server.vendor.example/app/article/addPraise");
        params.addQueryStringParameter("id", String.valueOf(id));
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.d(TAG, params.toString());
        // The modal dialog goes up before the post and is closed in onFinished, so success, error
        // and cancellation all remove it.
        ProgressDialogUtil.show(context, R.string.committing);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.json(TAG, result, false);
                FamilyDynamicPraiseUserResult praiseUserResult = gson.fromJson(result, FamilyDynamicPraiseUserResult.class);
                if (praiseUserResult.getCode() == 0) {
                    // The view gets the praise data returned by the server together with the row
                    // position it belongs to.
                    pageView.addPraiseSuccess(position, praiseUserResult.getData());
                } else {
                    ContextUtil.showNetRequestError(praiseUserResult.getCode(), context);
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
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * 取消点赞
     */
    @Override
    public void cancelPraise(final int position, final long id) {
        // Mirrors addPraise but posts to cancelPraise, and the reply is parsed only as a
        // BaseResult status.
        RequestParams params = new RequestParams("https://server.vendor.example/app/article/cancelPraise");
        params.addQueryStringParameter("id", String.valueOf(id));
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.d(TAG, params.toString());
        ProgressDialogUtil.show(context, R.string.committing);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.json(TAG, result, false);
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (baseResult.getCode() == 0) {
                    // Cancelling returns only a status, so the view gets just the position and
                    // must undo the praise on that row itself.
                    pageView.cancelPraiseSuccess(position);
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
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * 评论
     */
    @Override
    public void addComment(final int position, long feedId, String content) {
        RequestParams params = new RequestParams("https://server.vendor.example/app/article/addComment");
        params.addQueryStringParameter("id", String.valueOf(feedId));
        params.addQueryStringParameter("userId", String.valueOf(userId));
        // The comment text goes in as a query parameter exactly as given; it is added before the
        // token so the token is computed with it present.
        params.addQueryStringParameter("content", content);
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.d(TAG, params.toString());
        ProgressDialogUtil.show(context, R.string.committing);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.json(TAG, result, false);
                FamilyDynamicCommentsResult commentsResult = gson.fromJson(result, FamilyDynamicCommentsResult.class);
                if (commentsResult.getCode() == 0) {
                    // The returned comment data lets the view attach the new comment to the entry
                    // at position.
                    pageView.addCommentSuccess(position, commentsResult.getData());
                } else {
                    ContextUtil.showNetRequestError(commentsResult.getCode(), context);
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
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * 跳转到健康方案
     */
    @Override
    public void goHealthSchemes(String url) {
        // WebActivity receives the URL under the extra key "http" and a fixed title taken from
        // string resources.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("http", url);
        intent.putExtra("title", context.getString(R.string.healthtips));
        context.startActivity(intent);
    }

    /**
     * 跳转到血压页
     */
    @Override
    public void goBloodBloodPressure(FamilyDynamicModel model) {
        // The blood pressure, sleep and sport pages share the same three extras, so the chosen
        // member's user id, nickname and head image travel with the intent.
        Intent intent = new Intent(context, BloodPressureActivity.class);
        intent.putExtra("intent_key_user_id", model.getUserId());
        intent.putExtra("intent_key_user_name", model.getUserNickname());
        intent.putExtra("intent_key_user_head_img", model.getUserHeadImg());
        context.startActivity(intent);
    }

    /**
     * 跳转到睡眠页
     */
    @Override
    public void goSleepPage(FamilyDynamicModel model) {
        // Same extras as the blood pressure page; only the target activity differs.
        Intent intent = new Intent(context, SleepActivity.class);
        intent.putExtra("intent_key_user_id", model.getUserId());
        intent.putExtra("intent_key_user_name", model.getUserNickname());
        intent.putExtra("intent_key_user_head_img", model.getUserHeadImg());
        context.startActivity(intent);
    }

    /**
     * 跳转到运动页
     */
    @Override
    public void goSportPage(FamilyDynamicModel model) {
        // Same extras again, here for the sport page.
        Intent intent = new Intent(context, SportActivity.class);
        intent.putExtra("intent_key_user_id", model.getUserId());
        intent.putExtra("intent_key_user_name", model.getUserNickname());
        intent.putExtra("intent_key_user_head_img", model.getUserHeadImg());
        context.startActivity(intent);
    }

    /**
     * 图片浏览
     */
    @Override
    public void toImageReview(ArrayList<String> images, int position) {
        // The full image list and the tapped index are passed together so the viewer can open at
        // that image.
        Intent intent = new Intent(context, ImageShower.class);
        intent.putStringArrayListExtra("images", images);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * 删除自己的动态
     */
    @Override
    public void deleteDynamic(final int position, long id) {
        RequestParams params = new RequestParams("https://server.vendor.example/app/article/deleteArticle");
        params.addQueryStringParameter("id", String.valueOf(id));
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.d(TAG, params.toString());
        // Uses the deleting message rather than committing; otherwise the request follows the same
        // dialog and token pattern as the praise calls.
        ProgressDialogUtil.show(context, R.string.deleting);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.json(TAG, result, false);
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (baseResult.getCode() == 0) {
                    // On code 0 the view removes the entry at position; the reply carries no data
                    // beyond the status.
                    pageView.deleteDynamicSuccess(position);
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
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * 删除自己的评论
     */
    @Override
    public void deleteComment(long id, final int rootEntryIndex, final int itemPosition) {
        // Only the comment id goes to the server; rootEntryIndex picks the feed entry and
        // itemPosition the comment inside it, both captured for the view callback.
        RequestParams params = new RequestParams("https://server.vendor.example/app/article/deleteComment");
        params.addQueryStringParameter("id", String.valueOf(id));
        params.addQueryStringParameter("userId", String.valueOf(userId));
        params.addQueryStringParameter("token", StringUtil.getToken(params));
        LogUtil.d(TAG, params.toString());
        ProgressDialogUtil.show(context, R.string.deleting);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.json(TAG, result, false);
                BaseResult baseResult = gson.fromJson(result, BaseResult.class);
                if (baseResult.getCode() == 0) {
                    // Both indices are passed back so the view can remove that one comment from
                    // that one entry.
                    pageView.deleteCommentSuccess(rootEntryIndex, itemPosition);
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
                ProgressDialogUtil.dimiss();
            }
        });
    }

    /**
     * Works locally with no request: the text is copied through ContextUtil and a short toast
     * confirms it.
     */
    @Override
    public void copyComment(String content) {
        ContextUtil.copy(context, content);
        ContextUtil.showToastShort(context, R.string.copied);
    }
}
