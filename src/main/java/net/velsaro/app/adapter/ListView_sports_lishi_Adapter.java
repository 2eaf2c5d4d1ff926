/*
 * Shows past sport records from a Doc list in a caller-supplied layout, recycling views through a
 * ListItemView holder kept in the tag. Each row shows a date line, a kcal/distance pair, the step
 * value, a fixed column caption and the sport item.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;

import yx.nianjia.com.cn.R;

/**
 * 历史运动记录适配器（目前已不用）
 */
@Deprecated
public class ListView_sports_lishi_Adapter extends BaseAdapter {

	private String nowtext = "";

	/* 上下文 */
	private Context mContext;
	private List<Doc> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	public ListView_sports_lishi_Adapter(Context context, List<Doc> data,
			int resource) {
		mContext = context;
		// 创建视图容器并设置上下文
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Doc; the record itself is kept as lishi_time's tag.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * ListItem的视图ViewHolder
	 */
	static class ListItemView { // 自定义控件集合
		public ImageView xinxi_info_image;
		public TextView baogaoid, lishi_time, lishi_biaoti, lishi_kcal,
				lishi_bushu, lishi_lanmu;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		/** 自定义视图 */
		ListItemView listItemView = null;

		// Widgets are looked up only when a new view is inflated; recycled views reuse the holder
		// from the tag.
		if (convertView == null) {
			/** 获取list_item布局文件的视图 */
			convertView = listContainer.inflate(this.itemViewResource, null);

			listItemView = new ListItemView();
			/** 获取控件对象 */
			listItemView.lishi_time = (TextView) convertView
					.findViewById(R.id.lishi_time);

			listItemView.lishi_kcal = (TextView) convertView
					.findViewById(R.id.lishi_kcal);

			listItemView.lishi_bushu = (TextView) convertView
					.findViewById(R.id.lishi_bushu);

			listItemView.lishi_biaoti = (TextView) convertView
					.findViewById(R.id.lishi_biaoti);

			listItemView.lishi_lanmu = (TextView) convertView
					.findViewById(R.id.lishi_lanmu);
			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Doc newsInfo = listItems.get(position);
		// Reset on every bind so a recycled view carries the current record, not the one it showed
		// before.
		listItemView.lishi_time.setTag(newsInfo);

		/** 设置文字 */

		String riqi = AjaxXml.Get_Date(newsInfo.get("pushtime"), "YY04-MM-DD");
		// The extra-entry text stays empty unless AjaxXml.getDouble of qita_kcal is above 0. If
		// that field reads as 120, the date line becomes the date, four spaces, then
		// 其他录入总消耗:120Kcal.
		String qita = "";

		if (AjaxXml.getDouble(newsInfo.get("qita_kcal")) > 0) {

			qita = "其他录入总消耗:" + newsInfo.get("qita_kcal") + "Kcal";

			riqi = riqi + "    " + qita;
		}

		listItemView.lishi_time.setText(riqi);

		// Kcal and distance are joined with a slash, for example 150 and 2.3 give 150/2.3, in the
		// order given by the fixed caption set below.
		listItemView.lishi_kcal.setText(newsInfo.get("kcal") + "/"
				+ newsInfo.get("distance"));

		listItemView.lishi_bushu.setText(newsInfo.get("am_data"));

		listItemView.lishi_biaoti.setText("消耗（kcal）/公里数（km）");

		listItemView.lishi_lanmu.setText(newsInfo.get("sport_item"));

		return convertView;
	}
}
