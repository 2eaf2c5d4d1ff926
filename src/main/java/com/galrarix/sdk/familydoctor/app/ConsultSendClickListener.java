/*
 * Sends the typed message as a consult record and then clears the input.
 */
package com.galrarix.sdk.familydoctor.app;

import android.text.TextUtils;
import android.view.View;

final class ConsultSendClickListener implements View.OnClickListener {
    final RCFDHBPConsultProfessorActivity activity;

    ConsultSendClickListener(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity) {
        this.activity = rcfdhbpConsultProfessorActivity;
    }

    @Override
    public final void onClick(View view) {
        final String appCommit = activity.etHbpConsultProfessorEdit.getText().toString().trim();
        // Input that is empty or only whitespace returns without sending and leaves the field as
        // it is.
        if (TextUtils.isEmpty(appCommit)) {
            return;
        }
        // The question id goes out as a string, so 12 becomes "12". A text record passes "1" where
        // an image upload passes "2", and it passes the text with an empty last argument.
        activity.saveSickConsultRecord(activity.mQuestionID + "",
                activity.mSickID, "1", "1", appCommit, "");
        activity.etHbpConsultProfessorEdit.setText("");
    }
}
