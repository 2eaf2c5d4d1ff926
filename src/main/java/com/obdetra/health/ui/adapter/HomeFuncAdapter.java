/*
 * Feeds a grid of home-screen function cells, each showing a title and an icon taken from two
 * parallel lists at the same position. The titles list alone decides the cell count, so the
 * drawable list must hold an ID for every title position. getView inflates a cell once and keeps
 * its two views in a ViewHolder stored as the view's tag. Recycled views then only get their text
 * and image rebound.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import yx.nianjia.com.cn.R;

/**
 * 首页功能宫格：每格一个图标和一个标题
 */
public class HomeFuncAdapter extends BaseAdapter {
    private Context context;
    private List<String> titles;
    private List<Integer> drawableIds;

    public HomeFuncAdapter(Context context, List<String> titles, List<Integer> drawableIds) {
        this.context = context;
        this.titles = titles;
        this.drawableIds = drawableIds;
    }

    @Override
    public int getCount() {
        // A null title list shows an empty grid.
        return titles != null ? titles.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells already carry a ViewHolder in their tag, so findViewById runs only when a
        // new cell is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_func, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(titles.get(position));
        holder.ivIcon.setImageResource(drawableIds.get(position));
        return convertView;
    }

    static class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
    }
}
