/*
 * Backs a list of notification toggles, one row per index of three parallel arrays: icon resource
 * id, title string resource id and on/off state. getView inflates or reuses a row, fills it from
 * those arrays and wires the row's switch. When the user flips a switch, the row index and new
 * state go to the BraceletNotifySettingView passed in. The adapter only reads the open array and
 * never writes the new state back into it.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obdetra.health.ui.view.BraceletNotifySettingView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class BraceletNotifySettingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Parallel arrays indexed by row; titles and open must be at least as long as icons, because
     * the row count comes from icons alone.
     */
    private int[] icons;
    private int[] titles;
    private boolean[] open;

    private BraceletNotifySettingView braceletNotifySettingView;

    public BraceletNotifySettingAdapter(Context context, BraceletNotifySettingView braceletNotifySettingView, int[] icons, int[] titles, boolean[] open) {
        this.context = context;
        this.braceletNotifySettingView = braceletNotifySettingView;
        this.icons = icons;
        this.titles = titles;
        this.open = open;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the icon resource id for the row, boxed as an Integer, since no other item
        // object exists.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bracelet_notify_setting, parent, false);
            holder = new ViewHolder();
            // xUtils fills each @ViewInject field of the holder from convertView, replacing manual
            // findViewById calls.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imgvIcon.setImageResource(icons[position]);
        holder.tvTitle.setText(titles[position]);
        holder.viewSpace.setVisibility(View.GONE);
        // The listener is detached before setChecked so that a recycled row's old listener does
        // not fire. Its tag still holds the previous position at this point, so it would report
        // that stale index with this row's state.
        holder.switchOpen.setOnCheckedChangeListener(null);
        holder.switchOpen.setChecked(open[position]);
        // Only the first row shows the top divider.
        if (position == 0) {
            holder.viewFirstLine.setVisibility(View.VISIBLE);
        } else {
            holder.viewFirstLine.setVisibility(View.GONE);
        }
        // The position is stored on the switch so the listener can read the row it currently
        // belongs to.
        holder.switchOpen.setTag(position);

        holder.switchOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (int) buttonView.getTag();
                braceletNotifySettingView.changeSwitch(position, isChecked);
            }
        });

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.view_space)
        View viewSpace;

        @ViewInject(R.id.view_first_line)
        View viewFirstLine;

        @ViewInject(R.id.imgv_icon)
        ImageView imgvIcon;

        @ViewInject(R.id.tv_title)
        TextView tvTitle;

        @ViewInject(R.id.imgv_arrow)
        ImageView imgvArrow;

        @ViewInject(R.id.switch_open)
        Switch switchOpen;
    }
}
