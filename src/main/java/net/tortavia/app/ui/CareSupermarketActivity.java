/*
 * Loads the signed-in user's members and their devices from the recharge service, shows them as an
 * expanded two-level list, tallies the quantity and price the user picks, and submits an order.
 * onCreate runs initView, which starts the GET request. Its response is parsed by
 * memberBindDeviceList into groupList through getObjectDeviceList. The list adapter reports plus
 * and minus taps back through onCLickDeviceDecuce, which updates allOrderNum and totalPrice and
 * shows the settle button once at least one unit is counted. Settling posts the JSON that
 * getObjectData builds from groupList and, on success, opens the balance screen with the count and
 * total.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.adapter.CareSupermarketAdapter;
import net.tortavia.app.myinterface.ListItemClickDiag;
import net.velsaro.app.bean.ChildBean;
import net.velsaro.app.bean.GroupBean;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 关爱超市
 * 
 */
public class CareSupermarketActivity extends Activity implements View.OnClickListener, ListItemClickDiag {

	/**
	 * 返回
	 */
	private TextView careSuperMarket_Back;

	/**
	 * 订单数量
	 */
	private TextView careSuperMarket_TotalYear;

	/**
	 * 总价格
	 */
	private TextView careSuperMarket_Price;

	/**
	 * 返回
	 */
	private TextView careSuperNo_back;

	/**
	 * 结算
	 */
	private Button careSuperMarket_Balance;

	/**
	 * 购买
	 */
	private Button careSuper_Buy;

	/**
	 * 进入购买界面with意图
	 */
	private Intent intent;

	/**
	 * Outer list area, made visible only once a reply to the load request arrives.
	 */
	private LinearLayout linearlayout;

	/**
	 * Empty-state layout, shown instead of relativehavedata when no member has any device.
	 */
	private LinearLayout newlinear;

	/**
	 * 总价
	 */
	private TextView careSupermMrket_TotalPrice;

	/**
	 * 订单数量
	 */
	private int allOrderNum;

	/**
	 * 进度条
	 */
	private ProgressDialog mProDialog;

	private AppContext appContext;

	private ExpandableListView expandableListView;

	private CareSupermarketAdapter careSupermarketAdapter;

	/**
	 * Groups parsed from the last successful reply. It is built in memberBindDeviceList and read
	 * again by getObjectData at settle time.
	 */
	private ArrayList<GroupBean> groupList;

	/**
	 * Used only as a parser: getObjectDeviceList calls its childJSONObject and groupJSONObject to
	 * build the beans, so it must be set before a reply is parsed.
	 */
	private ChildBean childBean;

	/**
	 * Layout holding the device list; its visibility is always switched opposite to newlinear.
	 */
	private RelativeLayout relativehavedata;

