/*
 * Shows the cities of one province as a divided vertical list, reading them from a JSON asset that
 * maps each province name to an array of city names. loadCity may arrive before or after the view
 * exists: it stores the province and draws at once only when the list is there, while
 * onViewCreated draws whatever province was stored. Each draw builds a new CityAdapter over a
 * freshly read list and the current chooseCityView. For that reason setChooseCityView must be
 * called before the draw that should use it.
 */
package com.obdetra.health.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdetra.health.ui.adapter.CityAdapter;
import com.obdetra.health.ui.view.ChooseCityView;
import com.obdetra.health.utils.LogUtil;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

/**
 * 选择城市页的城市列表：所选省份的城市，取自 assets/city.json（省份名 -> 城市名数组）
 */
@ContentView(R.layout.fragment_choose_city_city)
public class CityFragment extends BaseFragment {

    private static final String CITY_FILE = "city.json";

    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerview;
    private ChooseCityView chooseCityView;
    private String province;

    public void setChooseCityView(ChooseCityView chooseCityView) {
        this.chooseCityView = chooseCityView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerview.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getContext(), R.color.bg_line)));
        showCity();
    }

    /**
     * 显示该省份的城市；列表未建好时，建好后再显示
     */
    public void loadCity(String province) {
        // Stored first so that onViewCreated can show it if the list is not ready yet.
        this.province = province;
        if (recyclerview != null) {
            showCity();
        }
    }

    private void showCity() {
        // With no province chosen yet, the list is left without an adapter.
        if (province == null) {
            return;
        }
        recyclerview.setAdapter(new CityAdapter(getContext(), readCity(province), chooseCityView));
    }

    private List<String> readCity(String province) {
        List<String> cities = new ArrayList<>();
        try {
            // The whole asset is read into memory and parsed again on every call.
            InputStream in = getContext().getAssets().open(CITY_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // optJSONArray yields null for an unknown province, which gives an empty list rather
            // than an error.
            JSONArray array = new JSONObject(out.toString("UTF-8")).optJSONArray(province);
            for (int i = 0; array != null && i < array.length(); i++) {
                cities.add(array.getString(i));
            }
        } catch (Exception e) {
            // Any read or parse failure is logged, and the cities gathered so far are returned,
            // usually none.
            LogUtil.e("CityFragment", e.getMessage());
        }
        return cities;
    }
}
