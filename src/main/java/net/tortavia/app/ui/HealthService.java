/*
 * Shows the health service tab: a grid of service entries built from resource arrays, an
 * auto-advancing ad pager, and a background category fetch. onCreate fills mData before the grid
 * adapter is made, then starts a worker thread that fetches the health index JSON and posts it to
 * the main-thread handler as a REF message. The handler builds the ad pages, indicator dots and a
 * five-second Timer, and stores the "newurl" value used by the first grid item. Timer ticks reach
 * the pager only through the same handler, so view changes stay on the UI thread. onDestroy
 * cancels the timer, queued tick messages and the tagged network request.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdetra.health.ui.activity.CareHealthActivity;
import com.obdetra.health.ui.activity.HealthManagerActivity;
import com.obdetra.health.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.obdetra.health.AppContext;
import net.tortavia.app.MySingleton;
import net.tortavia.app.adapter.HealthServiceItemAdapter;
import com.jeremyfeinstein.slidingmenu.SlidingMenu;
import net.velsaro.app.adapter.AdPagerAdapter3;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class HealthService extends BaseActivity {
	/**
	 * Message code for the fetched health index JSON; pager ticks use a separate literal code in
	 * the handler.
	 */
	private static final int REF = 1001;

	/**
	 * 数据列表。
	 */
	private List<HashMap<String, String>> mData;
	/**
	 * Service titles indexed by grid position; ItemOnClick reads them as page titles, so resource
	 * order and switch cases must agree.
	 */
	private String[] items;
	private GridView service_item;
	private SlidingMenu mSlidingMenu;
	private AppContext app;
	private TextView mTVHeadName;
	private ImageView mIVHeadpic;
	private User user;

	private ViewPager vpAd;
	private LinearLayout llIndicator;

	private AdPagerAdapter3 pagerAdapter;
	/**
	 * Index of the ad page shown; reset in initAD and wrapped back to 0 by the handler when it
	 * reaches the page count.
	 */
	private int currentPager;
	private ImageView[] indicators;
	private Timer timer;

	/**
	 * Link for grid item 0, taken from "newurl" in the health index; null until the REF message
	 * arrives.
	 */
	private String HOSTGUAAICS;
    private final String TAG = "HealthService";
    /**
     * Filled in parallel with categoryNamesArr by the getIconsTitles response listener, one entry
     * per category.
     */
    private  ArrayList<String> iconUrlsArr = new ArrayList<String>();
    private ArrayList<String> categoryNamesArr = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) this.getApplication();
		user = app.getLoginInfo();
		setContentView(R.layout.health_service);
		// Must run before the adapter below is built, since the adapter is given mData.
		InitServiceItemData();
		vpAd = (ViewPager) findViewById(R.id.service_vp_ad);
		llIndicator = (LinearLayout) findViewById(R.id.service_ll_indicator);

		// The cast requires this activity to run under a MainActivity parent.
		mSlidingMenu = ((MainActivity) getParent()).getSlidingMenu();
		mSlidingMenu.setTouchModeAbove(2);

		mTVHeadName = (TextView) findViewById(R.id.tv_head_name);
		mIVHeadpic = (ImageView) findViewById(R.id.iv_headpic);
		mTVHeadName.setText(R.string.service);
		mIVHeadpic.setImageResource(R.drawable.my_health_ico);
		service_item = (GridView) findViewById(R.id.service_menu);
		HealthServiceItemAdapter adapter = new HealthServiceItemAdapter(this,
				mData);
		service_item.setAdapter(adapter);
		service_item
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ItemOnClick(position);

					}
				});
		loadD();
        getIconsTitles();
	}

	/**
	 * Runs getData off the main thread and hands the result to handler as a REF message; if
	 * getData throws, the exception is printed and no message is sent, so the ad area stays empty
	 * and item 0 stays inert.
	 */
	private void loadD() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = REF;
				try {

					message.obj = getData(true);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Builds one dot per page the adapter reports, focuses the first and starts the tick; a null
	 * array does nothing, and an empty one leaves no dots and no timer.
	 */
	private void initAD(JSONArray adArray) {
		if (adArray != null) {
			mSlidingMenu = ((MainActivity) getParent()).getSlidingMenu();
			pagerAdapter = new AdPagerAdapter3(this, adArray.toString());
			vpAd.setAdapter(pagerAdapter);
			indicators = new ImageView[pagerAdapter.getCount()];

			// Dot size and margins are in pixels: 10 by 10, with 10 on the left and right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10,
					10);
			params.setMargins(10, 0, 10, 0);

			// Clears dots from an earlier call so a second REF message does not add a second row.
			llIndicator.removeAllViewsInLayout();
			for (int i = 0; i < indicators.length; i++) {
				indicators[i] = new ImageView(this);
				indicators[i].setLayoutParams(params);
				indicators[i].setImageResource(R.drawable.dot_normal);
				llIndicator.addView(indicators[i]);
			}

			// Without this return, indicators[0] below would throw when the adapter reports zero
			// pages.
			if (indicators.length == 0) {
				return;
			}
			currentPager = 0;
			indicators[currentPager].setImageResource(R.drawable.dot_focused);
			timer = new Timer();
			// Advance the ad pager every 5 seconds
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's own thread, so it only posts a message and
					// the handler moves the pager on the UI thread.
					handler.sendEmptyMessage(131090);
				}
			}, 5 * 1000, 5 * 1000);
		}
	}

	/**
	 * The cache key is the lower-case MD5 helper applied to the URL followed by the action and
	 * user id, for example the URL plus "getHealthIndex42" for uid 42, so each user gets a
	 * distinct key; isRef is passed straight to app.getJSONObject.
	 */
	JSONObject getData(boolean isRef) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getHealthIndex");
		params.put("userid", app.getLoginUid() + "");
		String key = Util.MD5Lower16("https://app.vendor.example/app_api/v2.4.1/json_201411/healthserver.jsp"
				+ params.get("action") + params.get("userid"));
		JSONObject jsonObj = app.getJSONObject(key,
				"https://app.vendor.example/app_api/v2.4.1/json_201411/healthserver.jsp",
				isRef, params);
		return jsonObj;
	}

	/**
	 * Created while the activity is built on the main thread, so both message kinds are handled
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REF:
				// A null obj means getData returned no JSON; the ads and newurl are left as they
				// were.
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					initAD(jsonObject.optJSONArray("adArray"));
					// optString yields an empty string when newurl is absent, which item 0 treats
					// like null.
					HOSTGUAAICS = jsonObject.optString("newurl");
				}
				break;
			case 131090:
				// With 3 pages currentPager goes 0, 1, 2, then wraps to 0; after the wrap the
				// modulo below gives the same index.
				currentPager++;
				if (currentPager == pagerAdapter.getCount()) {
					currentPager = 0;
				}
				vpAd.setCurrentItem(currentPager, true);
				// Resets every dot before focusing the current one so exactly one is highlighted.
				for (int i = 0; i < indicators.length; i++) {
					indicators[i].setImageResource(R.drawable.dot_normal);
				}
				indicators[currentPager % pagerAdapter.getCount()]
						.setImageResource(R.drawable.dot_focused);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 打开带用户 token 的服务页面
	 */
	private void gotoPhoneCareService(String url, String task) {
		// With no logged-in user the click does nothing; the account is appended with "&", so the
		// URL must already carry a query string.
		if (user != null) {
			String code = user.getAccount();
			Intent intent = new Intent(this, PhoneCareService.class);
			intent.putExtra("http", url + "&token=" + code);
			intent.putExtra(
					"shar_http",
					"一款非常棒的APP，家人安全健康管理，万名三甲医院医生免费咨询,(http://www.vendor.example/down)");
			intent.putExtra("title", task);
			startActivity(intent);
		}
	}

	/**
	 * 处理服务界面各子选项的点击事件
	 *
	 * @param position
	 *            子选项序号
	 */
	public void ItemOnClick(int position) {
		switch (position) {
		case 0:
			// Until the REF message supplies newurl, a tap on this entry does nothing.
			if (HOSTGUAAICS == null || HOSTGUAAICS.length() == 0) {
				break;
			}
			Intent intent = new Intent(this, PhoneCareService.class);
			intent.putExtra("http", HOSTGUAAICS);
			intent.putExtra("title", items[position]);
			// Only this entry passes showTitle as false.
			intent.putExtra("showTitle", false);
			startActivity(intent);
			break;
		case 1: // 预约挂号
			gotoPhoneCareService(
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/fastorder/hospital&token=10000000000",
					items[position]);
			break;
		case 2:// 体检评估
			Intent e = new Intent(this, PhoneCareService.class);
			// This page is keyed by the numeric login uid, not the account string
			// gotoPhoneCareService appends.
			e.putExtra("http",
					"https://app.vendor.example/html/conncern/tijian_index.html?userid=" + app.getLoginUid());
			e.putExtra("title", items[position]);
			startActivity(e);
			break;
		case 3: // 分诊
			gotoPhoneCareService(
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/guide/triage&token=10000000000",
					items[position]);
			break;
		case 4: // 找医生
			gotoPhoneCareService(
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/consult/more&token=10000000000",
					items[position]);
			break;
		case 5: // 在线诊疗

			gotoPhoneCareService(
					"https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/found/donline&token=10000000000",
					items[position]);
			break;
		case 6: // 健康管家
			Intent inten = new Intent(this, DoctorChatList.class);
			startActivity(inten);
			break;
		case 7: // 健康档案
			Intent inten1 = new Intent(this, CareHealthActivity.class);
			startActivity(inten1);
			break;
		default:
			break;
		}
	}

	@SuppressLint("Recycle")
	private void InitServiceItemData() {
		// items, infos and pictures are read by the same index, so infos needs at least as many
		// entries as items or infos[i] throws.
		items = getResources().getStringArray(R.array.health_service_itemdata);
		String[] infos = getResources().getStringArray(
				R.array.health_service_infodata);
		TypedArray pictures = getResources().obtainTypedArray(
				R.array.health_service_itempicture);

		if (items != null) {
			mData = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < items.length; i++) {
				int feedResId = pictures.getResourceId(i, 0);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("title", items[i]);
				item.put("info", infos[i]);
				// The drawable id is stored as its decimal string because every map value is a
				// String.
				item.put("img", String.valueOf(feedResId));
				mData.add(item);
			}
		}
	}

	/**
	 * The public signature taking a View is the form android:onClick handlers require.
	 */
	public void openMenu(View v) {
		mSlidingMenu.showMenu();
	}

	public void publish(View v) {
		Intent intent = new Intent(this, HealthManagerActivity.class);
		intent.putExtra("type", "index");
		startActivity(intent);
	}
    /**
     * 加载icons 和title
     */
    public void getIconsTitles(){
        String httpurl="http://203.0.113.10:18080/v1/shop.vhtml?c=index";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, httpurl,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        LogUtil.d(TAG,response);
                        try {
                            JSONObject jsonObject =new JSONObject(response);
                            // categoryList is read as text and parsed again as an array; a missing
                            // field gives an empty string, which new JSONArray rejects with a
                            // JSONException caught below, leaving both lists unchanged.
                            String jsonArrString=jsonObject.optString("categoryList");
                            JSONArray jsonArray = new JSONArray(jsonArrString);
                            // Each element appends one icon and one name, keeping both lists the
                            // same length and order.
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject1=jsonArray.optJSONObject(i);
                                String iconUrlString=jsonObject1.optString("icon");
                                iconUrlsArr.add(iconUrlString);
                                String categoryName=jsonObject1.optString("categoryName");
                                categoryNamesArr.add(categoryName);
                                int categoryId=jsonObject1.optInt("categoryId");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new
                Response.ErrorListener() {
                    // Errors are ignored, so both lists stay as they were.
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // The tag lets onDestroy cancel this request by name.
        stringRequest.setTag("volleypost");
        // Volley's retry policy here allows 500000 ms per attempt, one retry and a backoff
        // multiplier of 1.0, so up to two attempts of 500 seconds each.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        // Add the request to the RequestQueue.
        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer exists only once initAD found at least one page, hence the null check.
        if (timer != null) {
            timer.cancel();
        }
        // Drops ticks already queued so the handler does not touch the pager after destruction.
        handler.removeMessages(131090);
        // Cancels any category request still pending under the tag set in getIconsTitles, so its
        // listener does not run after the activity is gone.
        MySingleton.getRequestQueue().cancelAll("volleypost");//取消对应接口的所有请求
    }
}
