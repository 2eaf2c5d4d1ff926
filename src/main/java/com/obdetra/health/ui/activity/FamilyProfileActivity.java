/*
 * Shows one family member's profile and lets the viewer edit and save the remark (relation label)
 * for that member. onCreate reads the member id from the intent and creates the presenter.
 * onResume asks the presenter to load the member, and its loadFamilyUserInfoSuccess callback
 * stores the model in familyUser and fills the views through loadUserView. The remark dialog in
 * setting changes only familyUser and its label; the save button then sends that remark through
 * the presenter, which reports back through updateFamilyRemarkSuccess. A radio group switches
 * between the personal section and the hospital section.
 */
package com.obdetra.health.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.obdetra.health.AppContext;
import com.obdetra.health.model.UserDeviceModel;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.presenter.FamilyProfilePresenter;
import com.obdetra.health.presenter.FamilyProfilePresenterImpl;
import com.obdetra.health.ui.view.FamilyProfileView;
import com.obdetra.health.utils.CircleDrawable;
import com.obdetra.health.utils.ContextUtil;

import java.util.HashMap;

import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.adapter.ModifyFamilyAdapter;
import net.velsaro.app.bean.UserRelation;
import net.velsaro.app.bean.Weather;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 类功能描述：家人信息详情
 */
@ContentView(R.layout.activity_family_profile)
public class FamilyProfileActivity extends BaseActivity implements View.OnClickListener, FamilyProfileView {

    /**
     * Display labels bound in initView; loadUserView overwrites most of them each time the member
     * is loaded.
     */
    private TextView tv_save_family, birth, tel, city, familyRelation, familyNickName, height, weight, modify_CaseHistory,
            modify_Allergy, modify_BloodGroup, modify_Year, tv_Sex;
    private ImageView headpic;
    private LinearLayout linear_modifyhosiptal, linear_modify_myself;
    private RadioGroup cardioRadioGroup;
    private ImageOptions imageOptions;
    @ViewInject(R.id.bind_device)
    TextView tvBindDevice;
    /**
     * Member delivered by the presenter; null until the first load succeeds, then edited in place
     * by the remark dialog before it is saved.
     */
    private UserModel familyUser;

    private ListView modify_listview;
    public ModifyFamilyAdapter modifyFamilyAdapter;

    /**
     * Filled in loadUserView with the keys of Weather.map.
     */
    private String[] province_names;
    /**
     * Region ids copied from the loaded member and packed into one code for Weather.getAddress.
     */
    private int province_code, city_code, area_code;
    private String provincestr, citystr, relationstr;

    /**
     * Member id from the "userId" extra, 0 when the extra is absent; used both for loading and for
     * the remark update.
     */
    private Long familyUserId;
    private Intent intent;
    private AppContext app;

    /**
     * fs_id comes from the "fsid" extra (0 when absent) and is sent by loadUserData; sexId holds
     * the loaded member's sex code.
     */
    private int fs_id, sexId;
    private UserRelation ur;
    private String family_ContactPhone;

    private FamilyProfilePresenter familyProfilePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        familyUserId = intent.getLongExtra("userId", 0);
        Bitmap bm = BitmapFactory.decodeResource(this.getResources(), R.drawable.user);
        // Circular, center-cropped avatar options; the bundled user drawable, wrapped in
        // CircleDrawable, is shown while the image loads and when it fails.
        imageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawable(new CircleDrawable(bm))
                .setFailureDrawable(new CircleDrawable(bm))
                .build();
        // The activity passes itself both as the context and as the FamilyProfileView that
        // receives the presenter's callbacks.
        familyProfilePresenter = new FamilyProfilePresenterImpl(this, this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the member again each time the screen
        // returns to the foreground, so the views show the latest server data.
        familyProfilePresenter.loadFamilyUserInfo(familyUserId);
    }

