/*
 * Handles the reply to adding the record's doctor from the consultation detail screen. A failure
 * only sends handler message 0.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.lib.base.unit.RCToast;

/**
 * 类描述：提问——记录列表——详情——添加医生
 */
final class RecordDetailAddListener implements IRCPostListener {
    private RCFDSpecialistRecordDetailFragment fragment;

    RecordDetailAddListener(RCFDSpecialistRecordDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getDataError(int errorCode, String msg) {
        fragment.mRcHandler.sendMessage(0);
    }

    @Override
    public void getDataSuccess() {
        // On success the consult-again and add buttons give way to the single consult-again
        // button, and a centered toast confirms the add.
        fragment.tvDoctorRecordConsultAgainSingle.setVisibility(View.VISIBLE);
        fragment.tvDoctorRecordConsultAgain.setVisibility(View.GONE);
        fragment.tvDoctorRecordAdd.setVisibility(View.GONE);
        fragment.mRcHandler.sendMessage(0);
        RCToast.Center(fragment.mActivity, "添加成功");
    }
}
