/*
 * Loads one family circle's members, pending invitations and join applications from the family
 * API, and lets the user act on them. initView reads the circle id, creator id and mem_statu from
 * the launching intent, then initLoadData fetches familyCircleManage, and GetMyFamilySettingInfo
 * rebuilds the three lists and their adapters. The adapters call back through OnClickItem with row
 * positions. Those callbacks become network actions, and most of them call initLoadData again on
 * success. memArrayList is shared between the load and the member callbacks, so a position always
 * indexes the list from the most recent load.
 */
package com.obdetra.health.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.MyUtils;
import net.tortavia.app.ui.util.OnClickItem;
import net.velsaro.app.adapter.MyFamilySettingJoinAndInvitAdapter;
import net.velsaro.app.adapter.MyFamilySettingMemberAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FamilyGroupMemberManageActivity extends BaseActivity implements View.OnClickListener,OnClickItem{

	private Intent intent;	
	//返回
	private TextView familysetting_Back;
	//家庭圈名称
	private TextView familysetting_Name;
	//家庭成员列表框
	private ListView familymember_ListView;
	//已邀请成员列表框
	private ListView ivitedMember_ListView;
	//等待加入列表框
	private ListView joinMember_ListView;
	//已邀请成员(TextView)
	private TextView setting_InvitedMember;
	//等待加入(TextView)
	private TextView setting_Joinmember;
	//解散
	private Button familysetting_Dismiss;
	//app
	private AppContext mAppContext;
	//家庭圈群组ID
	private long familyGroupId;
	//身份ID
	private Long creatorId;
	//状态
	private int mem_Statu;
	/**
	 * Rebuilt on every successful load and given this activity as its OnClickItem, so row taps
	 * come back to familyConferManage and deleteMyFamilyMember.
	 */
	private MyFamilySettingMemberAdapter memberAdapter;
	/**
	 * Each of the invited list and the application list gets its own instance, but both are stored
	 * here, so after a load this field holds the application adapter.
	 */
	private MyFamilySettingJoinAndInvitAdapter joinAndInvitAdapter;
	/**
	 * Replaced, not cleared, on each load; member callbacks look up positions here, so it must
	 * match the rows the member adapter is showing.
	 */
	private ArrayList<MyFamilyInfo> memArrayList;
	/**
	 * Rows for the invitation adapter, which is built with mode 1.
	 */
	private ArrayList<MyFamilyInfo> invitArrayList;
	/**
	 * Rows for the application adapter, which is built with mode 2.
	 */
	private ArrayList<MyFamilyInfo> applyArrayList;
	//取消申请请求值
	private int CANCLEAPPLY = 5;
	//同意请求加入
	private int AGREEAPPLY = 1;
	//拒绝请求加入
	private int REFUSEAPPLY = 4;
	/**
	 * Assigned a new dialog by every initLoadData call; the response or error path dismisses it.
	 */
	private Dialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_group_member_manage);
		initView();
	}
	
    private void initView() {
    	// The application object supplies the connectivity check and the
    	// httpGetEx/httpPostNormalEx helpers that every request here goes through.
    	mAppContext = (AppContext)getApplicationContext();
    	familymember_ListView = (ListView)findViewById(R.id.familymember_listview);
    	ivitedMember_ListView = (ListView)findViewById(R.id.ivitedmember_listview);
    	joinMember_ListView  = (ListView)findViewById(R.id.joinmember_listview);
    	familysetting_Back = (TextView)findViewById(R.id.familysetting_back);
    	familysetting_Name =  (TextView)findViewById(R.id.familysetting_name);
    	setting_InvitedMember = (TextView)findViewById(R.id.setting_invitedmember);
    	setting_Joinmember  = (TextView)findViewById(R.id.setting_joinmember);
    	familysetting_Dismiss = (Button)findViewById(R.id.familysetting_dismiss);
    	intent = getIntent();
    	// Missing extras fall back to 0, so without familyGroupId the requests send fs_id 0.
    	familyGroupId = intent.getLongExtra("familyGroupId", 0);
    	creatorId = intent.getLongExtra("creatorId", 0);
    	mem_Statu = intent.getIntExtra("mem_statu", 0);
    	// Only a mem_statu of exactly 2 hides the dismiss button; any other value, including the
    	// default 0, leaves it shown.
    	if(mem_Statu==2)
    	{
    		familysetting_Dismiss.setVisibility(View.GONE);
    	}
    	// Offline, nothing is fetched and the lists stay empty; nothing here retries later.
    	if(!mAppContext.isNetworkConnected()){
        	Util.showToastS(FamilyGroupMemberManageActivity.this,"请连接网络!");
        }else
        {
        	initLoadData();
        }
    	familysetting_Name.setText(intent.getStringExtra("fs_name"));
    	familysetting_Back.setOnClickListener(this);
    	familysetting_Dismiss.setOnClickListener(this);
    }
    //家庭圈管理接口回调
    private void initLoadData() {
    	// The true arguments make it indeterminate and cancelable with back; the cancel listener
    	// does nothing, so the request keeps running after a cancel.
    	progressDialog = ProgressDialog.show(FamilyGroupMemberManageActivity.this, null, "正在玩命加载中...", true, true,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "familyCircleManage");
		params.put("userid", String.valueOf(user.getId()));
		params.put("fs_id", String.valueOf(familyGroupId));
		// On success GetMyFamilySettingInfo parses the response and closes the dialog itself; on
		// error the dialog is closed and no message is shown.
		mAppContext.httpGetEx("https://app.health.example/app_api/v2.4.1/json_201411/family.jsp", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						GetMyFamilySettingInfo(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
					}
				});
	}
   
    private void GetMyFamilySettingInfo(JSONObject jsonObject) {
 	   if(jsonObject!=null)
		   {
 		   try {
 			  // Only a true "type" flag counts as success; a missing flag reads as false and just
 			  // closes the dialog.
 			  if(jsonObject.optBoolean("type",false))
 			  {
 				 
 				 // getJSONArray throws if any of the three arrays is absent, and the catch below
 				 // turns that into a "load failed" toast. Inside the loops, optString and optInt
 				 // fall back to empty strings and 0 instead.
 				 JSONArray me_mberArray = jsonObject.getJSONArray("memberArr");
 				 //已邀请
 				 JSONArray invitArray = jsonObject.getJSONArray("invitationArray");
 				 //申请进入
 				 JSONArray applyArray = jsonObject.getJSONArray("applyArr");
 				 // New lists on each load, so a reload replaces rows rather than appending to
 				 // them.
 				 memArrayList = new ArrayList<MyFamilyInfo>();
 				 invitArrayList = new ArrayList<MyFamilyInfo>();
 				 applyArrayList = new ArrayList<MyFamilyInfo>();
 				 //成员
 				 for (int i = 0; i <me_mberArray.length(); i++) {
 					JSONObject memberObject  = me_mberArray.getJSONObject(i);
 					MyFamilyInfo famlyInfo = new MyFamilyInfo();
 					famlyInfo.setFs_headpic(memberObject.optString("headpic"));
 					famlyInfo.setFs_nickName(memberObject.optString("nickname"));
 					famlyInfo.setFs_memberId(memberObject.optString("member_id"));
 					famlyInfo.setMana_statu(memberObject.optInt("manage_status"));
 					memArrayList.add(famlyInfo);
 				}
 				 // The circle id from the response, not familyGroupId, is what the invite and
 				 // apply adapters receive.
 				 String fs_id = jsonObject.optString("fs_id");
 				 // The adapter also gets the creator id as a string and the caller's mem_statu.
 				 memberAdapter = new MyFamilySettingMemberAdapter(this,memArrayList,this,String.valueOf(creatorId),mem_Statu);
 				 familymember_ListView.setAdapter(memberAdapter);
 				 MyUtils.setListViewHeightBasedOnChildren(familymember_ListView);
 				 //已邀请
 				 if(invitArray.length()>0)
 				 {
 				  for (int i = 0; i <invitArray.length(); i++) {
 					JSONObject invitObject  = invitArray.getJSONObject(i);
 					MyFamilyInfo famlyInfo = new MyFamilyInfo();
 					// Invitation rows carry a join id from "id", and their name comes from "name"
 					// rather than "nickname".
 					famlyInfo.setJoinId(invitObject.optInt("id"));
 					famlyInfo.setFs_nickName(invitObject.optString("name"));
 					famlyInfo.setFs_headpic(invitObject.optString("headpic"));
 					famlyInfo.setFs_memberId(invitObject.optString("member_id"));
 					invitArrayList.add(famlyInfo);
 				}
 				setting_InvitedMember.setVisibility(View.VISIBLE);
 				  
 				 }
 				 
 				//已邀请 适配器
 			   joinAndInvitAdapter = new MyFamilySettingJoinAndInvitAdapter(this,invitArrayList,1,this,fs_id);
 			   ivitedMember_ListView.setAdapter(joinAndInvitAdapter);
 			   MyUtils.setListViewHeightBasedOnChildren(ivitedMember_ListView);
 				 if(applyArray.length()>0)
 				 {
 					 for(int i=0;i<applyArray.length();i++)
 					 {
 						JSONObject applyOjbect = applyArray.getJSONObject(i);
 						MyFamilyInfo famlyInfo = new MyFamilyInfo();
 						famlyInfo.setJoinId(applyOjbect.optInt("id"));
 						famlyInfo.setFs_nickName(applyOjbect.optString("name"));
 						famlyInfo.setFs_headpic(applyOjbect.optString("headpic"));
 						famlyInfo.setFs_memberId(applyOjbect.optString("member_id"));
 						applyArrayList.add(famlyInfo);
 					 }
 					 setting_Joinmember.setVisibility(View.VISIBLE);
 				 }
 				//申请进入 适配器
 				joinAndInvitAdapter = new MyFamilySettingJoinAndInvitAdapter(this,applyArrayList,2,this,fs_id);
 				joinMember_ListView.setAdapter(joinAndInvitAdapter);
 				MyUtils.setListViewHeightBasedOnChildren(joinMember_ListView);
 				// Closed only after all three lists are bound.
 				progressDialog.dismiss();
 			  }else
 			  {
 				 progressDialog.dismiss();
 			  }
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Util.showToastS(FamilyGroupMemberManageActivity.this,"加载失败");
			}
		   }
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.familysetting_back:
			finish();
			break;
		case R.id.familysetting_dismiss:
			// This only opens a confirmation; the request goes out from the dialog's positive
			// button.
			deleteMyFamily();
			break;
		default:
			break;
		}
		
	}

	
		/**
		 * Has an empty body: this screen does nothing for this callback.
		 */
		@Override
		public void IsPlayPhone(View v, int position, TextView nickName,
				TextView memId, TextView isPlayBack, ImageView headPic,
				long creataId) {
			
		}
		
		@Override
		public void familyConferManage(View v,int position,boolean isMagment) {
			// position indexes memArrayList, and that row's member_id becomes foruserid for the
			// request.
			String foruserId = memArrayList.get(position).getFs_memberId();
			isFamilyGiveManage(foruserId);
		}
		//删除家庭圈成员
		@Override
		public void deleteMyFamilyMember(View v,int position) {
			// Confirmation is asked inside deleteMember before anything is sent.
			String foruserId = memArrayList.get(position).getFs_memberId();
			deleteMember(foruserId);
		}
		//重发邀请或同意加入申请
		@Override
		public void repeatSend(View v,String memId, TextView action,int position) {
				// The row's button label picks the action: 重发 resends the invitation, and 同意
				// accepts an application with status 1. Any other label does nothing.
				String msg = action.getText().toString();
				if(msg.equals("重发"))
				{
					// The row position goes on to the request as its mid parameter.
					setRepeatMessage(position);
				}
				if(msg.equals("同意"))
				{
					setJoinMember(position, AGREEAPPLY);
				}
		}
		//取消邀请或拒绝加入申请
		@Override
		public void repeatRefuseSend(View v,String memId, TextView action,
				int position) {
			// 取消 withdraws an invitation with status 5, and 拒绝 rejects an application with status
			// 4.
			String msg = action.getText().toString();
			if(msg.equals("取消"))
			{
				setJoinMember(position, CANCLEAPPLY);
			}
			if(msg.equals("拒绝"))
			{
				setJoinMember(position, REFUSEAPPLY);
			}
		}

		// 家庭圈删除成员接口回调
		public void deleteMember(final String memberId)
		{
			// Nothing is sent until the user taps 确定; memberId is final so the listener can
			// capture it.
			ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);   
	         LinearLayout ln = new LinearLayout(this); 
	         TextView tv = new TextView(this);
	         ln.addView(tv);
	         builder.setTitle("温馨提示");  
	         builder.setMessage(R.string.reminder);  
	         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	             public void onClick(DialogInterface dialog, int which) {
	            	 HashMap<String, String> params = new HashMap<String, String>();
	         		params.put("action", "deleteFamilyCircleMember");
	         		params.put("userid", String.valueOf(user.getId()));
	         		params.put("fs_id", String.valueOf(familyGroupId));
	         		params.put("foruserid", memberId);
	         		// This is a POST; the load, manager and status calls use httpGetEx.
	         		mAppContext.httpPostNormalEx("https://app.health.example/app_api/v2.4.1/json_201411/family.jsp", params,
	      				new Response.Listener<JSONObject>() {
	      					@Override
	      					public void onResponse(JSONObject response) {
	      						try {
	      							// Connectivity is checked again after the response arrives. If
	      							// it is gone, the server message, the reload and the broadcast
	      							// are all skipped.
	      							if(!mAppContext.isNetworkConnected()){
	      					        	Util.showToastS(FamilyGroupMemberManageActivity.this,"请连接网络!");
	      					        }else
	      					        {
	      					        	// getString throws when "msg" is missing, which also skips
	      					        	// the reload and the broadcast.
	      					        	Util.toastS(mAppContext, response.getString("msg"));
	      			      				initLoadData();
	      			      				// This local intent shadows the field. It broadcasts the
	      			      				// PROFILE action with the numeric action extra to any
	      			      				// registered receivers.
	      			      				Intent intent =new Intent();
	      			      				intent.setAction("yx.nianjia.com.cn.PROFILE");
	      			      				intent.putExtra("action", 131080);
	      			      				sendBroadcast(intent);
	      			      				
	      					        }
	      						} catch (JSONException e) {
	      							e.printStackTrace();
	      						}
	      					}
	      				}, new Response.ErrorListener() {

	      					@Override
	      					public void onErrorResponse(VolleyError error) {
	      						Util.showToastS(FamilyGroupMemberManageActivity.this,"操作失败，请稍后重试");
	      					}
	      				});
	             	// The dialog closes right after the request is queued, before any response.
	             	dialog.dismiss(); 
	             } 
	         }); 
	         builder.setNegativeButton("取消", 
	                 new android.content.DialogInterface.OnClickListener() { 
	                     public void onClick(DialogInterface dialog, int which) { 
	                         dialog.dismiss(); 
	                     } 
	                 }); 
	         builder.create().show(); 
		}
		
		
	    // 解散家庭圈
		public void deleteMyFamily()
		{
			// Same confirm-then-POST pattern as deleteMember, but with a different warning text
			// and no foruserid.
			ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);   
	         LinearLayout ln = new LinearLayout(this); 
	         TextView tv = new TextView(this);
	         ln.addView(tv);
	         builder.setTitle("温馨提示");  
	         builder.setMessage(R.string.reminderone);  
	         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	             public void onClick(DialogInterface dialog, int which) {
	            	 HashMap<String, String> params = new HashMap<String, String>();
	         		params.put("action", "deleteFamilyCircle");
	         		params.put("userid", String.valueOf(user.getId()));
	         		params.put("fs_id", String.valueOf(familyGroupId));
	         		mAppContext.httpPostNormalEx("https://app.health.example/app_api/v2.4.1/json_201411/family.jsp", params,
	      				new Response.Listener<JSONObject>() {
	      					@Override
	      					public void onResponse(JSONObject response) {
	      						try {
	      							// There is no connectivity check here. After the toast the
	      							// same intent is broadcast, then given a target class and used
	      							// to start FamilyGroupActivity, so that activity also receives
	      							// the action extra.
	      							Util.toastS(mAppContext, response.getString("msg"));
	      						Intent intent = new Intent();
	      						intent.setAction("yx.nianjia.com.cn.PROFILE");
	      	      				intent.putExtra("action", 131080);
	      	      				sendBroadcast(intent);
	      						intent.setClass(mAppContext, FamilyGroupActivity.class);
	      						startActivity(intent);
	      						} catch (JSONException e) {
	      							e.printStackTrace();
	      						}
	      					}
	      				}, new Response.ErrorListener() {

	      					@Override
	      					public void onErrorResponse(VolleyError error) {
	      						Util.showToastS(FamilyGroupMemberManageActivity.this,"操作失败，请稍后重试");
	      					}
	      				});
	             	dialog.dismiss(); 
	             } 
	         }); 
	         builder.setNegativeButton("取消", 
	                 new android.content.DialogInterface.OnClickListener() { 
	                     public void onClick(DialogInterface dialog, int which) { 
	                         dialog.dismiss(); 
	                     } 
	                 }); 
	         builder.create().show(); 
		}
		/**
		 * 让家人称为管理员
		 * 
		 * @param foruserId
		 */
		private void isFamilyGiveManage(final String foruserId) {
			// GET with setFamilyCircleManager. Success only shows the server message and does not
			// reload, so manage_status on screen stays as last loaded.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "setFamilyCircleManager");
			params.put("userid", String.valueOf(user.getId()));
			params.put("fs_id", String.valueOf(familyGroupId));
			params.put("foruserid", foruserId);
			mAppContext.httpGetEx("https://app.health.example/app_api/v2.4.1/json_201411/family.jsp", params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject s) {
							try {
								Util.toastS(mAppContext, s.getString("msg"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Util.showToastS(FamilyGroupMemberManageActivity.this,"操作失败，请稍后重试");
						}
					});
		}
		
		/**
		 * 设置加入状态（同意、拒绝或取消）
		 * @param mid
		 * @param type
		 */
		public void setJoinMember(int mid,int type)
		{
			// type is one of the status constants and is sent as "status". For example, tapping 拒绝
			// on the third application row sends mid=2, status=4.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "setFamilyCircleStatus");
			params.put("userid", String.valueOf(user.getId()));
			params.put("fs_id", String.valueOf(familyGroupId));
			params.put("mid", mid+"");
			params.put("status", type+"");
			mAppContext.httpGetEx("https://app.health.example/app_api/v2.4.1/json_201411/family.jsp", params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject s) {
							try {
								// Same after-response connectivity check as member deletion; only
								// when connected does the message show and the lists reload.
								if(!mAppContext.isNetworkConnected()){
						        	Util.showToastS(FamilyGroupMemberManageActivity.this,"请连接网络!");
						        }else
						        {
						        	Util.toastS(mAppContext, s.getString("msg"));
				      				initLoadData();
						        }
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Util.showToastS(FamilyGroupMemberManageActivity.this,"操作失败，请稍后重试");
						}
					});
		}
		//重发邀请
		public void setRepeatMessage(int mid )
		{
			// Unlike setJoinMember, no fs_id is sent; only the user id and mid.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("action", "familyCircleInviteMemberAgain");
			params.put("userid", String.valueOf(user.getId()));
			params.put("mid", mid+"");
			mAppContext.httpGetEx("https://app.health.example/app_api/v2.4.1/json_201411/family.jsp", params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject s) {
							try {
								if(!mAppContext.isNetworkConnected()){
						        	Util.showToastS(FamilyGroupMemberManageActivity.this,"请连接网络!");
						        }else
						        {
						        	Util.toastS(mAppContext, s.getString("msg"));
				      				initLoadData();
						        }
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Util.showToastS(FamilyGroupMemberManageActivity.this,"操作失败，请稍后重试");
						}
					});
		}

		/**
		 * Has an empty body: this screen does nothing for this callback.
		 */
		@Override
		public void addOnClidkItem(View v, int position, TextView repeat,
				TextView refuse, TextView other, long creataId) {
			
		}
		
		
	}
