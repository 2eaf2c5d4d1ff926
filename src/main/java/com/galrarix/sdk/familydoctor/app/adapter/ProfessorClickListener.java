/*
 * Consult-button handler that opens RCFDHBPConsultProfessorActivity for the organization it was
 * bound to.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.view.View;

import com.galrarix.sdk.familydoctor.app.RCFDHBPConsultProfessorActivity;
import com.galrarix.sdk.familydoctor.dto.hdp.OrganizationDTO;

final class ProfessorClickListener implements View.OnClickListener {

    final OrganizationAdapter adapter;
    final OrganizationDTO dto;

    ProfessorClickListener(OrganizationAdapter adapter, OrganizationDTO dto) {
        this.adapter = adapter;
        this.dto = dto;
    }

    @Override
    public final void onClick(View view) {
        // Starts the activity from the adapter's context rather than the clicked view's, passing
        // only the organization id.
        RCFDHBPConsultProfessorActivity.goActivity(adapter.context, dto.getId());
    }
}
