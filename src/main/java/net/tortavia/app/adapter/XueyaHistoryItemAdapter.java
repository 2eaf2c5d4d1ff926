/*
 * Lists blood pressure history as rows of pressure, status, heart-rate status, time and pulse. All
 * five values come from BloodPressureBean getters and are set as text without formatting. getView
 * inflates xueyahistory_list_item once per recycled row, caches its five text views in a
 * ViewHolder tag, and rewrites each of them on every call. The list is fixed at construction,
 * since no setter replaces it.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.ui.bean.BloodPressureBean;

import yx.nianjia.com.cn.R;

public class XueyaHistoryItemAdapter extends BaseAdapter {
	private Context context;
	private List<BloodPressureBean> bloodbeans;
	
	public XueyaHistoryItemAdapter(Context context, List<BloodPressureBean> bloodbeans) {
		super();
		this.context = context;
		this.bloodbeans = bloodbeans;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null; an empty list shows no rows.
		return bloodbeans.size();
	}
	
	@Override
	public BloodPressureBean getItem(int position) {
		return (BloodPressureBean)bloodbeans.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A layout is inflated only when no recycled view is offered; otherwise the holder stored
		// in its tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xueyahistory_list_item, null);
			holder = new ViewHolder();
			holder.bp = (TextView)convertView.findViewById(R.id.tv_xueyahistory_bp);
			holder.status = (TextView)convertView.findViewById(R.id.tv_xueyahistory_status);
			holder.xinlvstatus = (TextView)convertView.findViewById(R.id.tv_xueyahistory_xinlv_status);
			holder.time = (TextView)convertView.findViewById(R.id.tv_xueyahistory_time);
			holder.pulse = (TextView)convertView.findViewById(R.id.tv_xueyahistory_pulse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		BloodPressureBean b = getItem(position);
		// A null bean leaves the recycled row showing its previous reading.
		if (b != null) {
			holder.bp.setText(b.getBp());
			holder.status.setText(b.getStatus());
			holder.xinlvstatus.setText(b.getXinlvstatus());
			holder.time.setText(b.getTime());
			holder.pulse.setText(b.getPulse());
		}
		return convertView;
	}
	
	/**
	 * Caches the five text views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView bp;
		TextView status;
		TextView xinlvstatus;
		TextView time;
		TextView pulse;
	}
}
