/*
 * Shows city names in a RecyclerView, one text row each, and sends the tapped city's name to the
 * ChooseCityView. The click listener is created once per holder. Each bind stores the current
 * position in the text view's tag, so the shared listener resolves the right entry after a holder
 * is recycled.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.health.ui.view.ChooseCityView;

import java.util.List;

import yx.nianjia.com.cn.R;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ProvinceHolder> {
    private List<String> cities;
    private Context context;
    private ChooseCityView chooseCityView;

    public CityAdapter(Context context, List<String> cities, ChooseCityView chooseCityView) {
        this.context = context;
        this.cities = cities;
        this.chooseCityView = chooseCityView;
    }

    @Override
    public ProvinceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_city_province, parent, false);
        return new ProvinceHolder(view);
    }

    @Override
    public void onBindViewHolder(ProvinceHolder holder, final int position) {
        final String city = cities.get(position);
        holder.tvCity.setText(city);
        // The click listener in ProvinceHolder reads this tag, so it must be refreshed on every
        // bind.
        holder.tvCity.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return cities != null ? cities.size() : 0;
    }

    class ProvinceHolder extends RecyclerView.ViewHolder {
        TextView tvAlphabet;
        TextView tvCity;

        public ProvinceHolder(View itemView) {
            super(itemView);
            tvAlphabet = (TextView) itemView.findViewById(R.id.tv_alphabet);
            tvCity = (TextView) itemView.findViewById(R.id.tv_province);
            // The alphabet header from the shared layout is hidden for every row of this list.
            tvAlphabet.setVisibility(View.GONE);
            tvCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // The name is looked up in the list at click time rather than captured when
                    // the row was bound.
                    chooseCityView.selectedCity(cities.get(position));
                }
            });
        }
    }
}
