/*
 * Shows one RecyclerView row per HeartRateModel, with its date and its maximum, minimum and
 * average heart rate as text. The holder looks up the four TextViews once when a row is inflated,
 * and onBindViewHolder fills them from the model at that position.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.health.model.HeartRateModel;

import java.util.List;

import yx.nianjia.com.cn.R;

public class HeartRateAdapter extends RecyclerView.Adapter<HeartRateAdapter.ViewHolder> {
    private Context context;
    private List<HeartRateModel> heartRateModels;

    public HeartRateAdapter(Context context, List<HeartRateModel> heartRateModels) {
        this.context = context;
        this.heartRateModels = heartRateModels;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvMaxHeartRate;
        TextView tvMinHeartRate;
        TextView tvAvgHeartRate;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvMaxHeartRate = (TextView) itemView.findViewById(R.id.tv_max_heart_rate);
            tvMinHeartRate = (TextView) itemView.findViewById(R.id.tv_min_heart_rate);
            tvAvgHeartRate = (TextView) itemView.findViewById(R.id.tv_avg_heart_rate);
        }
    }

    @NonNull
    @Override
    public HeartRateAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_heart_rate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HeartRateAdapter.ViewHolder holder, int position) {
        HeartRateModel model = heartRateModels.get(position);
        holder.tvTime.setText(model.getDate());
        // The rates pass through String.valueOf so setText gets text; an int passed directly would
        // be taken as a string resource id.
        holder.tvMaxHeartRate.setText(String.valueOf(model.getMaxHeartRate()));
        holder.tvMinHeartRate.setText(String.valueOf(model.getMinHeartRate()));
        holder.tvAvgHeartRate.setText(String.valueOf(model.getAvgHeartRate()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return heartRateModels != null ? heartRateModels.size() : 0;
    }
}
