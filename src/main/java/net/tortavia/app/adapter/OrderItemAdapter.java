/*
 * Shows orders as rows with a device image, fixed title, price, quantity, order number and status.
 * Each row also has a state button, a delete button and a tappable row area. Every tap goes to the
 * FragmentCallbacks given at construction, with that row's OrderInfoBean: the state button calls
 * onItemSelected, the delete button calls onItemAddRecord, and the row area calls onItemOnclick.
 * The statu value fixed at construction, together with each order's status text, decides whether
 * the state button is shown.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.bean.OrderInfoBean;

import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 订单适配器
 */

public class OrderItemAdapter extends BaseAdapter {
	private Context context;
	private List<OrderInfoBean> orderInfoBeans;
	private FragmentCallbacks callback;
	/**
	 * Mode flag from the caller; only values of 0 or less let the state button appear.
	 */
	private int statu;
	int[] text;
	
	public OrderItemAdapter(Context context,
			List<OrderInfoBean> orderInfoBeans, FragmentCallbacks callback,
			int statu) {
		super();
		this.context = context;
		this.orderInfoBeans = orderInfoBeans;
		this.callback = callback;
		this.statu = statu;
		// Reads the list's size, so a null list throws in the constructor.
		text = new int[orderInfoBeans.size()];
	}

	public List<OrderInfoBean> getOrderInfoBeans() {
		return orderInfoBeans;
	}

	/**
	 * Swaps the backing list without refreshing; the caller must notify the adapter.
	 */
	public void setOrderInfoBeans(List<OrderInfoBean> orderInfoBeans) {
		this.orderInfoBeans = orderInfoBeans;
	}

	@Override
	public int getCount() {
		return orderInfoBeans.size();
	}

	@Override
	public OrderInfoBean getItem(int position) {
		return orderInfoBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item id is 0.
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.frame_item_order, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_equipment = (ImageView) convertView
					.findViewById(R.id.iv_equipment);
			viewHolder.tv_order_state= (TextView) convertView
					.findViewById(R.id.tv_order_state);
			viewHolder.tv_equipment_name =(TextView) convertView
					.findViewById(R.id.tv_equipment_name);
			viewHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.tv_quantity = (TextView) convertView
					.findViewById(R.id.tv_quantity);
			viewHolder.tv_quantity_info = (TextView) convertView
					.findViewById(R.id.tv_quantity_info);
			viewHolder.order_NoList =(TextView) convertView
					.findViewById(R.id.order_nolist);
			viewHolder.bt_order_state = (Button) convertView
					.findViewById(R.id.bt_order_state);
			viewHolder.bt_order_delete = (Button) convertView
					.findViewById(R.id.bt_order_delete);
			viewHolder.linearAllFragment = (RelativeLayout) convertView.findViewById(R.id.linearallfragment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final OrderInfoBean orderInfoBean = getItem(position);
		// A null entry skips all binding for that row.
		if (orderInfoBean != null) {
			// Image, title and price are filled only when the layout provides iv_equipment.
			if (viewHolder.iv_equipment != null) {
				String url=orderInfoBean.getOrder_Headpic();
				x.image().bind(viewHolder.iv_equipment, url);
				viewHolder.tv_equipment_name.setText("设备流量冲值");
				// The price is prefixed with the yen sign; a total price of 30 shows as "￥30".
				viewHolder.tv_price.setText("￥" + orderInfoBean.getTotalprice());
			}
			viewHolder.tv_order_state.setText(orderInfoBean.getStatus());
			viewHolder.tv_quantity.setText("×" + orderInfoBean.getNum());
			viewHolder.order_NoList.setText(orderInfoBean.getOrderno());
			String infoFormat = context.getResources().getString(
					R.string.order_quantity_info);
			// The order_quantity_info format receives the quantity first and the total price
			// second, so its placeholders must follow that order.
			String info = String.format(infoFormat, orderInfoBean.getNum(), orderInfoBean.getTotalprice());
			viewHolder.tv_quantity_info.setText(info);
			// With statu 0 and any status other than "已付款" the button shows; statu 1 hides it for
			// every order, and a null status throws here.
			if(statu<=0&&!(orderInfoBean.getStatus().equals("已付款"))){
				viewHolder.bt_order_state.setVisibility(View.VISIBLE);
			}else {
				viewHolder.bt_order_state.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind, so a recycled button always reports the order
			// now shown in its row.
			viewHolder.bt_order_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onItemSelected(orderInfoBean);
				}
			});
			viewHolder.bt_order_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onItemAddRecord(orderInfoBean);
				}
			});
			viewHolder.linearAllFragment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onItemOnclick(orderInfoBean);
				}
			});

		}
		return convertView;
	}

	/**
	 * Views cached once per inflated row.
	 */
	static class ViewHolder {
		ImageView iv_equipment;
		TextView tv_order_state, tv_equipment_name, tv_price ,
				tv_quantity,  tv_quantity_info,order_NoList;
		Button bt_order_state;
		Button bt_order_delete;
		RelativeLayout linearAllFragment;
	}

}
