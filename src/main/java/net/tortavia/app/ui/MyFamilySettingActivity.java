/*
 * Shows and manages one family circle: the circle's members, its pending invitations and its join
 * applications. It reads the circle id, the add id and the viewer's member status from the
 * launching intent, then loads all three lists in a single request. The list adapters call back
 * into the OnClickItem methods, which turn row-button taps into server actions. Actions that
 * change membership reload the whole screen through initLoadData, while the manager change only
 * shows the server message. Every request goes to API_FAMILY, and its "action" parameter selects
 * the operation.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.DoubleCustomDialog;
import net.tortavia.app.ui.util.MyUtils;
import net.tortavia.app.ui.util.OnClickItem;
import net.velsaro.app.adapter.MyFamilySettingJoinAndInvitAdapter;
import net.velsaro.app.adapter.MyFamilySettingMemberAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

@SuppressLint("DefaultLocale")
public class MyFamilySettingActivity extends BaseActivity implements
		View.OnClickListener, OnClickItem {
	/**
	 * Single endpoint shared by every request on this screen; the operation is chosen by the
	 * "action" parameter, not by the path.
	 */
	private static final String API_FAMILY = "https://app.familycircle.example/app_api/v2.4.1/json_201411/family.jsp";
	private ListView familymember_ListView, ivitedMember_ListView,
			joinMember_ListView;
	private TextView familysetting_Name, familysetting_Back, setting_InvitedMember,
			setting_Joinmember;
	private Intent intent;
	private Button familysetting_Dismiss;
	/**
	 * Circle id taken from the intent extra "fs_id", 0 when the extra is absent; it is sent with
	 * every request except the invitation resend.
	 */
	private int fs_id;
	private MyFamilySettingMemberAdapter memberAdapter;
	private MyFamilySettingJoinAndInvitAdapter joinAndInvitAdapter;
	private ArrayList<MyFamilyInfo> memArrayList, invitArrayList, applyArrayList;
	private AppContext mAppContext;
	private Dialog progressDialog;
	private String fsAddId;
	/**
	 * Viewer's status in the circle from the "mem_statu" extra; the value 2 hides the dismiss
	 * button, and the value is also passed to the member adapter.
	 */
	private int mem_Statu;
	/**
	 * Status codes sent as the "status" parameter by setJoinMember, chosen from the text on the
	 * tapped row button.
	 */
	private int CANCLEAPPLY = 5;
	private int AGREEAPPLY = 1;
	private int REFUSEAPPLY = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilysetfing);
		initView();
	}

	private void initView() {
		mAppContext = (AppContext) getApplicationContext();
		intent = getIntent();
		familymember_ListView = (ListView) findViewById(R.id.familymember_listview);
		ivitedMember_ListView = (ListView) findViewById(R.id.ivitedmember_listview);
		joinMember_ListView = (ListView) findViewById(R.id.joinmember_listview);
		familysetting_Back = (TextView) findViewById(R.id.familysetting_back);
		familysetting_Name = (TextView) findViewById(R.id.familysetting_name);
		setting_InvitedMember = (TextView) findViewById(R.id.setting_invitedmember);
		setting_Joinmember = (TextView) findViewById(R.id.setting_joinmember);
		familysetting_Dismiss = (Button) findViewById(R.id.familysetting_dismiss);
		// Read before the load below, because initLoadData sends this id.
		fs_id = intent.getIntExtra("fs_id", 0);
		fsAddId = intent.getStringExtra("fs_addid");
		mem_Statu = intent.getIntExtra("mem_statu", 0);
        if(mem_Statu==2){
        	familysetting_Dismiss.setVisibility(View.GONE);
        }
		// With no network nothing is requested and the lists stay empty; the title and the click
		// handlers below are still set.
		if (!mAppContext.isNetworkConnected()) {
			Util.showToastS(this, "请连接网络!");
		} else {
			initLoadData();
		}
		familysetting_Name.setText(intent.getStringExtra("fs_name"));
		familysetting_Back.setOnClickListener(this);
		familysetting_Dismiss.setOnClickListener(this);
	}

	private void initLoadData() {
		// A new progress dialog is created on every load and replaces the field. Back can cancel
		// it, but the empty cancel listener leaves the request running.
		progressDialog = ProgressDialog.show(this, null, "正在玩命加载中...", true,
				true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "familyCircleManage");
		params.put("userid", mAppContext.getLoginUid() + "");
		params.put("fs_id", fs_id + "");
		mAppContext.httpGetEx(API_FAMILY, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The response is parsed on the callback Volley delivers, so the adapters
						// are set from there.
						GetMyFamilySettingInfo(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Rebuilds all three lists from one response. When "type" is false, only the progress dialog
	 * is dismissed and the old lists stay. getJSONArray throws if any of the three arrays is
	 * missing, and that case lands in the catch with a failure toast. optString and optInt fill
	 * absent fields with "" or 0.
	 */
	private void GetMyFamilySettingInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				if (jsonObject.optBoolean("type", false)) {
					JSONArray memArray = jsonObject.getJSONArray("memberArr");
					JSONArray invitArray = jsonObject
							.getJSONArray("invitationArray");
					JSONArray applyArray = jsonObject.getJSONArray("applyArr");
					// New lists on each call, so a reload after an action replaces the rows
					// instead of appending to them.
					memArrayList = new ArrayList<MyFamilyInfo>();
					invitArrayList = new ArrayList<MyFamilyInfo>();
					applyArrayList = new ArrayList<MyFamilyInfo>();

					for (int i = 0; i < memArray.length(); i++) {
						JSONObject memObject = memArray.getJSONObject(i);
						MyFamilyInfo mInfo = new MyFamilyInfo();
						mInfo.setFs_headpic(memObject.optString("headpic"));
						mInfo.setFs_nickName(memObject.optString("nickname"));
						mInfo.setFs_memberId(memObject.optString("member_id"));
						mInfo.setMana_statu(memObject.optInt("manage_status"));
						memArrayList.add(mInfo);
					}
					// This local fs_id hides the int field; the two join-and-invite adapters
					// receive the response's string value, "" if absent.
					String fs_id = jsonObject.optString("fs_id");
					memberAdapter = new MyFamilySettingMemberAdapter(this,
							memArrayList, this, fsAddId, mem_Statu);
					familymember_ListView.setAdapter(memberAdapter);
					// Called after setAdapter so the helper can measure the rows the adapter now
					// supplies.
					MyUtils.setListViewHeightBasedOnChildren(familymember_ListView);

					// The section header is made visible only when there is at least one
					// invitation; the adapter is still set, even on an empty list.
					if (invitArray.length() > 0) {
						for (int j = 0; j < invitArray.length(); j++) {
							JSONObject invitationObject = invitArray
									.getJSONObject(j);
							MyFamilyInfo invit = new MyFamilyInfo();
							invit.setJoinId(invitationObject.optInt("id"));
							invit.setFs_nickName(invitationObject
									.optString("name"));
							invit.setFs_headpic(invitationObject
									.optString("headpic"));
							invit.setFs_memberId(invitationObject
									.optString("member_id"));
							invitArrayList.add(invit);
						}
						setting_InvitedMember.setVisibility(View.VISIBLE);
					}

					// The mode argument is 1 here and 2 for applications. One adapter field holds
					// both, so after this method it refers to the applications adapter.
					joinAndInvitAdapter = new MyFamilySettingJoinAndInvitAdapter(
							this, invitArrayList, 1, this, fs_id);
					ivitedMember_ListView.setAdapter(joinAndInvitAdapter);
					MyUtils.setListViewHeightBasedOnChildren(ivitedMember_ListView);

					if (applyArray.length() > 0) {
						for (int k = 0; k < applyArray.length(); k++) {
							JSONObject applyObject = applyArray.getJSONObject(k);
							MyFamilyInfo apply = new MyFamilyInfo();
							apply.setJoinId(applyObject.optInt("id"));
							apply.setFs_nickName(applyObject.optString("name"));
							apply.setFs_headpic(applyObject.optString("headpic"));
							apply.setFs_memberId(applyObject.optString("member_id"));
							applyArrayList.add(apply);
						}
						setting_Joinmember.setVisibility(View.VISIBLE);
					}
					joinAndInvitAdapter = new MyFamilySettingJoinAndInvitAdapter(
							this, applyArrayList, 2, this, fs_id);
					joinMember_ListView.setAdapter(joinAndInvitAdapter);
					MyUtils.setListViewHeightBasedOnChildren(joinMember_ListView);
					
					// Dismissed only after all three lists are bound.
					progressDialog.dismiss();
				} else {
					 progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				Util.showToastS(MyFamilySettingActivity.this, "加载失败");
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
			deleteMyFamily();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Part of OnClickItem; this screen does nothing for it.
	 */
	@Override
	public void addOnClidkItem(View view, int position, TextView txtPosition,
			TextView txtName, TextView txtPhone, long family_id) {

	}
	
	@Override
	public void IsPlayPhone(View view, int position, TextView txtPosition,
			TextView txtName, TextView txtPhone, ImageView mobileImage,
			long family_id) {
		
	}

	@Override
	public void familyConferManage(View view, int position, boolean isCheck) {
		// position indexes memArrayList, which is the same list given to the member adapter, so
		// rows and entries stay aligned until the next reload. isCheck is ignored.
		isFamilyGiveManage(memArrayList.get(position).getFs_memberId());
	}

	@Override
	public void deleteMyFamilyMember(View view, int position) {
		deleteMember(memArrayList.get(position).getFs_memberId());
	}

	@Override
	public void repeatSend(View view, String fs_id, TextView joinMember, int joinId) {
		// The same callback serves both invitation and application rows; the button's current
		// label decides the action. A label matching neither branch does nothing.
		String joinAndAgree = joinMember.getText().toString();
		if (joinAndAgree.equals("重发")) {
			setRepeatMessage(joinId);
		}
		if (joinAndAgree.equals("同意")) {
			setJoinMember(joinId,AGREEAPPLY);
		}
	}

	@Override
	public void repeatRefuseSend(View view, String fs_id, TextView refuseMember, int joinId) {
		// The second row button works the same way: one label sends CANCLEAPPLY and the other
		// sends REFUSEAPPLY, both through setJoinMember.
		String cancleAndRefuse = refuseMember.getText().toString();
		if (cancleAndRefuse.equals("取消")) {
			setJoinMember(joinId,CANCLEAPPLY);
		}
		if (cancleAndRefuse.equals("拒绝")) {
		   setJoinMember(joinId,REFUSEAPPLY);
		}
	}
	
	/**
	 * Asks for confirmation first; the request is sent only from the positive button. The member
	 * id comes from the tapped row.
	 */
	public void deleteMember(final String fs_memId) {
		DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(this);
		LinearLayout linearLayout = new LinearLayout(this);
		TextView textView = new TextView(this);
		linearLayout.addView(textView);
		builder.setTitle("温馨提示");
		builder.setMessage(R.string.reminder);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("action", "deleteFamilyCircleMember");
				params.put("userid", mAppContext.getLoginUid() + "");
				params.put("fs_id",fs_id + "");
				params.put("foruserid", fs_memId);
				mAppContext.httpPostNormalEx(API_FAMILY, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// The network check runs after a response has already arrived.
									// If "msg" is missing, getString throws and both the reload
									// and the broadcast are skipped.
									if (!mAppContext.isNetworkConnected()) {
										Util.showToastS(MyFamilySettingActivity.this, "请连接网络!");
									} else {
										Util.toastS(mAppContext,
												response.getString("msg"));
										initLoadData();
										Intent intent = new Intent();
										intent.setAction("yx.nianjia.com.cn.PROFILE");
										// Notifies other components that listen for the profile
										// action, so they can refresh after the member change.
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
								Util.showToastS(MyFamilySettingActivity.this, "操作失败，请稍后重试");
							}
						});
				// The dialog closes as soon as the request is queued; the result is reported later
				// by toast.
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
	 * Deletes the whole circle after confirmation. It sends only the viewer id and the circle id.
	 */
	public void deleteMyFamily() {
		DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(this);
		LinearLayout linearLayout = new LinearLayout(this);
		TextView textView = new TextView(this);
		linearLayout.addView(textView);
		builder.setTitle("温馨提示");
		builder.setMessage(R.string.reminderone);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("action", "deleteFamilyCircle");
				params.put("userid", mAppContext.getLoginUid() + "");
				params.put("fs_id", fs_id + "");
				mAppContext.httpPostNormalEx(API_FAMILY, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									Util.toastS(mAppContext,
											response.getString("msg"));
									Intent intent = new Intent();
									intent.setAction("yx.nianjia.com.cn.PROFILE");
									intent.putExtra("action", 131080);
									sendBroadcast(intent);

									// The intent that was just broadcast is reused, so the started
									// activity also receives its action and its "action" extra.
									// This activity is not finished here.
									intent.setClass(mAppContext,
											MyFamilyManagerActivity.class);
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Util.showToastS(MyFamilySettingActivity.this, "操作失败，请稍后重试");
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
	 * Sends the manager change as a GET and shows the server message; the member list is not
	 * reloaded, so the rows keep their old manager state until the next load.
	 */
	private void isFamilyGiveManage(String foruserId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "setFamilyCircleManager");
		params.put("userid", mAppContext.getLoginUid() + "");
		params.put("fs_id", fs_id + "");
		params.put("foruserid", foruserId);
		mAppContext.httpGetEx(API_FAMILY, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Util.toastS(mAppContext,
									response.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Util.showToastS(MyFamilySettingActivity.this, "操作失败，请稍后重试");
					}
				});
	}
	
	
	/**
	 * mId is the row's joinId from the invitation or application JSON "id" field. On success the
	 * screen reloads, which rebuilds both lists.
	 */
	public void setJoinMember(int mId, int statu){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "setFamilyCircleStatus");
		params.put("userid", mAppContext.getLoginUid() + "");
		params.put("fs_id", fs_id + "");
		params.put("mid", mId + "");
		params.put("status",  statu + "");
		mAppContext.httpGetEx(API_FAMILY, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (!mAppContext.isNetworkConnected()) {
								Util.showToastS(MyFamilySettingActivity.this, "请连接网络!");
							} else {
								Util.toastS(mAppContext,
										response.getString("msg"));
								initLoadData();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Util.showToastS(MyFamilySettingActivity.this, "操作失败，请稍后重试");
					}
				});
	}
	
	/**
	 * Unlike the other actions, this one sends no fs_id; the invitation is identified by mid
	 * alone.
	 */
	public void setRepeatMessage(int mId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "familyCircleInviteMemberAgain");
		params.put("userid", mAppContext.getLoginUid() + "");
		params.put("mid", mId + "");
		mAppContext.httpGetEx(API_FAMILY, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
						   if (!mAppContext.isNetworkConnected()) {
								Util.showToastS(MyFamilySettingActivity.this, "请连接网络!");
							} else {
								Util.toastS(mAppContext, response.getString("msg"));
								initLoadData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Util.showToastS(MyFamilySettingActivity.this, "操作失败，请稍后重试");
					}
				});
	}

}
