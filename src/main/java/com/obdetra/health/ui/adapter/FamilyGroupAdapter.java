/*
 * Lists family groups, showing each group's name in a row inflated from the myfamilymanageadapter
 * layout.
 */
package com.obdetra.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.model.FamilyGroupModel;

import java.util.List;

import yx.nianjia.com.cn.R;

public class FamilyGroupAdapter extends ObdetraAdapter<FamilyGroupModel> {
	public FamilyGroupAdapter(Context context, List<FamilyGroupModel> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent means the layout params of the layout's root element
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.myfamilymanageadapter, null);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.myfamily_txttitle);
			holder.imgView = (ImageView) convertView.findViewById(R.id.myfamily_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		FamilyGroupModel model = dataList.get(position);
		// Only the name is set per row; the image view keeps whatever the layout defines.
		holder.txtTitle.setText(model.getName());

		return convertView;
	}

	class Holder {
		TextView txtTitle;
		ImageView imgView;
	}
}
