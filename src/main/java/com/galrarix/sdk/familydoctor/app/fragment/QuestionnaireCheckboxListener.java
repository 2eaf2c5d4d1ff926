/*
 * Records a checkbox question's selection in RCFDQuestionnaireFragment's answer data, under the
 * question's id. It then loads the child questions of the clicked option into the container and
 * rechecks the save button.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.galrarix.lib.base.unit.RCJavaUtil;
import com.galrarix.sdk.familydoctor.dto.questionnaire.QuestionDTO;
import com.galrarix.sdk.familydoctor.view.QuestionOptionListener;

import java.util.List;

final class QuestionnaireCheckboxListener implements QuestionOptionListener {
    private RCFDQuestionnaireFragment fragment;
    private QuestionDTO answer;
    private LinearLayout container;

    QuestionnaireCheckboxListener(RCFDQuestionnaireFragment fragment, QuestionDTO answer, LinearLayout childContent) {
        this.fragment = fragment;
        this.answer = answer;
        this.container = childContent;
    }
    /**
     * list holds the selected option indexes as Integers. For example, [0, 2] builds "0,2," before
     * RCJavaUtil.subLastComma, and an empty selection passes null there instead of "".
     */
    @Override
    public void onClick(View view, int i, List list) {
        String getString = "";
        for (Object j : list) {
            getString += (Integer) j + ",";
        }
        getString = RCJavaUtil.subLastComma(getString.equals("") ? null : getString);
        fragment.putDataJson(answer.getQuestionId(), getString);
        // The children come from option i, the one just clicked, not from the whole selection.
        String[] childs = answer.getOptions().get(i).getChildIds();
        fragment.loadChildView(container, childs);
        fragment.reLoadSaveBut();
    }
}
