/*
 * Lists family circles, showing each entry's name in a row inflated from an item layout. The list
 * can be replaced through setArrayList.
 */
package net.velsaro.app.adapter;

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
 * 我的家人圈列表（MyFamilyManagerActivity）：每行一个家人圈的名字
 */
public class MyFamilyManageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MyFamilyInfo> arrayList;

	public MyFamilyManageAdapter(Context context, ArrayList<MyFamilyInfo> arrayList) {
		this.mContext = context;
		this.arrayList = arrayList;
	}

	public void setArrayList(ArrayList<MyFamilyInfo> arrayList) {
		// The list is only re-read after notifyDataSetChanged.
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows, but getItem and getView still index the list directly.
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
			// Inflated with the parent for its layout params but not attached, as an adapter must.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.myfamily_manage_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.familymanage_item_name)).setText(arrayList.get(position).getFamily_fsName());
		return convertView;
	}
}
