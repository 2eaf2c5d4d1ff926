/*
 * Stores a free-text answer under the question's id on every edit, then rechecks the save button;
 * only afterTextChanged acts.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.text.Editable;
import android.text.TextWatcher;

import com.galrarix.sdk.familydoctor.dto.questionnaire.QuestionDTO;

final class QuestionnaireTextWatcher implements TextWatcher {

    private RCFDQuestionnaireFragment fragment;
    private QuestionDTO answer;

    QuestionnaireTextWatcher(RCFDQuestionnaireFragment fragment, QuestionDTO answer) {
        this.fragment = fragment;
        this.answer = answer;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Input is trimmed and blank text is stored as null, so "  " clears the answer while " ab
        // " stores "ab".
        if (editable.toString().trim().equals("")) {
            fragment.putDataJson(answer.getQuestionId(), null);
        } else {
            fragment.putDataJson(answer.getQuestionId(), editable.toString().trim());
        }
        fragment.reLoadSaveBut();
    }
}
