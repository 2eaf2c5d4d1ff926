/*
 * Holds the views of a photo row: the time label, the round header image and the photo, each
 * looked up once when the adapter creates the holder.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.lib.base.view.CircleImageView;
import com.galrarix.sdk.familydoctor.R;

public final class PhotoViewHolder extends RecyclerView.ViewHolder {


    private HbpConsultAdapter adapter;

    TextView timeView;
    CircleImageView headView;
    ImageView photoView;

    /**
     * Package-private, so only classes in this package, such as the adapter, can create photo
     * holders.
     */
    PhotoViewHolder(View view) {
        super(view);
        timeView = (TextView) view.findViewById(R.id.tv_item_hbp_consult_time_right);
        headView = (CircleImageView) view.findViewById(R.id.civ_item_hbp_consult_head_photo);
        photoView = (ImageView) view.findViewById(R.id.tv_item_hbp_consult_photo);

    }
}
