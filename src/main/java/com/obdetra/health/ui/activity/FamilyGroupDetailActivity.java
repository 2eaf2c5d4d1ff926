/*
 * Shows one family group's details and lets the current user open related screens or leave the
 * group. The group id comes from the launching intent, and the presenter reloads the detail on
 * every resume. loadFamilyGroupDetailSuccess stores the model, fills the views, rebuilds the
 * member grid and unlocks the creator-only controls. onClick and FamilyOnItemClick read that
 * stored model to build intents for other screens. Leaving the group is a direct HTTP post guarded
 * by a progress dialog, and the screen closes when the server answers.
 */
package com.obdetra.health.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.AppContext;
import com.obdetra.health.model.FamilyGroupDetailModel;
import com.obdetra.health.presenter.FamilyGroupDetailPresenter;
import com.obdetra.health.presenter.FamilyGroupDetailPresenterImpl;
import com.obdetra.health.ui.adapter.FamilyGroupDetailMemberAdapter;
import com.obdetra.health.ui.view.FamilyGroupDetailView;
import com.obdetra.health.utils.CircleDrawable;
import com.obdetra.health.view.ConfirmDialog;

import java.io.File;
import java.util.HashMap;

import net.tortavia.app.ui.util.FamilyListView;
import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/***
 * 家庭组详情的页面
 */
@ContentView(R.layout.actifity_family_group_detail)
public class FamilyGroupDetailActivity extends BaseActivity implements View.OnClickListener, FamilyGroupDetailView {
    private TextView myFamilyAll_Back;
    private ImageView familyinfo_Image;//头像
    private TextView familyinfo_Id;//id
    private TextView familyInfo_Num;//人数
    private TextView familyInfo_Manager;//管理
    private TextView familyinfo_FamilyName;//家庭组名称
    private TextView familyInfo_Create;//创建人
    private TextView familyInfo_AddTime;//添加时间
    private TextView familyInfoName;//家庭组名称
    private Button familyInfo_Delete;//删除
    private FamilyListView familyinfo_Gridview;//查看全部成员
    private FamilyGroupDetailPresenter familyGroupDetailPresenter;
    private long familyGroupId;
    private FamilyGroupDetailModel familyGroupDetailModel;
    private FamilyGroupDetailMemberAdapter familyGroupDetailMemberAdapter;
    /**
     * Shared by every navigation branch in onClick and overwritten on each tap, so it only ever
     * holds the last intent built.
     */
    private Intent intent;
    private ImageView familyInfo_ErWei;//二维码
    private LinearLayout fimilyinfo_Linear_Name;
    private LinearLayout fimilyinfo_Linear_Scanning;
    private LinearLayout familyInto_EditMyFamily;

