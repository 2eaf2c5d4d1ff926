/*
 * Binds a list of DeviceBean objects to rows of the utility_item layout. getView reuses a recycled
 * row when one is passed in, caching its child views in a DeviceViewHolder kept as the row's tag.
 * It then fills the image through BitmapManager, the name, device number and family name, and
 * attaches a BindingClickListener carrying the device id. The list is held by reference, and
 * setDeviceBeans swaps it without calling notifyDataSetChanged.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.callback.DeviceItemCallback;
import net.tortavia.app.ui.bean.DeviceBean;
import net.velsaro.app.common.BitmapManager;

import yx.nianjia.com.cn.R;

public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Raw list: getItem and getItemId cast each element to DeviceBean, so any other element type
	 * fails with ClassCastException when its row is bound.
	 */
	private List devicebeans;
	private BitmapManager bmpManager;
	DeviceItemCallback callback;

	public DeviceListAdapter(Context context, List devicebeans,
			DeviceItemCallback callback) {
		this.context = context;
		this.devicebeans = devicebeans;
		this.callback=callback;
		this.bmpManager = new BitmapManager(
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.pic1));
	}

	@Override
	public int getCount() {
		return devicebeans.size();
	}

	public List getDeviceBeans() {
		return devicebeans;
	}

	@Override
	public DeviceBean getItem(int arg0) {
		return (DeviceBean) devicebeans.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return ((DeviceBean) devicebeans.get(arg0)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.utility_item, null);
			holder = new DeviceViewHolder();
			holder.deviceImage = (ImageView) convertView
					.findViewById(R.id.ib_device_img);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.list_title);
			holder.deviceIdText= (TextView) convertView.findViewById(R.id.tv_device_id);
			holder.familyText= (TextView) convertView.findViewById(R.id.tv_connect_family);
			holder.bindingText=(TextView) convertView.findViewById(R.id.tv_binding_istrue);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups run only when
			// a row is first inflated.
			holder = (DeviceViewHolder) convertView.getTag();
		}
		DeviceBean deviceBean = getItem(position);
		
		// For a null entry, a reused row keeps the previous row's texts and click listener.
		if (deviceBean != null) {
			String url = deviceBean.getImageUrl();
			bmpManager.loadBitmap(url, holder.deviceImage);
			holder.titleText.setText(deviceBean.getName());
			holder.deviceIdText.setText("ID："+deviceBean.getDeviceNo());
			holder.familyText.setText("家人："+deviceBean.getFamilyName());
			int deviceId=deviceBean.getId();
			// A fresh listener on every bind makes a recycled row act on the device it now shows,
			// not the one it first displayed.
			holder.bindingText.setOnClickListener(new BindingClickListener(this,deviceId));
			
		}
		return convertView;
	}

	public void setDeviceBeans(List devicebeans) {
		this.devicebeans = devicebeans;
	}

}
