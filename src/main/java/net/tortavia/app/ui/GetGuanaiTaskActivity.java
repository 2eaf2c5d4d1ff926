/*
 * Shows one relative's latest health reading and the care tasks tied to it. onCreate reads the
 * name, relation and a JSON health string from Intent extras. onStart parses that string and uses
 * data_type to show one of four panels and fill it. It then requests the task list for that data
 * type through a Volley request queue that is created lazily and shared. The reply builds one
 * inflated row per task in task, plus one row per memberTask entry in member. Because onStart runs
 * each time the screen becomes visible, the list reloads then, and both containers are cleared
 * before they are rebuilt.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 领取关爱任务中心
 *
 */
public class GetGuanaiTaskActivity extends BaseActivity {
	
	private AppContext app;
	
	private ProgressDialog dialog;
	
	private TextView title;//标题
	
	private TextView name;//姓名+关系
	
	private TextView hint;//中间提示
	
	private LinearLayout task;//任务区域
	
	/**
	 * Set from the extra_health extra. When it is empty, onStart fills no panel and sends no
	 * request.
	 */
	private String healthStr;
	
	/**
	 * Parsed from data_type, with -1 when missing, and sent as the dataType request parameter.
	 * Values 1 to 4 choose a panel, and any other value leaves the panels as the layout declares
	 * them.
	 */
	private int dataType;
	
	private LinearLayout xueya;//血压
	
	private LinearLayout xuetang;//血糖
	
	private LinearLayout yundong;//运动
	
	private LinearLayout shuimian;//睡眠
	
	private LinearLayout member; //好友完成情况
	
