/*
 * Shows the user's inbound orders in a pull-to-refresh list and opens an order's detail when a row
 * is tapped. onCreateView sets up the list and starts a refresh whose pull-down listener calls
 * loadGetFamilyUserList with page 1. The response goes to orderListInfoShow, which creates the
 * OrderItemAdapter on the first non-empty page and replaces its rows afterwards. Pull-up does
 * nothing and nothing else changes orderPage, so only the first page is ever requested. Of the
 * adapter callbacks, only onItemOnclick acts.
 */
package com.obdetra.health.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.OrderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.adapter.OrderItemAdapter;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.OrderAllFragmentDetail;
import net.tortavia.app.ui.bean.OrderInfoBean;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class OrderInboundFragment extends BaseFragment implements FragmentCallbacks {
	private static final String TAG = "TestFragment";
	private OrderActivity aty;
	private String hello;
	private String userid;
	private PullToRefreshListView listviewRefresh;
	private ListView orderListView;
	private Map<String, Object> maplist;
	private int orderCount = 0;
	private int orderCountPage = 0;
	/**
	 * Stays at 1 throughout the shown code, so orderListInfoShow always takes its replace branch.
	 */
	private int orderPage = 1;
	private AppContext mAppContext;
	private OrderInfoBean orderInfoBean;
	private OrderItemAdapter orderItemAdapter;
	private Activity activity;
	public static OrderInboundFragment newInstance(String paramString, Map<String, Object> paramObject) {
		OrderInboundFragment localTestFragment = new OrderInboundFragment();

		return localTestFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = (AppContext) getActivity().getApplicationContext();
		orderInfoBean = new OrderInfoBean();
		activity = getActivity();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, TAG + "-----onCreateView");
		// The cast assumes the host is OrderActivity; aty is later handed to the adapter as its
		// context.
		aty = (OrderActivity) getActivity();// 所在的activity
		View view = inflater.inflate(R.layout.frame_orderlist, container, false);
		listviewRefresh = (PullToRefreshListView) view.findViewById(R.id.listviewRefresh);
		listviewRefresh.setPullLoadEnabled(false);
		listviewRefresh.setScrollLoadEnabled(false);
		orderListView = listviewRefresh.getRefreshableView();
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});

		listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadGetFamilyUserList(1);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		// Starts a refresh at once, with zero delay, so the list loads as soon as the view is
		// created.
		listviewRefresh.doPullRefreshing(true, 0);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * A null or type-false response only shows a toast and the list keeps its rows; the caller has
	 * already closed both refresh states before this runs.
	 */
	private void orderListInfoShow(JSONObject response) {
		if (response != null) {
			orderCountPage = response.optInt("pagesize");
			orderCount = response.optInt("counts");
			if (response.optBoolean("type")) {
				JSONArray orderArr = response.optJSONArray("orderArr");
				orderInfoBean.OrderInfoJsonResolve(orderArr);
				// an empty answer leaves the old orders in the bean's list
				List<OrderInfoBean> listInfo = orderArr != null && orderArr.length() > 0
						? orderInfoBean.getOrderInfoBeans() : new ArrayList<OrderInfoBean>();
				// Until at least one order arrives no adapter exists and an empty page shows
				// nothing; after that every successful page updates the adapter.
				if (listInfo.size() > 0 || orderItemAdapter != null) {
					if (orderItemAdapter == null) {
						// Passing this makes the fragment the adapter's FragmentCallbacks target,
						// so row taps reach onItemOnclick.
						orderItemAdapter = new OrderItemAdapter(aty, listInfo, this, 0);
					} else {
						List<OrderInfoBean> list_temp = orderItemAdapter.getOrderInfoBeans();
						if (orderPage > 1) {
							List<OrderInfoBean> list_new = new ArrayList<OrderInfoBean>();
							for (OrderInfoBean order : list_temp) {
								list_new.add(order);
							}
							for (OrderInfoBean order : listInfo) {
								list_new.add(order);
							}
							orderItemAdapter.setOrderInfoBeans(list_new);
						} else {
							orderItemAdapter.setOrderInfoBeans(listInfo);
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

	/**
	 * Requests one page of inbound orders with a GET carrying action, userid, ordertype and pages
	 * parameters.
	 */
	private void loadGetFamilyUserList(int pageCount) {
		HashMap<String, String> maplist = new HashMap<String, String>();
		maplist.put("action", "getOrderList");
		maplist.put("userid", user.getId() + "");
		maplist.put("ordertype", "inbound");
		maplist.put("pages", pageCount + "");
		String url = "https://app.example/app_api/v2.4.1/json_201411/recharge.jsp";
		mAppContext.httpGetEx(url, maplist, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				// Closing both refresh states first, and again in the error path, stops the
				// indicator whatever the result.
				listviewRefresh.onPullDownRefreshComplete();
				listviewRefresh.onPullUpRefreshComplete();
				orderListInfoShow(response);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				listviewRefresh.onPullDownRefreshComplete();
				listviewRefresh.onPullUpRefreshComplete();
				// The failure is logged with Volley's message before the toast, so it can be
				// traced in logcat.
				Log.e(TAG, "getOrderList failed: " + error.getMessage());
				Util.showToastS(mAppContext, "加载失败");
			}
		});
	}

	 

	@Override
	public void onItemOnclick(Object item) {
		// Opens the order detail screen, passing only the order number; a null item does nothing.
		OrderInfoBean goldInfoBean = (OrderInfoBean) item;
		if (goldInfoBean != null) {
			Intent gintent = new Intent().setClass(activity, OrderAllFragmentDetail.class);
			gintent.putExtra("orderno", goldInfoBean.getOrderno());
			startActivity(gintent);
		}
	}

	@Override
	public void onItemSelected(Object item) {

	}

	@Override
	public void onItemAddRecord(Object item) {
		
	}
}
