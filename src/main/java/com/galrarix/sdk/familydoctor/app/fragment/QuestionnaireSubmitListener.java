/*
 * Forwards the questionnaire submit outcome, true or false, to the optional
 * questionChangeListener, and sends handler message 0 on both paths.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.lib.base.network.IRCPostListener;

/**
 * 类描述：问卷——提交结果
 */
final class QuestionnaireSubmitListener implements IRCPostListener {

    private RCFDQuestionnaireFragment fragment;

    QuestionnaireSubmitListener(RCFDQuestionnaireFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getDataError(int errorCode, String msg) {
        fragment.mRcHandler.sendMessage(0);
        // When no listener is set, the outcome is dropped.
        if (fragment.questionChangeListener != null) {
            fragment.questionChangeListener.onSubmitResult(false);
        }
    }

    @Override
    public void getDataSuccess() {
        if (fragment.questionChangeListener != null) {
            fragment.questionChangeListener.onSubmitResult(true);
        }
        fragment.mRcHandler.sendMessage(0);
    }
}
