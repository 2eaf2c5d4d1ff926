/*
 * Handles the reply to starting a question about one sick person on the consult screen. onStart
 * only posts message 0 to the activity's handler. onError treats a non-empty error string as the
 * first record of a new consult: it adds that record to the chat, selects the sick person in the
 * adapter, opens the consult bar, and stores code as the question id along with the sick id.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

import com.galrarix.sdk.familydoctor.app.adapter.UserViewHolder;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;
import com.galrarix.sdk.familydoctor.request.statecallback.ErrorCallback;

final class ConsultAskListener implements ErrorCallback {
    private RCFDHBPConsultProfessorActivity activity;
    private int position;
    private UserViewHolder item;
    private String sickId;

    ConsultAskListener(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity,
                       int position, UserViewHolder viewHolder, String sickID) {
        this.activity = rcfdhbpConsultProfessorActivity;
        this.position = position;
        this.item = viewHolder;
        this.sickId = sickID;
    }

    @Override
    public final void onStart() {
        activity.mRcHandler.sendMessage(0);
    }

    @Override
    public final void onError(int code, String error) {

        // error must be non-null. An empty string returns before any change and without posting
        // the handler message.
        if (error.equals(""))
            return;
        RCHBPRecordListDTO dto = new RCHBPRecordListDTO();
        // The record is built with speaker 0, type 1 and status 1; status 1 is the value the
        // record list treats as an open consult.
        dto.setSpeaker(0);
        dto.setType(1);
        dto.setStatus(1);
        dto.setOrg_id(activity.org_id);
        dto.setRecord(error);
        activity.adapter.addRecord(dto);
        activity.adapter.chooseSick(position, item);
        activity.tvHbpConsultProfessorStop.setVisibility(View.VISIBLE);
        activity.ivHbpConsultUnclickable.setVisibility(View.GONE);
        activity.rlHbpConsultClickable.setVisibility(View.VISIBLE);
        activity.mQuestionID = code;
        activity.mSickID = sickId;
        activity.mRcHandler.sendMessage(0);
    }
}
