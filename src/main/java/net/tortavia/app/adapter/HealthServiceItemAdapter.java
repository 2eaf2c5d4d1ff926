package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import yx.nianjia.com.cn.R;

/**
 * 健康服务九宫格：每格一个图标（"img"，资源 id）、标题（"title"）和说明（"info"）
 */
public class HealthServiceItemAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> data;

	public HealthServiceItemAdapter(Context context, List<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.health_service_item, parent, false);
		}
		HashMap<String, String> item = data.get(position);
		((ImageView) convertView.findViewById(R.id.health_service_iv_icon)).setImageResource(Integer.parseInt(item.get("img")));
		((TextView) convertView.findViewById(R.id.health_service_tv_title)).setText(item.get("title"));
		((TextView) convertView.findViewById(R.id.health_service_tv_info)).setText(item.get("info"));
		return convertView;
	}
}
