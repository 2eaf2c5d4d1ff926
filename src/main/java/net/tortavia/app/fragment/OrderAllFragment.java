/*
 * Shows the user's full order list with pull-down refresh and paged loading, fetching each page
 * through AppContext.httpGetEx with action getOrderList and ordertype all. A pull-down resets
 * orderPage to 1 and replaces the adapter's rows. A pull-up asks for the next page only while
 * orderPage is below the page count taken from the last response, and it appends the rows it gets
 * back. The adapter is given this fragment as its FragmentCallbacks: onItemSelected opens the
 * balance screen, onItemOnclick opens the detail screen, and onItemAddRecord asks for confirmation
 * and then sends delOrder, removing the matching row when the server reports success. orderPage,
 * orderCountPage and the adapter are shared between the refresh listener and the response
 * handlers.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obdetra.health.AppContext;
import net.tortavia.app.adapter.OrderItemAdapter;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.CareSuperMarketBalanceActivity;
import net.tortavia.app.ui.OrderAllFragmentDetail;
import net.tortavia.app.ui.OrderMainActivity;
import net.tortavia.app.ui.bean.OrderInfoBean;
import net.tortavia.custom.dialog.CustomDialog;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class OrderAllFragment extends Fragment implements FragmentCallbacks {
	private PullToRefreshListView listviewRefresh;
	private ListView orderListView;
	private OrderMainActivity aty;
	private static final String TAG = "TestFragment";
	private OrderItemAdapter orderItemAdapter;
	private AppContext mAppContext; // 全局Context
	private OrderInfoBean orderInfoBean;
	private String userid;
	private int orderCount = 0;
	/**
	 * Page count from the "pagesize" field of the last response; pull-up loading stops once
	 * orderPage reaches it.
	 */
	private int orderCountPage = 0;
	/**
	 * Page last requested, counted from 1; it is set before the request goes out, so the response
	 * handler can tell an append from a replace.
	 */
	private int orderPage = 1;
	/**
	 * Holds the most recent confirmation dialog so that its button handlers can dismiss it.
	 */
	private CustomDialog customDiaglog = null;
	private String hello;
	private Activity activity;
	
	public static OrderAllFragment newInstance(String param1, Map<String,Object> param2) {
        OrderAllFragment f = new OrderAllFragment();
        return f;
    }
	
	public OrderAllFragment() {
      // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        Log.d(TAG,"TestFragment-----onCreate");
        // The cast requires the application object to be an AppContext; it provides the login uid,
        // the HTTP helper and the toast context.
        mAppContext = (AppContext) getActivity().getApplicationContext();
        activity = this.getActivity();
        // A single bean serves as the parser for every response; each response's order array is
        // resolved through it.
        orderInfoBean = new OrderInfoBean();
    }
    
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	Log.d(TAG,"TestFragment-----onCreateView");
        View rootView = inflater.inflate(R.layout.frame_orderlist, container, false);
        aty = (OrderMainActivity)getActivity();
        listviewRefresh = (PullToRefreshListView) rootView.findViewById(R.id.listviewRefresh);
        // 设置底部加载布局的高度和背景
        listviewRefresh.getFooterLoadingLayout().getLayoutParams().height = (int) TypedValue
			.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        listviewRefresh.getFooterLoadingLayout().setBackgroundResource(R.color.black_f2);
        listviewRefresh.setPullLoadEnabled(false);
        listviewRefresh.setScrollLoadEnabled(false);
        orderListView = listviewRefresh.getRefreshableView();
        // Taps on a row do nothing here; row actions reach this fragment through the
        // FragmentCallbacks methods, because the adapter is built with this fragment.
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        	}
        	});
      
        // 下拉刷新 上拉加载
      	listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      		@Override
      		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      			// 刷新操作
      			orderPage = 1;
      			// orderPage is reset first so that orderListInfoShow replaces the list instead of
      			// appending to it.
      			loadGetOrderList(1);
      		}

      		@Override
      		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      			// Example: with pagesize 3 and orderPage 2, page 3 is requested; with orderPage at
      			// 3, no request is made, and only the two indicators are completed so they stop
      			// spinning.
      			if (orderPage < orderCountPage) {
      				orderPage++;
      				loadGetOrderList(orderPage);
      			}else{
      				listviewRefresh.onPullDownRefreshComplete();
      				listviewRefresh.onPullUpRefreshComplete();
      			}
      		}
      	});
      	
     // 进入页面时自动下拉刷新
		listviewRefresh.doPullRefreshing(true, 0);
		
        return rootView;  
    }  
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"TestFragment-----onDestroy");
    }
    
    
    private void orderListInfoShow(JSONObject json) {
		if (json != null) {
			// Both counts are read before "type" is checked, so a failed response still overwrites
			// them; a missing field becomes 0, which stops further pull-up loads.
			orderCountPage = json.optInt("pagesize");
			orderCount = json.optInt("counts");
			// A true "type" means success; otherwise the server's "msg" is shown as a toast.
			if (json.optBoolean("type")) {
				JSONArray orderinfoArray = json.optJSONArray("orderArr");
				orderInfoBean.OrderInfoJsonResolve(orderinfoArray);
				List<OrderInfoBean> newOrderInfoBeans = orderInfoBean.getOrderInfoBeans();
				if (newOrderInfoBeans != null && newOrderInfoBeans.size() > 0) {
					// The first non-empty response creates the adapter, with this fragment as its
					// callbacks and 0 as its last argument.
					if (orderItemAdapter == null) {
						orderItemAdapter = new OrderItemAdapter(aty, newOrderInfoBeans, this,0);
					} else {
						List<OrderInfoBean> oldOrderInfos = orderItemAdapter.getOrderInfoBeans();
						// For later pages, old and new rows are copied into a fresh list; for
						// example, 10 loaded rows plus a page of 10 gives 20.
						if (orderPage > 1) {
							List<OrderInfoBean> orderInfoBeans = new ArrayList<OrderInfoBean>();
							for (OrderInfoBean pob : oldOrderInfos) {
								orderInfoBeans.add(pob);
							}
							for (OrderInfoBean pob : newOrderInfoBeans) {
								orderInfoBeans.add(pob);
							}
							orderItemAdapter.setOrderInfoBeans(orderInfoBeans);
							
						} else {
							// For page 1, the old list is cleared before the new page is
							// installed.
							orderItemAdapter.getOrderInfoBeans().clear();
							orderItemAdapter.setOrderInfoBeans(newOrderInfoBeans);
						} 
						
						orderItemAdapter.notifyDataSetChanged();
						// The indicators were already completed in onResponse; completing them
						// again here has no further visible effect.
						listviewRefresh.onPullDownRefreshComplete();
						listviewRefresh.onPullUpRefreshComplete();
					} 
					// The adapter is set on every non-empty response, including the first, right
					// after it is created.
					orderListView.setAdapter(orderItemAdapter);
				} 
				// An empty first page clears rows left from an earlier load; if no adapter exists
				// yet, the list simply stays empty.
				if ((orderinfoArray == null || orderinfoArray.length() == 0) && orderPage == 1 && orderItemAdapter != null) {
					orderItemAdapter.getOrderInfoBeans().clear();
					orderItemAdapter.notifyDataSetChanged();
				}
			} else {
				Util.showToastS(mAppContext, json.optString("msg"));
			} 
		} else {
			Util.showToastS(mAppContext, "无数据"); 
		} 
	} 
    
    private void loadGetOrderList(final int pages) {
		HashMap<String, String> orderParam = new HashMap<String, String>();
		orderParam.put("action", "getOrderList");
		orderParam.put("userid", "" + mAppContext.getLoginUid());
		orderParam.put("ordertype", "all");
		orderParam.put("pages", "" + pages);
		mAppContext.httpGetEx("https://app.service.example/app_api/v2.4.1/json_201411/recharge.jsp", orderParam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The indicators are stopped before parsing, so they stop even when the
						// response shows a toast instead of rows.
						listviewRefresh.onPullDownRefreshComplete();
						listviewRefresh.onPullUpRefreshComplete();
						orderListInfoShow(response);
					} 
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// On a network error the list is left unchanged and a failure toast is
						// shown.
						listviewRefresh.onPullDownRefreshComplete();
						listviewRefresh.onPullUpRefreshComplete();
						error.getMessage();
						Util.showToastS(mAppContext, "网络请求失败");
					} 
				});
	} 
    /**
     * Sends delOrder for one order number and, if the server reports success, removes the first
     * adapter row whose orderno matches.
     */
    private void deleteOrderList(final String orderNo) {
		HashMap<String, String> orderParam = new HashMap<String, String>();
		orderParam.put("action", "delOrder");
		orderParam.put("userid", "" + mAppContext.getLoginUid());
		orderParam.put("orderno", orderNo);
		mAppContext.httpGetEx("https://app.service.example/app_api/v2.4.1/json_201411/recharge.jsp", orderParam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optBoolean("type")) {
							List<OrderInfoBean> beans = orderItemAdapter.getOrderInfoBeans();
							int position = 0;
							for(final OrderInfoBean meb:beans){
								if(orderNo.equals(meb.getOrderno())){
									// The loop breaks right after the removal, because continuing
									// the for-each loop over a list that has just been changed
									// would throw ConcurrentModificationException.
									position = beans.indexOf(meb);
									orderItemAdapter.getOrderInfoBeans().remove(position);
									break;
								}
							} 
							
							orderItemAdapter.notifyDataSetChanged();
						} 
						// The server's "msg" is shown whether the delete succeeded or not.
						Toast.makeText(aty, response.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						error.getMessage();
						Util.showToastS(mAppContext, "网络请求失败");
					} 
				});
	}
    
    
    @Override
    public void onItemSelected(Object object){
    	// The adapter must pass an OrderInfoBean; any other type throws ClassCastException at the
    	// cast.
    	OrderInfoBean mOrderInfoBean = (OrderInfoBean)object;
		if (mOrderInfoBean != null) {
			// Passes the order's number, quantity and prices, plus a fixed item name, to the
			// balance screen.
			Intent intent = new Intent().setClass(aty, CareSuperMarketBalanceActivity.class);
			intent.putExtra("orderno", mOrderInfoBean.getOrderno());
			intent.putExtra("equipment_name", "设备流量充值");
			intent.putExtra("num", mOrderInfoBean.getNum());
			intent.putExtra("price", mOrderInfoBean.getPrice());
			intent.putExtra("totalprice", mOrderInfoBean.getTotalprice());
			startActivity(intent);
		} 
    }
    
    @Override
    public void onItemAddRecord(Object object){
    	// The bean is final so the positive button's listener can capture it.
    	final OrderInfoBean mOrderInfoBean = (OrderInfoBean)object;
    	CustomDialog.Builder customBuilder = new CustomDialog.Builder(aty);
		customBuilder.setTitle("消息通知").setMessage("是否删除该订单").setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// customDiaglog is assigned below before show(), so it is set by the time either
				// button can be clicked.
				customDiaglog.dismiss();
				if (mOrderInfoBean != null) {
					deleteOrderList(mOrderInfoBean.getOrderno());
				}
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				customDiaglog.dismiss();
			}
		});
		// Each call overwrites the field, so the handlers dismiss the newest dialog.
		customDiaglog = customBuilder.create();
		customDiaglog.setCanceledOnTouchOutside(false);
		customBuilder.setGravityMessageView(Gravity.CENTER);
		customDiaglog.show();
    }
    
    @Override
    public void onItemOnclick(Object object){
    	OrderInfoBean mOrderInfoBean = (OrderInfoBean)object;
		if (mOrderInfoBean != null) {
			// Uses the activity captured in onCreate as the intent's context, and passes only the
			// order number to the detail screen.
			Intent intent = new Intent().setClass(activity, OrderAllFragmentDetail.class);
			intent.putExtra("orderno", mOrderInfoBean.getOrderno());
			startActivity(intent);
		} 
    }


}
