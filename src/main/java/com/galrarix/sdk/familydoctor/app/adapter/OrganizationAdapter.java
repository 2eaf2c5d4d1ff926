/*
 * Feeds a RecyclerView with organization rows. onCreateViewHolder inflates one row layout into an
 * OrganizationHolder. onBindViewHolder fills the row's icon and description and attaches two click
 * listeners. The row listener forwards the item to whatever OnItemClickListener2
 * setOnItemClickListener stored, and the consult-button listener opens the consult activity for
 * the item's id. The context and listener fields stay package-visible because the holder and both
 * listener classes read them.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galrarix.lib.base.unit.RCImageShow;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.dto.hdp.OrganizationDTO;

import java.util.List;

public final class OrganizationAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose size is the item count; every element must be an OrganizationDTO, since
     * binding casts it.
     */
    private List items;
    Context context;
    /**
     * Null until setOnItemClickListener is called; row taps do nothing while it is null.
     */
    OnItemClickListener2 itemClickListener = null;

    public OrganizationAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }

    private OrganizationHolder createHolder(ViewGroup viewGroup) {
        return new OrganizationHolder(this,
                LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.rc_fd_item_list_organization,
                        viewGroup, false));
    }

    private void bindHolder(OrganizationHolder holder, int i) {
        OrganizationDTO item = (OrganizationDTO) items.get(i);
        holder.itemView.setOnClickListener(new OrganizationClickListener(this, i, item));
        RCImageShow.loadUrl(item.getIconUrl(),
                holder.icon, 1);
        holder.description.setText(item.getDesc());
        holder.consultButton.setOnClickListener(new ProfessorClickListener(this, item));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // New listeners are made on each bind, so a recycled row never keeps the item it showed
        // before.
        OrganizationHolder holder = (OrganizationHolder) viewHolder;
        OrganizationDTO item = (OrganizationDTO) items.get(i);
        holder.itemView.setOnClickListener(new OrganizationClickListener(this, i, item));
        RCImageShow.loadUrl(item.getIconUrl(),
                holder.icon, 1);
        holder.description.setText(item.getDesc());
        holder.consultButton.setOnClickListener(new ProfessorClickListener(this, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OrganizationHolder(this,
                LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.rc_fd_item_list_organization,
                        viewGroup, false)
        );
    }

    public final void setOnItemClickListener(OnItemClickListener2 onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
