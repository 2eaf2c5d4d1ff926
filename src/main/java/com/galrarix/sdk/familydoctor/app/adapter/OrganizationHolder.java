/*
 * Row view holder for the organization list: it looks up the icon, description and consult button
 * once per inflated row so that binding can reuse them.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCDrawableUtil;
import com.galrarix.lib.base.view.CircleImageView;
import com.galrarix.sdk.familydoctor.R;

final class OrganizationHolder extends RecyclerView.ViewHolder {

    CircleImageView icon;
    TextView description;
    TextView consultButton;
    private OrganizationAdapter adapter;

    public OrganizationHolder(OrganizationAdapter adapter, View view) {
        super(view);
        this.icon = (CircleImageView) view
                .findViewById(R.id.civ_item_fd_organization_icon);
        this.description = (TextView) view
                .findViewById(R.id.tv_item_fd_organization_desc);
        this.consultButton = (TextView) view
                .findViewById(R.id.tv_item_fd_organization_consult);
        // Reads adapter.context, so the adapter must be built with a non-null context before any
        // row is created; the drawable from RCDrawableUtil is set once here, not on each bind.
        this.consultButton.setBackground(RCDrawableUtil
                .getMainColorDrawableBaseRadius(adapter.context));
    }
}
