/*
 * Runs after the questionnaire for a user row is saved. It marks the chooser's selection as done,
 * switches the row's prompt to the disabled completed state, and saves the chooser's selected sick
 * id as the consultation record for that row position.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.graphics.Color;

import com.galrarix.sdk.familydoctor.app.ProgressCallback;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;

final class QuestionSavedCallback implements ProgressCallback {
    private PerfectClickListener parent;

    QuestionSavedCallback(PerfectClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onDone() {
        parent.holder.sickAdapter.markQuestionnaireDone();
        ((RCHBPRecordListDTO) parent.adapter.records.get(parent.index)).setSicks(((RCHBPRecordListDTO) parent.adapter.records.get(parent.index)).getSicks());
        parent.holder.perfectText.setText("已完善");
        parent.holder.perfectText.setTextColor(Color.parseColor("#999999"));
        parent.holder.perfectText.setEnabled(false);

        parent.adapter.activity.saveSickConsultRecord("-1", "" + parent.holder.sickAdapter.getSelectedId(), "0", "0", "", "", parent.index, parent.holder);
    }
}
