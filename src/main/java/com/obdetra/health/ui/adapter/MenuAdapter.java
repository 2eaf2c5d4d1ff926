/*
 * Backs a list of MenuItem rows, each with a title, an optional icon, description, arrow and
 * spacer, and a divider line drawn only above the first row. xUtils view injection fills the
 * ViewHolder's fields from their @ViewInject ids, once per inflated row. The filled holder is then
 * reused through the view's tag.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.model.MenuItem;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is read directly by getCount and getView, so its changes show only after
     * notifyDataSetChanged.
     */
    private List<MenuItem> dataList;

    public MenuAdapter(List<MenuItem> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
            viewHolder = new ViewHolder();
            // Injection fills each annotated holder field with the view of the matching id in the
            // inflated row.
            x.view().inject(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = dataList.get(position);
        viewHolder.tvTitle.setText(item.getTitle());
        // A null icon hides the image view. Any other value is used as a drawable resource id.
        if (null != item.getIcon()) {
            viewHolder.imgvIcon.setVisibility(View.VISIBLE);
            viewHolder.imgvIcon.setImageResource(item.getIcon());
        } else {
            viewHolder.imgvIcon.setVisibility(View.GONE);
        }
        // Each optional part is shown or hidden in both branches, since a recycled row may carry
        // the other state.
        if (item.getShowSpace()) {
            viewHolder.viewSpace.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewSpace.setVisibility(View.GONE);
        }
        // Only the first row shows the top divider line.
        if(position==0){
            viewHolder.viewFirstLine.setVisibility(View.VISIBLE);
        }else{
            viewHolder.viewFirstLine.setVisibility(View.GONE);
        }
        if (null != item.getDescribe()) {
            viewHolder.tvDescribe.setVisibility(View.VISIBLE);
            viewHolder.tvDescribe.setText(item.getDescribe());
        } else {
            viewHolder.tvDescribe.setVisibility(View.GONE);
        }
        if (item.getShowArrow()) {
            viewHolder.imgvArrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgvArrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.view_first_line)
        View viewFirstLine;
        @ViewInject(R.id.tv_title)
        TextView tvTitle;
        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;
        @ViewInject(R.id.view_space)
        View viewSpace;
        @ViewInject(R.id.tv_describe)
        TextView tvDescribe;
        @ViewInject(R.id.imgv_arrow)
        ImageView imgvArrow;
    }
}
