/*
 * Lists blood sugar readings, each row showing time, a period label cut to six characters, the
 * value with a mmol/L suffix, a status and a report button. Rows are recycled through a ViewHolder
 * tag on xuetangbaogao_list_item. Each bind replaces the button's listener, so a tap passes that
 * reading's report URL to the ListItemButtonClick given to the constructor.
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
import net.tortavia.app.ui.bean.BloodSugarBean;

import yx.nianjia.com.cn.R;

public class XuetangItemAdapter extends BaseAdapter {
	private Context context;
	private List<BloodSugarBean> bloodSugarbeans;
	private ListItemButtonClick callback;
	
	
	
	public XuetangItemAdapter(Context context, List<BloodSugarBean> bloodSugarbeans, ListItemButtonClick callback) {
		super();
		this.context = context;
		this.bloodSugarbeans = bloodSugarbeans;
		this.callback = callback;
	}
	
	public List<BloodSugarBean> getBloodSugarbeans() {
		return bloodSugarbeans;
	}



	/**
	 * Swaps the list reference only; notifyDataSetChanged must follow for the rows to change.
	 */
	public void setBloodSugarbeans(List<BloodSugarBean> bloodSugarbeans) {
		this.bloodSugarbeans = bloodSugarbeans;
	}



	@Override
	public int getCount() {
		// The reading list must be non-null; an empty list shows no rows.
		return bloodSugarbeans.size();
	}
	
	@Override
	public BloodSugarBean getItem(int position) {
		return (BloodSugarBean)bloodSugarbeans.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xuetangbaogao_list_item, null);
			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.tv_xuetangbaogao_time);
			holder.shiduan = (TextView)convertView.findViewById(R.id.tv_xuetangbaogao_shiduan);
			holder.bg = (TextView)convertView.findViewById(R.id.tv_xuetangbaogao_bg);
			holder.status = (TextView)convertView.findViewById(R.id.tv_xuetang_adpstatus);
			holder.btn_xuetang_baogao = (Button)convertView.findViewById(R.id.btn_xuetang_baogao);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		BloodSugarBean b = getItem(position);
		if (b != null) {
			// getShiduan must be non-null and at least six characters long for substring(0, 6);
			// any longer label is cut to its first six characters.
			holder.shiduan.setText(b.getShiduan().substring(0, 6));
			// The value is concatenated as it comes, so a reading of 5.6 shows as 5.6[mmol/L].
			holder.bg.setText(b.getBg() + "[mmol/L]");
			holder.status.setText(b.getStatus());
			holder.time.setText(b.getTime());
			// Copied into a final local so the listener keeps this bean's report URL after the row
			// is recycled.
			final String report_url = b.getReport_url();
			holder.btn_xuetang_baogao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the tapped view and the URL are passed, with no title.
					callback.onClicUrl(v,report_url);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView time;
		TextView shiduan;
		TextView bg;
		TextView status;
		Button btn_xuetang_baogao;
	}
}
