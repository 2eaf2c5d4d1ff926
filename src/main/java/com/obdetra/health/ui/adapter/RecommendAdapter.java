/*
 * Shows a recommendation feed in a RecyclerView, where items of type 1 carry a family dynamic
 * post. Each row is a FamilyDynamicViewHolder subtype. FamilyDynamicHelper fills it with the post,
 * the position, the FamilyDynamicView callback and the current user id. Items of any other type
 * hide the dynamic section, and nothing else is bound for them.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.FamilyDynamicModel;
import com.obdetra.health.model.RecommendModel;
import com.obdetra.health.ui.adapter.holder.FamilyDynamicViewHolder;
import com.obdetra.health.ui.view.FamilyDynamicHelper;
import com.obdetra.health.ui.view.FamilyDynamicView;
import com.obdetra.health.ui.view.HomeView;

import java.util.List;

import yx.nianjia.com.cn.R;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendHolder> {
    private Context context;
    private List<RecommendModel> recommendModels;
    /**
     * Read from UserSP when the adapter is built and kept for its lifetime, so a later change to
     * the stored user is not seen here.
     */
    private Long userId;
    private HomeView homeView;
    private FamilyDynamicView familyDynamicView;
    private FamilyDynamicHelper familyDynamicHelper;

    public RecommendAdapter(Context context, List<RecommendModel> recommendModels, HomeView homeView, FamilyDynamicView familyDynamicView) {
        this.context = context;
        this.userId = UserSP.getUserInfo(context).getId();
        this.recommendModels = recommendModels;
        this.homeView = homeView;
        this.familyDynamicView = familyDynamicView;
        userId = UserSP.getUserInfo(context).getId();
        familyDynamicHelper = new FamilyDynamicHelper(context);
    }

    @Override
    public RecommendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false);
        // The holder's base class takes the context and the FamilyDynamicView, so both are passed
        // on at creation.
        return new RecommendHolder(context, view, familyDynamicView);
    }

    @Override
    public void onBindViewHolder(RecommendHolder holder, int position) {
        RecommendModel recommendModel = recommendModels.get(position);
        // Only type 1 fills the dynamic section. Its visibility is set in both branches because
        // holders are recycled between types.
        if (recommendModel.getType() == 1) {
            holder.viewFamilyDynamic.setVisibility(View.VISIBLE);
            FamilyDynamicModel model = recommendModel.getFamilyDynamic();
            // The helper binds the post into the holder's inherited views; the position and user
            // id go along with it.
            familyDynamicHelper.loadDynamicView(holder, model, familyDynamicView, position, userId);
        } else {
            holder.viewFamilyDynamic.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return recommendModels != null ? recommendModels.size() : 0;
    }

    class RecommendHolder extends FamilyDynamicViewHolder {
        View viewFamilyDynamic;

        public RecommendHolder(Context context, View view, FamilyDynamicView familyDynamicView) {
            super(context, view, familyDynamicView);
            viewFamilyDynamic = view.findViewById(R.id.view_family_dynamic);
        }
    }

}
