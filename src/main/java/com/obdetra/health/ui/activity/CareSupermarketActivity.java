/*
 * Loads a recharge list from the server, shows it grouped by member in an expandable list, and
 * lets the user pick quantities and submit an order. superMarketLoadData runs from initView, and
 * its response goes to memberBindDeviceList, which builds groupList through getObjectDeviceList
 * before the adapter is created. The adapter calls back onCLickDeviceDecuce, which keeps the
 * running count allOrderNum and recomputes totalPrice and getPrice. Those fields and groupList are
 * read later by getObjectData and successOrder when the balance button submits the order. The
 * other two buttons open the shop web page or the member-binding screen.
 */
package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.adapter.CareSupermarketAdapter;
import net.tortavia.app.myinterface.ListItemClickDiag;
import net.tortavia.app.ui.CareSuperMarketBalanceActivity;
import net.velsaro.app.bean.ChildBean;
import net.velsaro.app.bean.GroupBean;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.caresupermarketlist)
public class CareSupermarketActivity extends BaseTitleActivity implements View.OnClickListener, ListItemClickDiag {

    private AppContext appContext;
    private ArrayList<GroupBean> groupList;
    private ProgressDialog mProDialog;
    private CareSupermarketAdapter careSupermarketAdapter;
    private ExpandableListView expandableListView;
    private TextView careSupermMrket_TotalPrice, careSuperMarket_TotalYear, careSuperMarket_Price;
    private Button careSuperMarket_Balance, careSuper_Buy, careSuper_Bind;
    /**
     * Used only to turn JSON into child and group beans in getObjectDeviceList.
     */
    private ChildBean childBean;
    private Intent intent;
    /**
     * Total from the last quantity change; it is shown in both price labels and sent as "total" in
     * the order and "totalprice" to the balance screen.
     */
    private double totalPrice;
    /**
     * Unit price of the child most recently changed, passed on as "price" when the order succeeds.
     */
    private double getPrice;
    /**
     * Running order quantity across all children; only onCLickDeviceDecuce changes it.
     */
    private int allOrderNum;

