/*
 * Shows the send button while the input holds any non-blank text and hides it otherwise.
 */
package com.galrarix.sdk.familydoctor.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ConsultInputWatcher implements TextWatcher {
    private RCFDHBPConsultProfessorActivity activity;

    ConsultInputWatcher(RCFDHBPConsultProfessorActivity rcfdhbpConsultProfessorActivity) {
        this.activity = rcfdhbpConsultProfessorActivity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
                                        int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start,
                                    int before, int count) {
        if (s.toString().trim().length() > 0) {
            activity.tvHbpConsultProfessorSend.setVisibility(View.VISIBLE);
        } else {
            activity.tvHbpConsultProfessorSend.setVisibility(View.GONE);
        }
    }
}
