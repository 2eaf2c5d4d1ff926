/*
 * Handles taps on a user row's prompt. It does nothing if the row had a chosen entry at bind time,
 * asks the user to pick someone when the chooser has no selection, and otherwise opens the
 * questionnaire for the selected id with a QuestionSavedCallback.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

import com.galrarix.lib.base.unit.RCToast;

final class PerfectClickListener implements View.OnClickListener {
    final HbpConsultAdapter adapter;
    final boolean perfect;
    final UserViewHolder holder;
    final int index;

    PerfectClickListener(HbpConsultAdapter adapter, boolean perfect, UserViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.perfect = perfect;
        holder = viewHolder;
        index = position;
    }

    @Override
    public final void onClick(View view) {
        if (perfect) {
            return;
        }

        // A selection id below zero counts as no selection.
        if (holder.sickAdapter.getSelectedId() < 0) {
            RCToast.Center(adapter.activity, "请选择您为谁咨询");
            return;
        }

        adapter.activity.openQuestion(holder.sickAdapter.getSelectedId(), new QuestionSavedCallback(this));
    }
}
