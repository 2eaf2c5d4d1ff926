/*
 * Despite its name, this listener requests the end of the current consult. It sends the question
 * id as a string plus the organization id, and ConsultEndListener handles the answer.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

final class ConsultStartClickListener implements View.OnClickListener {
    final RCFDHBPConsultProfessorActivity activity;

    ConsultStartClickListener(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity) {
        this.activity = rcfdhbpConsultProfessorActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.hbpRequest.endConsult(activity.mQuestionID + "",
                activity.org_id, new ConsultEndListener(this));
    }
}
