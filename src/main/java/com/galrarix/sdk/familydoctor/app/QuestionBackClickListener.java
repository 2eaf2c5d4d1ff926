/*
 * Leaves the questionnaire screen by calling reBack(false). A submit makes the same call, passing
 * its save result.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

final class QuestionBackClickListener implements View.OnClickListener {
    final RCFDQuestionActivity activity;

    QuestionBackClickListener(RCFDQuestionActivity rcfdQuestionActivity) {
        this.activity = rcfdQuestionActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.reBack(false);
    }
}
