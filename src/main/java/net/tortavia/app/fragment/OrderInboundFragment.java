/*
 * Shows the logged-in user's orders of every type as a pull-to-refresh list, with pull-up and
 * scroll loading switched off. loadGetFamilyUserList requests one page of orders with ordertype
 * "all" and passes the JSON to orderListInfoShow. orderListInfoShow parses "orderArr" through the
 * shared orderInfoBean and either builds the adapter or replaces or extends its rows, depending on
 * orderPage. The adapter is given this fragment as its FragmentCallbacks, and a click on an order
 * comes back through onItemOnclick, which opens the order detail screen with the order number.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obdetra.health.AppContext;
import net.tortavia.app.adapter.OrderItemAdapter;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.OrderAllFragmentDetail;
import net.tortavia.app.ui.OrderMainActivity;
import net.tortavia.app.ui.bean.OrderInfoBean;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 
 * 所有的订单
 * 
 */
public class OrderInboundFragment extends Fragment implements FragmentCallbacks {

	private static final String TAG = "TestFragment";
	private PullToRefreshListView listviewRefresh;
	private ListView orderListView;
	private OrderItemAdapter orderItemAdapter;
	private OrderInfoBean orderInfoBean;
	/**
	 * Overwritten from the server's "pagesize" and "counts" on every non-null response; optInt
	 * makes a missing key 0.
	 */
	private int orderCount = 0, orderCountPage = 0;
	/**
	 * Page cursor that orderListInfoShow reads: 1 means the new rows replace the list, above 1
	 * means they are appended to it.
	 */
	private int orderPage = 1;
	private String hello;
	private Activity activity;
	private Map<String, Object> maplist;

	private AppContext mAppContext;
	private OrderMainActivity aty;
	
	
	private String userid;
	
	/**
	 * Returns a plain new fragment; who and maplist are not read or stored.
	 */
	public static OrderInboundFragment newInstance(String who,
			Map<String, Object> maplist) {
		OrderInboundFragment newFragment = new OrderInboundFragment();

		return newFragment;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the application object to be an AppContext, which supplies the login uid,
		// the HTTP helper and the toast context used below.
		mAppContext = (AppContext) getActivity().getApplicationContext();

		// A single bean is reused to parse every response; its getOrderInfoBeans gives the list
		// from the latest OrderInfoJsonResolve call.
		orderInfoBean = new OrderInfoBean();

		this.activity = getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "TestFragment-----onCreateView");
		
		 // The host must be an OrderMainActivity or this cast throws; the adapter is later built
		 // with it.
		 aty= (OrderMainActivity) getActivity();

		View view = inflater.inflate(R.layout.frame_orderlist, container,
				false);
		listviewRefresh =(PullToRefreshListView)view.findViewById(R.id.listviewRefresh);
		listviewRefresh.setPullLoadEnabled(false);
		listviewRefresh.setScrollLoadEnabled(false);
		orderListView = listviewRefresh.getRefreshableView();
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
		listviewRefresh
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{

			}
		});
		
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	// 订单处理
	private void orderListInfoShow(JSONObject response) {
		if (response != null) {
			orderCountPage = response.optInt("pagesize");
			orderCount = response.optInt("counts");
			boolean resultJSONObjecct = response.optBoolean("type");
			// A false or missing "type" shows the server's "msg" as a toast and leaves the list as
			// it was.
			if (resultJSONObjecct) {

				orderInfoBean.OrderInfoJsonResolve(response
						.optJSONArray("orderArr"));
				List<OrderInfoBean> newOrderInfoBeans = orderInfoBean
						.getOrderInfoBeans();

				// A null or empty order array leaves both the adapter and the list view unchanged.
				if (newOrderInfoBeans != null && newOrderInfoBeans.size() > 0) {
					if (orderItemAdapter == null) {
						// The first non-empty response creates the adapter, passing this fragment
						// as the callback target and 0 as its last argument.
						orderItemAdapter = new OrderItemAdapter(aty,
								newOrderInfoBeans, this,0);
					} else {

						List<OrderInfoBean> oldOrderInfos = orderItemAdapter
								.getOrderInfoBeans();
						// For later pages a new list holds the old rows and then the new ones,
						// e.g. 10 shown plus 10 received gives 20 rows, in the same order.
						if (orderPage > 1) {

							List<OrderInfoBean> orderInfoBeans = new ArrayList<OrderInfoBean>();
							for (OrderInfoBean oiBean : oldOrderInfos) {
								orderInfoBeans.add(oiBean);
							}
							for (OrderInfoBean ninfo : newOrderInfoBeans) {
								orderInfoBeans.add(ninfo);
							}
							orderItemAdapter.setOrderInfoBeans(orderInfoBeans);
						} else {
							// For page 1 the adapter's current rows are cleared before the freshly
							// parsed list is set.
							orderItemAdapter.getOrderInfoBeans().clear();
							orderItemAdapter
									.setOrderInfoBeans(newOrderInfoBeans);
						}

						orderItemAdapter.notifyDataSetChanged();
					}
					orderListView.setAdapter(orderItemAdapter);
				}

			} else {
				Util.showToastS(mAppContext, response.optString("msg"));
			}
		} else {
		
			Util.showToastS(mAppContext, "无数据");
		}
	}
	
	
	// 获取订单信息
		private void loadGetFamilyUserList(int page) {
		
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "getOrderList");
			params.put("userid", "" + mAppContext.getLoginUid());
			params.put("ordertype","all");
			params.put("pages", "" + page);
			mAppContext
					.httpGetEx(
							"https://app.example/app_api/v2.4.1/json_201411/recharge.jsp",
							params, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									
									// Both indicators are closed whatever gesture started the
									// request, and this happens before the response is applied.
									listviewRefresh.onPullDownRefreshComplete();
									listviewRefresh.onPullUpRefreshComplete();
									orderListInfoShow(response);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									
									listviewRefresh.onPullDownRefreshComplete();
									listviewRefresh.onPullUpRefreshComplete();
									
									Util.showToastS(mAppContext, "加载失败");
								}
							});

		}

		
		// fragments 之的回调函数
		@Override
		public void onItemSelected(Object object) {
			
		}

		@Override
		public void onItemAddRecord(Object object) {
		
		}

		@Override
		public void onItemOnclick(Object object) {

			// The object must be an OrderInfoBean or the cast throws; a null item just returns.
			OrderInfoBean orderInfoBean = (OrderInfoBean) object;
			if (orderInfoBean == null)
				return;
			// Uses the activity captured in onCreate; the detail screen receives only the order
			// number under "orderno".
			Intent intent = new Intent().setClass(activity,
					OrderAllFragmentDetail.class);
			intent.putExtra("orderno", orderInfoBean.getOrderno());
			startActivity(intent);

		}

	
}
