/*
 * Lists provinces for a city chooser, groups them under letter headers, and reports a tapped
 * province to the ChooseCityView. onBindViewHolder shows a letter only where it differs from the
 * previous item's letter. It also stores the position in the province TextView's tag. The click
 * listener, created once in the holder, reads that tag back to find the province.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.health.model.Province;
import com.obdetra.health.ui.view.ChooseCityView;

import java.util.List;

import yx.nianjia.com.cn.R;

public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceHolder> {

    private Context context;
    private List<Province> provinceList;
    private ChooseCityView chooseCityView;

    public ProvinceAdapter(Context context, List<Province> provinceList, ChooseCityView chooseCityView) {
        this.context = context;
        this.provinceList = provinceList;
        this.chooseCityView = chooseCityView;
    }

    @Override
    public ProvinceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_city_province, parent, false);
        return new ProvinceHolder(view);
    }

    @Override
    public void onBindViewHolder(ProvinceHolder holder, int position) {
        Province p = provinceList.get(position);
        // The headers assume the list is ordered by letter. For letters A, A, B, the header shows
        // at positions 0 and 2 and is hidden at 1.
        if ((position != 0) && (provinceList.get(position - 1).getAlphabet().equals(p.getAlphabet()))) {
            holder.tvAlphabet.setVisibility(View.GONE);
        } else {
            holder.tvAlphabet.setVisibility(View.VISIBLE);
            holder.tvAlphabet.setText(p.getAlphabet());
        }
        holder.tvProvince.setText(p.getProvince());
        // The tag is rewritten on each bind so the holder's single listener follows the row's
        // current position after recycling.
        holder.tvProvince.setTag(position);
    }

    @Override
    public int getItemCount() {
        return provinceList != null ? provinceList.size() : 0;
    }

    class ProvinceHolder extends RecyclerView.ViewHolder {
        TextView tvAlphabet;
        TextView tvProvince;

        public ProvinceHolder(View itemView) {
            super(itemView);
            tvAlphabet = (TextView) itemView.findViewById(R.id.tv_alphabet);
            tvProvince = (TextView) itemView.findViewById(R.id.tv_province);
            tvProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position stored at the last bind, not a value the RecyclerView
                    // computes at click time.
                    int position = (Integer) view.getTag();
                    chooseCityView.selectedProvince(provinceList.get(position).getProvince());
                }
            });
        }
    }
}
