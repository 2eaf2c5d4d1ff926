/*
 * Shows the user's unpaid orders in a pull-to-refresh list, fetched page by page from the recharge
 * order API with ordertype "nopay". onCreateView wires the refresh listener and starts a refresh,
 * which leads to loadGetFamilyUserList; each answer goes to orderListInfoShow, which creates the
 * OrderItemAdapter or, using orderPage, either replaces its items or appends a page to them. The
 * fragment hands itself to the adapter as FragmentCallbacks, and those callbacks open a balance
 * screen with the order's amounts, open the order detail screen, or confirm and send a delete
 * request that drops the order from the adapter's list on success. orderPage, orderCountPage and
 * the adapter are the state these steps share.
 */
package com.obdetra.health.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class OrderNopayFragment extends BaseFragment implements FragmentCallbacks{

    private ListView orderListView = null;
    private PullToRefreshListView listviewRefresh;
    private OrderItemAdapter orderItemAdapter;
    private AppContext mAppContext;
    private int orderCount = 0;
    /**
     * Page count as read from the response's "pagesize" field; pull-up only asks for more while
     * orderPage is below it, and while it is still 0 before the first answer, pull-up just ends
     * the refresh.
     */
    private int orderCountPage = 0;
    /**
     * 1-based number of the page most recently requested; orderListInfoShow reads it to decide
     * between replacing and appending, so it must be updated before the request is sent.
     */
    private int orderPage =1;

    private String userid;


    private Map<String, Object> maplist;



    private static final String TAG = "TestFragment";
    private String hello;
    public static OrderNopayFragment newInstance(String hello, Map<String, Object> maplist) {
        return new OrderNopayFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TestFragment-----onCreate");
        // onCreate must run before any answer arrives, because orderListInfoShow parses into the
        // orderInfoBean created here.
        mAppContext = (AppContext) getActivity().getApplicationContext();
        orderInfoBean = new OrderInfoBean();
        activity = getActivity();
    }

    private OrderActivity aty;
    private OrderInfoBean orderInfoBean;
    private CustomDialog customDiaglog = null;
    private Activity activity;


    /**
     * Returns the view hierarchy associated with the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "TestFragment-----onCreateView");
        // The cast requires the host to be OrderActivity; any other host throws ClassCastException
        // here.
        aty = (OrderActivity) getActivity();
        View view = inflater.inflate(R.layout.frame_orderlist, container, false);
        listviewRefresh = (PullToRefreshListView)view.findViewById(R.id.listviewRefresh);
        listviewRefresh.setPullLoadEnabled(false);
        listviewRefresh.setScrollLoadEnabled(false);
        orderListView = listviewRefresh.getRefreshableView();
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }

        });
        listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // reload from the first page
                orderPage = 1;
                loadGetFamilyUserList(1);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with orderPage 1 and orderCountPage 3, two pull-ups request pages 2 and
                // 3, and a third only ends the refresh.
                if (orderPage < orderCountPage) {
                    orderPage++;
                    loadGetFamilyUserList(orderPage);
                }else {
                    // No page is left, so both indicators are ended here because no request will
                    // end them.
                    listviewRefresh.onPullDownRefreshComplete();
                    listviewRefresh.onPullUpRefreshComplete();

                }
            }

        });
        // Starts a refresh as soon as the view is built, which is how the first page is requested.
        listviewRefresh.doPullRefreshing(true, 0);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "TestFragment-----onDestroy");
    }

    private void orderListInfoShow(JSONObject orderAobj) {
        if (orderAobj != null) {
            // Read before the "type" check, so even a failed answer updates the page limit used by
            // pull-up.
            orderCountPage = orderAobj.optInt("pagesize");
            orderCount = orderAobj.optInt("counts");
            if (orderAobj.optBoolean("type") == true) {
                JSONArray json = orderAobj.optJSONArray("orderArr");
                // The parsed orders land in the one shared orderInfoBean, whose list is then read
                // back below.
                orderInfoBean.OrderInfoJsonResolve(json);
                // an empty answer leaves the old orders in the bean's list
                List<OrderInfoBean> list = json != null && json.length() > 0 ? orderInfoBean
                        .getOrderInfoBeans() : new ArrayList<OrderInfoBean>();
                if (list != null) {
                    // If the first answer is empty and no adapter exists yet, nothing is attached
                    // and the list stays blank.
                    if (list.size() > 0 || orderItemAdapter != null) {
                        if (orderItemAdapter == null) {
                            orderItemAdapter = new OrderItemAdapter(
                                    this.aty, list, this, 0);
                        } else {
                            List<OrderInfoBean> lists = orderItemAdapter.getOrderInfoBeans();
                            // Example: the adapter holds 10 orders from page 1 and page 2 brings
                            // 5, so the new list holds those 10 followed by the 5, in that order.
                            if (orderPage > 1) {
                                List<OrderInfoBean> lisase = new ArrayList<OrderInfoBean>();
                                for (OrderInfoBean orderInfoBean :
                                        lists) {
                                    lisase.add(orderInfoBean);
                                }
                                for (OrderInfoBean orderInfoBean :
                                        list) {
                                    lisase.add(orderInfoBean);
                                }
                                orderItemAdapter.setOrderInfoBeans(lisase);
                            } else {
                                // Page 1, as after a pull-down, replaces everything, dropping any
                                // pages appended before.
                                orderItemAdapter.setOrderInfoBeans(list);
                            }

                            orderItemAdapter.notifyDataSetChanged();
                            listviewRefresh.onPullDownRefreshComplete();
                            listviewRefresh.onPullUpRefreshComplete();
                        }
                        // Runs on every accepted answer, including the first, when the adapter has
                        // only just been created.
                        orderListView.setAdapter(orderItemAdapter);
                    }
                }
            } else {
                Util.showToastS(mAppContext, orderAobj.optString("msg"));
            }
        } else {
            // A null body shows a "no data" toast and leaves the list and page state as they were.
            Util.showToastS(mAppContext, "无数据");
        }

    }

    private void loadGetFamilyUserList(final int page) {
        HashMap<String, String> params;
        params = new HashMap<String, String>();
        params.put("action", "getOrderList");
        // user is not declared in this class; its id identifies whose orders are listed.
        params.put("userid", String.valueOf(user.getId()));
        params.put("ordertype", "nopay");
        params.put("pages", "" + page);
        mAppContext.httpGetEx("https://app.vendor.example/app_api/v2.4.1/json_201411/recharge.jsp", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The indicators end before the body is parsed, so they stop even when the answer
                // reports failure.
                listviewRefresh.onPullDownRefreshComplete();
                listviewRefresh.onPullUpRefreshComplete();
                orderListInfoShow(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listviewRefresh.onPullDownRefreshComplete();
                listviewRefresh.onPullUpRefreshComplete();
                // Rolls the page back so the next pull-up asks for the failed page again; e.g. a
                // failed page 2 returns orderPage to 1. The equality check skips this if a
                // pull-down has already reset orderPage meanwhile.
                if (page > 1 && orderPage == page) {
                    orderPage = page - 1;
                }
                Util.showToastS(mAppContext, "加载失败");
            }
        });


    }

    @Override
    public void onItemSelected(Object object) {
        // Opens CareSuperMarketBalanceActivity with the order's number, quantity, price and total;
        // nothing happens for a null item.
        OrderInfoBean orderInfoBean = (OrderInfoBean) object;
        if (orderInfoBean != null) {
            Intent oldHealthTestIntent = new Intent().setClass(
                    aty,
                    CareSuperMarketBalanceActivity.class);
            oldHealthTestIntent.putExtra("orderno", orderInfoBean.getOrderno());
            oldHealthTestIntent.putExtra("equipment_name", "设备流量冲值");
            oldHealthTestIntent.putExtra("num", orderInfoBean.getNum());
            oldHealthTestIntent.putExtra("price", orderInfoBean.getPrice());
            oldHealthTestIntent.putExtra("totalprice",
                    orderInfoBean.getTotalprice());
            startActivity(oldHealthTestIntent);

        }
    }

    @Override
    public void onItemAddRecord(Object object) {
        // Despite its name, this asks the user to confirm deleting the order and only calls
        // deleteOrderList on "是".
        final OrderInfoBean orderInfoBean = (OrderInfoBean) object;
        CustomDialog.Builder builder = new CustomDialog.Builder(this.aty);
        builder.setTitle("消息通知").setMessage("是否删除该订单")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listeners read customDiaglog when clicked, not when built, so the
                        // field must hold this dialog by then.
                        customDiaglog.dismiss();
                        if (orderInfoBean != null) {
                            deleteOrderList(orderInfoBean.getOrderno());

                        }
                    }

                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                customDiaglog.dismiss();
            }
        });
        // Assigned before show so the button listeners dismiss this dialog; a later call replaces
        // the field with its own dialog.
        customDiaglog = builder.create();
        // Touching outside does not close the dialog, so it ends only through one of its two
        // buttons.
        customDiaglog.setCanceledOnTouchOutside(false);
        builder.setGravityMessageView(Gravity.CENTER);
        customDiaglog.show();
    }


    /**
     * Sends a delOrder request for one order number; on success the first matching item leaves the
     * adapter's list and the server's message is shown either way.
     */
    private void deleteOrderList(final String orderNo) {
        HashMap<String, String> params;
        params = new HashMap<String, String>();
        params.put("action", "delOrder");
        params.put("userid", String.valueOf(user.getId()));
        params.put("orderno", orderNo);
        mAppContext.httpGetEx("https://app.vendor.example/app_api/v2.4.1/json_201411/recharge.jsp", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject.optBoolean("type")) {
                    List<OrderInfoBean> listList = orderItemAdapter.getOrderInfoBeans();
                    for (OrderInfoBean orderInfoBean :
                            listList) {
                        // Matching is by order number; only the first match is removed.
                        if (orderNo.equals(orderInfoBean.getOrderno())) {
                            int i = listList.indexOf(orderInfoBean);
                            orderItemAdapter.getOrderInfoBeans().remove(i);
                            // Stopping right after the removal is required, since continuing the
                            // for-each over a list just changed would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                    orderItemAdapter.notifyDataSetChanged();
                }
                // Shown whether or not the delete succeeded, with the server's own message.
                Toast.makeText(OrderNopayFragment.this.aty, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Util.showToastS(mAppContext, "删除失败");
            }
        });

    }

    @Override
    public void onItemOnclick(Object object) {
        // Opens OrderAllFragmentDetail for the order's number, using the activity captured in
        // onCreate.
        OrderInfoBean orderInfoBean = (OrderInfoBean) object;
        if (orderInfoBean != null) {
            Intent oldHealthTestIntent = new Intent().setClass(
                    this.activity,
                    OrderAllFragmentDetail.class);
            oldHealthTestIntent.putExtra("orderno", orderInfoBean.getOrderno());
            startActivity(oldHealthTestIntent);

        }
    }
}
