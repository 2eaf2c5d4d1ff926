/*
 * Shows one list row per OxyGenBean for either a blood-oxygen or a temperature history. enterFlag
 * is fixed at construction and decides which reading, state text and status colour each row takes.
 * getView inflates oxygen_item once per recycled row, caches its views in a ViewHolder tag, then
 * rewrites the fields on every call. A row shows its tip button only when the bean carries a
 * non-empty tip URL, and taps go to the ListItemButtonClick registered through setItemUrlOnClick.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.bean.OxyGenBean;

import yx.nianjia.com.cn.R;

public class OxyGenItemAdapter extends BaseAdapter {
	private Context context;
	private int enterFlag = 0;						//0为血氧进入，1为体温进入
	private List<OxyGenBean> oxyGenBeans;
	private ListItemButtonClick listItemButtonClick;
	/**
	 * The bean's level value indexes this array directly, so levels must lie in 0..5; a level of 2
	 * picks oxygen_zlcolor3.
	 */
	private final int[] textColor = new int[] {		//状态文字颜色
			R.color.oxygen_zlcolor1, R.color.oxygen_zlcolor2, R.color.oxygen_zlcolor3,
			R.color.oxygen_zlcolor4, R.color.oxygen_zlcolor5, R.color.oxygen_zlcolor6
	};
	
	public OxyGenItemAdapter(Context context, List<OxyGenBean> oxyGenBeans, int entertype) {
		super();
		this.context = context;
		this.oxyGenBeans = oxyGenBeans;
		this.enterFlag = entertype;
	}

	public List<OxyGenBean> getOxyGenBeans() {
		return oxyGenBeans;
	}

	/**
	 * Only swaps the reference; the list redraws with the new data once the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setOxyGenBeans(List<OxyGenBean> oxyGenBeans) {
		this.oxyGenBeans = oxyGenBeans;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list shows no rows.
		return oxyGenBeans.size();
	}
	
	@Override
	public OxyGenBean getItem(int position) {
		return (OxyGenBean)oxyGenBeans.get(position);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.oxygen_item, null);
			holder = new ViewHolder();
			holder.tv_loxygen_time = (TextView)convertView.findViewById(R.id.tv_loxygen_time);
			holder.tv_loxygen_value = (TextView)convertView.findViewById(R.id.tv_loxygen_value);
			holder.tv_loxygen_status = (TextView)convertView.findViewById(R.id.tv_loxygen_status);
			holder.lay_oxygen_url = (LinearLayout)convertView.findViewById(R.id.lay_oxygen_url);
			holder.btn_oxygen_url = (Button)convertView.findViewById(R.id.btn_oxygen_url);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		OxyGenBean bean = getItem(position);
		if (bean != null) {
			holder.tv_loxygen_time.setText(bean.getMeasure_time());
			if (enterFlag == 0) {
				// getOxileve must return 0..5, since it is used straight as an index into
				// textColor.
				holder.tv_loxygen_status.setTextColor(context.getResources().getColor(textColor[bean.getOxileve()]));
				holder.tv_loxygen_value.setText(bean.getOximetry());
				holder.tv_loxygen_status.setText(bean.getOximetry_state());
			}else {
				// The same 0..5 range applies to getTemperleve.
				holder.tv_loxygen_status.setTextColor(context.getResources().getColor(textColor[bean.getTemperleve()]));
				holder.tv_loxygen_value.setText(bean.getTemperature());
				holder.tv_loxygen_status.setText(bean.getTemperature_state());
			}
			final String url = bean.getTipsUrl();
			// A null or empty tip URL hides the whole tip strip.
			if (url != null && url.length() > 0) {
				holder.lay_oxygen_url.setVisibility(View.VISIBLE);
				// The listener is rebound on every call, so a recycled row never reports a URL
				// from an earlier bean.
				holder.btn_oxygen_url.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// listItemButtonClick is read when the tap happens, not when the row is
						// bound, so a listener set through setItemUrlOnClick after binding still
						// receives the tap; the title passed depends only on enterFlag.
						if(enterFlag == 0){
							listItemButtonClick.onClicUrl(v,url,"血氧贴士");
						}else{
							listItemButtonClick.onClicUrl(v,url,"体温贴士");
						}
					}
				});
			} else {
				holder.lay_oxygen_url.setVisibility(View.GONE);
				// Clearing the listener keeps a hidden, recycled button from firing with a stale
				// URL.
				holder.btn_oxygen_url.setOnClickListener(null);
			}
			
		}
		return convertView;
	}
	public void setItemUrlOnClick(ListItemButtonClick listItemButtonClick){
		this.listItemButtonClick = listItemButtonClick;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView tv_loxygen_time;
		TextView tv_loxygen_value;
		TextView tv_loxygen_status;
		LinearLayout lay_oxygen_url;
		Button btn_oxygen_url;
	}
}
