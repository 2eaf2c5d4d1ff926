/*
 * Runs a care-market screen with three parts: an ad carousel that advances itself, a category tab
 * bar above a ViewFlipper of commodity pages, and a device recharge order flow. onCreate has to
 * read the intent extras and find the tab and flipper views before showNavigation uses them.
 * showAd fetches the ad JSON on a worker thread and passes it to the main-thread handler as a REF
 * message. The handler builds the ad pager and a Timer whose ticks return as messages that advance
 * it, so initAD and handleMessage share indicators and currentPager. Device quantity callbacks
 * accumulate allOrderNum and totalPrice, which order submission and successOrder then read.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.obdetra.health.AppContext;
import net.tortavia.app.adapter.CareSupermarketAdapter;
import net.tortavia.app.myinterface.ListItemClickDiag;
import net.velsaro.app.adapter.AdPagerAdapter3;
import net.velsaro.app.bean.ChildBean;
import net.velsaro.app.bean.GroupBean;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.HorizontalScrollTabView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * This activity is passed to the device adapter as a listener. Of the three ListItemClickDiag
 * callbacks, only onCLickDeviceDecuce does any work.
 */
public class CareHypermarketActivity extends Activity implements View.OnClickListener , ListItemClickDiag {
	// listview分类导航条及对应页面初始化的变量
	private final String TAG = "CareHypermarketActivity";
	HorizontalScrollTabView scrollTabView;
	private ArrayList<String> iconUrlsArr = new ArrayList<String>();
	private ArrayList<String> categoryNamesArr = new ArrayList<String>();
	private ViewFlipper viewFlipper;
	private List<LovingCommoditiesForCareMarket> viewList = new ArrayList<LovingCommoditiesForCareMarket>();
	/**
	 * Index of the selected tab; showNavigation sets it to initType.
	 */
	private Integer tagIndex = -1;
	// 初始化categoryType
	private int initType = 0;
	/**
	 * Endpoint that sumitMarketGoodsData posts to.
	 */
	private static final String URL_FOR_DATA = "https://www.shop.example/api/v1/shop.vhtml?c=index";
	private List<String> mDatas;
	private AppContext app;
	// 广告
	private static final int REF = 1001;
	private AdPagerAdapter3 pagerAdapter;
	private ViewPager vpAd;
	private LinearLayout llIndicator;
	/**
	 * One dot per ad page; initAD rebuilds them and each timer tick restyles them.
	 */
	private ImageView[] indicators;
	private Timer timer;
	/**
	 * Page the timer last moved to; it wraps to 0 after the last page.
	 */
	private int currentPager;
	/**
	 * Set from "newurl" in the ad response.
	 */
	private String HOSTGUAAICS;
	private Intent intent;
	// 绑定还没设备的（next）
	private TextView careSuperNo_back;
	private Button careSuper_Bind;
	private Button careSuper_Buy;
	// 已经绑定设备的
	private TextView careSuperMarket_Back;
	private TextView careSuperMarket_TotalYear;
	private TextView careSupermMrket_TotalPrice;
	private Button careSuperMarket_Balance;
	private TextView careSuperMarket_Price;
	private LinearLayout linearlayout;
	private LinearLayout newlinear;
	private RelativeLayout relativehavedata;
	private ExpandableListView expandableListView;// 设备列表
	private CareSupermarketAdapter careSupermarketAdapter;// 设备列表适配器
	private ProgressDialog mProDialog;
	private AppContext appContext;
	private ChildBean childBean;
	private ArrayList<GroupBean> groupList;
	/**
	 * Running count of recharge units across all devices; only onCLickDeviceDecuce changes it.
	 */
	private int allOrderNum;
	private double totalPrice;
	/**
	 * Unit price of the device that was clicked most recently.
	 */
	private double getPrice;
	protected static final int SHOW_NAVIGATION = 0x07B;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_hypermarket);
		initData();
		// initView replaces the empty category lists with the intent extras, and initView2 finds
		// scrollTabView and viewFlipper; showNavigation needs both.
		initView();
		initView2();
		// Returns at once; the ads arrive later through the handler.
		showAd();
		showNavigation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A timer exists only if initAD found at least one ad page.
		if (timer != null) {
			timer.cancel();
		}
		// Dropping queued REF and tick messages keeps the handler from touching views after
		// destroy.
		handler.removeCallbacksAndMessages(null);
	}

	protected void showNavigation() {
		LogUtil.d(TAG, "==============categoryNamesArr:" + categoryNamesArr + "\niconUrlsArr:" + iconUrlsArr);
		scrollTabView.setData(categoryNamesArr, iconUrlsArr);
		// Only one page is created, with argument "1", so 0 is the only valid type index for
		// dealRecordTypeChoose.
		viewList.add(new LovingCommoditiesForCareMarket(CareHypermarketActivity.this, "1"));
		viewFlipper.addView(viewList.get(0));
		tagIndex = initType;
		scrollTabView.setSelected(initType);
		dealRecordTypeChoose(initType);
	}

	protected void initData() {
		mDatas = new ArrayList<String>();
		// Iterates code points 65 to 122, so mDatas gets 58 one-character strings: A-Z, the six
		// punctuation characters between 'Z' and 'a', then a-z.
		for (int i = (int) 'A'; i <= (int) 'z'; i++) {
			mDatas.add("" + (char) i);
		}
	}

	private void initView2() {
		// 关爱卖场初始化变量
		scrollTabView = (HorizontalScrollTabView) findViewById(R.id.tabScrollView);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
	}

	private void initView() {
		app = (AppContext) getApplication();
		appContext = (AppContext) getApplication();
		vpAd = (ViewPager) findViewById(R.id.service_vp_ad);
		llIndicator = (LinearLayout) findViewById(R.id.service_ll_indicator);
		iconUrlsArr = getIntent().getStringArrayListExtra("iconUrlsArr");
		categoryNamesArr = getIntent().getStringArrayListExtra("categoryNamesArr");
	}

	private void superMarketLoadData() {
		// Cancelable with an empty listener, so cancelling only hides the dialog and the request
		// keeps going.
		mProDialog = ProgressDialog.show(CareHypermarketActivity.this, null, "正在玩命加载中...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getRechargeList");
		String userid = "" + appContext.getLoginUid();
		params.put("userid", userid);
		appContext.httpGetEx("https://app.health.example/app_api/v2.4.1/json_201411/recharge.jsp", params, new Response.Listener<JSONObject>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onResponse(JSONObject response) {
				// 数据
				linearlayout.setVisibility(View.VISIBLE);
				// memberBindDeviceList dismisses the dialog on this path; the error path dismisses
				// it directly.
				memberBindDeviceList(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mProDialog.dismiss();
			}
		});
	}

	public void memberBindDeviceList(JSONObject getjSONObject) {
		// A response is parsed only when "type" is true; any other response just dismisses the
		// dialog.
		if (getjSONObject.optBoolean("type", false)) {
			try {
				JSONArray allJsonArray = getjSONObject.optJSONArray("memArr");
				// Holds one null placeholder per member without devices, so its size counts the
				// empty members.
				ArrayList<JSONArray> getArrayList = new ArrayList<JSONArray>();
				groupList = new ArrayList<GroupBean>();
				for (int i = 0; i < allJsonArray.length(); i++) {
					JSONObject allJsonObject = allJsonArray.optJSONObject(i);
					JSONArray jsonArry = allJsonObject.getJSONArray("devArr");
					if (allJsonObject != null) {
						if (jsonArry.length() > 0) {
							// Price and productid come from the top level of the response and
							// apply to every device.
							getObjectDeviceList(allJsonObject, getjSONObject.optString("price"),
									getjSONObject.optInt("productid"));
						} else {
							getArrayList.add(null);
						}
					}
				}
				// Example: 3 members, 2 with empty devArr, give 2 placeholders; 2 != 3, so the
				// list shows the one group. If every member is empty, the counts match and the
				// empty layout shows.
				if (allJsonArray.length() != getArrayList.size()) {
					relativehavedata.setVisibility(View.VISIBLE);// 有数据
					newlinear.setVisibility(View.GONE);// 空数据
					careSupermarketAdapter = new CareSupermarketAdapter(groupList, this, this);
					expandableListView.setAdapter(careSupermarketAdapter);
					// Expands every group so devices show without a tap.
					for (int i = 0; i < groupList.size(); i++) {// group遍历
						expandableListView.expandGroup(i);
					}
				} else {
					relativehavedata.setVisibility(View.GONE);// 有数据
					newlinear.setVisibility(View.VISIBLE);// 空数据
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProDialog.dismiss();
		} else {
			mProDialog.dismiss();
		}
	}

	public void getObjectDeviceList(JSONObject allJsonObject, String price, int productid) {
		try {
			// Each devArr entry becomes a ChildBean carrying the shared price and productid. The
			// list is wrapped in one GroupBean and appended to groupList in member order.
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
			// Both back buttons fall through to finish.
			case R.id.caresuperno_back:// 当没有绑定天来的时候，直接销毁
			case R.id.caresupermarket_back:
				this.finish();
				break;
			case R.id.caresuper_bind: // 绑定设备
				if (!appContext.isNetworkConnected()) {
					Util.showToastS(this, "请连接网络!");
				} else {
					// Binding needs a network connection; MyFamilyActivity receives enterstate 2.
					intent = new Intent().setClass(this, MyFamilyActivity.class);
					intent.putExtra("enterstate", 2);
					this.startActivity(intent);
				}
				break;
			case R.id.caresuper_buy:// 购买设备
				// Opens PhoneCareService at the Util.getGuangAiUrl address with its title hidden;
				// there is no network check here.
				intent = new Intent(this, PhoneCareService.class);
				intent.putExtra("http", Util.getGuangAiUrl(this));
				intent.putExtra("title", "关爱超市");
				intent.putExtra("showTitle", false);
				this.startActivity(intent);
				break;
			case R.id.caresupermarket_balance: // 购买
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
	 * The adapter's other two callbacks are accepted and ignored.
	 */
	@Override
	public void onClickDiag(View item, int id) {
	}

	@Override
	public void onClickDeviceDiag(View item, int index) {
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void onCLickDeviceDecuce(View item, int state, int buyYear, int position, ChildBean childBean) {
		int resut = childBean.getChildNum();
		switch (state) {
			// When resut > 1, resut - (resut - 1) is 1, so the count grows by exactly one; when
			// resut is 1 it also adds 1, and when it is 0 it adds 0.
			case 1:
				if (resut > 1) {
					allOrderNum += (resut) - (resut - 1);
				} else {
					allOrderNum += resut;
				}
				break;
			case 2:
				// Removes one unit whatever the device quantity is.
				allOrderNum--;
				break;
			default:
				break;
		}
		careSuperMarket_TotalYear.setText(allOrderNum + "");
		// totalPrice comes from Util.getOderPrice applied to this device's price and the overall
		// count allOrderNum.
		getPrice = Double.valueOf(childBean.getChildPrice());
		totalPrice = Util.getOderPrice(Double.valueOf(childBean.getChildPrice()), allOrderNum);
		careSupermMrket_TotalPrice.setText("￥" + totalPrice);
		careSuperMarket_Price.setText("￥" + totalPrice);
		// The balance button shows only while at least one unit is selected.
		if (allOrderNum >= 1) {
			careSuperMarket_Balance.setVisibility(View.VISIBLE);
		} else {
			careSuperMarket_Balance.setVisibility(View.GONE);
		}
	}

	private void sumitMarketGoodsData() {
		mProDialog = ProgressDialog.show(CareHypermarketActivity.this, null, "正在请求数据...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends fixed paging values: page 1 with 4 rows.
		params.put("pageNum", "1");
		params.put("rowsPerPage", "4");
		appContext.httpPostNormalEx(URL_FOR_DATA, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.d(TAG, response.toString());
				// When "type" is true, shows the server msg and opens the balance screen; the
				// dialog is dismissed either way.
				if (response.optBoolean("type", false)) {
					Util.toastS(appContext, response.optString("msg"));
					successOrder(response);
				}
				mProDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(TAG, error.getMessage());
				mProDialog.dismiss();
			}
		});
	}

	private JSONObject getObjectData() {
		JSONObject getJson = new JSONObject();
		JSONArray array = new JSONArray();
		// Collects each device with a positive quantity; put returns the same array, so "items"
		// ends up holding all of them. productid and total are rewritten for each device, so the
		// last one's productid remains. Example: children with num 2 and 0 give one item.
		for (int i = 0; i < groupList.size(); i++) {
			ArrayList<ChildBean> chiList = groupList.get(i).getChildren();
			if (chiList.size() > 0) {
				for (ChildBean childBean : chiList) {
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

	private void successOrder(JSONObject getjSONObject) {
		Intent intent = new Intent().setClass(this, CareSuperMarketBalanceActivity.class);
		// Passes the order number from the response, and the count, unit price and total as
		// strings.
		intent.putExtra("orderno", getjSONObject.optString("orderno"));
		intent.putExtra("equipment_name", "设备流量充值");
		intent.putExtra("num", allOrderNum + "");
		intent.putExtra("price", getPrice + "");
		intent.putExtra("totalprice", totalPrice + "");
		startActivity(intent);
	}

	private void showAd() {
		// The blocking fetch runs off the main thread, and only the handler touches views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = REF;
				try {
					JSONObject json = getData(true);
					message.obj = json;
					handler.sendMessage(message);
				} catch (Exception e) {
					// On failure no message is sent, so no ads show and no timer starts.
					e.printStackTrace();
				}
			}
		}).start();
	}

	JSONObject getData(boolean isRef) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getHealthIndex");
		params.put("userid", "" + app.getLoginUid());
		// Key built from the URL, action and user id, so it differs per user; isRef is passed
		// through unchanged.
		String urlKey = Util.MD5Lower16("https://app.health.example/app_api/v2.4.1/json_201411/healthserver.jsp" + params.get("action")
				+ params.get("userid"));
		JSONObject jsonObject = app.getJSONObject(urlKey, "https://app.health.example/app_api/v2.4.1/json_201411/healthserver.jsp", isRef, params);
		return jsonObject;
	}

	private void initAD(JSONArray jsonArray) {
		// A missing "adArray" gives null here and leaves the carousel empty.
		if (jsonArray != null) {
			pagerAdapter = new AdPagerAdapter3(CareHypermarketActivity.this, jsonArray.toString());
			vpAd.setAdapter(pagerAdapter);
			indicators = new ImageView[pagerAdapter.getCount()];
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
			params.setMargins(10, 0, 10, 0);
			// Clears old dots before adding one 10x10 pixel dot per page.
			llIndicator.removeAllViewsInLayout();
			for (int i = 0; i < indicators.length; i++) {
				indicators[i] = new ImageView(CareHypermarketActivity.this);
				indicators[i].setLayoutParams(params);
				indicators[i].setImageResource(R.drawable.dot_normal);
				llIndicator.addView(indicators[i]);
			}
			// With no pages there is no dot to focus, so no timer is started.
			if (indicators.length == 0) {
				return;
			}
			currentPager = 0;
			indicators[currentPager].setImageResource(R.drawable.dot_focused);
			timer = new Timer();
			// First tick comes after 5 s, then every 5 s. The task runs on the timer thread, so it
			// only posts a message.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0x20012);
				}
			}, 5000, 5000);
		}
	}

	// 点击事件的抉择
	public void dealRecordTypeChoose(int type) {
		// type must be a valid flipper child and viewList index. Page 1 is loaded only the first
		// time a view is shown.
		viewFlipper.setDisplayedChild(type);
		LovingCommoditiesForCareMarket view = viewList.get(type);
		if (!view.isLoaded()) {
			// 加载数据
			view.loadData(1);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * and timer threads are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case REF:
					if (msg.obj != null) {
						// 广告
						JSONObject object = (JSONObject) msg.obj;
						initAD(object.optJSONArray("adArray"));
						// The URL is kept in HOSTGUAAICS.
						HOSTGUAAICS = object.optString("newurl");
					}
					break;
				case 0x20012:
					// 用户可以手动滑动，需要自己算好下一个要滑动的page
					currentPager += 1;
					// With 3 pages the order is 0, 1, 2, 0.
					if (currentPager == pagerAdapter.getCount()) {
						currentPager = 0;
					}
					vpAd.setCurrentItem(currentPager, true);
					// Every dot is reset before the current one is focused; the modulo leaves an
					// in-range index unchanged.
					for (int i = 0; i < indicators.length; i++) {
						indicators[i].setImageResource(R.drawable.dot_normal);
					}
					indicators[currentPager % pagerAdapter.getCount()].setImageResource(R.drawable.dot_focused);
					break;
				default:
					break;
			}
		}
	};
}
