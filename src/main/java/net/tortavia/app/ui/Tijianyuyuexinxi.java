/*
 * Booking form for a health-check package: it gathers the examinee's details, an examination
 * institution and invoice details, checks them, and posts a booking request on a worker thread.
 * The package id, invoice fields and institution arrive as extras, and invoice fields can be
 * replaced by the result of Tijianfapiaoxinxi (request code 2). The worker reports to mHandler on
 * the main thread, which re-enables submit and, on success, stores state 1 in SharedPreferences
 * and opens TijianIntro with request code 3. When that returns OK the stored state becomes 5.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import net.tortavia.app.AppException;
import net.velsaro.app.api.AjaxXml;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class Tijianyuyuexinxi extends BaseActivity {
	private AppContext app;
	private Button btn_submit;
	private TextView tv_yuyuexinxi_sex;
	private TextView tv_yuyuexinxi_date;
	private EditText tv_yuyuexinxi_phone;
	private TextView tv_yuyuexinxi_tijianyiyuan;
	private EditText ed_yuyuexinxi_name;
	private EditText et_yuyuexinxi_age;
	/**
	 * Starting date for the date field and picker; monthOfYear is zero-based as DatePickerDialog
	 * expects, so 8-1 is shown as month 8.
	 */
	private int year=2014;
	private int monthOfYear=8-1;
	private int dayOfMonth=15;
	private EditText et_yuyuexinxi_idcard;
	private String id;
	private String taocan;
	private String leixing;
	private String taitou;
	private String title;
	private String sjr;
	private String fapiaotel;
	private String address;
	/**
	 * Created in initData, which onCreate runs before any click can reach submityuyue, whose
	 * worker thread posts to it.
	 */
	private Handler mHandler=null;
	Intent intent;
	private String[] items;
	/**
	 * Institution id sent as yiyuan_id; 0, the default when no extra is given, fails the checkEdit
	 * rule that it be at least 1.
	 */
	int yiyuanid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tijianyuyuexinxi);
		initview();
		initData();	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled child leaves every field as it was.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				case 1:
						// Request code 1 brings back the institution name for display and its id;
						// a missing id extra gives 0, which checkEdit then rejects.
						tv_yuyuexinxi_tijianyiyuan.setText(data.getStringExtra("name"));
						//yiyuanid
						yiyuanid=data.getIntExtra("yiyuan_id", 0);
					 break;
				case 3:
					
					// Reached when TijianIntro, opened after a successful booking, returns OK; the
					// stored state for this package moves from 1 to 5.
					saveMode("state", id, 5);
					
					break;
				case 2:
					// Each invoice value is URL-encoded before it is kept, so the request sends
					// the encoded form.
					leixing=URLEncoder.encode(data.getStringExtra("leixing"));
					taitou=URLEncoder.encode(data.getStringExtra("taitou"));
					title=URLEncoder.encode(data.getStringExtra("title"));
					sjr=URLEncoder.encode(data.getStringExtra("sjr"));
					fapiaotel=URLEncoder.encode(data.getStringExtra("fapiaotel"));
					address=URLEncoder.encode(data.getStringExtra("address"));
					break;

				default: break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	@SuppressLint("NewApi")
	private void initview() {
		app = (AppContext) getApplication();
		intent=getIntent();
		// Package id; it is sent as pro_id and is part of both the request cache key and the
		// SharedPreferences key.
		id = intent.getStringExtra("id");
		taocan=intent.getStringExtra("taocan");
		leixing=intent.getStringExtra("leixing");
		taitou=intent.getStringExtra("taitou");
		title=intent.getStringExtra("title");
		sjr=intent.getStringExtra("sjr");
		fapiaotel=intent.getStringExtra("fapiaotel");
		address=intent.getStringExtra("address");
		yiyuanid=intent.getIntExtra("yiyuan_id", 0);
		
		
		 if (Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    }
		btn_submit=(Button) findViewById(R.id.btn_submit);
		tv_yuyuexinxi_sex=(TextView) findViewById(R.id.tv_yuyuexinxi_sex);
		tv_yuyuexinxi_date=(TextView) findViewById(R.id.tv_yuyuexinxi_date);
		tv_yuyuexinxi_tijianyiyuan=(TextView) findViewById(R.id.tv_yuyuexinxi_tijianyiyuan);
		ed_yuyuexinxi_name=(EditText) findViewById(R.id.ed_yuyuexinxi_name);
		et_yuyuexinxi_age=(EditText) findViewById(R.id.et_yuyuexinxi_age);
		tv_yuyuexinxi_phone=(EditText) findViewById(R.id.tv_yuyuexinxi_phone);
		et_yuyuexinxi_idcard=(EditText) findViewById(R.id.et_yuyuexinxi_idcard);
		// The month is shown one-based, e.g. monthOfYear 7 appears as 8; submityuyue sends this
		// exact text as tijian_date.
		tv_yuyuexinxi_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		tv_yuyuexinxi_tijianyiyuan.setText(intent.getStringExtra("name"));
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Disabled so a second tap cannot send a duplicate booking; mHandler re-enables it
			// when the worker's message arrives.
			btn_submit.setEnabled(false);
			submityuyue();
			
			break;
		//标题返回
		case R.id.tv_yuyuexinxi_title:
			finish();
			break;
		case R.id.ll_fapiaoxinxi:
	
			Intent intent=new Intent(Tijianyuyuexinxi.this,Tijianfapiaoxinxi.class);
			
			startActivityForResult(intent, 2);
			
			break;
			// 更改性别
		case R.id.tv_yuyuexinxi_sex:
		
			// The chosen text is what submityuyue compares with 女 to pick sex code 2.
			items = new String[] { getString(R.string.male), getString(R.string.female) };
			new AlertDialog.Builder(this).setTitle("修改性别").setCancelable(true)
					.setItems(items, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_yuyuexinxi_sex.setText(items[which]);
						}
					}).show();
			break;
		case R.id.tv_yuyuexinxi_date:
			 final Calendar c = Calendar.getInstance();
			 c.set(year, monthOfYear, dayOfMonth);
			 // The picker opens at the last chosen date; the listener stores the zero-based month
			 // and displays it plus one.
			 DatePickerDialog picker = new DatePickerDialog(this,
		                new DatePickerDialog.OnDateSetListener(){
		 
		                    @Override
		                    public void onDateSet(DatePicker view, int year,
		                            int monthOfYear, int dayOfMonth) {
		                    	Tijianyuyuexinxi.this.year = year;
		                    	Tijianyuyuexinxi.this.monthOfYear = monthOfYear;
		                    	Tijianyuyuexinxi.this.dayOfMonth = dayOfMonth;
		                    	tv_yuyuexinxi_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		                    }
		                }, year, monthOfYear, dayOfMonth);
		        picker.show();
			
			break;
		default:
			break;
		}
	}


	/**
	 * 初始化数据
	 */
	private void initData() {

		// Built on the main thread, so handleMessage runs there and may touch views. Codes: 100
		// success with the booking id in arg1, -1 an AppException in obj, -2 a text message in
		// obj.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				btn_submit.setEnabled(true);
				if (msg.what == 100) {
					//保存预约过的数据
					saveMode("state", id, 1);
					
					
					// Replaces the intent field, which held the launching intent; TijianIntro gets
					// the package, the new booking id as text and state 0.
					intent=new Intent(Tijianyuyuexinxi.this,TijianIntro.class);
					intent.putExtra("taocan", taocan);
					intent.putExtra("yuyueid", msg.arg1+"");
				
					intent.putExtra("yuyue_state", 0);

					startActivityForResult(intent, 3);
					
				}
				else if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Tijianyuyuexinxi.this);
				}else if(msg.what == -2){
					// For -2, obj is the server's msg value, an empty string when the response has
					// none, or "JSON error".
					Toast.makeText(Tijianyuyuexinxi.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
				
			}
		};

	}
	public void submityuyue()
	{
	    // Sex code starts at 1 and becomes 2 only when the shown text equals 女; an empty text
	    // would give 1, but checkEdit stops that case before sending.
	    int sex = 1;
	    if(tv_yuyuexinxi_sex.getText().toString().trim().equals("女"))
	    {
	        sex=2;
	    }
	  //校验输入
		if(!checkEdit()){
			return;
		}
		// Copied into a final local so the anonymous Thread can read it.
		final int f_memsex = sex;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
				

					// Only the examinee name is URL-encoded here; the invoice fields go out in
					// whatever form onActivityResult or the launching intent left them.
					final HashMap<String, Object> param = new HashMap<String, Object>() {
						{
							put("action", "addYuyue");
							put("pro_id", id);
							put("yiyuan_id", yiyuanid);
							put("userid",user.getId());
							put("tijian_name", URLEncoder.encode(ed_yuyuexinxi_name.getText().toString().trim()));
							put("tijian_mobile", tv_yuyuexinxi_phone.getText().toString().trim());
							put("tijian_date", tv_yuyuexinxi_date.getText().toString().trim());
							put("sex", f_memsex);
							put("age", et_yuyuexinxi_age.getText().toString().trim());
							put("idcard", et_yuyuexinxi_idcard.getText().toString().trim());
							put("fapiao", 0);
							put("fapiao_leixing", leixing);
							put("fapiao_taitou", taitou);
							put("fapiao_neirong", title);
							put("fapiao_ren", sjr);
							put("fapiao_dianhua", fapiaotel);
							put("fapiao_dizhi", address);
						}
				};
				// Combines user id and package id, e.g. user 42 and package 7 give
				// JSON_TIJIAN_addYuyue_42_7.
				String cacheKey = "JSON_TIJIAN_addYuyue_" + user.getId() + "_" + id;
				JSONObject data = app.getJSONArray(0, cacheKey, "https://app.health.example/act/json/tijian.jsp", true, param).getObject();
				// Starts as -2 and becomes 100 only when the response has a true type flag;
				// otherwise the handler shows the msg text.
				msg.what = -2;
				if (data.has("type") && data.getBoolean("type")) {
					msg.what = 100;
					
					// yuyue_id is read as a string and converted by AjaxXml.getInt, with 0 passed
					// as the fallback.
					msg.arg1 = AjaxXml.getInt(data.getString("yuyue_id"), 0);
				}
				
				msg.obj = "";
				if(data.has("msg")){
					msg.obj = data.get("msg");
				}

				} catch (AppException e) {			
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.what = -2;
					msg.obj = "JSON error";
					e.printStackTrace();
				}
				// Sent after success and after either caught exception, so the handler can
				// re-enable the button and report the outcome.
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Checks run in the order name, sex, age, phone, institution; the first failure shows its
	 * toast and returns false, so only one message appears. The ID card field is not checked.
	 */
	public boolean checkEdit(){
		if(ed_yuyuexinxi_name.getText().toString().trim().equals("")){
			Toast.makeText(this, "体检人名称不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}	
		
		if(tv_yuyuexinxi_sex.getText().toString().trim().equals("")){
			Toast.makeText(this, "性别不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(et_yuyuexinxi_age.getText().toString().trim().equals("")){
			Toast.makeText(this, "年龄不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(tv_yuyuexinxi_phone.getText().toString().trim().equals("")){
			Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(yiyuanid<1){
			Toast.makeText(this, "体检机构不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * 读取体检预约状态
	 * 
	 * @param state
	 * @param tijianid
	 * @return 保存的状态值，未保存时为 0
	 */
	public int readMode(String state,String tijianid) {
		SharedPreferences prefer = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Key format is tijian_<userId>_<state>_<tijianid>, the same as saveMode; values are
		// stored as text, so a missing key reads as "0" and returns 0.
		String val = prefer.getString("tijian_"+user.getId()+"_"+state+"_"+tijianid, "0");		
		return Integer.parseInt(val);	
	}
	/**
	 * 保存体检预约状态
	 * 
	 * @param key
	 * @param tijianid
	 * @param val
	 */
	public void saveMode(String key, String tijianid, int val){
		SharedPreferences.Editor editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		editor.putString("tijian_"+user.getId()+"_"+key+"_"+tijianid, ""+val);
		// commit writes at once on the calling thread; here that is the main thread, from the
		// handler or onActivityResult.
		editor.commit();
	}

}
