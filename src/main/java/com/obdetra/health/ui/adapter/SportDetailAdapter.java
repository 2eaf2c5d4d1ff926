/*
 * Lists the sport records of a detail view as rows of clock time, steps, distance and calories,
 * using the context and dataList that ObdetraAdapter supplies. Each row view is inflated once, and
 * its four TextViews are cached in a ViewHolder kept in the view's tag for reuse.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetra.health.model.SportDetailModel;
import com.obdetra.health.utils.DateUtil;
import com.obdetra.health.utils.StringUtil;

import java.util.List;

import yx.nianjia.com.cn.R;

public class SportDetailAdapter extends ObdetraAdapter<SportDetailModel.SportRecordsBean> {

    public SportDetailAdapter(Context context, List<SportDetailModel.SportRecordsBean> records) {
        super(context, records);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sport_detail, parent, false);
            viewHolder.tvStep = (TextView) convertView.findViewById(R.id.tv_step);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            viewHolder.tvCalorie = (TextView) convertView.findViewById(R.id.tv_calorie);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SportDetailModel.SportRecordsBean model = dataList.get(position);
        // The record's time string is parsed and shown as hour and minute only, so a record at
        // 09:30 shows "09:30".
        viewHolder.tvTime.setText(DateUtil.format(DateUtil.parseTime(model.getTime()), "HH:mm"));
        viewHolder.tvStep.setText("步数：" + String.valueOf(model.getStep()));
        // As in the daily list, distance and calorie are divided by 1000 before formatting. A
        // calorie value of 1500 becomes 1.5, goes to numberFormat with 2, and is followed by
        // "Kcal".
        viewHolder.tvDistance.setText("距离：" + StringUtil.numberFormat(model.getDistance() / 1000.0, 2) + "KM");
        viewHolder.tvCalorie.setText("消耗：" + StringUtil.numberFormat(model.getCalorie() / 1000.0, 2) + "Kcal");
        return convertView;
    }

    class ViewHolder {
        TextView tvStep;
        TextView tvTime;
        TextView tvDistance;
        TextView tvCalorie;
    }
}
