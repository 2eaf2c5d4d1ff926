package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;

import com.galrarix.lib.base.unit.RCJavaUtil;
import com.galrarix.sdk.familydoctor.dto.questionnaire.QuestionDTO;
import com.galrarix.sdk.familydoctor.view.QuestionOptionListener;

import java.util.List;

/**
 * Records an option question's selection in the fragment's answer data, under the question's id,
 * without loading child questions. It then rechecks the save button.
 */
final class QuestionnaireOptionListener implements QuestionOptionListener {
    private RCFDQuestionnaireFragment fragment;
    private QuestionDTO answer;

    QuestionnaireOptionListener(RCFDQuestionnaireFragment fragment, QuestionDTO answer) {
        this.fragment = fragment;
        this.answer = answer;
    }

    @Override
    public void onClick(View view, int i, List list) {
        String getString = "";
        for (Object j : list) {
            getString += (Integer) j + ",";
        }
        // Unlike QuestionnaireCheckboxListener, this passes "" into subLastComma and stores an
        // empty result as null. For example, [3] builds "3," before trimming.
        getString = RCJavaUtil.subLastComma(getString);
        if (getString.equals("")) {
            getString = null;
        }
        fragment.putDataJson(answer.getQuestionId(), getString);
        fragment.reLoadSaveBut();
    }
}
