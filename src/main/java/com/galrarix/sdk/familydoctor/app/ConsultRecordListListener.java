/*
 * Receives a page of consult records and hands it to the activity's adapter, then stops the
 * refresh spinner and posts message 0 to the handler. Only the first page, where pn is 0, also
 * sets the current question and the open or closed state of the consult bar.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;
import com.galrarix.sdk.familydoctor.request.callback.CommentListCallback;

import java.util.List;

final class ConsultRecordListListener implements CommentListCallback {
    private RCFDHBPConsultProfessorActivity activity;

    ConsultRecordListListener(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity) {
        this.activity = rcfdhbpConsultProfessorActivity;
    }

    /**
     * On failure, the refresh spinner is stopped and the handler message is sent.
     */
    @Override
    public final void onError() {
        activity.srflHbpConsultProfessor.setRefreshing(false);
        activity.mRcHandler.sendMessage(0);
    }

    @Override
    public final void onCommentsLoaded(List list) {
        activity.adapter.prependRecords(list);
        // Only when pn is 0: the list scrolls to the last record of the page, and that record
        // supplies the question id. Its status then picks the bar state: 1 opens it, any other
        // value closes it. The page must be non-empty here, since list.get(-1) throws.
        if (activity.pn == 0) {
            activity.rvHbpConsultProfessor.scrollToPosition(list.size() - 1);
            activity.mQuestionID = ((RCHBPRecordListDTO) list.get(list.size() - 1)).getQuestion_id();
            if (((RCHBPRecordListDTO) list.get(list.size() - 1)).getStatus() == 1) {
                activity.tvHbpConsultProfessorStop.setVisibility(View.VISIBLE);
                activity.ivHbpConsultUnclickable.setVisibility(View.GONE);
                activity.rlHbpConsultClickable.setVisibility(View.VISIBLE);
            } else {
                activity.tvHbpConsultProfessorStop.setVisibility(View.GONE);
                activity.ivHbpConsultUnclickable.setVisibility(View.VISIBLE);
                activity.rlHbpConsultClickable.setVisibility(View.GONE);
            }
        }
        activity.srflHbpConsultProfessor.setRefreshing(false);
        activity.mRcHandler.sendMessage(0);
    }
}
