/*
 * Shows one RecyclerView row per SportModel, with its date, step count, distance and calories.
 * Each value carries a Chinese label, and distance and calories also carry a unit. The holder
 * looks up its four TextViews once per inflated row, and onBindViewHolder fills them from the
 * model at that position.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.health.model.SportModel;
import com.obdetra.health.utils.StringUtil;

import java.util.List;

import yx.nianjia.com.cn.R;

public class SportAdapter extends RecyclerView.Adapter<SportAdapter.SportHolder> {

    private Context context;
    private List<SportModel> sports;

    public SportAdapter(Context context, List<SportModel> sports) {
        this.context = context;
        this.sports = sports;
    }

    @NonNull
    @Override
    public SportHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sport, parent, false);
        return new SportHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SportHolder holder, int position) {
        SportModel model = sports.get(position);
        holder.tvTime.setText(model.getDate());
        // The label prefix is joined in code, so the layout holds only the value's TextView.
        holder.tvStep.setText("步数：" + String.valueOf(model.getStep()));
        // Distance and calorie are divided by 1000 before formatting. A distance of 2500 becomes
        // 2.5, goes to numberFormat with 2 as its second argument, and is followed by "KM".
        holder.tvDistance.setText("距离：" + StringUtil.numberFormat(model.getDistance() / 1000.0, 2) + "KM");
        holder.tvCalorie.setText("消耗：" + StringUtil.numberFormat(model.getCalorie() / 1000.0, 2) + "Kcal");
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return sports != null ? sports.size() : 0;
    }

    public class SportHolder extends RecyclerView.ViewHolder {
        TextView tvStep;
        TextView tvTime;
        TextView tvDistance;
        TextView tvCalorie;

        public SportHolder(View itemView) {
            super(itemView);
            tvStep = (TextView) itemView.findViewById(R.id.tv_step);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
            tvCalorie = (TextView) itemView.findViewById(R.id.tv_calorie);
        }
    }
}
