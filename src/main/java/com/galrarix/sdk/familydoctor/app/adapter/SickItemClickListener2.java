/*
 * Handles a tap on one entry of a user row's sick chooser, and does nothing if the row had a
 * chosen entry at bind time. An entry with id -1 starts the add-user flow through the adapter, and
 * any other entry becomes the chooser's selection. The prompt is then set from the tapped entry's
 * questionnaire id, and a filled questionnaire also saves that entry as the row's consultation
 * record.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.graphics.Color;
import android.view.View;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.dto.hdp.RCHBPRecordListDTO;

import java.util.List;

final class SickItemClickListener2 implements OnItemClickListener {
    final HbpConsultAdapter adapter;
    final int index;
    final UserViewHolder holder;
    private List records;
    private boolean perfect;

    SickItemClickListener2(HbpConsultAdapter adapter, boolean perfect, List records, UserViewHolder viewHolder, int position) {
        this.adapter = adapter;
        this.perfect = perfect;
        this.records = records;
        holder = viewHolder;
        index = position;
    }

    @Override
    public final void onItemClick(View view) {
        if (perfect) return;

        // The view tag is read as a position into the list bound with this listener.
        int mPosition = (Integer) view.getTag();
        RCHBPRecordListDTO.SicksDTO sickDTO = (RCHBPRecordListDTO.SicksDTO) records.get(mPosition);
        if (sickDTO.getSick_id() == -1) {

            adapter.registerUserSelect(adapter.activity, new AddSickCallback(this));
        } else {
            holder.sickAdapter.setSelectedId(sickDTO.getSick_id());
        }


        // Ids of 0 or more take the completed branch, which also triggers the save.
        if (sickDTO.getQuestionnaire_id() < 0) {
            holder.perfectText.setText("去完善");
            holder.perfectText.setTextColor(RCAndroid.getAttColor(adapter.activity, R.attr.RCDarkColor));
            holder.perfectText.setEnabled(true);
        } else {
            holder.perfectText.setText("已完善");
            holder.perfectText.setTextColor(Color.parseColor("#999999"));
            holder.perfectText.setEnabled(false);
            adapter.activity.saveSickConsultRecord("-1", "" + sickDTO.getSick_id(), "0", "0", "", "", index, holder);
        }
    }


}