	/**
	 * Created on first use by getQueue and stopped in onDestroy.
	 */
	private RequestQueue queue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_guanai_task);
		
		initView();//初始化页面
	}

	private void initView() {
		app = (AppContext) getApplicationContext();
		title = (TextView) findViewById(R.id.tv_title);
		name = (TextView) findViewById(R.id.tv_name);
		hint = (TextView) findViewById(R.id.tv_hint);
		title.setText("我要关爱");//设置标题
		
		Intent intent = getIntent();
		if(intent != null){
			String uName = intent.getStringExtra("extra_name");
			String uType = intent.getStringExtra("extra_type");
			healthStr = intent.getStringExtra("extra_health");
			// Java string concatenation turns a missing extra into the text "null", for example
			// "null的null".
			name.setText(uName+"的"+uType);
			hint.setText("领取下面的任务关心下"+uName+"的身体健康吧");
		}
		
		task = (LinearLayout) findViewById(R.id.ll_task);
		member = (LinearLayout) findViewById(R.id.ll_member);
		xueya = (LinearLayout) findViewById(R.id.ll_xueya);
		xuetang = (LinearLayout) findViewById(R.id.ll_xuetang);
		yundong = (LinearLayout) findViewById(R.id.ll_yundong);
		shuimian = (LinearLayout) findViewById(R.id.ll_shuimian);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// healthStr is set in initView during onCreate, which runs before onStart.
		if(!StringUtils.isEmpty(healthStr)){
			JSONObject obj = null;
			try {
				obj = new JSONObject(healthStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dataType = obj.optInt("data_type", -1);//数据类型
			// Each case shows its own panel and hides the other three with GONE, so the hidden
			// panels take no layout space.
			switch(dataType){
			case 1:
				setVisible(true,xueya);
				setVisible(false,xuetang,yundong,shuimian);
				((TextView)xueya.findViewById(R.id.tv_xueya_value1)).setText(obj.optString("data_bp_sbp", "0")+"/"+obj.optString("data_bp_dbp", "0"));
				((TextView)xueya.findViewById(R.id.tv_xueya_value2)).setText(obj.optString("data_bp_pulse", "0"));
				((TextView)xueya.findViewById(R.id.tv_xueya_status)).setText(obj.optString("data_bp_zhuangtai", "正常"));
				((TextView)xueya.findViewById(R.id.tv_xinlv_status)).setText(obj.optString("data_xl_zhuangtai", "正常"));
				// A status of 1, also used when the field is missing, colours the text white. Any
				// other value uses #ebb843. The other three panels follow the same rule.
				if(obj.optInt("data_xueya_status", 1) == 1){
					((TextView)xueya.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ffffff"));
				}else{
					((TextView)xueya.findViewById(R.id.tv_xueya_status)).setTextColor(Color.parseColor("#ebb843"));
				}
				break;
			case 2:
				setVisible(true,xuetang);
				setVisible(false,xueya,yundong,shuimian);
				((TextView)xuetang.findViewById(R.id.tv_xuetang_value1)).setText(obj.optString("data_bloodglucose", "0"));
				((TextView)xuetang.findViewById(R.id.tv_xuetang_value2)).setText(obj.optString("data_timetype", "0")+"血糖值[mmol/L]");
				((TextView)xuetang.findViewById(R.id.tv_xuetang_status)).setText(obj.optString("data_bloodglucose_zhuangtai", "正常"));
				if(obj.optInt("data_xuetang_status", 1) == 1){
					((TextView)xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ffffff"));
				}else{
					((TextView)xuetang.findViewById(R.id.tv_xuetang_status)).setTextColor(Color.parseColor("#ebb843"));
				}
				break;
			case 3:
				setVisible(true,yundong);
				setVisible(false,xueya,xuetang,shuimian);
				((TextView)yundong.findViewById(R.id.tv_yundong_value1)).setText(obj.optString("data_bushu", "0"));
				// Sport item 0 shows steps and distance. Any other value replaces the steps with
				// data_time, hides the distance row and changes the unit label to minutes. The
				// first value1 assignment above is overwritten in both branches.
				if(obj.optInt("data_sport_item", 0) == 0){
					((TextView)yundong.findViewById(R.id.tv_yundong_value1)).setText(obj.optString("data_bushu", "0"));
					((TextView)yundong.findViewById(R.id.tv_yundong_value2)).setText(obj.optString("data_juli", "0"));
				}else{
					((TextView)yundong.findViewById(R.id.tv_yundong_value1)).setText(obj.optString("data_time", "0"));
					yundong.findViewById(R.id.ll_distance).setVisibility(View.GONE);
					((TextView)yundong.findViewById(R.id.tv_step_hint)).setText("分钟[min]");
				}
				((TextView)yundong.findViewById(R.id.tv_yundong_value3)).setText(obj.optString("data_kcal", "0"));
				((TextView)yundong.findViewById(R.id.tv_yundong_status)).setText("运动"+obj.optString("data_yd_zhuangtai", "正常"));
				if(obj.optInt("data_yundong_status", 1) == 1){
					((TextView)yundong.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ffffff"));
				}else{
					((TextView)yundong.findViewById(R.id.tv_yundong_status)).setTextColor(Color.parseColor("#ebb843"));
				}
				break;
			case 4:
				setVisible(true,shuimian);
				setVisible(false,xueya,xuetang,yundong);
				((TextView)shuimian.findViewById(R.id.tv_shuimian_value1)).setText(obj.optString("data_youxiao", "0"));
				((TextView)shuimian.findViewById(R.id.tv_shuimian_status)).setText("睡眠"+obj.optString("data_sm_zhuangtai", "正常"));
				if(obj.optInt("data_shuimian_status", 1) == 1){
					((TextView)shuimian.findViewById(R.id.tv_shuimian_status)).setTextColor(Color.parseColor("#ffffff"));
				}else{
					((TextView)shuimian.findViewById(R.id.tv_shuimian_status)).setTextColor(Color.parseColor("#ebb843"));
				}
				break;
			}
			// Called on every onStart that has health data, so returning to this screen fetches
			// the tasks again.
			loadData();//加载任务数据
		}
	}
	
	//加载任务数据
	private void loadData(){
		// 设置加载框
		if(dialog == null){
			// Built only once and reused by later loads; both Volley callbacks dismiss it.
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("加载中...");
		}
		dialog.show();
		
		//封装请求Url
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action","getExceptionTaskList"));
		// The user id comes from the user field inherited from BaseActivity.
		params.add(new BasicNameValuePair("userid",user.getId()+""));// 用户id
		// The sign value is read through Util.getDataToken under "config" and "data_token".
		params.add(new BasicNameValuePair("sign",Util.getDataToken(GetGuanaiTaskActivity.this, "config", "data_token")));// 签名
		params.add(new BasicNameValuePair("dataType",dataType+""));
		
		// The parameters are URL-encoded as UTF-8 and appended as a query string, for example
		// action=getExceptionTaskList&userid=…&sign=…&dataType=1.
		String surl = "https://app.example/act/json/task.jsp?" + URLEncodedUtils.format(params, "utf-8");
		
		// 解析json串,进行页面加载
		stringRequest(surl);
	}
	
	/**
	 * Despite its name, it sends a JsonObjectRequest and handles the reply as JSON.
	 */
	private void stringRequest(String surl) {
		RequestQueue mQueue = getQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {  
            @Override  
            public void onResponse(JSONObject response) {  
            	if (response != null) {// 返回数据不为空
					// Only a reply with type true rebuilds the list. Otherwise the server's msg is
					// shown, or a default text when msg is absent.
					if (response.optBoolean("type", false)) {// 请求成功
						JSONArray taskArray = response.optJSONArray("dataArray");
						// Clearing first keeps a repeated load from appending a second copy of
						// every row.
						task.removeAllViews();
						member.removeAllViews();
						
						if(taskArray != null && taskArray.length()>0){
							for (int i = 0; i < taskArray.length(); i++) {
								JSONObject taskObj = taskArray.optJSONObject(i);
								View guan = getLayoutInflater().inflate(R.layout.activity_get_guanai_task_item, null);
								ImageView taskpic=(ImageView)guan.findViewById(R.id.iv_task_pic);
								taskpic.setImageResource(R.drawable.default_pic);
								// Each task row gets its own ImageLoader with its own 20-entry
								// LruCache, so the rows share the request queue but not cached
								// bitmaps.
								ImageLoader imageLoad = new ImageLoader(getQueue(),new ImageLoader.ImageCache(){
									private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
									@Override
									public Bitmap getBitmap(String url) {
										return cache.get(url);
									}

									@Override
									public void putBitmap(String url, Bitmap bitmap) {
										cache.put(url, bitmap);
									}
								});
								// Shows default_pic while loading and default_error if the
								// download fails.
								ImageLoader.ImageListener listener = ImageLoader.getImageListener(taskpic, R.drawable.default_pic,R.drawable.default_error);
								imageLoad.get(taskObj.optString("taskPic",""), listener);
								((TextView)guan.findViewById(R.id.tv_task_title)).setText(taskObj.optString("taskTitle",""));
								((TextView)guan.findViewById(R.id.tv_task_desc)).setText(taskObj.optString("taskSummary",""));
								final TextView getButton = ((TextView)guan.findViewById(R.id.tv_task_get));
								final LinearLayout guanllinearlayout=(LinearLayout)guan.findViewById(R.id.guanllinearlayout);
								// Captured as a final local so each row's click listener opens
								// GuanaiTaskDetail with its own task id, which defaults to "0".
								final String task_id=taskObj.optString("taskId","0");
								guanllinearlayout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View clicked) {
										Intent intent=new Intent(GetGuanaiTaskActivity.this,GuanaiTaskDetail.class);
										intent.putExtra("taskId", task_id);
										startActivity(intent);
									}
								});
								// Status 0 marks the button selected with a call-to-action label.
								// Status 1 shows progress from taskPercent, for example "2/5", in
								// the main colour. Any other status shows the completed label.
								int taskStatus = taskObj.optInt("taskStatus",0);
								if(taskStatus == 0){
									getButton.setSelected(true);
									getButton.setText("去关爱");
								}else if(taskStatus == 1){
									getButton.setSelected(false);
									getButton.setTextColor(getResources().getColor(R.color.main));
									getButton.setText(taskObj.optString("taskPercent","0/0"));
								}else{
									getButton.setSelected(false);
									getButton.setText("已完成");
								}
								task.addView(guan);
								
								// Member rows for all tasks go into the one member container, in
								// task order and then entry order.
								JSONArray memArray = taskObj.optJSONArray("memberTask");
								if(memArray != null && memArray.length()>0){
									for (int j = 0; j < memArray.length(); j++) {
										JSONObject memObj = memArray.optJSONObject(j);
										View memView = getLayoutInflater().inflate(R.layout.activity_get_guanai_task_member, null);
										
										ImageView memPic=((ImageView)memView.findViewById(R.id.iv_mem_pic));
										memPic.setImageResource(R.drawable.user);
										ImageLoader imageLoad1 = new ImageLoader(getQueue(),new ImageLoader.ImageCache(){
											private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
											@Override
											public Bitmap getBitmap(String url) {
												return cache.get(url);
											}

											@Override
											public void putBitmap(String url, Bitmap bitmap) {
												cache.put(url, bitmap);
											}
										});
										ImageLoader.ImageListener listener1 = ImageLoader.getImageListener(memPic, R.drawable.user,R.drawable.user);
										imageLoad1.get(memObj.optString("mem_pic",""), listener1);
										
										((TextView)memView.findViewById(R.id.tv_mem_name)).setText(memObj.optString("mem_name",""));
										((TextView)memView.findViewById(R.id.tv_mem_time)).setText(memObj.optString("complete_time", ""));
										member.addView(memView);
									}
								}
							}
						}
					} else {
						Util.toastS(app, response.optString("msg",
								"系统忙,请稍后重试"));
					}
				} else {
					Util.toastS(app, "未知错误");
				}
                // Dismissed on every path through onResponse, and the error listener below
                // dismisses it as well.
                dialog.dismiss();
            }  
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError error) {  
            	dialog.dismiss();
            	Util.toastS(app, "未知错误");
            }  
        };
        // With a null request body, Volley sends this as a GET, so the parameters travel only in
        // the URL.
        JsonObjectRequest myRequest = new JsonObjectRequest(surl, null, listener, errorListener);
        mQueue.add(myRequest);
	}
	
	/**
	 * Creates the queue only on first use. The image loaders call this too, so they use the same
	 * queue.
	 */
	private RequestQueue getQueue() {
		if (queue == null) {
			queue = Volley.newRequestQueue(GetGuanaiTaskActivity.this);
		}
		return queue;
	}
	
	@Override
	protected void onDestroy() {
		// Stopping the queue and setting it to null means a later getQueue call would build a new
		// queue instead of reusing the stopped one.
		if (queue != null) {
			queue.stop();
			queue = null;
		}
		super.onDestroy();
	}
	
    //返回按钮
  	public void back(View v){
  		// Finishing returns to whatever screen started this activity.
  		finish();
  	}
  	
  	//设置可见性
  	private void setVisible(boolean f,View... views){
  		// false uses GONE instead of INVISIBLE, so the hidden views take no space in the layout.
  		if(f){
  			for (View view : views) {
  				view.setVisibility(View.VISIBLE);
  			}
  		}else{
  			for (View view : views) {
  				view.setVisibility(View.GONE);
  			}
  		}
  	}
}
