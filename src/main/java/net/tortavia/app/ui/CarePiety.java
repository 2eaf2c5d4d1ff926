/*
 * Runs a daily sign-in screen and shows the user's total value and a list of value records.
 * loadData does each request on a worker thread and posts the result to handler as a JSONObject,
 * with the message's what equal to the request type. The first onResume shows a progress dialog
 * and loads the value records. A successful sign-in disables the button and reloads the value
 * records. When the first value load finds an existing data file for its key, the handler starts a
 * second load. Record rows are inflated into ll_value and tracked in add_view_list so a reload can
 * remove them first.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class CarePiety extends BaseActivity {
	/**
	 * These are both the loadData request types and the what codes the handler switches on.
	 */
	private static final int SIGNIN = 1;
	private static final int VALUE = 2;
	private TextView signin, value;  //签到，总价值观
	private LinearLayout linearLayout;  //价值观线性布局
	private ArrayList<LinearLayout> add_view_list;
	private AppContext appcontext;
	private ProgressDialog dialog;
	/**
	 * True until the first value load has started; loadData reads it to pick arg1, and onResume
	 * checks it so the load happens only on the first resume.
	 */
	private boolean is_init = true; //是否初始化
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SIGNIN:
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.optBoolean("type", false)) {
						//设置签到按钮为 已签到
						signin.setEnabled(false);
						signin.setText("已签到");
						// After signing in, the value records are fetched again so the total and
						// list include the new entry.
						loadData(VALUE);
					} else {
						Toast.makeText(appcontext,
								jsonObject.optString("msg", "未知错误"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(appcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case VALUE:
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.optBoolean("type", false)) {
						//服务器存储当日是否签到 值1为签过到
						if(jsonObject.optInt("is_qiandao",0) ==1){
							signin.setEnabled(false);
							signin.setText("已签到");
						}
						//总的价值观
						value.setText(jsonObject.optString("guanaizhi", "0"));
						JSONArray jsonArray = jsonObject.optJSONArray("dateArr");
						if(add_view_list == null){
							add_view_list = new ArrayList<LinearLayout>();
						}
						// Rows from the previous load are removed before new ones are added, so a
						// reload does not show records twice.
						if (add_view_list.size()>0) {
							//移除已经添加的view
							for (int i = 0; i < add_view_list.size(); i++) {
								linearLayout.removeView(add_view_list.get(i));
							}
						}
						if (jsonArray != null && jsonArray.length() > 0) {
							add_view_list.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.optJSONObject(i);
								if (obj != null) {
									LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.care_piety_item, null);
									add_view_list.add(view);
									TextView describe_tv = (TextView) view.findViewById(R.id.tv_describtion);
									TextView value_tv = (TextView) view.findViewById(R.id.tv_get_value);
									describe_tv.setText(obj.optString("operating_name",""));
									//1为加分，其他为扣分
									String temp = obj.optInt("in_or_de",-1)==1 ?"+" : "-";
									value_tv.setText(temp+obj.optString("operating_value",""));
									// Each row is inserted before the layout's last child, so that
									// child stays at the bottom.
									linearLayout.addView(view,linearLayout.getChildCount()-1);
								}
							}
						}
						// arg1 1 means the first load found an existing data file; clearing
						// is_init and loading again gives a reply with arg1 0, which stops the
						// chain after one repeat.
						if(msg.arg1 == 1){
							is_init = false;
							loadData(VALUE);
						}
						
					} else {
						Toast.makeText(appcontext,
								jsonObject.optString("msg", "未知错误"), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(appcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				// The progress dialog is dismissed on success, server error and missing data
				// alike.
				dialog.dismiss();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 
	 * @param type
	 *            type 1 执行签到，type 2 查看价值记录列表
	 */
	private void loadData(final int type) {
		// Read on the calling thread before the worker starts, because onResume sets is_init to
		// false right after calling this method.
		final boolean init = is_init;
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// what equals type, and obj stays null if any exception is thrown, which the
				// handler reports with its failure toast.
				Message msg = handler.obtainMessage(type);
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
				switch (type) {
				case SIGNIN:
					pairList.add(new NameValuePair("action", "setQiandaoAdd"));
					pairList.add(new NameValuePair("userid", String
							.valueOf(user.getId())));
					break;
				case VALUE:
					paramsMap.put("action", "getUserExperience");
					paramsMap.put("userid", user.getId());
					paramsMap.put("operating_type", 2);
					break;
				}
				try {
					if(type==VALUE){
						// The data key is the lower-case MD5 helper applied to the URL, action,
						// user id and operating type together.
						String data = Util.MD5Lower16("https://api.health.example/app_api/v2.4.1/json_201411/guanai.jspgetUserExperience"
								+user.getId()+"2");
						if(init){//如果是第一次进入
							// Both branches make the same getJSONObject call; they differ only in
							// arg1, which tells the handler whether to load again.
							if(appcontext.isExistDatafile(data)){
								/****************读取本地数据**************/
								msg.obj = appcontext.getJSONObject(data,
										"https://api.health.example/app_api/v2.4.1/json_201411/guanai.jsp", paramsMap);
								msg.arg1 = 1;
							}
							else
							{
								msg.obj = appcontext.getJSONObject(data,
										"https://api.health.example/app_api/v2.4.1/json_201411/guanai.jsp", paramsMap);
								msg.arg1 = 0;
							}
						}
						else
						{
							msg.obj = appcontext.getJSONObject(data,
									"https://api.health.example/app_api/v2.4.1/json_201411/guanai.jsp", paramsMap);
							msg.arg1 = 0;
						}
						
						
					}
					else{
						// Sign-in is sent as a POST of name/value pairs, while the value load
						// passes a parameter map to getJSONObject.
						msg.obj = appcontext.postJSONObject(
								"https://api.health.example/app_api/v2.4.1/json_201411/guanai.jsp",
								pairList, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_piety);
		initView();
		
	}
	@Override
		protected void onResume() {
			super.onResume();
			if(is_init){
				dialog.show();
				loadData(VALUE);
				is_init = false;
			}
		}

	/* 初始化视图 */
	private void initView() {
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载中...");
		appcontext = (AppContext) getApplicationContext();
		signin = (TextView) findViewById(R.id.tv_signin);
		value = (TextView) findViewById(R.id.tv_value);
		linearLayout = (LinearLayout) findViewById(R.id.ll_value);
	}

	public void onClick(View view) {
		// Handles the back, sign-in and explanation views by their ids; other ids do nothing.
		switch (view.getId()) {
		case R.id.piety_ib_back:
			//退出
			finish();
			break;
		case R.id.tv_signin:
			//签到
			loadData(SIGNIN);
			break;
		case R.id.tv_know:
			//价值说明了解
			startActivity(new Intent(this,ValueFromActivity.class));
			break;
		}

	}

}
