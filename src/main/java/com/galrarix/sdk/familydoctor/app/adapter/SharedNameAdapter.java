/*
 * Supplies name cells, one per SharedName in the given list. The cell at selectedIndex is drawn
 * with the theme's dark main color and light text; the others get a stroked outline and a fixed
 * text color. Cell views are reused through a NameViewHolder tag, so each call only sets text and
 * style. Changing selectedIndex does not redraw anything by itself; the caller must ask the widget
 * to refresh.
 */
package com.galrarix.sdk.familydoctor.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrarix.lib.base.unit.RCDrawableUtil;
import com.galrarix.sdk.familydoctor.R;
import com.galrarix.sdk.familydoctor.dto.SharedName;

import java.util.ArrayList;

public final class SharedNameAdapter extends BaseAdapter {

    /**
     * Position drawn as selected; it starts at 0 so the first cell is highlighted, and a value
     * outside the list highlights none.
     */
    public int selectedIndex = 0;

    private ArrayList items;
    private Context context;
    private LayoutInflater inflater;


    public SharedNameAdapter(ArrayList data, Context context) {
        this.items = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions double as ids, so an id follows the position rather than the item when the
        // list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        NameViewHolder nameViewHolder;
        // A cell is inflated and tagged only when there is no view to reuse; the style is set in
        // both cases so a reused cell never keeps an old highlight.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rc_fd_activity_specialist_shared_name_griditem, parent, false);
            nameViewHolder = new NameViewHolder();
            nameViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_family_shared_name);
            convertView.setTag(nameViewHolder);
        } else {
            nameViewHolder = (NameViewHolder) convertView.getTag();
        }
        nameViewHolder.nameView.setText(((SharedName) (items.get(position))).name);
        if (position == selectedIndex) {
            nameViewHolder.nameView.setBackground(RCDrawableUtil.getDarkMainColorDrawable(context, RCDrawableUtil.getThemeAttrDimension(context, R.attr.RCButtonRadius)));
            nameViewHolder.nameView.setTextColor(RCDrawableUtil.getThemeAttrColor(context, R.attr.RCLightColor));
        } else {
            nameViewHolder.nameView.setBackground(RCDrawableUtil.getDrawableStroke(context, 0, 0.34f, Color.parseColor("#cccccc"), RCDrawableUtil.getThemeAttrDimension(context, R.attr.RCButtonRadius)));
            nameViewHolder.nameView.setTextColor(Color.parseColor("#666666"));
        }
        return convertView;
    }
}
