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
 * 我的服务列表：每行一个图标（"img"，资源 id）和标题（"title"）
 */
public class HealthMangerServiceItemAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> data;

	public HealthMangerServiceItemAdapter(Context context, List<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_health_server_manager, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_health_server_icon);
			holder.title = (TextView) convertView.findViewById(R.id.tv_health_server_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> item = getItem(position);
		holder.icon.setImageResource(Integer.parseInt(item.get("img")));
		holder.title.setText(item.get("title"));
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
