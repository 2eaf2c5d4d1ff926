/*
 * Binds a list of blood pressure records to the rows of an AdapterView. Each row is inflated once
 * and then recycled, with a ViewHolder kept in the row's tag. Records whose status is one of two
 * fixed values hide the report button. All other records show it, and a click passes the record's
 * report URL to the callback.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.bean.BloodPressureBean;

import yx.nianjia.com.cn.R;

public class XueyaItemAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getCount and getItem read this list, so it must not be null; setBloodbeans swaps it without
	 * calling notifyDataSetChanged.
	 */
	private List<BloodPressureBean> bloodbeans;
	private ListItemButtonClick callback;

	public XueyaItemAdapter(Context context,
			List<BloodPressureBean> bloodbeans, ListItemButtonClick callback) {
		this.context = context;
		this.bloodbeans = bloodbeans;
		this.callback = callback;
	}

	public List<BloodPressureBean> getBloodbeans() {
		return bloodbeans;
	}

	public void setBloodbeans(List<BloodPressureBean> bloodbeans) {
		this.bloodbeans = bloodbeans;
	}

	@Override
	public int getCount() {
		return bloodbeans.size();
	}

	@Override
	public BloodPressureBean getItem(int position) {
		return bloodbeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// With a null parent, the layout params of the item layout's root are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xueyabaogao_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.bp = (TextView) convertView
					.findViewById(R.id.tv_xueyabaogao_bp);
			viewHolder.status = (TextView) convertView
					.findViewById(R.id.tv_xueyabaogao_status);
			viewHolder.xinlvstatus = (TextView) convertView
					.findViewById(R.id.tv_xueyabaogao_xinlv_status);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.tv_xueyabaogao_time);
			viewHolder.pulse = (TextView) convertView
					.findViewById(R.id.tv_xueyabaogao_pulse);
			viewHolder.btn_xueya_baogao = (Button) convertView
					.findViewById(R.id.btn_xueya_baogao);
			// Storing the holder lets a recycled row skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BloodPressureBean bean = getItem(position);
		if (bean != null) {
			viewHolder.bp.setText(bean.getBp());
			viewHolder.status.setText(bean.getStatus());
			viewHolder.xinlvstatus.setText(bean.getXinlvstatus());
			viewHolder.time.setText(bean.getTime());
			viewHolder.pulse.setText(bean.getPulse());
			final String url = bean.getReport_url();
			// No report button for ideal or normal blood pressure
			if (bean.getStatus().equals("理想血压")
					|| bean.getStatus().equals("正常血压")) {
				viewHolder.btn_xueya_baogao.setVisibility(View.GONE);
			} else {
				// Visibility is set in both branches because a recycled row may still carry the
				// previous record's state.
				viewHolder.btn_xueya_baogao.setVisibility(View.VISIBLE);
				// A new listener replaces any earlier one, so a click always reports this row's
				// url, captured above.
				viewHolder.btn_xueya_baogao
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callback.onClicUrl(v, url);
							}
						});
			}

		}
		return convertView;
	}

	/**
	 * Caches the six child views of one row.
	 */
	static class ViewHolder {
		TextView bp;
		TextView status;
		TextView xinlvstatus;
		TextView time;
		TextView pulse;
		Button btn_xueya_baogao;
	}
}
