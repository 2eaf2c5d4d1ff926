/*
 * Loads pages of consultation records into RCFDSpecialistRecordFragment. Page 0 replaces mDatas
 * and later pages are appended. pn then advances and the empty view is rechecked.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

import java.util.List;

/**
 * 类描述：我的问诊记录——列表——数据返回
 */
final class RecordDataCallback implements CommentListCallback {
    private RCFDSpecialistRecordFragment fragment;

    RecordDataCallback(RCFDSpecialistRecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        fragment.mRcHandler.sendMessage(0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCommentsLoaded(List doctorRecords) {
        if (fragment.pn == 0) {
            fragment.mDatas.clear();
        }
        fragment.mDatas.addAll(doctorRecords);
        // True only for a full page of 20 records: 20 give true, 19 give false.
        fragment.pullOnLoading.loadOver(doctorRecords.size() == 20);
        fragment.adapter.notifyDataSetChanged();
        fragment.pn++;
        // The empty check runs after the new rows are added, so it sees the updated count.
        fragment.isShowEmpty();
        fragment.mRcHandler.sendMessage(0);
    }
}
