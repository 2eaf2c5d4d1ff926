/*
 * Collects a new family member's name, relationship, optional email and phone, checks them on
 * submit, and posts an invite to the server for the circle whose id arrives as the "fsid" extra.
 * The request runs on a worker thread in putData, which always sends one message to the handler.
 * The handler, on the main thread, toasts the result, dismisses the progress dialog and, on
 * success, replaces this form with the member list. Name and phone can be prefilled from static
 * fields on ContactsActivity, which onResume reads after the contacts picker and onDestroy clears.
 * The relation can also be picked from a popup list built by getRelation.
 */
package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obdetra.health.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.contact.RelationPicPopupWindow;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;

import yx.nianjia.com.cn.R;

public class AddFamilyMember extends BaseActivity implements View.OnClickListener {
	private EditText addMember_Name;
	private EditText addMember_Relation;
	private EditText addMember_Email;
	private EditText addMember_Phone;
	private LinearLayout addfamily_All;
	private ImageView image_AddMore;
	private ImageView image_AddMobile;
	private AppContext app;

	private int fsid;
	private ProgressDialog progressDialog;

	private Intent intent;
	private RelationPicPopupWindow relationWindow;
	private ToggleButton isCheckButton;
	/**
	 * Set to 1 while the toggle is checked and 0 otherwise, and sent as the isuseapp request
	 * parameter.
	 */
	private int toogle = 0;

