/*
 * Serves two modes, chosen by whether the launching intent carries an "updatenickname" extra:
 * renaming an existing family circle, prefilled from "fs_name", or creating a new one. When the
 * button is pressed and the network and non-empty checks pass, it posts a create or rename request
 * through AppContext with a Volley listener pair. A progress dialog stays up until the response or
 * error arrives. A rename toasts the server message and closes; a successful create opens a
 * confirm dialog that either passes the new circle id to AddFamilyMember or leaves. The intent
 * field is shared: initView stores the launcher's intent in it, and the dialog buttons later
 * overwrite it with the intent they start.
 */
package com.obdetra.health.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.view.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class AddOrEditFmailyGroupActivity extends BaseTitleActivity implements View.OnClickListener {
	
	private EditText build_EditInput;
	private Button bulid_Family;
	private Intent intent;
	private TextView family_Build_Hint;
	private Dialog progressDialog;//加载数据的对话框
	private String family_Hint;
	private LinearLayout myfamily_Bulid_Linear;
	private  AppContext mAppContext;
	/**
	 * Holds the fs_id extra, 0 when absent. It is the circle to rename and is compared with 101
	 * after a create.
	 */
	private int family_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamily_build);
		initView();
	}

	private void initView() {
		mAppContext = (AppContext) getApplicationContext();
		intent = getIntent();
		bulid_Family = (Button) findViewById(R.id.bulid_family);
		build_EditInput = (EditText) findViewById(R.id.build_editinput);
		family_Build_Hint = (TextView) findViewById(R.id.family_build_hint);
		myfamily_Bulid_Linear = (LinearLayout) findViewById(R.id.myfamily_bulid_linear);


		int titleStringID;
		// Any non-null updatenickname value selects rename mode. onClick checks this extra again
		// to pick the request.
		if (intent.getStringExtra("updatenickname")!=null){
			build_EditInput.setText(intent.getStringExtra("fs_name"));
			titleStringID = R.string.title_edit_family_group_name;
			bulid_Family.setText("修改");
		}else {
			build_EditInput.setText("");
			titleStringID = R.string.title_create_family_group;
			bulid_Family.setText("创建");
			
			// Only create mode makes the hint and its layout visible.
			family_Build_Hint.setVisibility(View.VISIBLE);
			myfamily_Bulid_Linear.setVisibility(View.VISIBLE);
	
		}
		initTitleBar(this, titleStringID, null);
		family_id = intent.getIntExtra("fs_id", 0);

		bulid_Family.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击确定创建家庭圈
		case  R.id.bulid_family:
			if (!mAppContext.isNetworkConnected()) {
				Util.showToastS(this, "请连接网络!");
			}else if (!build_EditInput.getText().toString().equals("")) {
				if (intent.getStringExtra("updatenickname")!=null) {
					submitNickName(build_EditInput.getText().toString());
				}else {
					addMyFamily();
				}
			}else {
				Util.toastS(mAppContext, "请输入你要创建的圈子名称");
			}
			break;

		default:
			break;
		}

	}

	// 调用接口创建家庭圈
	public void addMyFamily(){

		// 显示进度框
		progressDialog = ProgressDialog.show(this, null, "正在提交数据到服务器...", true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});

		// Back can cancel the dialog, and the empty cancel listener leaves the request running;
		// touching outside cannot cancel it.
		progressDialog.setCanceledOnTouchOutside(false);

		// 请求参数
		HashMap<String, String> getDataMap = new HashMap<String, String>();
		try {
			getDataMap.put("action", "createFamilyCircle");
			getDataMap.put("userid", user.getId() + "");
			getDataMap.put("familyname", URLEncoder.encode(build_EditInput.getText().toString(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mAppContext.httpPostNormalEx("https://health.example/app_api/v2.4.1/json_201411/family.jsp",
				getDataMap,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						try {

							// type is the server's success flag. fs_id comes back as a string and
							// is parsed into the new circle's id for the invite prompt.
							if (jsonObject.getBoolean("type")) {
								Util.toastS(mAppContext, jsonObject.getString("msg"));
								requestMember(Integer.parseInt(jsonObject.getString("fs_id")));
								progressDialog.dismiss();
							} else {
								Util.toastS(mAppContext, jsonObject.getString("msg"));
								progressDialog.dismiss();
								// A refused create closes the screen after the message.
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {

						String msg = volleyError.getMessage();
						progressDialog.dismiss();
						Util.toastS(mAppContext, "创建失败,请稍后重试");

					}
				});
	} 
	 
	
	 // 修改家庭圈名称
	public void submitNickName(String nickName){
		
		// 显示进度框
	progressDialog = ProgressDialog.show(this, null, "正在更新数据到服务器...", true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

	progressDialog.setCanceledOnTouchOutside(false);

	// 请求参数
	HashMap<String, String> getDataMap = new HashMap<>();
	getDataMap.put("action", "renameFamilyCircle");
	getDataMap.put("userid", user.getId() + "");
	getDataMap.put("fs_id", family_id + "");
	try {
		getDataMap.put("familyname", URLEncoder.encode(nickName,"utf-8"));
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}
	mAppContext.httpPostNormalEx("https://health.example/app_api/v2.4.1/json_201411/family.jsp",
			getDataMap,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {

					try {
						// type is not read, so the message is shown and the screen closed whether
						// the rename was accepted or refused.
						Util.toastS(mAppContext,jsonObject.getString("msg"));
						progressDialog.dismiss();
						finish();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {

					String msg = volleyError.getMessage();
					progressDialog.dismiss();
					Util.toastS(mAppContext, "修改失败,请稍后重试");
				}
			});
	}
	
	/*
	 * 创建成功后是否要添加家人
	 */
	public void requestMember(final int fs_id) {
		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
		new LinearLayout(this).addView(new TextView(this));
		builder.setTitle("温馨提示");
		builder.setMessage("圈子已创建,需要邀请家人成员吗?");
		builder.setPositiveButton("马上去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				intent = new Intent().setClass(mAppContext, AddFamilyMember.class);
				// fsid is the id returned by the create call; the build extra carries 151.
				intent.putExtra("build", 151);
				intent.putExtra("fsid", fs_id);
				startActivity(intent);
				dialog.dismiss();

				build_EditInput.setText("");
				finish();

			}
		});
		
		builder.setNegativeButton("稍候去", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// family_id is the launcher's fs_id extra, not the new circle's id. Only when it
				// equals 101 does declining open the member list before closing.
				if(family_id == 101){
					intent = new Intent().setClass(mAppContext, FamilyGroupMemberActivity.class);
					startActivity(intent);
					finish();
				}else {
					 finish();
				}

			}
		});
		builder.create().show();
	}

}
