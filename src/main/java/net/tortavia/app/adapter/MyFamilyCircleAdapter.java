package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortavia.app.ui.bean.MyFamilyInfo;

import yx.nianjia.com.cn.R;

/**
 * 家庭圈切换弹窗的列表：每行一个家庭圈的名字，当前所在的圈标为选中
 */
public class MyFamilyCircleAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<MyFamilyInfo> arrayList;

	public MyFamilyCircleAdapter(Context context, ArrayList<MyFamilyInfo> arrayList) {
		this.mContext = context;
		this.arrayList = arrayList;
	}

	public void setArrayList(ArrayList<MyFamilyInfo> arrayList) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_familycircle_row, parent, false);
		}
		MyFamilyInfo info = arrayList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.tv_familycircle_name);
		name.setText(info.getFamily_fsName());
		name.setSelected(info.isSelectFlag());
		return convertView;
	}
}
