/*
 * Row click handler that forwards its captured OrganizationDTO to the adapter's item listener.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

import com.galrarix.sdk.familydoctor.dto.hdp.OrganizationDTO;

final class OrganizationClickListener implements View.OnClickListener {

    final int position;
    final OrganizationAdapter adapter;
    final OrganizationDTO dto;

    OrganizationClickListener(OrganizationAdapter adapter, int position, OrganizationDTO dto) {
        this.adapter = adapter;
        this.position = position;
        this.dto = dto;
    }

    @Override
    public final void onClick(View view) {
        // The listener is read at click time, so one registered after binding still gets the call;
        // with none set, the tap is ignored.
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(dto);
        }
    }
}
