/*
 * Connects the questionnaire fragment back to its activity. It toggles the save button, returns
 * the submit result through reBack, and copies title changes into the header.
 */
package com.galrarix.sdk.familydoctor.app;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.fragment.QuestionChangeListener;

final class QuestionFragmentListener implements QuestionChangeListener {
    private RCFDQuestionActivity activity;

    QuestionFragmentListener(RCFDQuestionActivity rcfdQuestionActivity) {
        this.activity = rcfdQuestionActivity;
    }

    @Override
    public final void onSaveStateChanged(boolean value) {
        // Both branches set the same dark theme color, so only the enabled state differs between
        // them.
        if (value) {
            activity.activityHealthHistoryQuestionSave.setBackgroundColor(RCAndroid.getAttColor(activity.mContext, R.attr.RCDarkColor));
            activity.activityHealthHistoryQuestionSave.setEnabled(true);
        } else {
            activity.activityHealthHistoryQuestionSave.setEnabled(false);
            activity.activityHealthHistoryQuestionSave.setBackgroundColor(RCAndroid.getAttColor(activity.mContext, R.attr.RCDarkColor));
        }
    }

    @Override
    public final void onSubmitResult(boolean saveSuccess) {
        activity.reBack(saveSuccess);
    }

    @Override
    public final void onTitleChanged(String value) {
        activity.mRcHeadUtil.setTitle(value);
    }
}
