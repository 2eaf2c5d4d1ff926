/*
 * Shows the provinces from the citys string array in a RecyclerView list, each tagged with the
 * uppercase first letter of its pinyin and sorted by Province's own ordering. The ChooseCityView
 * given through setChooseCityView is handed to the ProvinceAdapter.
 */
package com.obdetra.health.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdetra.health.model.Province;
import com.obdetra.health.ui.adapter.ProvinceAdapter;
import com.obdetra.health.ui.view.ChooseCityView;
import com.obdetra.health.utils.PinYingUtil;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.fragment_choose_city_province)
public class ProvinceFragment extends BaseFragment {

    @ViewInject(R.id.recyclerview)
    @SuppressLint("ValidFragment")
    private RecyclerView recyclerview;
    private ChooseCityView chooseCityView;

    /**
     * Must be called before onViewCreated, because the adapter gets whatever value this field
     * holds at that moment.
     */
    public void setChooseCityView(ChooseCityView chooseCityView) {
        this.chooseCityView = chooseCityView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] citys=getResources().getStringArray(R.array.citys);
        List<Province> list=new ArrayList<>();
        for (String city : citys) {
            Province province=new Province();
            province.setProvince(city);
            // the pinyin helper would give "Z" for this name, so its letter is set by hand
            if("重庆".equals(city)){
                province.setAlphabet("C");
            }else{
                province.setAlphabet(PinYingUtil.getPinYinFirstLetter(city).toUpperCase());
            }
            list.add(province);
        }
        // Sorting uses Province's compareTo, after every letter is set.
        Collections.sort(list);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are separated by dividers in the bg_line color.
        recyclerview.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getContext(),R.color.bg_line)));
        recyclerview.setAdapter(new ProvinceAdapter(getContext(),list,chooseCityView));
    }
}
