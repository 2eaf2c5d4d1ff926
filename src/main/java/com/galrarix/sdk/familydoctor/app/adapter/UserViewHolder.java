/*
 * Holds a user-selection row: its header image, the prompt label, and a three-column grid that
 * shows the row's sick entries through its own SickChooseAdapter. The grid, its spacing and its
 * adapter are built once per holder. The same chooser instance is reused when the row is bound to
 * other data, and the listeners reach it through sickAdapter.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCAndroid;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.app.consult.SpacingDecoration;

public final class UserViewHolder extends RecyclerView.ViewHolder {
    private HbpConsultAdapter adapter;
    private RecyclerView sickList;

    TextView perfectText;
    ImageView headView;
    SickChooseAdapter sickAdapter;

    /**
     * 选择就诊人、高血压专家会诊Holder
     *
     * @param hbpConsultAdapter Adapter实例
     * @param view              Item Layout视图
     */
    public UserViewHolder(HbpConsultAdapter hbpConsultAdapter, View view) {
        super(view);

        sickList = (RecyclerView) view.findViewById(R.id.rv_item_hbp_consult_user);
        perfectText = (TextView) view.findViewById(R.id.tv_item_hbp_consult_user_perfect);
        headView = (ImageView) view.findViewById(R.id.iv_item_hbp_consult_user_head);
        sickList.setLayoutManager(new GridLayoutManager(hbpConsultAdapter.activity,3));
        // Both spacing values are 5dp converted to pixels for the host screen's density.
        sickList.addItemDecoration(new SpacingDecoration(RCAndroid.dip2px(hbpConsultAdapter.activity, 5.0F), RCAndroid.dip2px(hbpConsultAdapter.activity, 5.0F)));
        sickAdapter=new SickChooseAdapter(hbpConsultAdapter.activity);
        sickList.setAdapter(sickAdapter);
    }


}
