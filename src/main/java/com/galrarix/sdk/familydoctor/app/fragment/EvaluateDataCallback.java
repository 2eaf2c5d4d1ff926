package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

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
        // The flag is cleared on error as well, so a later load is not held back.
        fragment.onLoadingMore = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCommentsLoaded(List dtos) {
        fragment.mData.addAll(dtos);
        fragment.onLoadingMore = false;
        // This is measured on the whole list, not on this reply. noMoreInfo stays true while fewer
        // than 20 items are held.
        fragment.noMoreInfo = fragment.mData.size() < 20;
        fragment.adapter.notifyItemRangeChanged(0, fragment.mData.size());
    }
}
