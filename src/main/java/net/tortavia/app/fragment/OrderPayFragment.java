/*
 * Shows the logged-in user's orders of type "pay" in a pull-to-refresh list, fetched one page at a
 * time from the recharge endpoint. A pull-down resets to page 1 and a pull-up asks for the next
 * page while pages remain; both go through loadGetFamilyUserList, whose response orderListInfoShow
 * merges into a single OrderItemAdapter. The adapter gets this fragment as its FragmentCallbacks,
 * so a row tap opens the order detail screen and a row delete request shows a confirmation dialog
 * before deleteOrderList calls the server. The paging counters, the adapter and the dialog are
 * fields shared by these callbacks.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import net.tortavia.app.ui.OrderAllFragmentDetail;
import net.tortavia.app.ui.OrderMainActivity;
import net.tortavia.app.ui.bean.OrderInfoBean;
import net.tortavia.custom.dialog.CustomDialog;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Implements FragmentCallbacks so that the OrderItemAdapter built in orderListInfoShow can route
 * row actions back here.
 */
public class  OrderPayFragment extends Fragment implements FragmentCallbacks{
    private static final String TAG = "TestFragment";
    private AppContext mAppContext;
    private Activity activity;		
    private PullToRefreshListView listviewRefresh;
    private String userid;
    private CustomDialog customDiaglog = null;
    private int orderCount = 0;
    /**
     * Total page count taken from the response's "pagesize" field; it stays 0 until a response
     * arrives, so a pull-up before then only stops the indicators.
     */
    private int orderCountPage = 0;
    /**
     * One-based number of the page requested most recently; orderListInfoShow reads it to choose
     * between appending and replacing.
     */
    private int orderPage = 1;
    private ListView orderListView;
    private Map<String, Object> maplist;
    /**
     * A single parser reused for every response: each call to OrderInfoJsonResolve refills it and
     * getOrderInfoBeans returns the parsed list.
     */
    private OrderInfoBean orderInfoBean;
    /**
     * Stays null until the first non-empty page arrives.
     */
    private OrderItemAdapter orderItemAdapter;
    private OrderMainActivity aty;
    private String hello;
	public static OrderPayFragment newInstance(String name, Map<String, Object> params) {
		OrderPayFragment newFragment = new OrderPayFragment();
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppContext supplies the login uid and the httpGetEx helper used by both network calls.
		mAppContext = (AppContext) getActivity().getApplicationContext();
		activity = getActivity();
		orderInfoBean = new OrderInfoBean();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	    // The host activity must be an OrderMainActivity, or this cast throws; it serves as the
	    // Context for the adapter and the dialog.
	    aty = (OrderMainActivity)getActivity();
        View view = inflater.inflate(R.layout.frame_orderlist, container, false);
        listviewRefresh = (PullToRefreshListView) view.findViewById(R.id.listviewRefresh);
        listviewRefresh.setPullLoadEnabled(false);
        listviewRefresh.setScrollLoadEnabled(false);
        orderListView = listviewRefresh.getRefreshableView();
        orderListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
        listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is reset before the request, so the response is treated as a
                // replacement and not appended to the old rows.
                orderPage = 1;
                loadGetFamilyUserList(1);
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with orderCountPage 3 and orderPage 2, the page becomes 3 and is
                // requested; at page 3 nothing is loaded and only the refresh indicators are
                // stopped, so they do not stay spinning.
                if (orderPage < orderCountPage) {
                    orderPage++;
                    loadGetFamilyUserList(orderPage);
                } else {
                    listviewRefresh.onPullDownRefreshComplete();
                    listviewRefresh.onPullUpRefreshComplete();
                }
            }
        });
        // Starts the first load as a programmatic pull-down refresh as soon as the view exists.
        listviewRefresh.doPullRefreshing(true, 0);
        return view;
    }
	
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, TAG + "-----onDestroy");
    }
    
    /**
     * Turns a list response into adapter contents. The first non-empty page creates the adapter, a
     * later page (orderPage > 1) is appended to the rows already shown, and page 1 replaces them;
     * for example 10 shown rows plus 10 from page 2 give a new 20-item list.
     */
    private void orderListInfoShow(JSONObject response) {
        if (response != null) {
            // The paging totals are read before the success flag is checked, so a failure response
            // also resets them.
            orderCountPage = response.optInt("pagesize");
            orderCount = response.optInt("counts");
            if (response.optBoolean("type")) {
                orderInfoBean.OrderInfoJsonResolve(response.optJSONArray("orderArr"));
                List<OrderInfoBean> newOrderInfoBeans = orderInfoBean.getOrderInfoBeans();
                if (newOrderInfoBeans != null && newOrderInfoBeans.size() > 0) {
                    if (orderItemAdapter == null) {
                        orderItemAdapter = new OrderItemAdapter(aty,
                                newOrderInfoBeans, this,1);
                    } else {
                        List<OrderInfoBean> oldOrderInfos = orderItemAdapter.getOrderInfoBeans();
                        if (orderPage > 1) {
                            // A fresh list is built from the old rows plus the new ones, not the
                            // adapter's list grown in place.
                            List<OrderInfoBean> orderInfoBeans = new ArrayList<OrderInfoBean>();
                            for (OrderInfoBean orderInfoBean : oldOrderInfos) {
                                orderInfoBeans.add(orderInfoBean);
                            }
                            for (OrderInfoBean orderInfoBean : newOrderInfoBeans) {
                                orderInfoBeans.add(orderInfoBean);
                            }
                            orderItemAdapter.setOrderInfoBeans(orderInfoBeans);
                        } else {
                            // The adapter's current list is emptied before the new page is swapped
                            // in.
                            orderItemAdapter.getOrderInfoBeans().clear();
                            orderItemAdapter.setOrderInfoBeans(newOrderInfoBeans);
                        }

                        orderItemAdapter.notifyDataSetChanged();
                        listviewRefresh.onPullDownRefreshComplete();
                        listviewRefresh.onPullUpRefreshComplete();
                    }
                    // The adapter is attached again on every non-empty response, including when it
                    // is already attached.
                    orderListView.setAdapter(orderItemAdapter);
                }
                // An empty first page clears the rows already shown, so the last orders disappear
                // after a refresh; an empty later page leaves the rows alone.
                if ((response.optJSONArray("orderArr") == null || response.optJSONArray("orderArr").length() == 0)
                        && orderPage == 1 && orderItemAdapter != null) {
                    orderItemAdapter.getOrderInfoBeans().clear();
                    orderItemAdapter.notifyDataSetChanged();
                }
            } else {
                // When the server reports failure, its own "msg" text is shown.
                Util.showToastS(mAppContext, response.optString("msg"));
            }
        } else {
            Util.showToastS(mAppContext, "无数据");
        }

    }
    
    /**
     * Requests one page of "pay" orders for the logged-in user. Both callbacks stop the refresh
     * indicators first, so the spinner ends whether the call succeeds or fails.
     */
    private void loadGetFamilyUserList(int page) {
        HashMap<String, String> params = new HashMap<String, String>();  
        params.put("action", "getOrderList");
        params.put("userid", mAppContext.getLoginUid() + "");
        params.put("ordertype", "pay");
        params.put("pages", page + "");  
        mAppContext
                .httpGetEx(
                        "https://api.example/app_api/v2.4.1/json_201411/recharge.jsp", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                listviewRefresh.onPullDownRefreshComplete();
                                listviewRefresh.onPullUpRefreshComplete();
                                orderListInfoShow(response);
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                listviewRefresh.onPullDownRefreshComplete();
                                listviewRefresh.onPullUpRefreshComplete();
                                error.getMessage();
                                Util.showToastS(mAppContext, "网络异常，请稍后重试");
                            }
                        });
    }

    @Override
    public void onItemSelected(Object object) {
        
    }

    /**
     * The adapter uses this callback to ask for a delete; the order is removed only after the user
     * confirms in the dialog.
     */
    @Override
    public void onItemAddRecord(Object object) {
        final OrderInfoBean orderInfoBean = (OrderInfoBean)object;
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                aty);
        customBuilder
                .setTitle("消息通知")
                .setMessage(
                        "是否删除该订单")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The buttons close the dialog through the field, which is assigned below
                        // before the dialog is shown and so is set by the time any button is
                        // clicked.
                        customDiaglog.dismiss();
                        // A null row object casts to null, so in that case the dialog just closes.
                        if (orderInfoBean != null){
                            deleteOrderList(orderInfoBean.getOrderno());
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        customDiaglog.dismiss();
                    }
                });
        customDiaglog = customBuilder.create();
        customDiaglog.setCanceledOnTouchOutside(false);
        customBuilder.setGravityMessageView(Gravity.CENTER);
        customDiaglog.show();
        
    }

    @Override
    public void onItemOnclick(Object object) {
        // Opens the order detail activity, passing the order number as the "orderno" extra.
        OrderInfoBean orderInfoBean = (OrderInfoBean)object;
        if (orderInfoBean!=null){
            Intent intent = new Intent().setClass(activity, OrderAllFragmentDetail.class);
            intent.putExtra("orderno", orderInfoBean.getOrderno());
            startActivity(intent);
        }
    }
    
    /**
     * Asks the server to delete one order. On success the first row with the same order number is
     * removed from the adapter's list and the list is redrawn.
     */
    private void deleteOrderList(final String orderNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "delOrder");
        params.put("userid", mAppContext.getLoginUid() + "");
        params.put("orderno", orderNo);
        mAppContext
                .httpGetEx(
                        "https://api.example/app_api/v2.4.1/json_201411/recharge.jsp", params,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // orderItemAdapter is not checked for null here; the delete
                                // request comes from one of its rows.
                                if (response.optBoolean("type")) {
                                    List<OrderInfoBean> orderInfoBeans = orderItemAdapter
                                            .getOrderInfoBeans();
                                    for (OrderInfoBean orderInfoBean : orderInfoBeans) {
                                        if (orderNo.equals(orderInfoBean.getOrderno())) {
                                            int position = orderInfoBeans.indexOf(orderInfoBean);
                                            // The loop breaks right after the removal, because
                                            // going on iterating a list that was just changed
                                            // would throw ConcurrentModificationException.
                                            orderItemAdapter.getOrderInfoBeans().remove(position);
                                            break;
                                        }
                                    }

                                    orderItemAdapter.notifyDataSetChanged();
                                }
                                // The server's message is shown whether the delete succeeded or
                                // not.
                                Toast.makeText(aty, response.optString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                error.getMessage();
                                Toast.makeText(aty, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
    }
}
