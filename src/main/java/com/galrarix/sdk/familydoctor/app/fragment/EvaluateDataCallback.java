/*
 * Appends each page of the user's comments to RCFDMainEvaluateFragment's data and tells the
 * adapter about the new rows only. It clears onLoadingMore on both success and error.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;
import com.galrarix.sdk.familydoctor.request.response.ConsultRequest;

import java.util.List;

/**
 * 类描述：我的评论数据返回
 */
final class EvaluateDataCallback implements CommentListCallback {

    private RCFDMainEvaluateFragment fragment;

    EvaluateDataCallback(RCFDMainEvaluateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        // Cleared even on failure; otherwise no further page load could start.
        fragment.onLoadingMore = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCommentsLoaded(List dtos) {
        // start is the size before appending, so with 20 rows already held and 5 received the
        // adapter gets notifyItemRangeInserted(20, 5).
        int start = fragment.mData.size();
        fragment.mData.addAll(dtos);
        fragment.onLoadingMore = false;
        // A reply shorter than a page of 20 is the last page.
        fragment.noMoreInfo = dtos.size() < ConsultRequest.PAGE_SIZE;
        fragment.adapter.notifyItemRangeInserted(start, dtos.size());
    }
}
