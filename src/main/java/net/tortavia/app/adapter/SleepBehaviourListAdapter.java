/*
 * Binds one sleep history row per SleepBean: its creation time, a quality label coloured by its
 * flag, and six durations, each formatted through a string resource. The inflater is created once
 * in the constructor and reused for every new row. Rows are recycled through a ViewHolder tag, and
 * every field is rewritten on each getView call, so no value from an earlier bean survives reuse.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.ui.bean.SleepBean;

import yx.nianjia.com.cn.R;

public class SleepBehaviourListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SleepBean> mData;
	private Context mContext;
	/**
	 * Holds the colours for quality flags 1 to 4, stored at index flag minus one.
	 */
	private final int[] textColor = new int[] { // 睡眠质量颜色
			R.color.sleep_zlcolor1, R.color.sleep_zlcolor2, R.color.sleep_zlcolor3, R.color.sleep_zlcolor4 };

	public SleepBehaviourListAdapter(Context cxt, List<SleepBean> data) {
		super();
		this.mData = data;
		this.mContext = cxt;
		// Built once here, so getView does not look up an inflater for each new row.
		mInflater = LayoutInflater.from(mContext);
	}

	public List<SleepBean> getmData() {
		return mData;
	}

	/**
	 * Replaces the list only; notifyDataSetChanged must follow for the view to update.
	 */
	public void setmData(List<SleepBean> mData) {
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SleepBean getItem(int position) {
		return (SleepBean) mData.get(position);
	}

	@Override
	public long getItemId(int p) {
		// The row position doubles as its id.
		return p;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int p, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			// A layout is inflated only when no recycled view is offered; otherwise the cached
			// holder is reused.
			convertView = mInflater.inflate(R.layout.my_family_sleep_history_cell, null);
			holder = new ViewHolder();

			holder.sleep_time = (TextView) convertView.findViewById(R.id.sleep_time);
			holder.sleep_zhiliang = (TextView) convertView.findViewById(R.id.sleep_state);
			holder.sleep_total = (TextView) convertView.findViewById(R.id.sleep_totaltime);
			holder.sleep_youxiao = (TextView) convertView.findViewById(R.id.sleep_youxiaotime);
			holder.depth_sleep = (TextView) convertView.findViewById(R.id.depth_sleep);
			holder.moderate_sleep = (TextView) convertView.findViewById(R.id.shallow_sleep);
			holder.shallow_sleep = (TextView) convertView.findViewById(R.id.moderate_sleep);
			holder.disparity_sleep = (TextView) convertView.findViewById(R.id.disparity_sleep);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list is read directly rather than through getItem, and the result is not
		// null-checked, so each element must be non-null.
		SleepBean integra = mData.get(p);
		holder.sleep_time.setText(integra.getCreatetime());

		int color = 0;
		// Flags outside 1..4, including 0 and negatives, fall back to white; a flag of 3 maps to
		// textColor[2], which is sleep_zlcolor3.
		if (integra.getSleep_zhiliang_flag() > 0 && integra.getSleep_zhiliang_flag() < 5) {
			color = mContext.getResources().getColor(textColor[integra.getSleep_zhiliang_flag() - 1]);
		} else {
			color = mContext.getResources().getColor(R.color.white);
		}
		holder.sleep_zhiliang.setTextColor(color);

		holder.sleep_zhiliang.setText(integra.getSleep_zhiliang());

		// Each duration string comes from a resource format filled by String.format with the bean
		// value as its only argument, so the resource text decides wording and units.
		String sleep_total = String.format(mContext.getResources().getString(R.string.total_sleep),
				integra.getSleep_zong());
		holder.sleep_total.setText(sleep_total);

		String sleep_youxiao = String.format(mContext.getResources().getString(R.string.youxiao_sleep),
				integra.getSleep_youxiao());
		holder.sleep_youxiao.setText(sleep_youxiao);

		String depth_sleep = String.format(mContext.getResources().getString(R.string.depth_sleep),
				integra.getDepth_sleep());
		holder.depth_sleep.setText(depth_sleep);

		String moderate_sleep = String.format(mContext.getResources().getString(R.string.moderate_sleep),
				integra.getModerate_sleep());
		holder.moderate_sleep.setText(moderate_sleep);

		String shallow_sleep = String.format(mContext.getResources().getString(R.string.shallow_sleep),
				integra.getShallow_sleep());
		holder.shallow_sleep.setText(shallow_sleep);

		String disparity_sleep = String.format(mContext.getResources().getString(R.string.disparity_sleep),
				integra.getDisparity_sleep());
		holder.disparity_sleep.setText(disparity_sleep);
		return convertView;
	}

	/**
	 * Caches the eight text views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView sleep_time;
		TextView sleep_zhiliang;
		TextView sleep_total;
		TextView sleep_youxiao;
		TextView depth_sleep;
		TextView moderate_sleep;
		TextView shallow_sleep;
		TextView disparity_sleep;
	}
}
