/*
 * Handles the reply to deleting a doctor from RCFDSpecialistMyDoctorFragment's list. On success it
 * removes the row, refreshes the adapter and empty state, and posts the deleted doctor's id on
 * EventBus. On failure it only sends message 0 to the fragment's handler.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.lib.base.network.IRCPostListener;
import com.galrarix.sdk.familydoctor.app.model.RecordFive;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：删除医生——返回监听
 */
final class DoctorDeleteListener implements IRCPostListener {
    private RCFDSpecialistMyDoctorFragment fragment;
    private int position;
    private String doctorId;

    /**
     * position must still point at the same row in doctorListDTOS when the reply arrives, because
     * the row is removed by index rather than by id.
     */
    DoctorDeleteListener(RCFDSpecialistMyDoctorFragment fragment, int position, String doctorId) {
        this.fragment = fragment;
        this.position = position;
        this.doctorId = doctorId;
    }

    @Override
    public void getDataError(int errorCode, String msg) {
        fragment.mRcHandler.sendMessage(0);
    }

    @Override
    public void getDataSuccess() {
        fragment.doctorListDTOS.remove(position);
        fragment.adapter.notifyDataSetChanged();
        fragment.showView();
        // RecordFive carries the deleted doctorId in content, so EventBus subscribers elsewhere
        // learn which doctor was removed.
        RecordFive recordFive = new RecordFive();
        recordFive.content = doctorId;
        EventBus.getDefault().post(recordFive);
        fragment.mRcHandler.sendMessage(0);
    }
}
