/*
 * Holds the time label, round header image and text bubble of a row inflated from the right
 * layout; the adapter creates it for viewTypeSystem rows and loads the record icon into its
 * header.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrarix.lib.base.view.CircleImageView;
import com.galrarix.sdk.familydoctor.R;

public final class RightViewHolder extends RecyclerView.ViewHolder {

    private HbpConsultAdapter adapter;

    TextView timeView;
    CircleImageView headView;
    TextView contentView;

    /**
     * 会诊对话右侧消息Holder
     *
     * @param view item控件视图
     */
    public RightViewHolder(View view) {
        super(view);

        timeView = (TextView) view.findViewById(R.id.tv_item_hbp_consult_time_right);
        headView = (CircleImageView) view.findViewById(R.id.civ_item_hbp_consult_head_right);
        contentView = (TextView) view.findViewById(R.id.tv_item_hbp_consult_content_right);
        // The bubble background is set once at creation and is not changed during binding.
        contentView.setBackgroundResource(R.drawable.img_hbp_dialog_right_dy);
    }
}
