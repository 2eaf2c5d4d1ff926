/*
 * Lists doctors from the same JSON service in a pull-to-refresh list and opens DoctorIntro for the
 * tapped doctor. Loading follows the same pattern as DoctorIntro: loadData fetches a page on a
 * worker thread and posts it to txHandler with the action (1 first load, 2 pull-down, 3 next page)
 * in arg1. The handler replaces or merges rows into tixinglistData, which the adapter reads
 * directly, and tracks mnCurpage and mnPageCount to decide whether more pages exist.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppException;
import net.tortavia.app.adapter.DoctorListAdapter;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class DoctorList extends BaseActivity {
	/**
	 * Used only for AppException toasts from the handler.
	 */
	private Context context=DoctorList.this;
	//标题
	private TextView tv_title;
	
	//医生列表
	private PullToRefreshListView tixinglist;
	private TextView tixinglist_text;//创建一个TextView
	
	private int tixinglistSumData;
	
	private ListView lvMsg;
	

	private List<Doc> tixinglistData=new ArrayList<Doc>();//创建一个tixinglistData容器
	private  DoctorListAdapter tixinglistAdapter=null;
	private int mnCurpage=1;//当前显示的页数
	private int mnPageCount=0;//总页数
	private Handler txHandler;
	private long refresh_time=0;
	private AppContext app;
	private LoadingDialog loading;//加载条
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {//页面创建
		super.onCreate(savedInstanceState);
		app =(AppContext)getApplication();
		setContentView(R.layout.doctor_list);//页面布局
		initview();
		initData();//加载数据
	}

	/**
	 * 初始化医生列表控件
	 */
	public void initview(){ 
		
		tv_title=(TextView)findViewById(R.id.tv_title);//通过id来获得控件
		tv_title.setOnClickListener(UIHelper.finish(this));
		
		// The adapter keeps a reference to tixinglistData, so handler changes appear after
		// notifyDataSetChanged.
		tixinglistAdapter=new DoctorListAdapter(this, tixinglistData);
		tixinglist=(PullToRefreshListView)findViewById(R.id.listview);
		// The opposite of DoctorIntro: pull-up loading is off and scroll loading is on.
		tixinglist.setPullLoadEnabled(false);
		tixinglist.setScrollLoadEnabled(true);
		lvMsg = tixinglist.getRefreshableView();
		lvMsg.setDividerHeight(0);
		lvMsg.setAdapter(tixinglistAdapter);
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// These extra keys are the ones DoctorIntro reads for its header and its request;
				// each value goes through AjaxXml.getString.
				Doc doc=tixinglistData.get(position);
				if (doc!=null) {
					Intent intent=new Intent(DoctorList.this,DoctorIntro.class);
					intent.putExtra("id", AjaxXml.getString(doc.get("doctor_id")));
					intent.putExtra("name", AjaxXml.getString(doc.get("name")));
					intent.putExtra("title", AjaxXml.getString(doc.get("title")));
					intent.putExtra("image", AjaxXml.getString(doc.get("image")));
					intent.putExtra("clinic", AjaxXml.getString(doc.get("clinic")));
					intent.putExtra("hospital", AjaxXml.getString(doc.get("hospital")));
					intent.putExtra("answer_num", AjaxXml.getString(doc.get("answer_num")));
					startActivity(intent);
				}
			}
		});
			
		tixinglist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
		            @Override
		            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉
		               // Starts paging over at page 0 as a pull-down load, which clears and
		               // replaces the list.
		               mnCurpage=0;
				    	mnPageCount=0;
				    	loadData(0,txHandler, 2);
					}   
		            @Override
		            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉
		              // Example: with mnCurpage 1 and mnPageCount 3, page 2 is requested; at 3 of
		              // 3 nothing is requested.
		              if(mnCurpage<mnPageCount){//当前显示第N页
		            	  Util.i("", String.format("mnCurpage = %d mnPageCount = %d", mnCurpage,mnPageCount));
					    	mnCurpage=mnCurpage+1;
							loadData(mnCurpage,txHandler, 3);
					       }
		            }
		 });
	}
	

	private void initData() {
		// Built on the main thread, so the worker's message is handled on the UI thread.
		txHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what >= 0) {
					mnPageCount = msg.what;
					List<Doc> li = (List<Doc>) msg.obj;
					switch (msg.arg1) {
					// No break: a first load falls through and replaces the list like a pull-down.
					case 1:

					case 2:
						tixinglistData.clear();// 先清除原有数据
						tixinglistData.addAll(li);
						break;
					case 3: //底部加载
						// Next-page rows are merged by doctor_id, skipping ids already listed, so
						// overlapping pages add no duplicates.
						if (tixinglistData.size() > 0) {
							boolean temp = false;
							for (Doc doc : li) {
								temp = false;
								for (Doc d : tixinglistData) {
									if (doc.get("doctor_id").equals(
											d.get("doctor_id"))) {
										temp = true;
										break;
									}
								}
								if (!temp) {
									tixinglistData.add(doc);
								}
							}
						} else {
							tixinglistData.addAll(li);
						}
					}
					tixinglistAdapter.notifyDataSetChanged();
					tixinglist.onPullDownRefreshComplete();// 下拉刷新完成
					tixinglist.onPullUpRefreshComplete();// 上拉刷新完成
					// More data is offered only while the last requested page is below the total
					// count.
					tixinglist.setHasMoreData(mnCurpage >= mnPageCount ? false : true);// 设置是否加载更多
					if (msg.arg1 == 1) {
						tixinglist.setLastUpdatedLabel(refresh_time*1000);
					}

				} else if (msg.what == -1) {
					Throwable excep = (Throwable) msg.obj;
					if (excep instanceof AppException) {
						((AppException) excep).makeToast(context);
					}
				}
				int count = tixinglistData.size();
				// A failed next-page load steps mnCurpage back so the same page is requested next
				// time.
				if (msg.what < 0 && msg.arg1 == 3) {
					mnCurpage = mnCurpage - 1;
				}
				// Success already stopped the indicators above; this also stops them for a
				// pull-down, and for a failed next-page load.
				if (msg.arg1 == 2 || (msg.what < 0 && msg.arg1 == 3)) {
					
					tixinglist.onPullDownRefreshComplete();// 下拉刷新完成
					tixinglist.onPullUpRefreshComplete();// 上拉刷新完成
				}
			}
		};
		// 获取数据
		mnCurpage = 1;
		mnPageCount = 0;
		loadData(0, txHandler, 1);
	}

	//pageIndex第N页 Handler 异步执行完成后的消息事件  action 状态（1首次加载，2下拉刷新，3底部加载）
	private void loadData(final int pageIndex, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				//提交数据
				HashMap<String,Object> map = new HashMap<String,Object>(){
					{
						put("action", "doctorList");//action
						put("pages", pageIndex);//加载第几页
						put("userid", user.getId());
					}
				};
				// Requesting page 1 resets the page count before it becomes part of the cache
				// name.
				if (pageIndex == 1) {
					mnPageCount = 0;
				}
				// Request name passed to getJSONArray, built from the page index and page count;
				// unlike DoctorIntro it has no user id.
				String name  = "JSON_CHUNYU_doctorList_"+pageIndex+"_"+mnPageCount;
				try {
					JSONString json_arr = app.getJSONArray(pageIndex, name, "https://api.example/act/json/chunyu.jsp", isRefresh, map);
					List<Doc> list = new ArrayList<Doc>();
					
					JSONObject json = json_arr.getArrry().getJSONObject(0);
					
					if(json.has("refresh_time")){
						refresh_time=json.getLong("refresh_time");
						if(action == 1){//首次加载时先检测缓存是否过期
							long nowtime=System.currentTimeMillis()/1000;
							// Older than 86400 seconds: a pull-down load is started instead and
							// this thread returns without posting, so only that load reaches the
							// handler.
							if(nowtime-refresh_time>(24*60*60)){//大于一天，更新缓存
								Util.println("REFRESH>>>>>>>>>>>>");
								loadData(0, txHandler, 2);//更新
								return;
							}
						}
					}
					// 设置加载到数据 
					int pagesize = 1;
					if(json.has("pagesize")){
						 pagesize = json.getInt("pagesize"); //总页数

					}
					if(json.has("dataArr")){
						list =JSONString.getlist(json.getString("dataArr"));
						msg.what = pagesize;
						msg.obj = list;
						Util.println("pagesize "+msg.what);
					}else{
						// -2 marks a response without dataArr; the handler shows nothing for it
						// but still rolls back a failed next-page request.
						msg.what=-2;
					}
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				}
				msg.arg1 = action; // 告知handler当前的列表操作是什么
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly and consumes the key, so the superclass never handles
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void init(){}
}