    /**
     * Shown when at least one member has devices; newlinear is the empty-state view that replaces
     * it.
     */
    private View relativehavedata;
    private LinearLayout newlinear;
    private LinearLayout linearlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(this, R.string.more_menu_traffic_top_up, null);
        initView();
    }

    private void initView() {
        appContext = (AppContext) getApplication();
        expandableListView = (ExpandableListView) findViewById(R.id.caresupermarket_listview);
        careSupermMrket_TotalPrice = (TextView) findViewById(R.id.caresupermarket_allprice);
        careSuperMarket_TotalYear = (TextView) findViewById(R.id.caresupermarket_totalyear);
        careSuperMarket_Price = (TextView) findViewById(R.id.caresupermarket_totalprice);
        careSuperMarket_Balance = (Button) findViewById(R.id.caresupermarket_balance);
        careSuper_Buy = (Button) findViewById(R.id.caresuper_buy);
        careSuper_Bind = (Button) findViewById(R.id.caresuper_bind);
        linearlayout = (LinearLayout) findViewById(R.id.caresuper_linearlayout);
        newlinear = (LinearLayout) findViewById(R.id.caresuperinearlayout);
        relativehavedata = (View) findViewById(R.id.relativehavedata);
        // The request is sent here, and the progress dialog it opens is closed by whichever
        // callback ends the request.
        superMarketLoadData();
        expandableListView.setGroupIndicator(null);
        childBean = new ChildBean();
        // Starts in the has-data state; memberBindDeviceList may switch to newlinear once the
        // response arrives.
        relativehavedata.setVisibility(View.VISIBLE);
        newlinear.setVisibility(View.GONE);
        careSuperMarket_Balance.setOnClickListener(this);
        careSuper_Buy.setOnClickListener(this);
        careSuper_Bind.setOnClickListener(this);

    }


    /**
     * 关爱超市充值列表加载
     */
    private void superMarketLoadData() {

        // The dialog is cancelable and its cancel handler is empty, so backing out hides the
        // dialog, and nothing here cancels the request.
        this.mProDialog = ProgressDialog.show(this, null, "正在玩命加载中...", true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {

            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getRechargeList");
        // The user id comes from the inherited user field.
        map.put("userid", String.valueOf(user.getId()));
        appContext.httpGetEx("https://app.api.example/app_api/v2.4.1/json_201411/recharge.jsp", map,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SimpleDateFormat")
                    public void onResponse(JSONObject object) {
                        // The buy area is shown on any response, even one whose type is false.
                        linearlayout.setVisibility(View.VISIBLE);
                        memberBindDeviceList(object);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog closes; the list stays empty and the has-data view
                // stays visible.
                mProDialog.dismiss();
            }
        });
    }

    /**
     * 绑定设备列表加载
     */
    public void memberBindDeviceList(JSONObject mObjPost) {
        // type is read as a boolean that defaults to false and is then compared as text, so a
        // missing or non-boolean field counts as failure.
        String result = mObjPost.optBoolean("type", false) + "";
        if (result.equals("true")) {
            try {
                JSONArray memArray = mObjPost.optJSONArray("memArr");
                JSONObject object;
                ArrayList<JSONObject> jsonList = new ArrayList<>();
                // groupList is replaced on each successful response, and getObjectDeviceList
                // appends to it.
                groupList = new ArrayList<>();
                for (int i = 0; i < memArray.length(); i++) {
                    object = memArray.optJSONObject(i);
                    if (object != null) {
                        JSONArray deviceArray = object.optJSONArray("devArr");
                        if (deviceArray != null && deviceArray.length() > 0) {
                            // Each member with devices becomes a group; price and productid come
                            // from the top level of the response and are copied into every child.
                            getObjectDeviceList(object, mObjPost.optString("price"), mObjPost.optInt("productid"));
                        } else {
                            // jsonList only counts members without devices; its null entries are
                            // never read.
                            jsonList.add(null);
                        }
                    }
                }
                // 判断集合中的对象是否全为空对象
                if (memArray.length() != (jsonList.size())) {
                    relativehavedata.setVisibility(View.VISIBLE);
                    newlinear.setVisibility(View.GONE);
                    careSupermarketAdapter = new CareSupermarketAdapter(groupList, this, this);
                    expandableListView.setAdapter(careSupermarketAdapter);
                    // Each group is expanded so children are visible without tapping.
                    for (int i = 0; i < groupList.size(); i++) {
                        expandableListView.expandGroup(i);
                    }
                } else {
                    relativehavedata.setVisibility(View.GONE);
                    newlinear.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProDialog.dismiss();
        } else {
            mProDialog.dismiss();
        }
    }

    /**
     * 添加组中对象
     */
    public void getObjectDeviceList(JSONObject object, String price, int czproductid) {
        ArrayList<ChildBean> list;
        try {
            // If devArr cannot be read, the whole member is dropped, because the group is only
            // added after all its children are built.
            JSONArray arrayDeviceList = object.getJSONArray("devArr");
            list = new ArrayList<>();
            for (int i = 0; i < arrayDeviceList.length(); i++) {
                JSONObject obj = arrayDeviceList.optJSONObject(i);
                // optJSONObject yields null for a non-object entry, and that null is passed to
                // childJSONObject as is.
                list.add(childBean.childJSONObject(obj, price, czproductid));
            }
            groupList.add(childBean.groupJSONObject(object, list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by ListItemClickDiag; no action is needed here.
     */
    @Override
    public void onClickDiag(View v, int positoin) {

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.caresupermarket_balance:
                // Submitting needs a connection; otherwise a short toast asks for one.
                if (appContext.isNetworkConnected()) {
                    sumitMarketGoodsData();// 网络请求提交的iccid号
                } else {
                    Util.showToastS(CareSupermarketActivity.this, "请连接网络!");
                }
                break;
            case R.id.caresuper_buy:
                // Opens the shop in WebActivity with the URL from Util and the page's own title
                // hidden via showTitle.
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("http", Util.getGuangAiUrl(this));
                intent.putExtra("title", "关爱超市");
                intent.putExtra("showTitle", false);
                startActivity(intent);
                break;
            case R.id.caresuper_bind:
                if (appContext.isNetworkConnected()) {
                    intent = new Intent().setClass(this, FamilyGroupMemberActivity.class);
                    intent.putExtra("enterstate", 2);
                    startActivity(intent);
                } else {
                    Util.showToastS(this, "请连接网络!");
                }
                break;
        }
    }

    @Override
    @SuppressLint("UseSparseArrays")
    public void onCLickDeviceDecuce(View v, int type, int groupPosition, int childPosition, ChildBean childBean) {
        // Type 1 adds and type 2 removes. For type 1, a child count of 1 or less adds that count,
        // and any larger count adds exactly 1, since n-(n-1) is 1: counts 0, 1 and 4 add 0, 1 and
        // 1. Type 2 subtracts 1, and other types leave the total unchanged.
        int groupName = childBean.getChildNum();
        switch (type) {
            case 1:
                if (groupName <= 1) {
                    allOrderNum += groupName;
                } else if (groupName > 1) {
                    allOrderNum += groupName - (groupName - 1);
                }
                break;
            case 2:
                allOrderNum = allOrderNum - 1;
                break;
        }
        careSuperMarket_TotalYear.setText(allOrderNum + "");

        // The unit price comes from the child just changed, and Util.getOderPrice combines it with
        // the whole running count rather than with that child's count.
        getPrice = Double.valueOf(childBean.getChildPrice());
        totalPrice = Util.getOderPrice(Double.valueOf(childBean.getChildPrice()), allOrderNum);
        careSupermMrket_TotalPrice.setText("￥" + totalPrice);
        careSuperMarket_Price.setText("￥" + totalPrice);

        // 数量为0时，隐藏余额充值按钮
        if (allOrderNum >= 1) {
            careSuperMarket_Balance.setVisibility(View.VISIBLE);
        } else {
            careSuperMarket_Balance.setVisibility(View.GONE);
        }
    }

    private void sumitMarketGoodsData() {
        this.mProDialog = ProgressDialog.show(this, null, "正在请求数据...", true, true, new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface paramAnonymousDialogInterface) {
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "postOrder");
        map.put("userid", String.valueOf(user.getId()));
        // orderjson is built from groupList and the totals as they stand at the moment of the tap.
        map.put("orderjson", getObjectData().toString());
        appContext.httpPostNormalEx("https://app.api.example/app_api/v2.4.1/json_201411/recharge.jsp", map,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onResponse(JSONObject object) {
                        // Only a true type shows the server msg and opens the balance screen; any
                        // other response just closes the dialog.
                        String result = object.optBoolean("type", false) + "";
                        if (result.equals("true")) {
                            Util.toastS(appContext, object.optString("msg"));
                            successOrder(object);
                        }
                        mProDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProDialog.dismiss();
            }
        });
    }

    private JSONObject getObjectData() {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject subobject = null;
        ArrayList<ChildBean> childList = null;
        // Only children with a positive count become items. array.put returns the same array, so
        // items is set again each time but holds every selected child. productid and total are
        // rewritten per item, so the last selected child's productid is kept. With nothing
        // selected the result is an empty object.
        for (int i = 0; i < groupList.size(); i++) {
            childList = groupList.get(i).getChildren();
            if (childList.size() > 0) {
                for (ChildBean childBean : childList) {
                    if (childBean.getChildNum() > 0) {
                        subobject = new JSONObject();
                        try {
                            subobject.put("iccid", childBean.getChildIccid());
                            subobject.put("deveiceid", childBean.getChildDeve_id());
                            subobject.put("num", childBean.getChildNum());
                            object.put("items", array.put(subobject));
                            object.put("productid", childBean.getChildProductid());
                            object.put("total", totalPrice);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return object;
    }

    private void successOrder(JSONObject object) {
        // Passes the order number from the response together with the count and prices held in
        // fields; the numbers are sent as strings.
        Intent intent = new Intent().setClass(this, CareSuperMarketBalanceActivity.class);
        intent.putExtra("orderno", object.optString("orderno"));
        intent.putExtra("equipment_name", "设备流量充值");
        intent.putExtra("num", allOrderNum + "");
        intent.putExtra("price", getPrice + "");
        intent.putExtra("totalprice", totalPrice + "");
        startActivity(intent);
    }

    /**
     * Required by ListItemClickDiag; no action is needed here.
     */
    @Override
    public void onClickDeviceDiag(View v, int positoin) {

    }
}
