/*
 * Handles the add-user result for one consultation row. On success it builds a sick entry with
 * choose 2, adds it to the row's chooser and selects it, stores it in the row's record, and
 * redraws that row. A failed result changes nothing.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;

import java.util.ArrayList;

final class AddSickCallback implements UserSelectListener {
    private SickItemClickListener2 parent;

    AddSickCallback(SickItemClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public final void onUserSelected(boolean success, String name, long userId) {
        if (success) {
            RCHBPRecordListDTO.SicksDTO sicksDTO = new RCHBPRecordListDTO.SicksDTO();
            sicksDTO.setSick_id(userId);
            sicksDTO.setSick_name(name);
            sicksDTO.setChoose(2);

            parent.holder.sickAdapter.addItem(sicksDTO);
            parent.holder.sickAdapter.setSelectedId(sicksDTO.getSick_id());

            ArrayList<RCHBPRecordListDTO.SicksDTO> s = ((RCHBPRecordListDTO) parent.adapter.records.get(parent.index)).getSicks();
            // Inserts before the last entry, so the list must not be empty; with three entries the
            // new one lands at index 2.
            s.add(s.size() - 1, sicksDTO);

            ((RCHBPRecordListDTO) parent.adapter.records.get(parent.index)).setSicks(s);
            parent.adapter.notifyItemChanged(parent.index);
        }
    }
}
