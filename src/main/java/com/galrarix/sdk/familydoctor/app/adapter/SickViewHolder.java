/*
 * Keeps a row view and its name TextView, which is found once when the holder is built. Its own
 * itemView field holds the same view that the base ViewHolder keeps.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrarix.sdk.familydoctor.R;

final class SickViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    View itemView;

    SickViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        nameView = (TextView) itemView.findViewById(R.id.tv_item_bhp_consult_user_name);
    }
}