    // 提交提示
    private Dialog progressDialog;
    //Api
    private AppContext mAppContext;
    private ImageOptions headImageOption;
    private File myFile;
    private ImageView editMyfamilyName;
    /**
     * Reassigned on each tap of the leave button, so every tap builds a fresh confirmation dialog.
     */
    private ConfirmDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置默认头像
        Bitmap defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.user);
        // Circular, center-cropped options for the creator's head image, with the bundled default
        // avatar drawn as a circle for both the loading and the failure placeholder.
        headImageOption = new ImageOptions.Builder()
                .setCircular(true)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawable(new CircleDrawable(defaultImage))
                .setFailureDrawable(new CircleDrawable(defaultImage))
                .build();
        // initView sets mAppContext and familyGroupId, and onResume depends on both because it
        // runs after onCreate.
        initView();
        familyGroupDetailPresenter = new FamilyGroupDetailPresenterImpl(this, this);
    }

    private void initView() {
        mAppContext = (AppContext) getApplicationContext();
        myFamilyAll_Back = (TextView) findViewById(R.id.familyinfo_back);
        familyinfo_Image = (ImageView) findViewById(R.id.familyinfo_image);
        familyInfo_ErWei = (ImageView) findViewById(R.id.familyinfo_erwei);
        editMyfamilyName = (ImageView) findViewById(R.id.editmyfamilyname);
        familyinfo_Id = (TextView) findViewById(R.id.familyinfo_id);
        familyinfo_Gridview = (FamilyListView) findViewById(R.id.familyinfo_gridview);
        familyinfo_FamilyName = (TextView) findViewById(R.id.familyinfo_familyname);
        familyInfo_Create = (TextView) findViewById(R.id.familyinfo_create);
        familyInfo_AddTime = (TextView) findViewById(R.id.familyinfo_addtime);
        familyInfo_Num = (TextView) findViewById(R.id.familyinfo_num);
        familyInfo_Manager = (TextView) findViewById(R.id.familyinfo_manager);
        familyInfoName = (TextView) findViewById(R.id.familyinfoname);
        familyInfo_Delete = (Button) findViewById(R.id.familyinfo_delete);
        fimilyinfo_Linear_Name = (LinearLayout) findViewById(R.id.fimilyinfo_linear_name);
        fimilyinfo_Linear_Scanning = (LinearLayout) findViewById(R.id.fimilyinfo_linear_addmember);
        familyInto_EditMyFamily = (LinearLayout) findViewById(R.id.linear_editmyfamily);
        // A missing extra gives 0, and that 0 is both displayed and sent to the presenter as the
        // group id.
        familyGroupId = getIntent().getLongExtra("familyGroupId", 0);
        familyinfo_Id.setText(String.valueOf(familyGroupId));
        // Stays disabled until a loaded model shows the current user is the creator, so the
        // name-edit branch in onClick only runs once familyGroupDetailModel is set.
        familyInto_EditMyFamily.setEnabled(false);//默认不让进

        myFamilyAll_Back.setOnClickListener(this);
        familyInfo_Delete.setOnClickListener(this);
        familyInfo_Manager.setOnClickListener(this);
        fimilyinfo_Linear_Name.setOnClickListener(this);
        fimilyinfo_Linear_Scanning.setOnClickListener(this);
        familyInto_EditMyFamily.setOnClickListener(this);
        familyinfo_Gridview.setOnItemClickListener(new FamilyOnItemClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is only a warning; the load below is requested even without a connection.
        if (!mAppContext.isNetworkConnected()) {
            Util.showToastS(this, "请连接网络!");
        }
        // Runs on every resume, including the return from the member-manage or name-edit screens,
        // so changes made there are picked up and the member adapter is rebuilt.
        familyGroupDetailPresenter.loadFamilyGroupDetail(familyGroupId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.familyinfo_back:
                finish();
                break;
            case R.id.familyinfo_delete:
                // Only the positive button goes on to deleteEditProfile; the negative button just
                // closes the dialog.
                builder = new ConfirmDialog.Builder(FamilyGroupDetailActivity.this);
                LinearLayout linearLayout1 = new LinearLayout(this);
                TextView textView = new TextView(this);
                linearLayout1.addView(textView);
                builder.setTitle("温馨提示");
                builder.setMessage(R.string.remindertwo);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteEditProfile();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.familyinfo_manager:
                intent = new Intent(this, FamilyGroupMemberManageActivity.class);
                intent.putExtra("familyGroupId", familyGroupId);
                intent.putExtra("creatorId", familyGroupDetailModel.getCreatorId());
                intent.putExtra("fs_name", familyGroupDetailModel.getName());
                // The receiving screen gets mem_statu 1 when the group's creator id equals the
                // current user's id, and 2 for any other member.
                if (familyGroupDetailModel.getCreatorId() == user.getId()) {
                    intent.putExtra("mem_statu", 1);
                } else {
                    intent.putExtra("mem_statu", 2);
                }
                startActivity(intent);
                break;
            case R.id.fimilyinfo_linear_addmember:// 添加成员
                intent = new Intent(this, AddFamilyMember.class);
                // The long id is narrowed to int here and again for fs_id below, so ids outside
                // the int range would arrive changed.
                intent.putExtra("fsid", (int) familyGroupId);
                startActivity(intent);
                break;
            case R.id.fimilyinfo_linear_name://单击二维码
                // The model is null until the first load succeeds, so a tap before then is ignored
                // instead of building an intent.
                if (familyGroupDetailModel == null) {
                    break;
                }
                intent = new Intent(this, FamilyGroupQRCodeActivity.class);
                intent.putExtra("fs_name", familyGroupDetailModel.getName());
                intent.putExtra("fs_erweihead", familyGroupDetailModel.getQrCode());
                intent.putExtra("fs_head", familyGroupDetailModel.getCreatorHeadImg());
                intent.putExtra("fs_create", familyGroupDetailModel.getCreatorNickname());
                startActivity(intent);
                break;
            case R.id.linear_editmyfamily://单击编辑家庭组名称
                intent = new Intent(this, AddOrEditFmailyGroupActivity.class);
                intent.putExtra("updatenickname", "updatenickname");
                intent.putExtra("fs_id", (int) familyGroupId);
                intent.putExtra("fs_name", familyGroupDetailModel.getName());
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the quit request, sending action quitFamilyCircle, the current user's id and this
     * group's id as form parameters.
     */
    public void deleteEditProfile() {
        // Cancelable is true, so the back key can close the dialog, but the empty cancel listener
        // does not stop the request and both callbacks still call dismiss later.
        progressDialog = ProgressDialog.show(FamilyGroupDetailActivity.this, null, "正在提交数据到服务器...", true, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Blocks closing by a touch outside, leaving the back key as the only way to cancel.
        progressDialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", "quitFamilyCircle");
        params.put("userid", user.getId() + "");
        params.put("fs_id", String.valueOf(familyGroupId));
        mAppContext.httpPostNormalEx("https://app.health-vendor.example/app_api/v2.4.1/json_201411/family.jsp", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Volley runs these callbacks on the main thread. If the reply has no msg
                        // key, getString throws and the catch skips both dismiss and finish,
                        // leaving the dialog open and the screen in place.
                        try {
                            Util.toastS(mAppContext, response.getString("msg"));
                            progressDialog.dismiss();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.getMessage();
                        // On a network or server error only the dialog is closed; the user stays
                        // on this screen and can try again.
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void loadFamilyGroupDetailSuccess(FamilyGroupDetailModel familyGroupDetailModel) {
        // Kept for onClick and FamilyOnItemClick, which read the name, creator and members from
        // it.
        this.familyGroupDetailModel = familyGroupDetailModel;
        familyinfo_FamilyName.setText(familyGroupDetailModel.getName());
        familyInfoName.setText(familyGroupDetailModel.getName());
        // The count is the size of the member list, so a group with 4 members shows "(4人)".
        familyInfo_Num.setText("(" + familyGroupDetailModel.getMembers().size() + "人)");
        familyInfo_Create.setText(familyGroupDetailModel.getCreatorNickname());
        x.image().bind(familyinfo_Image, familyGroupDetailModel.getCreatorHeadImg(), headImageOption);

        // The adapter is built over the same list that FamilyOnItemClick indexes, so a grid
        // position maps straight to a member.
        familyGroupDetailMemberAdapter = new FamilyGroupDetailMemberAdapter(this, familyGroupDetailModel.getMembers());
        familyinfo_Gridview.setAdapter(familyGroupDetailMemberAdapter);

        // Only the creator gets the manage and edit controls and loses the quit button. Nothing
        // resets these views for other users, so they keep their layout state.
        if (this.familyGroupDetailModel.getCreatorId() == user.getId()) {
            familyInfo_Manager.setVisibility(View.VISIBLE);
            familyInto_EditMyFamily.setEnabled(true);
            editMyfamilyName.setVisibility(View.VISIBLE);
            //创建者不显示退出按钮
            familyInfo_Delete.setVisibility(View.GONE);
        }
    }


    /**
     * Sends a tap on the current user's own entry to ProfileActivity with no extras, and a tap on
     * any other member to FamilyProfileActivity with that member's userId.
     */
    class FamilyOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FamilyGroupDetailModel.MembersBean membersBean = familyGroupDetailModel.getMembers().get(position);
            Intent intent = new Intent();
            if (membersBean.getUserId() == user.getId()) {
                intent.setClass(FamilyGroupDetailActivity.this, ProfileActivity.class);
            } else {
                intent.setClass(FamilyGroupDetailActivity.this, FamilyProfileActivity.class);
                intent.putExtra("userId", membersBean.getUserId());
            }
            startActivity(intent);
        }
    }
}
