/*
 * Opens the institution detail screen for the tapped organization. It passes the fragment's
 * activity and the id from the item's getId.
 */
package com.galrarix.sdk.familydoctor.app.fragment;

import com.galrarix.sdk.familydoctor.app.RCFDInstitutionsDetailActivity;
import com.galrarix.sdk.familydoctor.app.adapter.OnItemClickListener2;
import com.galrarix.sdk.familydoctor.dto.hdp.OrganizationDTO;

/**
 * 类描述：机构列表——点击事件
 */
final class OrganizationItemListener implements OnItemClickListener2 {
    private RCFDMainOrganizationFragment fragment;

    OrganizationItemListener(RCFDMainOrganizationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(OrganizationDTO item) {
        RCFDInstitutionsDetailActivity.goActivity(fragment.mActivity, item.getId());
    }
}
