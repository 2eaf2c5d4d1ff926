/*
 * Lists OrderInfoBean entries as device rows. Each row shows a picture, name, device number,
 * expiry date and a total-years label. Rows reuse their views through a HolerView kept as the tag.
 * The picture URL is loaded by xUtils.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tortavia.app.ui.bean.OrderInfoBean;

import org.xutils.x;

import yx.nianjia.com.cn.R;

//全部的适配器
public class OrderAllFragmentDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context mContext;
	/**
	 * The list passed in is kept as is; getCount, getItem and getView all read it by position.
	 */
	private ArrayList<OrderInfoBean> arrayList;

	public OrderAllFragmentDetailAdapter(Context context,
			ArrayList<OrderInfoBean> orderInfoBean) {
		mContext = context;
		this.arrayList = orderInfoBean;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {

		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolerView holerView = null;
		// A fresh row is inflated and its five views are cached; recycled rows fetch them from the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.orderdetailitem, null);
			holerView = new HolerView();
			holerView.orderListItem_DeviceImg = (ImageView) convertView.findViewById(R.id.orderlistitem_deviceimg);
			holerView.orderListItem_DeviceTime = (TextView) convertView
					.findViewById(R.id.orderlistitem_devicetime);
			holerView.orderListItem_deviceName = (TextView) convertView.findViewById(R.id.orderlistitem_devicename);
			holerView.orderListItem_DeviceTotalTime = (TextView) convertView
					.findViewById(R.id.orderlistitem_devicetotaltime);
			holerView.orderListItem_DeviceNo = (TextView) convertView
					.findViewById(R.id.orderlistitem_deviceno);
			convertView.setTag(holerView);
		} else {
			holerView = (HolerView) convertView.getTag();

		}
		// The bean at this position supplies every field of the row.
		OrderInfoBean orderInfoBean = arrayList.get(position);
		holerView.orderListItem_DeviceNo.setText(orderInfoBean.getDeveiceId());
		holerView.orderListItem_DeviceTime.setText(orderInfoBean.getExpiredate());
		holerView.orderListItem_DeviceTotalTime.setText(orderInfoBean.getAddtime());
		holerView.orderListItem_deviceName.setText(orderInfoBean.getDeveiceName());
		// The device picture URL is handed to xUtils, which loads it into the cached image view.
		String url=orderInfoBean.getDev_Pic();
		x.image().bind(holerView.orderListItem_DeviceImg,url);
		// Replaces the add time set above; for a getNum() of 2 the view reads "(共2年)".
		holerView.orderListItem_DeviceTotalTime.setText("(共"+orderInfoBean.getNum()+"年)");
		return convertView;
	}

	/**
	 * Views cached once per inflated row.
	 */
	class HolerView {
		ImageView orderListItem_DeviceImg;
		TextView orderListItem_deviceName, orderListItem_DeviceTime,
				orderListItem_DeviceTotalTime, orderListItem_DeviceNo;
	}

}
