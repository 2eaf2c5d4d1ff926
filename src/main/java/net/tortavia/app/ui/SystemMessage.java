/*
 * Shows the signed-in user's system messages in a pull-to-refresh list. Pages load on background
 * threads, and the results are applied on the main thread through two handlers. mHandler receives
 * pages, with the page count in what and a load mode in arg1, and merges them into lvMsgData,
 * which backs the adapter. mHandler2 receives the results of the read, agree and mark-all-read
 * calls. Tapping a message marks it read and opens it, its buttons accept or decline requests, and
 * a broadcast reloads page 1.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.myinterface.ListItemClickVoice;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Message2;
import net.velsaro.app.bean.MessageDBAdapter;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SystemMessage extends  BaseActivity implements ListItemClickVoice{
	
	private AppContext app;
	private String TAG = "SystemMessage";
	/**
	 * Message code for the mark-all-read reply that confirmRead delivers to mHandler2.
	 */
	private static final int DATA_ALL_MESSAGE = 0x0065;
	private MessageDBAdapter mdbMsg;
	
	
	private ListView listviewMsg; // 消息列表
	private MessageListAdapter lvMsgAdapter;
	/**
	 * Backing list shared with the adapter; the handlers change it on the main thread and follow
	 * each change with notifyDataSetChanged.
	 */
	private List<Message2> lvMsgData = new ArrayList<Message2>();
	private ImageButton bt_fanhui;
	private LinearLayout linerlist;
	

	private Handler mHandler = null;
	private Handler mHandler2 = null;

	
	
	@SuppressLint("SimpleDateFormat") 
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** 页码 */
	int mnCurpage = 1;
	/** 总页数 */
	int mnPageCount = 0;
	
	
	private PullToRefreshListView mPullListView;
	
	/**
	 * Message last tapped; onActivityResult sets its read state to 2 when the detail screen
	 * returns result 1, then clears it.
	 */
	Message2 msgCur = null;
	/**
	 * Index that the 0x20001 success branch removes from lvMsgData before resetting it to -1.
	 */
	int mnDeletePos = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message);
		
		// Handler() binds to the main looper here, so the page posted by the first load is handled
		// only after onCreate returns, when initView has already created the adapter it notifies.
		init();
		initData();
		initView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in init and unregisters the receiver registered there, so
		// both are released with the activity.
		mdbMsg.close();
		
		unregisterReceiver(mJPushReceiver);
	}
	private void init(){
		app = (AppContext) getApplication();
		mdbMsg = new MessageDBAdapter(this);
		mdbMsg.open();

		mdbMsg.getRecordList(mnCurpage, 20);
		
		IntentFilter filter = new IntentFilter();
		// Only the ACTION_SYSMSG broadcast reaches mJPushReceiver.
		filter.addAction("ACTION_SYSMSG");
		registerReceiver(mJPushReceiver, filter);
	}
	private void initView(){
		setTitle("我的消息");
		bt_fanhui = ((ImageButton) findViewById(R.id.bt_fanhui));
		bt_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linerlist = (LinearLayout) findViewById(R.id.messagelayoutList);
		mPullListView = new PullToRefreshListView(this);
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setScrollLoadEnabled(true);
		
		// Weight 1 with MATCH_PARENT lets the list fill the space left in messagelayoutList.
		LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		mPullListView.setLayoutParams(lp);
		
		linerlist.addView(mPullListView);
		
		listviewMsg = mPullListView.getRefreshableView();
		listviewMsg.setSelector(android.R.color.transparent);
		initMsgListView();
	}
	

	@SuppressLint("HandlerLeak")
	private void initData(){
		// Handles replies from the worker threads; each case reads msg.obj or the args as its
		// sender filled them.
		mHandler2 = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DATA_ALL_MESSAGE: {
					// obj stays null when the request in confirmRead failed, so nothing is shown
					// or reloaded.
					if (msg.obj != null) {
						JSONObject getObject = (JSONObject) msg.obj;
						try {
							Util.showToastS(app, getObject.getString("msg"));
							mnCurpage = 1;

							// Mode 2 replaces the whole list with page 1.
							loadMsgListData(mnCurpage, mHandler, 2);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				
				case 0x20001:
				{
					Result res =(Result)msg.obj;						
					JSONObject Rst=(JSONObject) msg.obj;
					if(res.OK()) 
					{
						lvMsgData.remove(mnDeletePos);
						mnDeletePos = -1;
						lvMsgAdapter.notifyDataSetChanged();
						mPullListView.doPullRefreshing(true, 100);
					
					}
					else
					{
						Util.showToastS(SystemMessage.this, Rst.optString("msg"));
					}
				}
				break;		
				
				case 0x20009:
				{
				    // arg2 holds the value returned by setSystemMsgRead, and 0 counts as success.
				    if(msg.arg2 == 0) // read ok
				    {
				        Message2 msgItem = lvMsgAdapter.getItemFromID(msg.arg1);
				        if(msgItem!=null)
				        {
				        	if(msgItem.getType()==104)
				        		app.deleteDatafile("sterloveindex"+ app.getLoginUid());
				        }
				    }
				
				    	
				}
				break;
				case 0x1003000A:
					Result rst = (Result) msg.obj;
					// arg1 is the type of the agreed message set in agree; only type 103 deletes
					// the user's sterloveindex data file.
					if(rst.OK() && msg.arg1==103)
						app.deleteDatafile("sterloveindex"+ app.getLoginUid());
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
		
		mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// loadMsgListData sets what only from the bundle's pagesize, so a failed load
				// arrives with what 0 and obj null: mnPageCount becomes 0 and the list is kept.
				if (msg.what >= 0) {
				
					List<Message2> msgList = (List<Message2>) msg.obj;
					mnPageCount = msg.what;
				
					switch(msg.arg1){
						// Mode 1, the first load without refresh, falls through to mode 2 and also
						// replaces the list.
						case 1:
							
						case 2:
							if(msgList != null){
								
								lvMsgData.clear();//先清除原有数据
								lvMsgData.addAll(msgList);
							}
							break;
						case 3:
							// Mode 3 appends only items whose id is not listed yet; e.g. a page
							// with ids 7 and 9 while 7 is shown adds just 9. Nothing is appended
							// while the list is empty.
							if(lvMsgData.size()>0 && msgList != null){
								boolean bFind = false;
								for(Message2 msgItem : msgList)
								{
									bFind = false;
									for(Message2 listItem : lvMsgData)
									{
										if(msgItem.getId() == listItem.getId())
										{
											bFind = true;
											break;
										}
									}
									if(!bFind)
									{
										lvMsgData.add(msgItem);	
									}
								}
							}
							break;
					}
					
					lvMsgAdapter.notifyDataSetChanged();
					
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					// E.g. page 2 of 5 keeps paging enabled; page 5 of 5 stops it.
					mPullListView.setHasMoreData(mnCurpage < mnPageCount);
					
					setLastUpdateTime();
					// After the mode 1 result is shown, the same page is requested again as mode 2
					// when a network is available.
					if (msg.arg1 == 1 && app.isNetworkConnected()) {
						loadMsgListData(mnCurpage, mHandler, 2);
					}
				} else if (msg.what == -1) {
				}
			}
		};
		
		// 加载消息列表项目的数据
        loadMsgListData(mnCurpage, mHandler, 1);
	}

	/**
	 * 初始化系统消息列表
	 */
	private void initMsgListView() {

		lvMsgAdapter = new MessageListAdapter(this, lvMsgData, this);
		
		lvMsgAdapter.setOnClickListener(new MessageListAdapter.OnClickListener() {
			 
            @Override
            public void onBtnClick(int position, int action, int msgType) {
            	// Button taps carry an action code: 2 accepts and 3 declines.
            	msgCur = lvMsgAdapter.getItem(position);
            	
            	// The action code is sent to the server as the read state and is also stored on
            	// the local item.
            	setMsgRead(msgCur.getId(), action);
            	msgCur.setRead(action);
            	
            	if(action == 2){
                	// Type 300 join requests go through setJoinMemberMessage; other types go
                	// through agree or disagree.
                	if (msgType == 300) {
                    	// 加入家族同意操作
                		setJoinMemberMessage(msgCur.getId(), "yes");
                	} else {
                		agree(mHandler, msgCur);
                	}            		            		
            		
            	}
            	else if(action == 3) {
                	if (msgType == 300) {
                    	// 加入家族拒绝操作
                		setJoinMemberMessage(msgCur.getId(), "no");	
                	} else {
                		disagree(mHandler, msgCur);
                	}            		
            	}
            	lvMsgAdapter.notifyDataSetChanged();
            }
            
        });          			
				
		listviewMsg.setAdapter(lvMsgAdapter);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mnCurpage = 1;
                loadMsgListData(mnCurpage, mHandler, 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				 // The page number advances only while pages remain, so a pull at the last page
				 // sends no request.
				 if(mnCurpage < mnPageCount)
                 {
					 Util.i("", String.format("mnCurpage = %d mnPageCount = %d", mnCurpage, mnPageCount));
					 mnCurpage++;
                     loadMsgListData(mnCurpage, mHandler, 3);
                 }
			}
			 			
			 
		});		
		
		listviewMsg.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
               @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true marks the long press as consumed, so nothing else reacts to
                    // it.
                    return true;
                }
		});
 
	}
	
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullListView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		// Formats as month-day and hour:minute for the last-updated label.
		return mDateFormat.format(new Date(time));
	}	 
	
	
    // 用户自己的的消息列表
    private void loadMsgListData(final int pageIndex, final Handler handler,  final int action){
    	
    	new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				
				boolean isRefresh = false;
			     
				// isRefresh is true only for modes 2 and 3 with a network connection; mode 1
				// always passes false to getSystemMsgList.
				if(action == 2 || action == 3){
					isRefresh = app.isNetworkConnected();
				}                
				
				try {
					Bundle bundle = ApiClient.getSystemMsgList(app, app.getLoginUid(),pageIndex, isRefresh);
					
					ArrayList<Parcelable> listMsg = bundle.getParcelableArrayList("list");
					// The bundle's pagesize becomes the page count that mHandler stores in
					// mnPageCount.
					msg.what = bundle.getInt("pagesize");
					
					// The page list is the first element of the bundle's list; an empty one leaves
					// obj null.
					if (listMsg.size() > 0 ) {
						 List<Message2> listmsg = (List<Message2>) listMsg.get(0);
						 msg.obj = listmsg;
					}
					
				} catch (AppException e) {
					e.printStackTrace();
				}
				msg.arg1 = action;
				msg.arg2 = 5;
				// The message is sent even after an exception, so the pull indicators are still
				// completed.
				handler.sendMessage(msg);
			}
		}.start();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request code 1 comes from the detail screen started in onClickVoic.
			if(resultCode==1){
				if(msgCur != null)
					msgCur.setRead(2);
			}
			msgCur = null;
			break;
		default:
			break;
		}
	}
	
	private void setMsgRead(final int msgid, final int action)
    {
    	new Thread(){
			public void run() {
				
				try {
							// When offline, no call is made and mHandler2 gets no reply.
							if(app.isNetworkConnected())
							{
								Message msg = mHandler2.obtainMessage(0x20009);
								msg.arg1 = msgid;
								msg.arg2 = ApiClient.setSystemMsgRead(app, app.getLoginUid(), msgid, action);
								mHandler2.sendMessage(msg);								
							}
						
				} catch (AppException e) {
					e.printStackTrace();
					
				}
			}
		}.start();    	
    } 
    
    
	private void agree(final Handler handler, final Message2 item) {
		new Thread(){
			public void run() {
				try {
							if(app.isNetworkConnected())
							{
								Message msg = new Message();
								// mHandler reads what as a page count, so this passes the current
								// mnPageCount with arg1 0, which leaves the list as it was.
								msg.what = mnPageCount;
								// The agree result goes to mHandler2 together with the item's
								// type, which decides whether cached data is dropped.
								Message msg2 = mHandler2.obtainMessage(0x1003000A);
								msg2.arg1 = item.getType();
								
								// extension2 is parsed as the integer id sent with the request.
								msg2.obj = ApiClient.agreeJoinSter(app, app.getLoginUid(), item.getId(), Integer.parseInt(item.getExtension2()));
								
								handler.sendMessage(msg);
								mHandler2.sendMessage(msg2);
							}
						
				} catch (AppException e) {
					e.printStackTrace();
					
				}
			}
		}.start();		
	}
	
	
	private void disagree(final Handler handler, final Message2 item) {
		new Thread(){
			public void run() {
				try {
							if(app.isNetworkConnected())
							{
								Message msg = new Message();
								// As in agree, only the current page count is sent and arg1 is 0,
								// so mHandler leaves the list unchanged.
								msg.what = mnPageCount;
								
								ApiClient.disagreeJoinSter(app, app.getLoginUid(), item.getId(), Integer.parseInt(item.getExtension2()));
								
								handler.sendMessage(msg);
							}
						
				} catch (AppException e) {
					e.printStackTrace();
					
				}
			}
		}.start();
	}
	public void confirmRead(View v){ 
        // The message is obtained from mHandler but sent to mHandler2, whose DATA_ALL_MESSAGE case
        // handles it.
        final Message msg = mHandler.obtainMessage(DATA_ALL_MESSAGE); 
 
        new Thread() { 
            public void run() { 
                super.run(); 
                try { 
                    HashMap<String, Object> param = new HashMap<String, Object>(); 
                    param.put("action", "updateAllMsgStatus"); 
                    param.put("userid", app.getLoginUid()); 
                    
                    // 缓存键
                    String path = "https://app.example/app_api/v2.4.1/json_201411/deveice.jspupdateAllMsgStatus"+app.getLoginUid();
                    path = Util.MD5Lower16(path);
                    msg.obj = app.getJSONObject(path, "https://app.example/app_api/v2.4.1/json_201411/userdata.jsp", true, param);
                } catch (Exception e) { 
                    e.printStackTrace(); 
                } 
                 
                mHandler2.sendMessage(msg); 
            } 
 
        }.start(); 
    } 	
 
	@Override
	public void onClickVoic(View item, int position, int which) {

		msgCur = lvMsgAdapter.getItem(position);
    	// Type 100 opens only when its read state is 1, and type 103 never opens.
    	if (msgCur.getType() == 100){
    		if(msgCur.getRead() != 1)
    			 return;
    	}
    	else if(msgCur.getType() == 103)
    	{
    		return;
    	}
    	
    	if(msgCur!= null)
    	{
    		Util.i("", "msg.getRead()"+ msgCur.getRead() );
    		// Only unread items (state 0) change to 1 and are reported to the server.
    		if(msgCur.getRead() == 0)
    		{   msgCur.setRead(1);
    			setMsgRead(msgCur.getId(), 1);
    		}
    		
    		
    		lvMsgAdapter.notifyDataSetChanged();
    		 // Type 1000 opens a web page through a chooser; every other type opens the detail
    		 // screen with request code 1.
    		 if(msgCur.getType() == 1000)
    		 {
    			 Intent it=new Intent(Intent.ACTION_VIEW);
    			 it.setData(Uri.parse("https://app.example/action/ajax/apppush.jsp?id=" + msgCur.getId()));
    			 it = Intent.createChooser(it, null);
    			 startActivity(it);
    		 }
    		 else
    		 {
    			 Intent intent = new Intent(this, SysmsgDetailsActivity.class);
    			
    			 intent.putExtra("message", msgCur);
    			 
    			 this.startActivityForResult(intent, 1);
    			 
    		 }
    	}		
	}
	
	// 加入家族
	public void setJoinMemberMessage(int mId , String statu){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "dealJoinApply");
		params.put("userid", app.getLoginUid()+"");
		params.put("mid", mId+"");
		params.put("isagree", statu);
		
		// Volley delivers onResponse or onErrorResponse on the main thread.
		app.httpGetEx("https://app.example/app_api/v2.4.1/json_201411/family.jsp", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (!app.isNetworkConnected()) {
						Util.toastS(app, "请连接网络!");
					} else {
						Util.toastS(app, response.getString("msg"));
						// 从第一页刷新
						mnCurpage = 1;
						// Mode 1 reloads page 1, and mHandler then fetches it again as mode 2 when
						// online.
						loadMsgListData(mnCurpage, mHandler, 1);						
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}, new Response.ErrorListener() { // 响应错误
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only shows a toast; the list is not reloaded.
						Util.toastS(app, "操作失败，请稍后重试");
					}
				});
	}
	
	
	/**
	 * 消息通知
	 */
	private final BroadcastReceiver mJPushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Reloads the list from page 1.
			if("ACTION_SYSMSG".equals(action)){
					mnCurpage = 1;
					// Mode 2 refreshes from the network when connected.
					loadMsgListData(mnCurpage, mHandler, 2);
				}
			}
	};
}
