/*
 * Toggles the folded flag on a specialist row's list item, then redraws the whole list so the row
 * picks up the new state.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

import com.galrarix.sdk.familydoctor.dto.DoctorListItem;

/**
 * Unfolds or folds the row's description.
 */
final class DoctorPackupClickListener implements View.OnClickListener {
    private final SpecialistConsultAdapter adapter;
    private final DoctorListItem item;

    DoctorPackupClickListener(SpecialistConsultAdapter adapter, DoctorListItem item, SpecialistItemHolder holder) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Flips the current state: a folded item unfolds, and an unfolded one folds.
        item.setFold(!item.isFolded());
        adapter.notifyDataSetChanged();
    }
}
