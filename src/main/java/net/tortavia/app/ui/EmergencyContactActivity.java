/*
 * Lets the user add or edit one emergency contact through a name, phone and relationship form, and
 * posts it to the server. Edit mode is marked by a family_id extra: onCreate copies that contact's
 * extras into static fields of ContactsActivity, onResume refills the form from those fields each
 * time the screen returns, and onDestroy clears them. Save calls the edit or add submit method.
 * Each one shows a progress dialog and posts the form, and when the reply's type is true it closes
 * the screen and sets ProfileActivity flags.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.ui.activity.ProfileActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.contact.RelationPicPopupWindow;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 添加/编辑紧急联系人
 */
public class EmergencyContactActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText emergency_Name;
	private EditText emergency_Phone;
	private EditText emergency_Relation;

	private TextView title;
	private TextView emergency_Save;

	private Intent intent;
	private String family_id;
	private String family_Name = "";
	private String family_Phone = "";
	private String family_Relation = "";
	// 提交中的提示
	private ProgressDialog progressDialog;
	// 弹出选择界面
	private RelationPicPopupWindow relationWindow;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emeragencycontact);
		initView();
		if (getIntent().getStringExtra("family_id") != null) { // editing: the form starts from the contact's extras
			ContactsActivity.hositalName = getIntent().getStringExtra("name");
			ContactsActivity.hospitalPhone = getIntent().getStringExtra("phone");
			ContactsActivity.hospitalRelation = getIntent().getStringExtra("relation");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		intent = getIntent();
		// The form is filled from the static fields rather than from the extras, so values written
		// to them while another screen was in front appear when this one resumes.
		family_Name = ContactsActivity.hositalName;
		family_Phone = ContactsActivity.hospitalPhone;
		family_Relation = ContactsActivity.hospitalRelation;
		family_id = intent.getStringExtra("family_id");
		// The add title is set first and is replaced only when a family_id extra is present.
		title.setText("添加紧急联系人");

		if (family_id != null) {
			title.setText("编辑紧急联系人");
		}
		emergency_Relation.setText(family_Relation);
		emergency_Name.setText(family_Name);
		emergency_Phone.setText(family_Phone);

		if (family_Name != null) {
			emergency_Name.setText(family_Name);
			emergency_Phone.setText(family_Phone);
		}

	}

	private void initView() {
		appContext = (AppContext) getApplication();
		emergency_Relation = (EditText) findViewById(R.id.emergency_relation);
		emergency_Name = (EditText) findViewById(R.id.emergency_name);
		emergency_Phone = (EditText) findViewById(R.id.emergency_phone);
		emergency_Save = (TextView) findViewById(R.id.emergency_save);
		title = (TextView) findViewById(R.id.emergency_title);

		emergency_Save.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.emergency_back:
			finish();
			break;
		case R.id.emergency_save:
			// A family_id chooses the edit submit; without one a new contact is added.
			if (this.family_id != null) {
				editMitEditProfile();
			} else {
				addMitEditProfile();
			}

			break;
		case R.id.emergency_image_more:
			getRelation();
			break;
		case R.id.emergency_message:
			getMessageMobile();
			break;
		default:
			break;
		}
	}

	private void getMessageMobile() {
		// Opens ContactsActivity with an ok extra through startActivity, not for a result, so any
		// change reaches this form only through onResume.
		intent = new Intent().setClass(this, ContactsActivity.class);
		intent.putExtra("ok", "ok");
		startActivity(intent);
	}

	/**
	 * Submits the edited contact with the same action as an add, plus a contactid param set to
	 * family_id. The cancel listener is empty, so cancelling the dialog only hides it and the
	 * request keeps running.
	 */
	public void editMitEditProfile() {
		// 提交中的提示
		progressDialog = ProgressDialog.show(this, null, "正在提交数据请稍候...",
				true, true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/userdata.jsp";

		try {
			params.put("action", "addEmergencyContactPerson");
			params.put("userid", String.valueOf(user.getId()));
			// Every space is stripped before sending, so an entry like 12 34 56 becomes 123456.
			// Name and relationship are then URL-encoded as UTF-8, a charset every Java platform
			// supports, while mobile is sent as typed apart from the spaces.
			params.put(
					"relationship",
					URLEncoder.encode(emergency_Relation.getText().toString()
							.replaceAll(" ", ""), "utf-8"));
			params.put(
					"name",
					URLEncoder.encode(emergency_Name.getText().toString()
							.replaceAll(" ", ""), "utf-8"));
			params.put("mobile", emergency_Phone.getText().toString()
					.replaceAll(" ", ""));
			params.put("contactid", family_id);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		appContext.httpPostNormalEx(url, params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						try {
							// getBoolean throws when type is absent or not a boolean, which lands
							// in the catch below with a generic failure toast. A false type leaves
							// the screen open and only shows the server's msg.
							if (response.getBoolean("type")) {
								// A successful edit sets isResult and clears isFlag, the opposite
								// pair from an add.
								finish();
								ProfileActivity.isResult = true;
								ProfileActivity.isFlag = false;
							}

							Util.toastS(appContext,
									response.getString("msg"));
							progressDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
							progressDialog.dismiss();
							Util.toastS(appContext, "提交失败，请稍后重试");
						}
						
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The error message is read but not shown; the user only sees the dialog
						// close.
						arg0.getMessage();
						progressDialog.dismiss();
					}
				});

	}

	public void addMitEditProfile() {
		// 提交中的提示
		progressDialog = ProgressDialog.show(this, null, "正在提交数据请稍候...",
				true, true, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
					}
				});
		// Unlike the edit path, touches outside the dialog do not cancel it; the back key still
		// can.
		progressDialog.setCanceledOnTouchOutside(false);
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "https://app.healthapp.example/app_api/v2.4.1/json_201411/userdata.jsp";
		try {
			// 用户id,手机号码，姓名，紧急联系人关系
			params.put("action", "addEmergencyContactPerson");
			params.put("userid", String.valueOf(user.getId()));
			// This uses the same space stripping and UTF-8 encoding as the edit path, and no
			// contactid is sent.
			params.put(
					"relationship",
					URLEncoder.encode(emergency_Relation.getText().toString()
							.replaceAll(" ", ""), "utf-8"));
			params.put(
					"name",
					URLEncoder.encode(emergency_Name.getText().toString()
							.replaceAll(" ", ""), "utf-8"));
			params.put("mobile", emergency_Phone.getText().toString()
					.replaceAll(" ", ""));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		appContext.httpPostNormalEx(
				url,
				params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getBoolean("type")) {
								finish();
								// isFlag true with isResult false marks an added contact for
								// ProfileActivity.
								ProfileActivity.isFlag = true;
								ProfileActivity.isResult = false;
							}
							Util.toastS(appContext, response.getString("msg"));
							progressDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
							progressDialog.dismiss();
							Util.toastS(appContext, "提交失败，请稍后重试");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

						arg0.getMessage();
						progressDialog.dismiss();
					}
				});
	}

	// 获取关系绑定监听事件
	public void getRelation() {

		// The clicked row index is looked up again in MyUtils.getStrAll(), so that array must keep
		// the same order as the one passed to the popup below.
		AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

			// 关系选择的监听事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				emergency_Relation.setText(MyUtils.getStrAll()[position]);
				relationWindow.dismiss();
			}
		};

		View.OnClickListener dimissListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				relationWindow.dismiss();
			}
		};
		// 选择界面
		relationWindow = new RelationPicPopupWindow(this,// 本界面，关系选择点击事件，关系数据，取消监听事件
				clickListener, MyUtils.getStrAll(), dimissListener);

		// The popup uses the relationship field's window and is placed at the bottom centre.
		relationWindow.showAtLocation((View) findViewById(R.id.emergency_relation),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared fields keeps a later add screen from opening with this contact's
		// values, because onResume reads them.
		ContactsActivity.hositalName = null;
		ContactsActivity.hospitalPhone = null;
		ContactsActivity.hospitalRelation = null;
	}

}
