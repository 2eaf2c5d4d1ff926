/*
 * Lists family groups and opens a group's detail page when a row is tapped. The presenter reloads
 * the groups in onResume, so the list is fetched again on every return to the screen, for example
 * after creating a group. loadFamilyGroupSuccess then replaces both the stored list and the
 * adapter. Launch extras pick the mode: with devicetab 101 and servicetab 123 the title changes
 * and the create and QR buttons are hidden; otherwise both buttons are shown.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.obdetra.health.model.FamilyGroupModel;
import com.obdetra.health.presenter.FamilyGroupPresenter;
import com.obdetra.health.presenter.FamilyGroupPresenterImpl;
import com.obdetra.health.ui.adapter.FamilyGroupAdapter;
import com.obdetra.health.ui.view.FamilyGroupView;
import com.obdetra.health.utils.ViewUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

/**
 * 家庭圈管理
 */
@ContentView(R.layout.activity_family_group)
public class FamilyGroupActivity extends BaseTitleActivity implements View.OnClickListener, FamilyGroupView {
    private Button familyManager_ErWei;
    private Button familyManager_Create;
    private ListView familylistview;
    private FamilyGroupAdapter familyGroupAdapter;
    private Intent intent;
    private int deviceTab;
    private int serviceTab;
    private FamilyGroupPresenter familyGroupPresenter;

    private List<FamilyGroupModel> familyGroupModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_group);
        familyGroupPresenter = new FamilyGroupPresenterImpl(this, this);
        initView();
    }

    private void initView() {
        intent = getIntent();
        // Both extras default to 0, so a launch without them always gets the normal mode.
        deviceTab = intent.getIntExtra("devicetab", 0);
        serviceTab = intent.getIntExtra("servicetab", 0);
        familylistview = (ListView) findViewById(R.id.familymanage_listview);
        familyManager_ErWei = (Button) findViewById(R.id.familymanager_erwei);
        familyManager_Create = (Button) findViewById(R.id.familymanager_create);
        String titleName = "家庭圈";
        // Both values must match; either one on its own leaves the normal mode.
        if (deviceTab == 101 && serviceTab == 123) {
            //选择相应的设备，改变相应的title，
            titleName = "切换家庭圈";
            familyManager_ErWei.setVisibility(View.GONE);
            familyManager_Create.setVisibility(View.GONE);
        } else {
            familyManager_ErWei.setVisibility(View.VISIBLE);
            familyManager_Create.setVisibility(View.VISIBLE);
        }
        this.initTitleBar(this, titleName, null);

        familyManager_ErWei.setOnClickListener(this);
        familyManager_Create.setOnClickListener(this);
        familylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent().setClass(FamilyGroupActivity.this, FamilyGroupDetailActivity.class);
                // position indexes familyGroupModels from the latest load, and only the group's id
                // is sent to the detail page.
                intent.putExtra("familyGroupId", familyGroupModels.get(position).getId());
                startActivity(intent);
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list each time the activity returns
        // to the foreground.
        familyGroupPresenter.loadFamilyGroup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.familymanager_create:
                startActivity(new Intent().setClass(this, AddOrEditFmailyGroupActivity.class));
                break;
            case R.id.familymanager_erwei:
                // Passes the base class's user id and head image, plus a state value of 211, to
                // the scan screen.
                Intent intent = new Intent(this, ScanQRCodeActivity.class);
                intent.putExtra("guanxi", user.getId());// 用户id
                intent.putExtra("mem_headpic", user.getHeadImg());// 用户头像
                intent.putExtra("state", 211);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void loadFamilyGroupSuccess(List<FamilyGroupModel> familyGroupModels) {
        // Each load replaces the list and builds a new adapter instead of updating the old one.
        this.familyGroupModels = familyGroupModels;
        familyGroupAdapter = new FamilyGroupAdapter(FamilyGroupActivity.this, this.familyGroupModels);
        familylistview.setAdapter(familyGroupAdapter);
        // Run after setAdapter so the helper measures the ListView from the new rows.
        ViewUtil.setListViewHeightBasedOnChildren(familylistview);
    }

}
