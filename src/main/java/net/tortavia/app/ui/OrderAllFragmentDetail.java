/*
 * Shows one order's details. On creation it reads the order number from the launching intent and
 * requests that order from the server. On success it fills a list of items plus the buyer's name,
 * avatar, total years and prices. A progress dialog covers the request and is closed in both the
 * success and the error callback, and the back label just finishes the screen.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.adapter.OrderAllFragmentDetailAdapter;
import net.tortavia.app.ui.bean.OrderInfoBean;
import net.tortavia.app.ui.util.MyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class OrderAllFragmentDetail extends BaseActivity implements
		View.OnClickListener {

	private ListView listView;
	/**
	 * Rebuilt on each successful response and holds only items whose num is above 0.
	 */
	private ArrayList<OrderInfoBean> arrayList = null;
	private Intent intent;
	private AppContext appContext;
	private TextView txtNickName;
	private ImageView order_Hic;
	private TextView txtTotalNum;
	private TextView txtPrice;
	private TextView txtTotalPrice;
	/**
	 * Unit price taken from the last item in itemArr; it stays null when the array is empty.
	 */
	private String orderPrice;
	private TextView orderdetail_Back;
	private ProgressDialog mProDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.orderallframentdetail);
		initView();
	}

	private void initView() {
		appContext = (AppContext) getApplication();
		intent = getIntent();
		listView = (ListView) findViewById(R.id.fragmentlistview);
		orderdetail_Back = (TextView) findViewById(R.id.orderdetail_back);
		txtNickName = (TextView) findViewById(R.id.txtnickname);
		order_Hic = (ImageView) findViewById(R.id.order_hic);
		txtTotalNum = (TextView) findViewById(R.id.txttotalnum);
		txtPrice = (TextView) findViewById(R.id.txtprice);
		txtTotalPrice = (TextView) findViewById(R.id.txttotalprice);
		initLoadData(intent.getStringExtra("orderno"));
		orderdetail_Back.setOnClickListener(this);
	}

	/**
	 * 网络请求数据
	 * 
	 * @param orderNo
	 */
	private void initLoadData(String orderNo) {
		// The dialog is cancelable with an empty cancel listener, so backing out only hides the
		// spinner; the request still runs and its result is still applied.
		mProDialog = ProgressDialog.show(this, null, "正在玩命加载中...", true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getOrderDetail");
		// user is inherited from BaseActivity; its id selects whose order is fetched.
		map.put("userid", "" + user.getId());
		map.put("orderno", orderNo);
		appContext
				.httpGetEx(
						"https://service.example/app_api/v2.4.1/json_201411/recharge.jsp",
						map, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								// Details are filled before the dialog is dismissed; a response
								// whose type is false leaves the views empty and just closes the
								// dialog.
								showOrderDetail(response);
								mProDialog.dismiss();
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								mProDialog.dismiss();
								Toast.makeText(OrderAllFragmentDetail.this,
										"加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						});

	}

	/**
	 * 解析JSon数据
	 * 
	 * @param response
	 */
	private void showOrderDetail(JSONObject response) {
		// Only responses with a true type are shown; a missing type counts as false.
		if (response.optBoolean("type", false)) {
			try {
				JSONArray itemArr = response.getJSONArray("itemArr");
				arrayList = new ArrayList<OrderInfoBean>();
				int totalNum = 0;
				for (int i = 0; i < itemArr.length(); i++) {
					JSONObject object = itemArr.getJSONObject(i);
					OrderInfoBean infoBean = new OrderInfoBean();
					infoBean.setDeveiceId(object.optString("deveiceid"));
					infoBean.setDeveiceName(object.optString("deveicename"));
					infoBean.setIccid(object.optString("iccid"));
					// Picture paths arrive relative and get the server host prepended, so a
					// missing dev_pic yields just the host.
					infoBean.setDev_Pic("http://service.example"
							+ object.optString("dev_pic"));
					infoBean.setExpiredate(object.optString("expiredate"));
					infoBean.setAddtime(object.optString("addtime"));
					infoBean.setNum(object.optString("num"));
					// Every item adds to the total, but only items with num above 0 are listed.
					// For example, nums 2, 0 and 3 give a total of 5 and two rows.
					totalNum += Integer.parseInt(object.optString("num"));
					orderPrice = object.optString("price");
					if (Integer.parseInt(object.optString("num")) > 0) {
						arrayList.add(infoBean);
					}
				}
				listView.setAdapter(new OrderAllFragmentDetailAdapter(this,
						arrayList));
				MyUtils.setListViewHeightBasedOnChildren(listView);
				txtNickName.setText(response.optString("nickname") + "的订单");
				x.image().bind(order_Hic,
						"http://service.example"
								+ response.optString("mem_headpic"));
				// The total is shown in years, e.g. 5 becomes "5年".
				txtTotalNum.setText(totalNum + "年");
				if (orderPrice != null) {
					txtPrice.setText("￥" + Double.valueOf(orderPrice));
					// Total price is years times the unit price. For example, 5 years at price
					// "50" shows ￥50.0 and ￥250.0, because a concatenated Double keeps one
					// decimal.
					txtTotalPrice.setText("￥" + (totalNum * Double.valueOf(orderPrice)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderdetail_back:
			this.finish();
			break;
		default:
			break;
		}

	}
}
