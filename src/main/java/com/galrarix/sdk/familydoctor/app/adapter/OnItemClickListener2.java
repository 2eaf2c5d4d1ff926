/*
 * Callback through which the organization list hands the tapped row's OrganizationDTO back to its
 * owner.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import com.galrarix.sdk.familydoctor.dto.hdp.OrganizationDTO;

public interface OnItemClickListener2 {
    int TYPE_FIRST = 1;
    int TYPE_SECOND = 2;
    int TYPE_THIRD = 3;

    void onItemClick(OrganizationDTO organizationDTO);
}
