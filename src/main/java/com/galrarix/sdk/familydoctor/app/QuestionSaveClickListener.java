/*
 * Hands saving over to the activity's questionnaire fragment and passes it the activity's
 * otherUserId.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

final class QuestionSaveClickListener implements View.OnClickListener {
    final RCFDQuestionActivity activity;

    QuestionSaveClickListener(RCFDQuestionActivity rcfdQuestionActivity) {
        this.activity = rcfdQuestionActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.questionnaireFragment.doSaveQuestion(activity.otherUserId);
    }
}
