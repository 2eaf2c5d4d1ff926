/*
 * Shows the signed-in user's health-check appointments in a pull-to-refresh list. loadData fetches
 * the list on a worker thread through AppContext.getJSONObject and posts the result as message
 * 131081 to a Handler created on the UI thread. That Handler builds an AppointmentAdapter from the
 * response's dataArr and stamps the last-updated label. The first load passes false and a
 * pull-down passes true; a successful reply whose refresh_time is more than a day old starts one
 * more load with true while the device is connected. Tapping a row reads the JSON stored as the
 * row's tag and opens either the booking screen or the appointment detail screen.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class MyAppointment extends BaseActivity {
	private AppContext app;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private LinearLayout llProgressView,llRefreshView;
	private JSONObject appointmentData;//预约信息
	private AppointmentAdapter listAdapter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Seconds since the epoch for the shown data, taken from refresh_time, or the receive time
	 * when that field is absent; it is multiplied by 1000 before formatting the label.
	 */
	private long refreshTime;
	/**
	 * Created in onCreate, so it is bound to the UI thread's looper; worker threads started by
	 * loadData hand their results back through it.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext)getApplication();
		setContentView(R.layout.actionbar_pulltorefreshlist);
		((TextView)findViewById(R.id.tv_title)).setText("体检预约");
		llProgressView = (LinearLayout)findViewById(R.id.empty_progress_view);
		llRefreshView = (LinearLayout)findViewById(R.id.empty_refresh_view);
		pullListView = (PullToRefreshListView)findViewById(R.id.listview);
		// Only pull-down is handled; pull-up does nothing.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setDividerHeight(0);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// 131081 is the what value loadData uses, so only its replies are processed here.
				if(msg.what==131081){
					// A null obj means the fetch threw inside loadData's worker thread.
					if(msg.obj!=null){
						appointmentData = (JSONObject)msg.obj;
						if(appointmentData.optBoolean("type", false)){
							// now and refresh_time are both in seconds, e.g. now 200000 and
							// refresh_time 100000 differ by 100000, which is above 86400, so a
							// network reload is started.
							long now = new Date().getTime()/1000;
							refreshTime = appointmentData.optLong("refresh_time",now);
							// 缓存超过一天且联网时从服务器刷新
							if(now-refreshTime>86400L && app.isNetworkConnected()){
								loadData(true);
							}
							// The list from this reply is shown at once; a reload started above
							// replaces this adapter when its own message arrives.
							listAdapter = new AppointmentAdapter(appointmentData.optJSONArray("dataArr").toString());
							listView.setAdapter(listAdapter);
							pullListView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime*1000)));
						}
						else
							Util.toastS(MyAppointment.this, appointmentData.optString("msg",getString(R.string.unknow_error)));
					}
					else
						Util.toastS(MyAppointment.this, R.string.load_failed);
					// Runs for every 131081 reply, success or failure, so the pull-to-refresh
					// header is always released.
					pullListView.onPullDownRefreshComplete();
				}
				super.handleMessage(msg);
			};
		};
		loadData(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The tag is the row's JSON object set in getView.
				JSONObject jobj = (JSONObject) v.getTag();
				if(jobj!=null){
					// A yuyue of 0 or missing opens the booking screen with the package and
					// hospital; any other value opens the detail screen for a result with request
					// code 3 and passes the row position.
					if(jobj.optInt("yuyue", 0)==0){
						Intent intent = new Intent(MyAppointment.this, Tijianyuyuexinxi.class);
						intent.putExtra("id", jobj.optString("pro_id"));
						intent.putExtra("yiyuan_id", jobj.optInt("yiyuan_id", 0));
						intent.putExtra("name", jobj.optString("yiyuan_name"));
						startActivity(intent);			
					}else{
						Intent intent = new Intent(MyAppointment.this, TijianIntro.class);
						intent.putExtra("yuyueid", jobj.optString("yuyue_id"));
						intent.putExtra("taocan", jobj.optInt("taocan"));
						intent.putExtra("yuyue_state", jobj.optInt("yuyue_state", 0));
						intent.putExtra("position", position);
						startActivityForResult(intent, 3);
					}
				}
			}
		});
	}

	/**
	 * isFromWeb is passed straight to getJSONObject together with a cache key built from the user
	 * id; the message is sent even when the call throws, leaving obj null so the handler shows a
	 * load failure.
	 */
	public void  loadData(final boolean isFromWeb) {
		Thread loginThread = new Thread(new Runnable() {
			public void run() {
				Message msgData = handler.obtainMessage(131081);
				final String URL = "getYuyueList"+user.getId();
				HashMap<String, Object> params = new HashMap<String, Object>(){
					{
						put("action", "getYuyueList");
						put("userid", user.getId());
					}
				};
				try {
					JSONObject jobj = app.getJSONObject(URL , "https://app.clinic.example/act/json/tijian.jsp", isFromWeb, params);
					msgData.obj = jobj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msgData);
			}
		});
		loginThread.start();
	}


	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_refresh_view:
			// The empty-state view triggers a pull refresh, and tv_title closes the screen.
			pullListView.doPullRefreshing(true, 0);
			break;
		case R.id.tv_title:
			finish();
			break;
		}
	}
	/**
	 * Backs the list with a JSONArray parsed from the string form of dataArr; each element is one
	 * appointment object.
	 */
	private class AppointmentAdapter extends BaseAdapter {
		JSONArray array;
		public AppointmentAdapter(String str) {
			try {
				array = new JSONArray(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return array.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			JSONObject obj = (JSONObject) getItem(position);
			// optInt gives 0 when yuyue_id is missing or not numeric.
			return obj.optInt("yuyue_id");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject item = getItem(position);
			// A new row is inflated on every call; convertView is not reused.
			convertView = LayoutInflater.from(MyAppointment.this).inflate(R.layout.appointment_list_item, null);
			String icon = item.optString("tupian");
			if (!StringUtils.isEmpty(icon) && icon.startsWith("http://")) {
				ImageView ivTijianPic = (ImageView)convertView.findViewById(R.id.iv_tijian_pic);
				x.image().bind(ivTijianPic, icon);
			}
			((TextView)convertView.findViewById(R.id.tv_tijian_newstitle)).setText(item.optString("taocan"));
			((TextView)convertView.findViewById(R.id.tv_tijian_xiangmu)).setText("体检项目："+item.optString("dizhi"));
			((TextView)convertView.findViewById(R.id.tv_tijian_zhuangtai)).setText(item.optString("zhuangtai"));
			((TextView)convertView.findViewById(R.id.tv_tijian_time)).setText(item.optString("tijian_shijian"));
			// 点击列表项时从标签取出数据
			convertView.setTag(item);
			return convertView;
		}
	}
}
