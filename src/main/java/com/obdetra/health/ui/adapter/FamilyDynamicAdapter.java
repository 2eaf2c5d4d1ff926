/*
 * Feeds a RecyclerView of family dynamic posts and hands all per-row rendering to a
 * FamilyDynamicHelper. The signed-in user's id is read from UserSP once, at construction. On every
 * bind it is passed to the helper along with the row's model, the position and the
 * FamilyDynamicView.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.FamilyDynamicModel;
import com.obdetra.health.ui.adapter.holder.FamilyDynamicViewHolder;
import com.obdetra.health.ui.view.FamilyDynamicHelper;
import com.obdetra.health.ui.view.FamilyDynamicView;

import java.util.List;

import yx.nianjia.com.cn.R;

/**
 * @description: 家庭动态adapter
 */

public class FamilyDynamicAdapter extends RecyclerView.Adapter<FamilyDynamicViewHolder> {
    private Context context;
    private List<FamilyDynamicModel> familyDynamicModelList;
    private FamilyDynamicView familyDynamicView;
    private FamilyDynamicHelper familyDynamicHelper;

    /**
     * Cached at construction, so a later change of the stored user is not seen by this adapter
     * instance.
     */
    private Long userId;

    public FamilyDynamicAdapter(Context context, List<FamilyDynamicModel> familyDynamicModelList, FamilyDynamicView familyDynamicView) {
        this.context = context;
        this.familyDynamicModelList = familyDynamicModelList;
        this.familyDynamicView = familyDynamicView;

        userId = UserSP.getUserInfo(context).getId();
        familyDynamicHelper = new FamilyDynamicHelper(context);
    }

    @Override
    public FamilyDynamicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_family_dynamic, parent, false);
        // Each holder gets the context and the view callback so its own controls can report
        // actions.
        return new FamilyDynamicViewHolder(context, view, familyDynamicView);
    }

    @Override
    public void onBindViewHolder(FamilyDynamicViewHolder holder, int position) {
        // All binding for the row is done by the helper; the adapter only picks the model for the
        // position.
        familyDynamicHelper.loadDynamicView(holder, familyDynamicModelList.get(position), familyDynamicView, position, userId);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return familyDynamicModelList != null ? familyDynamicModelList.size() : 0;
    }
}
