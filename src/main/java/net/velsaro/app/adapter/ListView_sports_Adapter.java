/*
 * Shows sport records from a Doc list in a caller-supplied layout, filling the item, step, time,
 * distance and kcal texts from the matching Doc fields. Views are recycled through convertView,
 * with a ListItemView holder kept in the tag.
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

import net.velsaro.app.api.Doc;

import yx.nianjia.com.cn.R;

/**
 * 运动记录适配器
 */
public class ListView_sports_Adapter extends BaseAdapter {

	private String nowtext = "";

	/* 上下文 */
	private Context mContext;
	private List<Doc> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	public ListView_sports_Adapter(Context context, List<Doc> data,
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
		// Returns the position itself, not the Doc. The record can be read back from the tag on
		// baogaoid.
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
		public TextView baogaoid;
		public TextView shijian, bushu, juli, kcal;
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
			listItemView.baogaoid = (TextView) convertView
					.findViewById(R.id.baogaoid);

			listItemView.bushu = (TextView) convertView.findViewById(R.id.bushu);
			listItemView.shijian = (TextView) convertView
					.findViewById(R.id.shijian);

			listItemView.juli = (TextView) convertView.findViewById(R.id.juli);

			listItemView.kcal = (TextView) convertView.findViewById(R.id.kcal);

			/** 设置控件集到convertView */
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		Doc newsInfo = (Doc) listItems.get(position);
		// The bound Doc is stored as baogaoid's tag so the record can be recovered from the row
		// view; it is updated on each bind, including on recycled views.
		listItemView.baogaoid.setTag(newsInfo);

		/** 设置文字 */

		listItemView.baogaoid.setText(newsInfo.get("sport_item"));

		listItemView.bushu.setText(newsInfo.get("am_data"));

		listItemView.shijian.setText(newsInfo.get("pushtime"));

		listItemView.juli.setText(newsInfo.get("distance"));

		listItemView.kcal.setText(newsInfo.get("kcal"));

		return convertView;
	}
}
