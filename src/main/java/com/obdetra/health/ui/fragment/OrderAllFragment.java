/*
 * Shows the user's full order list in a pull-to-refresh list, pages it from the server, and lets
 * the user pay for, open or delete an order. onCreateView configures the list and starts a refresh
 * whose listener calls loadGetOrderList. Its response goes to orderListInfoShow, which creates the
 * OrderItemAdapter on the first data and afterwards replaces or appends rows depending on
 * orderPage. The adapter reports row actions back through the FragmentCallbacks methods, which
 * open the balance or detail screen or confirm and run a delete. orderPage and orderCountPage are
 * shared by the pull-up listener and orderListInfoShow to decide whether more pages exist.
 */
package com.obdetra.health.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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
import net.tortavia.app.ui.CareSuperMarketBalanceActivity;
import net.tortavia.app.ui.OrderAllFragmentDetail;
import net.tortavia.app.ui.bean.OrderInfoBean;
import net.tortavia.custom.dialog.CustomDialog;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class OrderAllFragment extends BaseFragment implements FragmentCallbacks {
	private static final String TAG = "TestFragment";
	/**
	 * Set in onCreateView; the cast assumes the fragment is hosted by OrderActivity.
	 */
	private OrderActivity aty;
	private String hello;
	private String userid;
	private PullToRefreshListView listviewRefresh;
	private ListView orderListView;
	private Map<String, Object> maplist;
	private int orderCount = 0;
	/**
	 * Total page count, read from the response's pagesize field; pull-up loading stops once
	 * orderPage reaches it.
	 */
	private int orderCountPage = 0;
	/**
	 * One-based number of the page last requested by pull-up; a value above 1 makes
	 * orderListInfoShow append instead of replace.
	 */
	private int orderPage = 1;
	private AppContext mAppContext;
	private OrderInfoBean orderInfoBean;
	private OrderItemAdapter orderItemAdapter;
	private Activity activity;
	private CustomDialog customDiaglog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, TAG + "-----onCreate");
		mAppContext = (AppContext) getActivity().getApplicationContext();
		activity = getActivity();
		orderInfoBean = new OrderInfoBean();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, TAG + "-----onCreateView");
		aty = (OrderActivity) getActivity();// 所在的activity
		final View view = inflater.inflate(R.layout.frame_orderlist, container, false);
		listviewRefresh = (PullToRefreshListView) view.findViewById(R.id.listviewRefresh);
		// Converts 50dp to pixels for the footer height, e.g. 100 px on a screen with density 2.0.
		int sss = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		listviewRefresh.getFooterLoadingLayout().getLayoutParams().height = sss;
		listviewRefresh.getFooterLoadingLayout().setBackgroundResource(R.color.black_f2);
		listviewRefresh.setPullLoadEnabled(false);
		listviewRefresh.setScrollLoadEnabled(false);
		orderListView = listviewRefresh.getRefreshableView();
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadGetOrderList(1);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Loads the next page only while pages remain, e.g. with pagesize 3 and orderPage
				// 1 this requests page 2. Otherwise both refresh states are closed so the
				// indicator does not keep spinning.
				if (orderPage < orderCountPage) {
					orderPage += 1;
					loadGetOrderList(orderPage);
				} else {
					listviewRefresh.onPullDownRefreshComplete();
					listviewRefresh.onPullUpRefreshComplete();
				}
			}
		});

		// Starts a refresh at once, with zero delay, so the first page loads without a user
		// gesture.
		listviewRefresh.doPullRefreshing(true, 0);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG + "-----onDestroy");
	}

	/**
	 * A null response, or one whose type is false, only shows a toast and leaves the list as it
	 * is.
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
				// Nothing is shown until a page with at least one order arrives; once the adapter
				// exists, even an empty page runs through here.
				if (listInfo.size() > 0 || orderItemAdapter != null) {
					if (orderItemAdapter == null) {
						// Passing this makes the fragment the adapter's FragmentCallbacks target
						// for the pay, open and delete actions below.
						orderItemAdapter = new OrderItemAdapter(aty, listInfo, this, 0);
					} else {
						List<OrderInfoBean> list_temp = orderItemAdapter.getOrderInfoBeans();
						// For later pages, old and new rows are copied into a fresh list, e.g. 10
						// shown plus 10 returned gives 20. The adapter's previous list object,
						// which after page 1 is the bean's own list, is left untouched.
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
						listviewRefresh.onPullDownRefreshComplete();
						listviewRefresh.onPullUpRefreshComplete();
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
	 * Requests one page of orders of all types with a GET carrying action, userid, ordertype and
	 * pages parameters.
	 */
	private void loadGetOrderList(int pageCount) {
		HashMap<String, String> maplist = new HashMap<String, String>();
		maplist.put("action", "getOrderList");
		maplist.put("userid", String.valueOf(user.getId()));
		maplist.put("ordertype", "all");
		maplist.put("pages", pageCount + "");
		String url = "https://app.example/app_api/v2.4.1/json_201411/recharge.jsp";
		mAppContext.httpGetEx(url, maplist, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				// Both refresh states are closed before the data is handled, and again in the
				// error path, so the indicator stops whatever the outcome.
				listviewRefresh.onPullDownRefreshComplete();
				listviewRefresh.onPullUpRefreshComplete();
				orderListInfoShow(response);
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				listviewRefresh.onPullDownRefreshComplete();
				listviewRefresh.onPullUpRefreshComplete();
				Util.showToastS(mAppContext, "网络请求失败");
			}
		});
	}

	/**
	 * Deletes an order on the server, then removes its row locally only when the response's type
	 * is true; the server's msg is toasted either way.
	 */
	private void deleteOrderList(final String orderNo) {
		HashMap<String, String> maplist = new HashMap<String, String>();
		maplist.put("action", "delOrder");
		maplist.put("userid", String.valueOf(user.getId()));
		maplist.put("orderno", orderNo);
		String url = "https://app.example/app_api/v2.4.1/json_201411/recharge.jsp";
		mAppContext.httpGetEx(url, maplist, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				if (response.optBoolean("type")) {
					List<OrderInfoBean> orderInfoBeans = orderItemAdapter.getOrderInfoBeans();
					// Removes the first row whose order number matches. The break is required
					// because changing the list during a for-each can throw
					// ConcurrentModificationException on the next step.
					for (OrderInfoBean orderInfoBean : orderInfoBeans) {

						if (orderNo.equals(orderInfoBean.getOrderno())) {
							int index = orderInfoBeans.indexOf(orderInfoBean);

							orderItemAdapter.getOrderInfoBeans().remove(index);
							break;
						}
					}

					orderItemAdapter.notifyDataSetChanged();

				}
				Toast.makeText(aty, response.optString("msg"), Toast.LENGTH_SHORT).show();

			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Util.showToastS(mAppContext, "网络请求失败");
			}
		});
	}

	@Override
	public void onItemSelected(Object item) {
		// Opens the balance screen with the order's number, quantity, price and total, plus a
		// fixed equipment label.
		OrderInfoBean goldInfoBean = (OrderInfoBean) item;
		if (goldInfoBean != null) {
			Intent gintent = new Intent().setClass(aty, CareSuperMarketBalanceActivity.class);
			gintent.putExtra("orderno", goldInfoBean.getOrderno());
			gintent.putExtra("equipment_name", "设备流量充值");
			gintent.putExtra("num", goldInfoBean.getNum());
			gintent.putExtra("price", goldInfoBean.getPrice());
			gintent.putExtra("totalprice", goldInfoBean.getTotalprice());
			startActivity(gintent);

		}
	}
 @Override
	public void onItemAddRecord(final Object item) {
		final OrderInfoBean orderInfoBean = (OrderInfoBean) item;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(aty);
		customBuilder.setTitle("消息通知").setMessage("是否删除该订单").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int witch) {
				// customDiaglog is assigned below before show, so it is set by the time either
				// button can be clicked.
				customDiaglog.dismiss();
				if (orderInfoBean != null) {
					deleteOrderList(orderInfoBean.getOrderno());
				}

			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int witch) {
				customDiaglog.dismiss();

			}
		});
		customDiaglog = customBuilder.create();
		// Touching outside does not close the dialog, so it ends only through one of its buttons.
		customDiaglog.setCanceledOnTouchOutside(false);
		customBuilder.setGravityMessageView(Gravity.CENTER);
		customDiaglog.show();
	}  

	@Override
	public void onItemOnclick(Object item) {
		OrderInfoBean goldInfoBean = (OrderInfoBean) item;
		if (goldInfoBean != null) {
			// Opens the order detail screen, passing only the order number.
			Intent gintent = new Intent().setClass(activity, OrderAllFragmentDetail.class);
			gintent.putExtra("orderno", goldInfoBean.getOrderno());
			startActivity(gintent);
		}
	}

   
}
