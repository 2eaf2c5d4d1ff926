/*
 * Generic base for list adapters. It keeps the context and data list for subclasses and answers
 * count, item and ID from that list, leaving getView to each subclass. A null list counts as
 * empty, and item IDs are simply positions.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表 Adapter 基类：持有 context 和数据列表，子类只需实现 getView
 */
public abstract class ObdetraAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> dataList;

    public ObdetraAdapter(Context context, List<T> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
