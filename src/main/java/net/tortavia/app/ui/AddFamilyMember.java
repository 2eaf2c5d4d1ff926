/*
 * Shows a form for inviting a family member into a family circle: name, relationship, optional
 * email, mobile and an on/off toggle. The relationship can be picked from a popup built from
 * MyUtils.getStrAll(), and the name or phone can be filled from ContactsActivity's static fields
 * each time the activity resumes. On submit, onClick checks the input, shows the progress dialog
 * and calls putData, which sends the fields on a worker thread and hands the Result to handler
 * under message code 131088. handler shows the server message, closes the dialog and, on success,
 * opens MyFamilyActivity. onDestroy clears the shared static contact fields.
 */
package net.tortavia.app.ui;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import com.obdetra.health.AppContext;
import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.contact.RelationPicPopupWindow;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;

import yx.nianjia.com.cn.R;

public class AddFamilyMember extends BaseActivity implements View.OnClickListener {
    private EditText addMember_Name, addMember_Phone, addMember_Relation, addMember_Email;
    private LinearLayout addfamily_All;
    private RelationPicPopupWindow relationWindow;
    private ImageView image_AddMore, image_AddMobile;
    private ProgressDialog progressDialog;
    /**
     * Read from the "fsid" intent extra, 0 when absent, and sent as fs_id.
     */
    private int fsid;// 项目社区id
    /**
     * Holds 1 while the toggle is checked and 0 otherwise; sent as isuseapp.
     */
    private int toogle = 0;
    private AppContext app;
    private Intent intent;
    private ToggleButton isCheckButton;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addfamilymemberinfo);
        app = (AppContext) this.getApplication();
        addMember_Name = (EditText) findViewById(R.id.edit_addmember_name);
        addMember_Relation = (EditText) findViewById(R.id.edit_member_relation);
        addMember_Email = (EditText) findViewById(R.id.edit_addmember_email);
        addMember_Phone = (EditText) findViewById(R.id.edit_addmember_phone);
        isCheckButton = (ToggleButton) findViewById(R.id.edit_addmember_check);
        addfamily_All = (LinearLayout) findViewById(R.id.addfamily_all);
        image_AddMore = (ImageView) findViewById(R.id.image_addmore);
        image_AddMobile = (ImageView) findViewById(R.id.image_addmobile);
        fsid = getIntent().getIntExtra("fsid", 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("提交中...");
        // Keeps toogle in step with the toggle, so putData reads its state at submit time.
        isCheckButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toogle = 1;
                } else {
                    toogle = 0;
                }
            }
        });
        // Tapping the outer layout hides the soft keyboard, as handled in onClick.
        addfamily_All.setOnClickListener(this);
        image_AddMore.setOnClickListener(this);
        image_AddMobile.setOnClickListener(this);

    }

    /**
     * Runs the request off the UI thread; the fields arrive already checked and, for name and
     * relation, URL-encoded.
     */
    private void putData(final String name, final String relation, final String email, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is taken before the request, so if postResult throws, msg.obj stays
                // null and the handler still receives the message and reports failure.
                Message msg = handler.obtainMessage(131088);
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new NameValuePair("action", "familyCircleInviteMember"));
                params.add(new NameValuePair("userid", app.getLoginUid() + ""));
                params.add(new NameValuePair("fs_id", fsid + ""));// 项目社区id
                params.add(new NameValuePair("name", name));
                params.add(new NameValuePair("relationship", relation));
                params.add(new NameValuePair("mobile", phone));
                params.add(new NameValuePair("email", email));
                params.add(new NameValuePair("isuseapp", toogle + ""));
                try {
                    // Any exception is printed and dropped; the message below is sent either way.
                    msg.obj = app.postResult("https://app.familyhost.example/app_api/v2.4.1/json_201411/family.jsp",
                            params, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Delivers the result to handler on the thread that created it, where UI calls are
                // allowed.
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Created with the activity on the main thread; only code 131088, sent from putData, is
     * handled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 131088:
                // A null obj means the request threw or returned nothing.
                if (msg.obj != null) {
                    Result res = (Result) msg.obj;
                    Util.toastS(AddFamilyMember.this, res.getMessage());
                    if (res.OK()) {
                        // This form is finished before MyFamilyActivity starts, so Back from there
                        // does not return to it.
                        AddFamilyMember.this.finish();
                        Intent intent = new Intent().setClass(AddFamilyMember.this, MyFamilyActivity.class);
                        AddFamilyMember.this.startActivity(intent);

                    }
                } else {
                    Util.toastS(AddFamilyMember.this, R.string.submit_faileddd);
                }
                // The dialog shown before putData is dismissed for success and failure alike.
                progressDialog.dismiss();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // When ContactsActivity has set both a name and a phone, they fill the name and phone
        // fields; a name alone goes into the relationship field.
        if (ContactsActivity.hositalName != null && ContactsActivity.hospitalPhone != null) {
            addMember_Name.setText(ContactsActivity.hositalName);
            addMember_Phone.setText(ContactsActivity.hospitalPhone);
        } else if (ContactsActivity.hositalName != null) {
            addMember_Relation.setText(ContactsActivity.hositalName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.edit_myprofile_title:
            setResult(0);
            this.finish();
            break;
        case R.id.addfamily_all:
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            break;
        case R.id.image_addmore:
            getRelation();
            return;
        case R.id.image_addmobile:
            intent = new Intent().setClass(AddFamilyMember.this, ContactsActivity.class);
            intent.putExtra("ok", "ok");
            this.startActivity(intent);
            return;
        case R.id.edit_addmember_submit:
            String name;
            try {
                // Spaces are removed first, so "Li Ming" becomes "LiMing", then the text is
                // URL-encoded as UTF-8; the empty check below sees the encoded text.
                name = URLEncoder.encode(addMember_Name.getText().toString().replaceAll(" ", ""), "utf-8");
                String relation = URLEncoder.encode(addMember_Relation.getText().toString().replaceAll(" ", ""), "utf-8");
                // Email and phone are only stripped of spaces, not encoded.
                String email = addMember_Email.getText().toString().replaceAll(" ", "");
                String Phone = addMember_Phone.getText().toString().replaceAll(" ", "");
                if (StringUtils.isEmpty(name)) {
                    Util.toastS(this, "请填写姓名");
                    return;
                }
                if (StringUtils.isEmpty(relation)) {
                    Util.toastS(this, "要输入关系哦");
                    return;
                }
                // Email is optional: it is checked only when something was entered.
                if (!StringUtils.isEmpty(email)) {
                    if (!MyUtils.isEmail(email)) {
                        Util.toastS(this, "邮箱格式不正确,请合理输入!");
                        return;
                    }
                }
                // The phone is required and must pass MyUtils.isPhone.
                if (!MyUtils.isPhone(Phone)) {
                    Util.toastS(this, "手机号码格式不正确,请合理输入!");
                    return;
                }
                // Checked last, so input errors are reported even while offline.
                if (!app.isNetworkConnected()) {
                    Util.toastS(this, "网络已断开,请检查网络!");
                    return;
                }
                // Shown before the worker starts; handler dismisses it when the result arrives.
                progressDialog.show();
                putData(name, relation, email, Phone);
                break;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back finishes with result code 0 and consumes the key event.
        case KeyEvent.KEYCODE_BACK:
            setResult(0);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The contact fields are static on ContactsActivity, so clearing them stops a later form
        // from being filled with this contact.
        ContactsActivity.hositalName = null;
        ContactsActivity.hospitalPhone = null;
        addMember_Name.setText("");
        addMember_Relation.setText("");
        addMember_Email.setText("");
        addMember_Phone.setText("");
    }

    /**
     * Builds a new popup on each call; picking an item copies the string at that position into the
     * relationship field and dismisses the window.
     */
    public void getRelation() {
        AdapterView.OnItemClickListener itemsRelationOnClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // position indexes the same getStrAll() array that was passed to the popup.
                addMember_Relation.setText(MyUtils.getStrAll()[position]);
                relationWindow.dismiss();
            }
        };
        View.OnClickListener onRelationClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relationWindow.dismiss();
            }
        };
        // The popup is shown at the bottom, centred horizontally, in the window that holds
        // image_addmore.
        relationWindow = new RelationPicPopupWindow(AddFamilyMember.this, itemsRelationOnClick, MyUtils.getStrAll(),
                onRelationClick);
        // 显示窗口
        relationWindow.showAtLocation((View) AddFamilyMember.this.findViewById(R.id.image_addmore), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
