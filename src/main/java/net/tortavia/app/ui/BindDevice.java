/*
 * Shows the logged-in user's bound devices as one flat list, where each member header row is
 * followed by that member's devices, and lets the user unbind a device, open its settings or
 * switch family circle. The first load (initLoadData) uses a Volley callback and reads only the
 * first member entry. Later loads (deviceLoadData) and unbind requests run on plain threads and
 * post their results to the UI-thread handler, which refills the list through showMsgPage.
 * userlist and splitList are rebuilt on each successful load, and callers clear myAdapter first so
 * that a new adapter is built over them. The static bindStatu and family_id decide what onResume
 * reloads and which circle is queried.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obdetra.health.AppContext;
import net.tortavia.app.myinterface.ListItemChoiceCircleClick;
import net.tortavia.app.myinterface.ListItemClickDiag;
import net.tortavia.app.ui.util.DoubleCustomDialog;
import net.tortavia.app.ui.util.MyUtils;
import net.tortavia.custom.view.MyFamilyCirclePopupWindow;
import net.tortavia.viewpager.DeviceAdapter;
import net.velsaro.app.bean.ChildBean;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.BaseFragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class BindDevice extends BaseFragmentActivity implements
		ListItemClickDiag, View.OnClickListener, ListItemChoiceCircleClick
{
	private AppContext app;
	/**
	 * Header map for the member most recently parsed by getObject; a new map is made for each
	 * member, so earlier rows are not overwritten.
	 */
	private Map<String, String> devices; 	
	/**
	 * Map for the device most recently parsed by getObject; like devices, it is replaced for each
	 * device rather than reused.
	 */
	private Map<String, String> deviceDetail;
	/**
	 * Flat rows given to DeviceAdapter: each member header (id "0") followed by its device rows,
	 * in response order.
	 */
	private List<Map<String, String>> userlist = null;
    /**
     * Holds only the member header maps, which are the same objects that also appear in userlist.
     */
    private List<Map<String, String>> splitList = null;
    /**
     * Enables the one-time guide overlay in showMsgPage, which clears this flag after showing it
     * once.
     */
    private boolean isguide_set=false;
	/**
	 * Static, so its value outlives this activity instance; onResume reads it: 1 reruns the
	 * first-run load, 2 reloads the current circle, and any other value does nothing.
	 */
	public static int bindStatu;
	private DeviceAdapter myAdapter;									//关爱小站适配器
	/**
	 * Static circle id sent as fs_id by deviceLoadData; it stays 0 until onChoiceCircleClic sets
	 * it.
	 */
	public static int family_id;
    private ListView listView;
    private Intent intent;
    private TextView tv_head_name;									//家庭圈名称
	private ProgressDialog mProDialog;
	private LinearLayout newlinear;
	private ImageView binddevice_Headpic;
	private Button bindDetail_Buy, bindDetail_Bind;
	private MyFamilyCirclePopupWindow myFamilyCirclePopupWindow;
	/**
	 * True after a first-run load whose first member reports hasdevice, and cleared by
	 * showMsgPage; the unbind handler uses it to choose which loader to rerun.
	 */
	private boolean isFind;
	/**
	 * URL taken from the first-run response ("newurl") and passed to the shop screen; it stays
	 * null until that load succeeds with type true.
	 */
	private String HOSTGUAAICS;

	private ArrayList<JSONArray> jsonArrayList=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_device);
		initView();
	}

	// 初始化View组件
	private void initView()
	{
	    // These references must be set before initLoadData runs, because its request and callbacks
	    // use app, the views and the popup.
	    app=((AppContext)getApplication());
	    intent=getIntent();
	    // The Util.isFirstRun result for the "guide_set" key decides whether showMsgPage opens the
	    // guide overlay.
	    isguide_set=Util.isFirstRun(app, "config", "guide_set");
		listView = (ListView) findViewById(R.id.pull_list_view);
		tv_head_name = (TextView) findViewById(R.id.tv_head_name);
		newlinear = (LinearLayout) findViewById(R.id.myLinearlayout);
		binddevice_Headpic = (ImageView) findViewById(R.id.binddevice_headpic);
		bindDetail_Buy = (Button) findViewById(R.id.binddetail_buy);
		bindDetail_Bind = (Button) findViewById(R.id.binddetail_bind);
		// A transparent selector stops rows from showing the default pressed highlight.
		listView.setSelector(R.color.transparent);
		myFamilyCirclePopupWindow=new MyFamilyCirclePopupWindow(BindDevice.this);
		myFamilyCirclePopupWindow.initFamilyCircleWindow();
		// Choosing a circle in the popup calls back onChoiceCircleClic, which reloads devices for
		// that circle.
		myFamilyCirclePopupWindow.setOnChoiceCircleClick(this);
		initLoadData();
		// 按钮的监听事件
		bindDetail_Buy.setOnClickListener(this);
		bindDetail_Bind.setOnClickListener(this);
		binddevice_Headpic.setOnClickListener(this);
	}
	
	


	// 第一次进入数据加载方法
	private void initLoadData()
	{
		//进度显示
		if (mProDialog != null && mProDialog.isShowing())
		{
			// The old dialog is dismissed before the field is replaced, so it does not stay on
			// screen with no way to close it.
			mProDialog.dismiss();
		}
		// Indeterminate and cancelable. Cancelling only hides the dialog; the request still
		// finishes and its callback still runs.
		mProDialog = ProgressDialog.show(BindDevice.this, null, "正在玩命加载中...", true,
				true, new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
					}
				});
		HashMap<String, String> params = new HashMap<String,String>();
		params.put("action", "getMyDeveiceList");
		// Appending "" sends the uid as a string, because this params map only takes String
		// values.
		params.put("userid", app.getLoginUid() + "");
		app.httpGetEx("https://app.example/app_api/v2.4.1/json_201411/deveice.jsp",params,new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response) {
				// showinitDataMsgPage dismisses the dialog itself on both of its branches.
				showinitDataMsgPage(response);// 数据更新
			}
			
		},new Response.ErrorListener() 
		{
			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// On a network error the list views are left as the layout set them, and only the
				// dialog closes.
				mProDialog.dismiss();
			}
			
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ivLeftMenu:
			finish();
			break;
		case R.id.binddetail_buy:// 购买关爱小超的按钮事件
		{
			Intent intent = new Intent(BindDevice.this, PhoneCareService.class);
			// If no first-run load has succeeded yet, this extra is null.
			intent.putExtra("http", HOSTGUAAICS);
			intent.putExtra("title", "关爱超市");
			intent.putExtra("showTitle", false);
			startActivity(intent);
		}
			break;
		case R.id.binddetail_bind:// 进入高级绑定界面的按钮事件
			if (!app.isNetworkConnected())
			{
				Util.showToastS(BindDevice.this, "请连接网络!");
				// mProDialog is never null here, because initView always runs initLoadData, which
				// creates it.
				mProDialog.dismiss();
			} else
			{
				// Clearing the adapter makes the next showMsgPage build a new one over the rebuilt
				// lists.
				myAdapter = null;
				intent = new Intent().setClass(BindDevice.this,
						MyFamilyActivity.class);
				intent.putExtra("enterstate", 2);
				startActivity(intent);
			}
			break;
		case R.id.binddevice_headpic:// 进入关爱小站界面的按钮事件
			if (!app.isNetworkConnected())
			{
				Util.showToastS(BindDevice.this, "请连接网络!");
				mProDialog.dismiss();
			} else
			{
				myAdapter = null;
				intent = new Intent().setClass(BindDevice.this,
						MyFamilyActivity.class);
				intent.putExtra("enterstate", 2);
				startActivity(intent);
			}
			break;
		case R.id.choiceUser:
             // Fetches the circle list and then shows the popup anchored on the same view.
             GetMyFamilyAllList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume also runs right after onCreate, so a nonzero bindStatu at launch starts a
		// second load after initLoadData.
		if (bindStatu > 0)
		{
			switch (bindStatu)
			{
			case 1:
				myAdapter = null;
				initLoadData();
				break;
			case 2:
				myAdapter = null;
				// The list is made visible before loading, and showMsgPage hides it again if every
				// member has no devices.
				binddevice_Headpic.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				newlinear.setVisibility(View.GONE);
				deviceLoadData();
				break;
			default:
				break;
			}
		}
	}

	private void deviceLoadData()
	{
		if (mProDialog != null && mProDialog.isShowing())
		{
			mProDialog.dismiss();
		}
		mProDialog = ProgressDialog.show(BindDevice.this, null, "正在玩命加载中...", true,
				true, new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
					}
				});
		new Thread()
		{
			public void run()
			{
				// obtainMessage sets what to 131081. If getJSONObject throws, obj stays null and
				// the handler shows the load-failed toast.
				Message msg = handler.obtainMessage(131081);
				// Per-user key passed to app.getJSONObject along with the request.
				String key = "deveicelist" + app.getLoginUid();
				HashMap<String, Object> params = new HashMap<String, Object>()
				{
					{
						put("action", "getFamilyCircleMemberDeveiceList");
						put("userid", app.getLoginUid());
						// family_id is read when the thread runs, so a circle chosen just before
						// this is the one that gets queried.
						put("fs_id",family_id);
					}
				};
				try
				{
					msg.obj = app.getJSONObject(key,
							"https://app.example/app_api/v2.4.1/json_201411/deveice.jsp", params);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();//线程开启
	}	
	// 回滚事件处理事件
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		// Only Back is consumed here; other keys get the default handling.
		return super.onKeyDown(keyCode, event);
	}

	
	// 第一次进入界面，初始化关爱小站下拉列表的高度
	public void showinitDataMsgPage(JSONObject deviceListObject)
	{

		// A missing or false "type" skips parsing and only closes the dialog.
		if (deviceListObject.optBoolean("type", false)) {
			//---关爱超市
			HOSTGUAAICS=deviceListObject.optString("newurl");
			userlist = new ArrayList<Map<String, String>>();
			splitList = new ArrayList<Map<String, String>>();
			JSONArray allJsonArray = deviceListObject.optJSONArray("userlist");
			try {
				
					// Only element 0 of userlist is read. A missing element or hasdevice key
					// throws JSONException, which leaves the views as they were while the dialog
					// is still dismissed below.
					JSONObject allJsonObject = allJsonArray.getJSONObject(0);
					isFind=allJsonObject.getBoolean("hasdevice");

					JSONObject allJsonObject1 = allJsonArray.optJSONObject(0);
					// getJSONArray throws rather than returning null when deveiceList is absent.
					JSONArray jsonArray =allJsonObject1.getJSONArray("deveiceList");
				if(isFind) {
					if (jsonArray != null) {
						binddevice_Headpic.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						newlinear.setVisibility(View.GONE);
						// Fills userlist and splitList with the first member's header row and its
						// devices, before the adapter is built over them.
						getObject(allJsonObject);
						myAdapter = new DeviceAdapter(app, userlist, splitList,
								BindDevice.this);
						listView.setAdapter(myAdapter);
						//禁止滑动
						MyUtils.setListViewHeightBasedOnChildren(listView);
					}
				}else {
					// With no device, the list and its toggle picture are hidden and the
					// empty-state layout is shown instead.
					binddevice_Headpic.setVisibility(View.GONE); //关爱小超的下拉按钮
					listView.setVisibility(View.GONE);          //关爱小站下拉列表控件
					newlinear.setVisibility(View.VISIBLE);     //关爱小站下拉按钮的父控件“RelativeClayout

				}
				}catch(JSONException e){
				 e.printStackTrace();
			}

			mProDialog.dismiss();
		} else {
			mProDialog.dismiss();
		}
	}



	/**
	 * The no-arg Handler is created on the main thread while the activity is built, so
	 * handleMessage runs on the UI thread, where the worker threads' results can update views.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 131081:// 绑定关爱小站
				JSONObject deviceListObject = (JSONObject) msg.obj;
				if (deviceListObject != null)
				{
					showMsgPage(deviceListObject);// 显示数据
					// showMsgPage does not dismiss the dialog, so it is closed here after the
					// views are updated.
					mProDialog.dismiss();
				} else{
					Util.toastS(BindDevice.this,R.string.load_failed);
					mProDialog.dismiss();// 关闭进度条
				}
				break;

		case 131082:// 解除绑定关爱小站
		{
			// obj is null when getResult threw on the worker thread.
			Result res = (Result) msg.obj;
			if (res == null)
			{
				Util.toastS(BindDevice.this,R.string.load_failed);
			}
			else if (res.OK())
			{
				// Reruns whichever loader produced the current list: the first-run load if isFind
				// is still set, otherwise the circle load.
				if(isFind){
					initLoadData();
				}else{
					deviceLoadData();
				}
			}
			else
				Util.toastS(BindDevice.this,res.getMessage());
		}
		break;
		}
	}

	};
	/**
	 * Collects the empty deveiceList arrays seen by showMsgPage; only its size is used, and it is
	 * compared with the member count.
	 */
	ArrayList<JSONArray> isArray =null;
	public void showMsgPage(JSONObject deviceListObject)
	{
		if (deviceListObject.optBoolean("type", false)) {
			userlist = new ArrayList<Map<String, String>>();
			splitList = new ArrayList<Map<String, String>>();
			 isArray = new ArrayList<JSONArray>();
			JSONArray allJsonArray = deviceListObject.optJSONArray("userlist");
			for (int i = 0; i < allJsonArray.length(); i++)
			{
				try
				{
					JSONObject allJsonObject = allJsonArray.optJSONObject(i);
					// If a member lacks deveiceList, getJSONArray throws and that member is
					// skipped without being counted in isArray.
					JSONArray jsonArray =allJsonArray.optJSONObject(i).getJSONArray("deveiceList");
					if(allJsonObject!=null){

						if(jsonArray.length()>0)
						{
							// Non-empty device lists add a header row and device rows, and empty
							// ones are only counted. Example: members with 0, 2 and 0 devices give
							// isArray size 2 and a userlist of 3 rows.
							getObject(allJsonObject );

						}else{
							isArray.add(jsonArray);

						}
						isFind=false;
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
			// The empty state is shown only when every member's list was empty, and also when
			// userlist has no entries (0 == 0). With 2 of 3 empty, the list is shown.
			if(isArray.size()==allJsonArray.length()){
					binddevice_Headpic.setVisibility(View.GONE); 	//关爱小超的下拉按钮
					listView.setVisibility(View.GONE); 				//关爱小站下拉列表控件
					newlinear.setVisibility(View.VISIBLE); 		//关爱小站下拉按钮的父控件“RelativeClayout
			}else{
					binddevice_Headpic.setVisibility(View.VISIBLE);//关爱小超的下拉按钮
					listView.setVisibility(View.VISIBLE);  //关爱小站下拉列表控件
					newlinear.setVisibility(View.GONE); //关爱小站下拉按钮的父控件“RelativeClayout

					// An adapter is only built when callers cleared myAdapter; otherwise the
					// existing adapter keeps the lists it was built with.
					if (myAdapter == null) {
						myAdapter = new DeviceAdapter(app, userlist, splitList,BindDevice.this);
						listView.setAdapter(myAdapter);
						MyUtils.setListViewHeightBasedOnChildren(listView);
					}
					if(isguide_set){
						Util.toTransparentActivity(BindDevice.this, 3);
						// Clearing the flag limits the guide overlay to one showing for this
						// activity instance.
						isguide_set=false;
					}

			}
		} else {
			// Falls back to the unknow_error string when the response has no msg.
			Util.toastS(BindDevice.this,deviceListObject.optString("msg", getString(R.string.unknow_error)));
		}
	}

	public void getObject(JSONObject allJsonObject ){
		JSONArray jsonArray;
		try
		{
			//---封装用户数据
			jsonArray = allJsonObject.getJSONArray("deveiceList");

			devices = new HashMap<String, String>();
			String family_NickName = allJsonObject.optString("nickname");
			// Server paths are made absolute by prefixing the fixed host.
			String mem_headpic = "http://app.example:80"
					+ allJsonObject.optString("mem_headpic");
			devices.put("nickname", family_NickName);
			devices.put("imgurl", mem_headpic);
			// Header rows carry id "0" and get no sb_type, userid or deve_id keys.
			devices.put("id", "0");
			userlist.add(devices);// 成员列表菜单
			splitList.add(devices);

			//---封装设备信息
			for (int j = 0; j < jsonArray.length(); j++)
			{
				JSONObject getJson = jsonArray.optJSONObject(j);
				String imgUrl = getJson.optString("sb_pic");
				// An empty sb_pic is stored as null rather than as a bare host URL.
				if (imgUrl != null && imgUrl.length() > 0)
				{
					imgUrl = "http://app.example:80" + imgUrl;
				} else
				{
					imgUrl = null;
				}

				deviceDetail = new HashMap<String, String>();
				deviceDetail.put("nickname", getJson.optString("sb_name"));
				deviceDetail.put("userid", getJson.optString("userid"));
				deviceDetail.put("imgurl", imgUrl);
				// getInt throws when id is missing. The catch then stops the rest of this member's
				// devices, but the header row has already been added.
				deviceDetail.put("id", getJson.getInt("id") + "");
				// A missing sb_type becomes "0", which onClickDeviceDiag sends to DeviceSetting.
				deviceDetail.put("sb_type",getJson.optInt("sb_type")+"");
				deviceDetail.put("deve_id",getJson.optString("deve_id"));
				userlist.add(deviceDetail);

			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
	
	/*
	 * 解除绑定接口
	 */
	@Override
	public void onClickDiag(View item, final int id)
	{
		{
			final DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(
					this);
			builder.setTitle("解除绑定");
			builder.setMessage("解除绑定后您将不能接收该设备回传的数据,是否解除?");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Cleared before the request so that the reload after a successful unbind
					// builds a new adapter.
					myAdapter = null;
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// what 131082 sends the result to the unbind branch of the handler;
							// obj stays null if getResult throws.
							Message msg = new Message();
							msg.what = 131082;
							HashMap<String, Object> params = new HashMap<String, Object>()
									{
										{
											put("action", "deldeveice");
											put("userid", app.getLoginUid());
											// id is the value DeviceAdapter passed into
											// onClickDiag, and it is sent as sb_id.
											put("sb_id", id);
										}
									};
							try
							{
								msg.obj = app.getResult("https://app.example/act/json/deveice.jsp",
										params, null);
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							handler.sendMessage(msg);
						}
					}).start();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/*
	 * 查看设备详情接口
	 */
	@Override
	public void onClickDeviceDiag(View item, int index)
	{
		// index must point at a device row, because header rows have no sb_type to parse.
		int getType = Integer.parseInt(userlist.get(index).get("sb_type"));
		String deve_id=userlist.get(index).get("deve_id");
		String deve_userid=userlist.get(index).get("userid");
		// Types 1, 2, 6 and 9 only show a toast, type 5 opens DeviceHideSetting, and any other
		// type opens DeviceSetting with the device's owner and id.
		if (getType == 2 || getType == 6 || getType == 1 || getType == 9)
		{

			Util.toastS(this,"此设备无需设置参数!");

		} else if (getType == 5)
		{
		    Intent intent =new Intent(this,DeviceHideSetting.class);
			intent.putExtra("userId", deve_userid);
			intent.putExtra("deviceID", deve_id);
			startActivity(intent);

		} else
		{	Intent intent = new Intent(this,DeviceSetting.class);
			intent.putExtra("userId", deve_userid);
			intent.putExtra("deviceID", deve_id);
			startActivity(intent);
		}

	}
	/*
	 * 封装选择家庭成员界面
	 */
	public void tabFamillyMeber()
	{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("action", "getMyFamilyCircle");
		params.put("userid", app.getLoginUid()+"");
		// Sends the same request as GetMyFamilyAllList and shows the same popup when it succeeds.
		app.httpGetEx("https://app.example/app_api/v2.4.1/json_201411/family.jsp",params,new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				GetMyFamilyCircleList(response);
				
			}
			
		},new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				// The error message is read and then discarded, so a failure shows nothing to the
				// user.
				error.getMessage();
				
			}
			
		});
	
	}
	/**
	 * 召唤家庭圈数据集
	 */
	private void  GetMyFamilyAllList()
	{
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("action", "getMyFamilyCircle");
		params.put("userid", app.getLoginUid()+"");
		app.httpGetEx("https://app.example/app_api/v2.4.1/json_201411/family.jsp",params,new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{
				GetMyFamilyCircleList(response);

			}

		},new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{
				error.getMessage();

			}

		});

	}

	/**
	 * 调用封装显示家庭圈共通
	 */
	private void GetMyFamilyCircleList(JSONObject myFamilyAllObject)
	{
		// The current family_id and the value 2 are passed along with the response; the popup is
		// then shown at the top centre of the choiceUser view.
		myFamilyCirclePopupWindow.GetMyFamilyCircleList(myFamilyAllObject, family_id, 2);
		myFamilyCirclePopupWindow.showAtLocation((View) findViewById(R.id.choiceUser),Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onChoiceCircleClic(View item, int fs_id,String circleName)
	{
		// Storing the choice in the static field makes later reloads and unbind reloads query this
		// circle.
		family_id = fs_id;
		tv_head_name.setText(circleName);//设置标题文字
		myAdapter = null;
		// deviceLoadData shows its own progress dialog, and the handler dismisses it.
		deviceLoadData();               	//封装设备索引
	}

	@Override
	public void onOperatMenu(View item, int id)
	{
		// The popup is closed first, so it does not stay open over a finishing activity or a newly
		// started screen.
		if(myFamilyCirclePopupWindow!=null&&myFamilyCirclePopupWindow.isShowing())
		{		myFamilyCirclePopupWindow.dismiss();
		}
		if (id == 1)
		{
			// Menu id 1 closes the screen, and id 2 opens MyFamilyActivity in the same way as the
			// bind button.
			finish();
		}
		else if (id == 2)
		{
			if (!app.isNetworkConnected()) {
				Util.showToastS(BindDevice.this, "请连接网络!");
				mProDialog.dismiss();
			} else {
				myAdapter = null;
				intent = new Intent().setClass(BindDevice.this, MyFamilyActivity.class);
				intent.putExtra("enterstate", 2);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onCLickDeviceDecuce(View item, int state, int buyYear,
			int position, ChildBean childBean)
	{
		
	}
	
	
	
}
