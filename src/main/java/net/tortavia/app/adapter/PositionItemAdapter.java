/*
 * Lists map markers as two-line rows, showing each marker's title above its snippet. getView
 * inflates two_line_list_item once per recycled view and caches its two text views in a ViewHolder
 * tag. The marker list is held by reference and can be replaced through setItemMarkers.
 */
package net.tortavia.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;

import java.util.List;

import yx.nianjia.com.cn.R;

public class PositionItemAdapter extends BaseAdapter {
	private List<Marker> itemMarkers;
	private Context context;

	public PositionItemAdapter(Context context, List<Marker> itemMarkers) {
		super();
		this.itemMarkers = itemMarkers;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The marker list must be non-null; an empty list shows no rows.
		return itemMarkers.size();
	}

	@Override
	public Marker getItem(int position) {
		return itemMarkers.get(position);
	}

	/**
	 * Only swaps the reference; call notifyDataSetChanged afterwards so the list redraws.
	 */
	public void setItemMarkers(List<Marker> itemMarkers) {
		this.itemMarkers = itemMarkers;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.two_line_list_item, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.list_item_tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.list_item_tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Marker item = getItem(position);
		// A null marker leaves the recycled row's previous title and snippet in place.
		if (item != null) {
			holder.tvTitle.setText(item.getTitle());
			String snippet = item.getSnippet();
			holder.tvContent.setText(snippet);
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
	}
}
