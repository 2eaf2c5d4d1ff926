/*
 * Lists heart-rate records as rows of clock time and rate, using the context and dataList that
 * ObdetraAdapter supplies. Each row view is inflated once, and its two TextViews are cached in a
 * ViewHolder kept in the view's tag for reuse.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.health.model.HeartRateDetailModel;
import com.obdetra.health.utils.DateUtil;

import java.util.List;

import yx.nianjia.com.cn.R;

public class HeartRateDetailAdapter extends ObdetraAdapter<HeartRateDetailModel.RecordsBean> {

    public HeartRateDetailAdapter(Context context, List<HeartRateDetailModel.RecordsBean> records) {
        super(context, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_heart_rate_detail, parent, false);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvHeartRate = (TextView) convertView.findViewById(R.id.tv_heart_rate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HeartRateDetailModel.RecordsBean model = dataList.get(position);
        // The record's time string is parsed to a date and shown as hour and minute only, so a
        // reading taken at 14:05 shows "14:05" whatever its day.
        viewHolder.tvTime.setText(DateUtil.format(DateUtil.parseTime(model.getTime()), "HH:mm"));
        // String.valueOf keeps the number from being read as a string resource id.
        viewHolder.tvHeartRate.setText(String.valueOf(model.getHeartRate()));
        return convertView;
    }

    class ViewHolder {
        TextView tvTime;
        TextView tvHeartRate;
    }
}
