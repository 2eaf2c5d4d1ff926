/*
 * Shows the logged-in user's family circles in a list and reloads them from the server on every
 * resume while the network is connected. onResume calls initLoad, which shows a progress dialog
 * and sends a GET request with an action and the user id. The response listener dismisses the
 * dialog and passes the JSON to GetMyFamilyList, which rebuilds arrayList and then creates or
 * refreshes the adapter. Tapping a row reads arrayList at that position and opens a search screen
 * with the circle's id, add id and name. Two int extras on the launching intent decide the title
 * and whether the scan and create buttons appear.
 */
package net.tortavia.app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.activity.IndexActivity;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.adapter.MyFamilyManageAdapter;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MyFamilyManagerActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView myFamilyAll_Back;
	private TextView myfamily_Name;
	private ListView familylistview;
	private Intent intent;
	private MyFamilyManageAdapter myFamilyManageAdapter;
	/**
	 * Rows behind the list. The field is replaced as a whole on each successful parse and read by
	 * position in the item click listener.
	 */
	private ArrayList<MyFamilyInfo> arrayList;
	private MyFamilyInfo myFamilyInfo;
	private Dialog progressDialog;
	private AppContext mAppContext;
	private BitmapManager mBitmapManager;
	private Button familyManager_ErWei, familyManager_Create;
	private int serviceTab;
	private int deviceTab;
	private String getHeadPic;// 获取头像Url
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilymanager);
		initView();
	}

	private void initView() {
		intent = getIntent();
		deviceTab = intent.getIntExtra("devicetab", 0);
		serviceTab = intent.getIntExtra("servicetab", 0);
		this.myFamilyAll_Back = (TextView) this
				.findViewById(R.id.myfamily_manage_back);
		this.myfamily_Name = (TextView) this
				.findViewById(R.id.myfamily_manage_name);
		familylistview = (ListView) findViewById(R.id.familymanage_listview);
		mAppContext = (AppContext) getApplicationContext();
		familyManager_ErWei = (Button) findViewById(R.id.familymanager_erwei);
		familyManager_Create = (Button) findViewById(R.id.familymanager_create);
		mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.user));
		// The alternate title applies and both buttons are hidden only when both extras match
		// these exact values. Any other pair, including absent extras that default to 0, shows the
		// management title and both buttons.
		if (deviceTab == 101 && serviceTab == 123) {
			this.myfamily_Name.setText("切换家人圈");
			familyManager_ErWei.setVisibility(View.GONE);
			familyManager_Create.setVisibility(View.GONE);
		} else {
			this.myfamily_Name.setText("家人圈管理");
			familyManager_ErWei.setVisibility(View.VISIBLE);
			familyManager_Create.setVisibility(View.VISIBLE);
		}
		this.myFamilyAll_Back.setOnClickListener(this);
		familyManager_ErWei.setOnClickListener(this);
		familyManager_Create.setOnClickListener(this);
		familylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes arrayList directly; this lines up with the rows because the
				// adapter is given the same list in GetMyFamilyList.
				int getFs_Id = arrayList.get(position)
						.getFamily_faId();
				intent = new Intent().setClass(MyFamilyManagerActivity.this,
						MyFamilyInfoSearchActivity.class);
				intent.putExtra("fs_id", getFs_Id);
				intent.putExtra("fs_addid", arrayList.get(position)
						.getFamily_addId());
				intent.putExtra("fs_name", arrayList
						.get(position).getFamily_fsName());
				MyFamilyManagerActivity.this.startActivity(intent);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the create or search screens refreshes the
		// list. When offline, only a toast is shown and the previous rows stay.
		if (!mAppContext.isNetworkConnected()) {
			Util.showToastS(MyFamilyManagerActivity.this, "请连接网络!");

		} else {
			initLoad();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myfamily_manage_back:
			finish();
			break;
		case R.id.familymanager_erwei:// 二维码页面
			Intent intent = new Intent(this, CaptureActivity.class);
			// With a current member, only its head picture is passed. Otherwise the login user's
			// face is passed, and the account is passed under the guanxi extra.
			if (IndexActivity.currentMember != null) {
				getHeadPic = IndexActivity.currentMember.get("key_headpic");
				intent.putExtra("mem_headpic", getHeadPic);
			} else {
				User mUser = mAppContext.getLoginInfo();
				getHeadPic = mUser.getFace();
				intent.putExtra("guanxi", mUser.getAccount());
				intent.putExtra("mem_headpic", getHeadPic);

			}
			intent.putExtra("state", 211);
			startActivity(intent);
			break;
		case R.id.familymanager_create:// 创建圈子
			intent = new Intent().setClass(MyFamilyManagerActivity.this,
					Myfamily_BuildActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Ignores a null response and any response whose type flag is missing or false. Each non-null
	 * array element becomes one MyFamilyInfo, and missing fields take the optString or optInt
	 * defaults of an empty string or 0. If familycircleArr is absent or an element is not an
	 * object, getJSONArray or getJSONObject throws and the catch below absorbs it.
	 */
	private void GetMyFamilyList(JSONObject getObject) {
		if (getObject != null) {
			boolean is = getObject.optBoolean("type", false);
			if (is) {
				try {
					JSONArray jsonArray = getObject
							.getJSONArray("familycircleArr");
					ArrayList<MyFamilyInfo> newList = new ArrayList<MyFamilyInfo>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject isObject = jsonArray.getJSONObject(i);
							if (isObject != null) {
								myFamilyInfo = new MyFamilyInfo();
								myFamilyInfo.setFamily_addId(isObject
										.optString("fs_addid"));
								myFamilyInfo.setFamily_fsName(isObject
										.optString("fs_name"));
								myFamilyInfo.setFamily_faId(isObject
										.optInt("fs_id"));
								newList.add(myFamilyInfo);
							}
						}
						// Assigned only after the whole array has parsed. A throw partway through
						// therefore leaves the adapter on its previous list.
						arrayList = newList;
						if (myFamilyManageAdapter == null) {
							myFamilyManageAdapter = new MyFamilyManageAdapter(
									MyFamilyManagerActivity.this, arrayList);
							familylistview.setAdapter(myFamilyManageAdapter);
						} else {
							myFamilyManageAdapter.setArrayList(arrayList);
							myFamilyManageAdapter.notifyDataSetChanged();
						}
						// Recomputed after every update so the ListView's height follows the new
						// row count.
						MyUtils.setListViewHeightBasedOnChildren(familylistview);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
    /*
     * 后台获取数据
     */
	public void initLoad() {
		// The dialog can be cancelled with the back key, but the cancel listener is empty, so the
		// request still completes and its callback dismisses an already-closed dialog.
		progressDialog = ProgressDialog.show(this, null, "正在玩命加载中...", true,
				true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		// Touches outside the dialog are blocked, so only the back key or the response closes it.
		progressDialog.setCanceledOnTouchOutside(false);
		// Captured in a final local so each callback dismisses the dialog from its own load, even
		// if a later resume has since replaced progressDialog.
		final Dialog loadDialog = progressDialog;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getMyFamilyCircle");
		// The numeric uid is turned into a string because the params map holds strings.
		params.put("userid", mAppContext.getLoginUid() + "");
		String categoryurl = "https://app.example/app_api/v2.4.1/json_201411/family.jsp";
		mAppContext.httpGetEx(categoryurl, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						loadDialog.dismiss();
						GetMyFamilyList(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure, the dialog is dismissed and the list keeps whatever it
						// showed before.
						error.getMessage();
						loadDialog.dismiss();
					}
				});
	}
}