    private void initView() {
        // Reads from the intent field, so initView must run after onCreate has stored getIntent().
        fs_id = intent.getIntExtra("fsid", 0);
        tv_save_family = (TextView) findViewById(R.id.tv_save_family);
        tv_save_family.setOnClickListener(this);
        familyNickName = (TextView) findViewById(R.id.tv_name);
        familyRelation = (TextView) findViewById(R.id.tv_relation);
        tel = (TextView) findViewById(R.id.tv_tel);
        birth = (TextView) findViewById(R.id.tv_birth);
        city = (TextView) findViewById(R.id.tv_city);
        height = (TextView) findViewById(R.id.tv_height);
        weight = (TextView) findViewById(R.id.tv_weight);
        modify_Allergy = (TextView) findViewById(R.id.modify_allergy);
        modify_CaseHistory = (TextView) findViewById(R.id.modify_casehistory);
        modify_BloodGroup = (TextView) findViewById(R.id.modify_bloodgroup);
        modify_Year = (TextView) findViewById(R.id.modify_year);
        headpic = (ImageView) findViewById(R.id.iv_headpic);
        linear_modify_myself = (LinearLayout) findViewById(R.id.linear_modify_myself);
        linear_modifyhosiptal = (LinearLayout) findViewById(R.id.linear_modifyhosiptal);
        tv_Sex = (TextView) findViewById(R.id.tv_sex);
        cardioRadioGroup = (RadioGroup) findViewById(R.id.modifygroup);
        modify_listview = (ListView) findViewById(R.id.modify_listview);
        app = (AppContext) getApplicationContext();
        // Tab 1 shows the personal section and hides the hospital section; tab 2 does the reverse.
        // Any other id changes nothing.
        cardioRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.family_radio_tab1:
                        linear_modify_myself.setVisibility(View.VISIBLE);
                        linear_modifyhosiptal.setVisibility(View.GONE);
                        break;
                    case R.id.family_radio_tab2:
                        linear_modify_myself.setVisibility(View.GONE);
                        linear_modifyhosiptal.setVisibility(View.VISIBLE);
                        break;

                }
            }
        });
    }

    /**
     * Closes the screen; a remark edited in the dialog but not saved is dropped.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Builds a one-field input dialog for the clicked row. Only the relation row opens it. The
     * field sits in a LinearLayout with a 16 dp top margin, converted to pixels for the current
     * screen density.
     */
    public void setting(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 16, getResources().getDisplayMetrics());
        lp.topMargin = px;
        editText.setLayoutParams(lp);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.addView(editText);
        switch (view.getId()) {
            case R.id.ll_relation:
                // Before the member has loaded there is no remark to prefill or update, so the
                // click is ignored and no dialog appears.
                if (familyUser == null) {
                    break;
                }
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setText(familyUser.getFamilyRemark());
                builder.setTitle("请输入备注");
                builder.setView(linearLayout);
                // Confirming updates only the in-memory model and the label; the server gets the
                // new remark only after the save button is tapped.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relationstr = editText.getText().toString();
                        familyUser.setFamilyRemark(relationstr);
                        familyRelation.setText(familyUser.getFamilyRemark());
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
                break;
            default:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_family:
                // The check reads the label's trimmed text, but the value sent is the model's
                // remark; the dialog keeps the two in step.
                if (!familyRelation.getText().toString().trim().equals("")) {
                    familyProfilePresenter.updateFamilyRemark(familyUserId, familyUser.getFamilyRemark());
                } else {
                    ContextUtil.showToastShort(this, R.string.toast_remark_can_not_be_empty);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the getFamilyMemberInfo query from the current user id, MyUtils.memUserId as the
     * member and fs_id from the intent. Any exception thrown by httpGet is caught and printed, so
     * the screen keeps running.
     */
    public void loadUserData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getFamilyMemberInfo");
        map.put("userid", user.getId() + "");
        map.put("foruserid", MyUtils.memUserId + "");
        map.put("fs_id", fs_id + "");
        try {
            app.httpGet("https://app.vendor.example/app_api/v2.4.1/json_201411/userdata.jsp", map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request as loadUserData, but with the getFamilyMemberInfoIndex action and without
     * fs_id.
     */
    public void loadIndexUserData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getFamilyMemberInfoIndex");
        map.put("userid", user.getId() + "");
        map.put("foruserid", MyUtils.memUserId + "");
        try {
            app.httpGet("https://app.vendor.example/app_api/v2.4.1/json_201411/userdata.jsp", map, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载用户基本信息成功
     */
    @Override
    public void loadFamilyUserInfoSuccess(UserModel familyUser) {
        // Stored before rendering so that the remark dialog and the save button work on this
        // instance.
        this.familyUser = familyUser;
        loadUserView(familyUser);
    }

    /**
     * 修改备注成功
     */
    @Override
    public void updateFamilyRemarkSuccess() {
        ContextUtil.showToastShort(this, R.string.save_success);
    }

    /**
     * Fills the views from the model. Optional fields (age, remark, phone, birthday) are written
     * only when present; otherwise the label keeps its earlier text.
     */
    private void loadUserView(UserModel familyUser) {
        modify_BloodGroup.setText(familyUser.getBloodType());
        // Age appears only when it is non-null and above 0, with the 岁 suffix, e.g. 35 becomes
        // "35岁".
        if (familyUser.getAge() != null && familyUser.getAge() > 0) {
            modify_Year.setText(familyUser.getAge() + "岁");
        }
        modify_CaseHistory.setText(familyUser.getCriticalIllness());
        modify_Allergy.setText(familyUser.getDrugAllergy());
        // Each device name is prefixed with a full-width comma, and substring(1) drops the first
        // one, so devices A and B give "A，B". A null or empty list shows 无.
        if (familyUser.getDevices() != null && familyUser.getDevices().size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (UserDeviceModel ud : familyUser.getDevices()) {
                sb.append("，" + ud.getName());
            }
            tvBindDevice.setText(sb.substring(1));
        } else {
            tvBindDevice.setText("无");
        }
        x.image().bind(headpic, familyUser.getHeadImg(), imageOptions);
        if (familyUser.getFamilyRemark() != null) {
            familyRelation.setText(familyUser.getFamilyRemark());
        }
        familyNickName.setText(familyUser.getNickname());
        if (familyUser.getPhone() != null) {
            tel.setText(familyUser.getPhone());
        }
        if (familyUser.getBirthday() != null) {
            birth.setText(familyUser.getBirthday());
        }
        province_code = familyUser.getProvinceId();
        city_code = familyUser.getCityId();
        area_code = familyUser.getAreaId();
        // The three ids pack into one code as province*10000 + city*100 + area, e.g. 11, 1 and 5
        // give 110105. The first two entries of the result are shown as province and city.
        String[] s = Weather.getAddress(province_code * 10000 + city_code * 100 + area_code);
        provincestr = s[0];
        citystr = s[1];
        city.setText(provincestr + " " + citystr);
        height.setText(familyUser.getHeight() + " cm");
        sexId = familyUser.getSex();
        // Codes 0, 1 and 2 map to blank, 男 and 女; any other code leaves the previous text.
        switch (sexId) {
            case 0:
                tv_Sex.setText("");
                break;
            case 1:
                tv_Sex.setText("男");
                break;
            case 2:
                tv_Sex.setText("女");
                break;
        }

        weight.setText(familyUser.getWeight() + " kg");
        province_names = new String[Weather.map.keySet().size()];
        Weather.map.keySet().toArray(province_names);
        // The SOS contact list gets a new adapter on every load. The height adjustment must come
        // after setAdapter so that it works on the new rows.
        modifyFamilyAdapter = new ModifyFamilyAdapter(FamilyProfileActivity.this, familyUser.getSosContacts());
        modify_listview.setAdapter(modifyFamilyAdapter);
        MyUtils.setListViewHeightBasedOnChildren(modify_listview);
    }

}
