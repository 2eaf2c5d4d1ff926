/*
 * On click, passes the detail screen's context and its organizationId to
 * RCFDHBPConsultProfessorActivity.goActivity.
 */
package com.galrarix.sdk.familydoctor.app;

import android.view.View;

/**
 * Opens the consult screen for this institution.
 */
final class OrganizationConsultClickListener implements View.OnClickListener {
    final RCFDInstitutionsDetailActivity activity;

    OrganizationConsultClickListener(RCFDInstitutionsDetailActivity rcfdInstitutionsDetailActivity) {
        this.activity = rcfdInstitutionsDetailActivity;
    }

    @Override
    public final void onClick(View v) {
        RCFDHBPConsultProfessorActivity.goActivity(activity.mContext, activity.organizationId);
    }
}