	private Button careSuper_Bind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caresupermarketlist);
		initView();
	}

	/**
	 * Binds the views, starts the load, then sets the default state: list layout shown and empty
	 * layout hidden until the reply decides otherwise.
	 */
	private void initView() {
		appContext = (AppContext) getApplication();
		expandableListView = (ExpandableListView) findViewById(R.id.caresupermarket_listview);
		careSuperMarket_Back = (TextView) findViewById(R.id.caresupermarket_back);
		careSupermMrket_TotalPrice = (TextView) findViewById(R.id.caresupermarket_allprice);
		careSuperMarket_TotalYear = (TextView) findViewById(R.id.caresupermarket_totalyear);
		careSuperMarket_Price = (TextView) findViewById(R.id.caresupermarket_totalprice);
		careSuperNo_back = (TextView) findViewById(R.id.caresuperno_back);
		careSuperMarket_Balance = (Button) findViewById(R.id.caresupermarket_balance);
		careSuper_Buy = (Button) findViewById(R.id.caresuper_buy);
		careSuper_Bind = (Button) findViewById(R.id.caresuper_bind);
		linearlayout = (LinearLayout) findViewById(R.id.caresuper_linearlayout);
		newlinear = (LinearLayout) findViewById(R.id.caresuperinearlayout);
		relativehavedata = (RelativeLayout) findViewById(R.id.relativehavedata);
		superMarketLoadData();
		// With the group indicator removed there is no expand arrow, so memberBindDeviceList opens
		// every group instead.
		expandableListView.setGroupIndicator(null);
		childBean = new ChildBean();
		relativehavedata.setVisibility(View.VISIBLE);
		newlinear.setVisibility(View.GONE);
		/**
		 * 返回
		 */
		careSuperNo_back.setOnClickListener(this);

		/**
		 * 返回
		 */
		careSuperMarket_Back.setOnClickListener(this);

		/**
		 * 结算
		 */
		careSuperMarket_Balance.setOnClickListener(this);

		/**
		 * 购买
		 */
		careSuper_Buy.setOnClickListener(this);

		/**
		 * 绑定
		 */
		careSuper_Bind.setOnClickListener(this);

	}

	/**
	 * 关爱超市请求参数
	 */
	private void superMarketLoadData() {
		// The dialog is indeterminate and cancelable. Its cancel listener does nothing, so backing
		// out only hides the dialog and the request still completes.
		mProDialog = ProgressDialog.show(this, null, "正在玩命加载中...", true, true, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getRechargeList");
		params.put("userid", appContext.getLoginUid() + "");
		appContext.httpGetEx("https://app.service.example/app_api/v2.4.1/json_201411/recharge.jsp", params, new Response.Listener<JSONObject>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onResponse(JSONObject response) {
				// The outer layout is revealed on any reply, even one whose type flag is false.
				linearlayout.setVisibility(View.VISIBLE);
				memberBindDeviceList(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the dialog closes; groupList stays unset and no list is
				// shown.
				mProDialog.dismiss();
			}
		});
	}

	/**
	 * 获取json
	 * 
	 * @param response
	 */
	public void memberBindDeviceList(JSONObject response) {
		// A missing type flag counts as failure. In that case only the dialog is closed and the
		// views keep the state set in initView.
		if (response.optBoolean("type", false)) {
			try {
				JSONArray allJsonArray = response.optJSONArray("memArr");
				// Collects one null placeholder per member without devices. Only its size is used,
				// compared with the member count.
				ArrayList<JSONArray> getArrayList = new ArrayList<JSONArray>();
				groupList = new ArrayList<GroupBean>();
				for (int i = 0; i < allJsonArray.length(); i++) {
					JSONObject allJsonObject = allJsonArray.optJSONObject(i);
					// getJSONArray throws when a member has no devArr key. That lands in the catch
					// below, which ends the parse and shows the failure toast.
					JSONArray jsonArry = allJsonObject.getJSONArray("devArr");
					if (allJsonObject != null) {
						if (jsonArry.length() > 0) {
							// price and productid are read from the top level of the reply and
							// applied to every device of every member.
							getObjectDeviceList(allJsonObject, response.optString("price"), response.optInt("productid"));
						} else {
							getArrayList.add(null);
						}
					}
				}
				// Equal sizes mean every member had an empty devArr. For example, 3 members and 3
				// placeholders show the empty layout, while 3 members and 2 placeholders show the
				// list.
				if (allJsonArray.length() != getArrayList.size()) {
					relativehavedata.setVisibility(View.VISIBLE);
					newlinear.setVisibility(View.GONE);
					careSupermarketAdapter = new CareSupermarketAdapter(groupList, this, this);
					expandableListView.setAdapter(careSupermarketAdapter);
					// Every group is expanded up front, since the indicator was removed.
					for (int i = 0; i < groupList.size(); i++) {
						expandableListView.expandGroup(i);
					}
				} else {
					relativehavedata.setVisibility(View.GONE);
					newlinear.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Util.showToastS(this, "数据加载失败");
			}
			// Placed after the try so the dialog closes both when the list is parsed and when
			// parsing fails.
			mProDialog.dismiss();
		} else {
			mProDialog.dismiss();
		}
	}

	/**
	 * 获取json中的device
	 * 
	 * @param allJsonObject
	 */
	public void getObjectDeviceList(JSONObject allJsonObject, String price, int productid) {
		// Turns one member's devArr into child beans and appends one group bean to groupList, so
		// groupList must already exist. A JSONException here skips just this member.
		try {
			JSONArray jsonArray = allJsonObject.getJSONArray("devArr");
			ArrayList<ChildBean> childList = new ArrayList<ChildBean>();
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject getJson = jsonArray.optJSONObject(j);
				childList.add(childBean.childJSONObject(getJson, price, productid));
			}
			groupList.add(childBean.groupJSONObject(allJsonObject, childList));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caresuperno_back:
			finish();
			break;
		case R.id.caresupermarket_back:
			finish();
			break;
		case R.id.caresuper_buy:// 进入关爱购买界面
			intent = new Intent(this, PhoneCareService.class);
			intent.putExtra("http", Util.getGuangAiUrl(this));
			intent.putExtra("title", "关爱超市");
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		case R.id.caresuper_bind:
			// Binding and settling both need a network connection. Without one, a toast is shown
			// and nothing else happens.
			if (!appContext.isNetworkConnected()) {
				Util.showToastS(this, "请连接网络!");
			} else {
				intent = new Intent().setClass(this, MyFamilyActivity.class);
				intent.putExtra("enterstate", 2);
				startActivity(intent);
			}
			break;
		case R.id.caresupermarket_balance:
			if (!appContext.isNetworkConnected()) {
				Util.showToastS(this, "请连接网络!");
			} else {
				sumitMarketGoodsData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Required by ListItemClickDiag; this screen leaves it empty.
	 */
	@Override
	public void onClickDiag(View item, int id) {

	}

	/**
	 * Required by ListItemClickDiag; this screen leaves it empty.
	 */
	@Override
	public void onClickDeviceDiag(View item, int position) {
	}

	/**
	 * 点击价格影响
	 * 
	 * @param item
	 *            接口
	 * @param state
	 *            跟着参数1,2判断是加还是减
	 * @param buyYear
	 *            购买时长
	 * @param position
	 *            点击的位置
	 * @param childBean
	 *            子类json
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	public void onCLickDeviceDecuce(View item, int state, int buyYear, int position, ChildBean childBean) {

		// Reads the clicked child's current quantity; this parameter shadows the childBean field.
		int resut = childBean.getChildNum();
		switch (state) {
		case 1:// 点击加法
			// For resut above 1, the expression resut - (resut - 1) is 1, so a plus adds one.
			// Otherwise resut itself is added: 1 adds 1 and 0 adds 0.
			if (resut > 1) {
				allOrderNum += resut - (resut - 1);
			} else {
				allOrderNum += resut;
			}
			break;
		case 2:// 点击减法
			// A minus always subtracts one from the running count, whatever the child's quantity.
			allOrderNum -= 1;
			break;
		default:
			break;
		}
		careSuperMarket_TotalYear.setText(allOrderNum + "");
		// The total comes from the clicked child's price string, parsed with Double.valueOf, and
		// the running count; a non-numeric price throws NumberFormatException here. The result is
		// kept in totalPrice for the order JSON and the balance screen.
		totalPrice = Util.getOderPrice(Double.valueOf(childBean.getChildPrice()), allOrderNum);
		careSupermMrket_TotalPrice.setText("￥" + totalPrice);
		careSuperMarket_Price.setText("￥" + totalPrice);

		// The settle button shows only while at least one unit is counted; at zero or below it is
		// hidden.
		if (allOrderNum >= 1) {
			careSuperMarket_Balance.setVisibility(View.VISIBLE);
		} else {
			careSuperMarket_Balance.setVisibility(View.GONE);
		}

	}

	/**
	 * Set by the quantity callback and read by getObjectData and successOrder.
	 */
	private double totalPrice;
	private double getPrice;

	/**
	 * 结算提交数据
	 */
	private void sumitMarketGoodsData() {
		// Same cancel-only-hides dialog as the load request.
		mProDialog = ProgressDialog.show(this, null, "正在请求数据...", true, true, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "postOrder");
		params.put("userid", appContext.getLoginUid() + "");
		// The order body is built at tap time from the quantities currently held in groupList.
		params.put("orderjson", getObjectData().toString());
		appContext.httpPostNormalEx("https://app.service.example/app_api/v2.4.1/json_201411/recharge.jsp", params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Only a true type flag shows the server message and opens the balance screen; any
				// other reply just closes the dialog.
				if (response.optBoolean("type", false)) {
					Util.toastS(appContext, response.optString("msg"));
					successOrder(response);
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

	/**
	 * 向服务器发送的商城json数据
	 * 
	 * @return json
	 */
	private JSONObject getObjectData() {
		// Adds one items entry for each child with a positive quantity, across all groups. The
		// same array is put under items again on each match, and productid and total are
		// overwritten each time, so they end up taken from the last matching child. With no
		// positive quantity the result is an empty object.
		JSONObject getJson = new JSONObject();
		JSONArray array = new JSONArray();
		for (int i = 0; i < groupList.size(); i++) {
			ArrayList<ChildBean> childBeanList = groupList.get(i).getChildren();
			if (childBeanList.size() > 0) {
				for (ChildBean childBean : childBeanList) {
					if (childBean.getChildNum() > 0) {
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("iccid", childBean.getChildIccid());
							jsonObj.put("deveiceid", childBean.getChildDeve_id());
							jsonObj.put("num", childBean.getChildNum());
							getJson.put("items", array.put(jsonObj));
							getJson.put("productid", childBean.getChildProductid());
							getJson.put("total", totalPrice);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return getJson;
	}

	/**
	 * 购买成功条转界面
	 */
	private void successOrder(JSONObject response) {
		// Count and total are sent as strings built by concatenation; for example, allOrderNum 2
		// becomes "2".
		Intent intent = new Intent().setClass(this, CareSuperMarketBalanceActivity.class);
		intent.putExtra("orderno", response.optString("orderno"));
		intent.putExtra("equipment_name", "设备流量充值");
		intent.putExtra("num", allOrderNum + "");
		intent.putExtra("price", getPrice + "");
		intent.putExtra("totalprice", totalPrice + "");
		startActivity(intent);
	}

}