	/**
	 * Created while the activity object is built on the main thread, so handleMessage runs on the
	 * UI thread even though putData sends from a worker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 131088) {
				// obj stays null when postResult threw, so that case falls to the generic
				// submit-failure toast.
				if (msg.obj != null) {
					Result res = (Result) msg.obj;
					Util.toastS(AddFamilyMember.this, res.getMessage());
					// This form is finished before the member list starts, so back from the list
					// does not return to it.
					if (res.OK()) {
						finish();
						Intent i = new Intent().setClass(AddFamilyMember.this,
								FamilyGroupMemberActivity.class);
						startActivity(i);
					}

				} else {
					Util.toastS(AddFamilyMember.this,
							R.string.submit_faileddd);
				}
				// Dismissed for both outcomes; onClick shows it right before calling putData.
				progressDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfamilymemberinfo);
		app = (AppContext) getApplication();
		addMember_Name = (EditText) findViewById(R.id.edit_addmember_name);
		addMember_Relation = (EditText) findViewById(R.id.edit_member_relation);
		addMember_Email = (EditText) findViewById(R.id.edit_addmember_email);
		addMember_Phone = (EditText) findViewById(R.id.edit_addmember_phone);
		isCheckButton = (ToggleButton) findViewById(R.id.edit_addmember_check);

		addfamily_All = (LinearLayout) findViewById(R.id.addfamily_all);
		image_AddMore = (ImageView) findViewById(R.id.image_addmore);
		image_AddMobile = (ImageView) findViewById(R.id.image_addmobile);
		

		Intent intent = getIntent();
		// Defaults to 0 when the launcher passed no fsid.
		fsid = intent.getIntExtra("fsid", 0);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("提交中...");

		isCheckButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							toogle = 1;
						} else {
							toogle = 0;
						}
					}
				});

		addfamily_All.setOnClickListener(this);
		image_AddMore.setOnClickListener(this);
		image_AddMobile.setOnClickListener(this);
	}

	private void putData(final String addname, final String addrelation,
			final String addemail, final String addmobile) {
		new Thread(new Runnable() {
			public void run() {

				// Obtained before the request, so a message is still sent when the call throws and
				// obj is left unset.
				Message msg = handler.obtainMessage(131088);
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new NameValuePair("action",
						"familyCircleInviteMember"));
				params.add(new NameValuePair("userid", String.valueOf(user
						.getId())));
				params.add(new NameValuePair("fs_id", "" + fsid));
				params.add(new NameValuePair("name", addname));
				params.add(new NameValuePair("relationship", addrelation));
				params.add(new NameValuePair("mobile", addmobile));
				params.add(new NameValuePair("email", addemail));
				params.add(new NameValuePair("isuseapp", "" + toogle));

				try {
					Result res = app
							.postResult(
									"https://health.example/app_api/v2.4.1/json_201411/family.jsp",
									params, null);
					msg.obj = res;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ContactsActivity leaves its pick in static fields. When both are present they fill name
		// and phone, while a name alone goes into the relation field. onResume also runs on first
		// start, so any values left from an earlier pick would show here if onDestroy had not
		// cleared them.
		if (ContactsActivity.hositalName != null
				&& ContactsActivity.hospitalPhone != null) {
			addMember_Name.setText(ContactsActivity.hositalName);
			addMember_Phone.setText(ContactsActivity.hospitalPhone);
		} else if (ContactsActivity.hositalName != null) {
			addMember_Relation.setText(ContactsActivity.hositalName);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addfamily_all:// 点击空白处 键盘消失
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.edit_addmember_submit:
			try {
				// Spaces are removed, and name and relation are URL-encoded as UTF-8 before
				// validation. An empty field still encodes to an empty string, so the emptiness
				// checks below hold. Email and phone only have their spaces removed.
				String name = URLEncoder.encode(addMember_Name.getText()
						.toString().replaceAll(" ", ""), "utf-8");
				String relation = URLEncoder.encode(addMember_Relation
						.getText().toString().replaceAll(" ", ""), "utf-8");
				String email = addMember_Email.getText().toString()
						.replaceAll(" ", "");
				String phone = addMember_Phone.getText().toString()
						.replaceAll(" ", "");

				// Checks run in order and only the first failure is toasted: name, relation, then
				// email (skipped when empty, so it is optional), then phone, which is checked
				// every time.
				if (StringUtils.isEmpty(name)) {
					Util.toastS(this, "请填写姓名");
				} else if (StringUtils.isEmpty(relation)) {
					Util.toastS(this, "要输入关系哦");
				} else if (!StringUtils.isEmpty(email)
						&& !MyUtils.isEmail(email)) {
					Util.toastS(this, "邮箱格式不正确,请合理输入!");
				} else if (!MyUtils.isPhone(phone)) {
					Util.toastS(this, "手机号码格式不正确,请合理输入!");
				} else {
					// The network check comes last, so the progress dialog and request start only
					// after every field has passed.
					if (!app.isNetworkConnected()) {
						Util.toastS(this, "网络已断开,请检查网络!");
					} else {
						progressDialog.show();
						putData(name, relation,
								email, phone);
					}
				}
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			break;
		case R.id.edit_myprofile_title:// 点击左上角返回键
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.image_addmore:// 选择关系
			getRelation();
			break;

		case R.id.image_addmobile:// 选择手机通讯录
			// Started without waiting for a result; the chosen contact comes back through the
			// static fields that onResume reads.
			intent = new Intent().setClass(this, ContactsActivity.class);
			intent.putExtra("ok", "ok");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and reported as RESULT_CANCELED, the same as the title back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static pick keeps the next opening of this form from being prefilled with
		// this contact.
		ContactsActivity.hositalName = null;
		ContactsActivity.hospitalPhone = null;
		addMember_Name.setText("");
		addMember_Relation.setText("");
		addMember_Email.setText("");
		addMember_Phone.setText("");
	}

	// 选择关系
	public void getRelation() {
		AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same MyUtils.getStrAll() array given to the popup, so the
				// tapped row's text becomes the relation.
				addMember_Relation.setText(MyUtils.getStrAll()[position]);
				relationWindow.dismiss();

			}
		};
		// 为取消按钮设置监听
		View.OnClickListener cancelClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				relationWindow.dismiss();
			}
		};
		// A new popup is built on every call. relationWindow is assigned before the popup is
		// shown, so both listeners above can dismiss it.
		relationWindow = new RelationPicPopupWindow(this, itemsOnClick,
				MyUtils.getStrAll(), cancelClickListener);

		relationWindow.showAtLocation((View) findViewById(R.id.image_addmore),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
