/*
 * Holds the time label, header image and text bubble of a row inflated from the left layout; the
 * adapter creates it for rows of type viewTypeRight.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.sdk.familydoctor.R;

public final class LeftViewHolder extends RecyclerView.ViewHolder {
    private HbpConsultAdapter adapter;

    TextView timeView;
    ImageView headView;
    TextView contentView;

    private ImageView photoView;

    /**
     * 会诊对话左侧消息Holder
     *
     * @param view item控件视图
     */
    public LeftViewHolder(View view) {
        super(view);

        timeView = (TextView) view.findViewById(R.id.iv_item_hbp_consult_time_left);
        headView = (ImageView) view.findViewById(R.id.iv_item_hbp_consult_head_left);
        view.findViewById(R.id.iv_item_hbp_consult_head_left_new);
        contentView = (TextView) view.findViewById(R.id.tv_item_hbp_consult_content_left);
        // The bubble background is set once at creation and not during binding, so every row using
        // this holder shares it.
        contentView.setBackgroundResource(R.drawable.img_hbp_dialog_right_dy);
    }
}
