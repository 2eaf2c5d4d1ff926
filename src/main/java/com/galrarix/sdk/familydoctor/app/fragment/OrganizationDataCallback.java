/*
 * Replaces RCFDMainOrganizationFragment's organization list in full with each reply, without
 * paging, then refreshes the adapter.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

import java.util.List;

/**
 * 类描述：我的机构列表——数据返回
 */
final class OrganizationDataCallback implements CommentListCallback {
    private RCFDMainOrganizationFragment fragment;

    OrganizationDataCallback(RCFDMainOrganizationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCommentsLoaded(List commentDTOs) {
        if (fragment.mData.size() > 0) {
            fragment.mData.clear();
        }
        fragment.mData.addAll(commentDTOs);
        fragment.adapter.notifyDataSetChanged();
    }
}
