/*
 * Shows an order passed in by intent extras and pays it: a tap on the pay button checks
 * connectivity, then payOrder sends the order number with paytype weixin and reacts to the JSON
 * reply.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.HashMap;

import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 订单结算：显示订单号、商品、年数、单价和合计，用微信支付付款。
 * 支付结果以服务器向微信查询的为准：已支付则提示并关闭，未支付时订单保持未付款。
 */
public class CareSuperMarketBalanceActivity extends BaseActivity implements View.OnClickListener {
	private AppContext appContext;
	private String orderNo;
	private Button payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caresupermarket_balance);
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		// The order number is kept because payOrder sends it; the other extras are only displayed,
		// with a year unit or a currency sign added around the raw strings.
		orderNo = intent.getStringExtra("orderno");
		((TextView) findViewById(R.id.balance_orderno)).setText(orderNo);
		((TextView) findViewById(R.id.balance_equipment_name)).setText(intent.getStringExtra("equipment_name"));
		((TextView) findViewById(R.id.balance_num)).setText(intent.getStringExtra("num") + "年");
		((TextView) findViewById(R.id.balance_price)).setText("￥" + intent.getStringExtra("price"));
		((TextView) findViewById(R.id.balance_totalprice)).setText("￥" + intent.getStringExtra("totalprice"));
		payButton = (Button) findViewById(R.id.balance_pay);
		payButton.setOnClickListener(this);
		findViewById(R.id.balance_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.balance_back:
			finish();
			break;
		case R.id.balance_pay:
			// Without a connection no request is made and the button stays enabled.
			if (appContext.isNetworkConnected()) {
				payOrder();
			} else {
				Util.showToastS(this, "请连接网络!");
			}
			break;
		}
	}

	/**
	 * 用微信支付付款
	 */
	private void payOrder() {
		// Kept disabled while the request runs; both the response and the error listener re-enable
		// it, so a reply of either kind frees it.
		payButton.setEnabled(false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "payOrder");
		map.put("userid", String.valueOf(user.getId()));
		map.put("orderno", orderNo);
		map.put("paytype", "weixin");
		appContext.httpGetEx("https://app.api.example/app_api/v2.4.1/json_201411/recharge.jsp", map,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						payButton.setEnabled(true);
						// Only a type of true closes the page; a missing type counts as unpaid and
						// the activity stays open for another try.
						if (response.optBoolean("type", false)) {
							Util.toastS(appContext, "支付成功");
							finish();
						} else {
							Util.toastS(appContext, "支付未完成，订单仍为未付款");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						payButton.setEnabled(true);
						Util.toastS(appContext, "支付失败，请检查网络");
					}
				});
	}
}
