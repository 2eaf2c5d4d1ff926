/*
 * Lets the user either create a new circle or rename an existing one, choosing the mode by whether
 * the launching intent has an updatenickname extra. initView sets the title and button text and,
 * when creating, shows the extra hint views. onClick checks the network and that the name is not
 * empty before dispatching to submitNickName or addMyFamily. Both post the URL-encoded name to the
 * same endpoint with different action values and show a progress dialog until a response or error
 * arrives. After a successful creation, requestMember asks whether to invite members now and
 * finishes the screen whichever button is chosen.
 */
package net.tortavia.app.ui;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.AddFamilyMember;
import net.tortavia.app.ui.util.DoubleCustomDialog;
import net.velsaro.app.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class Myfamily_BuildActivity extends BaseActivity implements
		View.OnClickListener {
	private Button bulid_Family;
	private EditText build_EditInput;
	private TextView myFamilyAll_Back;
	private TextView myfamily_Name;
	private TextView family_Build_Hint;
	/**
	 * Holds the launching intent until requestMember's positive button replaces it with the
	 * AddFamilyMember intent.
	 */
	private Intent intent;
	private AppContext mAppContext;
	private String family_Hint;
	private LinearLayout myfamily_Bulid_Linear;
	private Dialog progressDialog;
	/**
	 * Circle id from the fs_id extra, 0 when absent; sent with renames and also tested in
	 * requestMember's negative button.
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
		myFamilyAll_Back = (TextView) findViewById(R.id.myfamily_build_back);
		myfamily_Name = ((TextView) findViewById(R.id.myfamily_build_name));
		family_Build_Hint = (TextView) findViewById(R.id.family_build_hint);
		myfamily_Bulid_Linear = (LinearLayout) findViewById(R.id.myfamily_bulid_linear);
		// Rename mode depends only on updatenickname being present, whatever its value, and
		// prefills the current name from fs_name.
		if (intent.getStringExtra("updatenickname") != null) {
			build_EditInput.setText(intent.getStringExtra("fs_name"));
			myfamily_Name.setText("修改圈名");
			bulid_Family.setText("修改");
		} else {
			build_EditInput.setText("");
			myfamily_Name.setText("创建新的圈");
			bulid_Family.setText("创建");
			family_Build_Hint.setVisibility(View.VISIBLE);
			myfamily_Bulid_Linear.setVisibility(View.VISIBLE);
		}
		family_id = intent.getIntExtra("fs_id", 0);
		bulid_Family.setOnClickListener(this);
		myFamilyAll_Back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bulid_family:
			if(!mAppContext.isNetworkConnected()){
				Util.showToastS(this, "请连接网络!");
				return;
			}
			// Only an exactly empty string is rejected; a name made of spaces passes.
			if(!build_EditInput.getText().toString().equals("")){
				if (intent.getStringExtra("updatenickname") != null) {
					submitNickName(build_EditInput.getText().toString());
				} else {
					addMyFamily();
				}
			}else{
				Util.toastS(mAppContext, "请输入你要创建的圈子名称");
			}

			break;
		case R.id.myfamily_build_back:
			finish();
			break;
		}
	}

	// 创建圈子
	public void addMyFamily() {
		// The dialog can be cancelled with the back key but not by touching outside; the cancel
		// listener is empty, so cancelling only hides the dialog and the request still completes.
		progressDialog = ProgressDialog.show(this, null, "正在提交数据到服务器...",
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params.put("action", "createFamilyCircle");
			params.put("userid", mAppContext.getLoginUid()+"");
			// The name is URL-encoded as UTF-8; if encoding threw, familyname would be left out of
			// params.
			params.put("familyname",
					URLEncoder.encode(build_EditInput.getText().toString(),
							"utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mAppContext.httpPostNormalEx("https://app.familycircle.example/app_api/v2.4.1/json_201411/family.jsp",
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// On success the new circle's fs_id, sent as a string, is parsed and
							// handed to requestMember, which keeps this screen open until the user
							// answers; on failure the server message is shown and the screen
							// closes.
							if (response.getBoolean("type")) {
								Util.toastS(mAppContext, response.getString("msg"));
								requestMember(Integer.parseInt(response
										.getString("fs_id")));
								progressDialog.dismiss();
							} else {
								Util.toastS(mAppContext, response.getString("msg"));
								progressDialog.dismiss();
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						// Network errors only close the dialog, leaving the screen open so the
						// user can submit again.
						progressDialog.dismiss();
					}
				});
	}

	public void submitNickName(String nickName) {
		progressDialog = ProgressDialog.show(this, null, "正在更新数据到服务器...",
				true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
		progressDialog.setCanceledOnTouchOutside(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "renameFamilyCircle");
		params.put("userid", mAppContext.getLoginUid() + "");
		// fs_id picks the circle to rename and is 0 if the intent had no fs_id extra.
		params.put("fs_id", family_id + "");
		try {
			params.put("familyname", URLEncoder.encode(nickName, "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		mAppContext.httpPostNormalEx("https://app.familycircle.example/app_api/v2.4.1/json_201411/family.jsp",
				params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// Shows the server message and closes the screen without checking the
							// type flag.
							Util.toastS(mAppContext, response.getString("msg"));
							progressDialog.dismiss();
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						progressDialog.dismiss();
					}
				});
	}

	public void requestMember(final int fs_id) {
		DoubleCustomDialog.Builder builder = new DoubleCustomDialog.Builder(
				this);
		LinearLayout linearLayout = new LinearLayout(this);
		TextView textView = new TextView(this);
		linearLayout.addView(textView);
		builder.setTitle("温馨提示");
		builder.setMessage("圈子已创建,需要邀请家人成员吗?");
		builder.setPositiveButton("马上去",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						intent = new Intent().setClass(mAppContext,
								AddFamilyMember.class);
						// Passes the build extra and the new circle id as fsid to AddFamilyMember.
						intent.putExtra("build", 151);
						intent.putExtra("fsid", fs_id);
						startActivity(intent);
						dialog.dismiss();
						build_EditInput.setText("");
						finish();
					}
				});
		builder.setNegativeButton("稍候去",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Opens MyFamilyActivity only when family_id equals 101; any other value
						// just finishes this screen.
						if (family_id == 101) {
							intent = new Intent().setClass(mAppContext,
									MyFamilyActivity.class);
							startActivity(intent);
							finish();
						} else
							finish();
					}
				});
		builder.create().show();
	}
}
