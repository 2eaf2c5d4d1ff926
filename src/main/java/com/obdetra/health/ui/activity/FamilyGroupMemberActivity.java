/*
 * Lists the user's family groups with their members and reacts to a member tap in one of three
 * modes chosen by the enterstate extra. The presenter reloads the list on every resume and passes
 * it back through loadFamilyGroupAndMemberSuccess. The adapter reports taps through clickMember:
 * mode 0 opens a profile, mode 1 asks the presenter to switch user, and mode 2 hands the member to
 * the QR scanner.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.obdetra.health.AppContext;
import com.obdetra.health.model.FamilyGroupAndMemberModel;
import com.obdetra.health.presenter.FamilyPresenter;
import com.obdetra.health.presenter.FamilyPresenterImpl;
import com.obdetra.health.ui.adapter.FamilyGroupAndMemberAdapter;
import com.obdetra.health.ui.view.FamilyGroupMemberView;
import com.obdetra.health.utils.ContextUtil;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.activity_my_family)
public class FamilyGroupMemberActivity extends BaseTitleActivity implements FamilyGroupMemberView {
    @ViewInject(R.id.lv_content)
    private ListView lvContent;
    private FamilyPresenter familyPresenter;
    private Intent intent;
    private AppContext appContext;
    //是切换还是选择家庭成员用
    private int state;//state=0家人界面状态 1成员切换状态 2家人设备绑定
    private List<FamilyGroupAndMemberModel> familyGroupAndMemberModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        familyPresenter = new FamilyPresenterImpl(this, this);
    }

    private void initView() {
        appContext = (AppContext) getApplicationContext();
        intent = getIntent();
        // Without the extra the screen opens in mode 0.
        state = intent.getIntExtra("enterstate", 0);
        String title = "";
        // Any value other than 0, 1 or 2 leaves the title empty, and clickMember then does nothing
        // for member taps.
        switch (state) {
            case 0:
                title = "我的家人";
                break;
            case 1:
                title = "成员切换";
                break;
            case 2:
                title = "家人设备绑定";
                break;
        }
        initTitleBar(this, title, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        familyPresenter.loadFamilyGroupAndMember();
    }

    @Override
    public void switchUserSuccess() {
        // Called after a mode-1 switch. It returns the launching intent to the caller with
        // RESULT_OK and closes the screen.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void loadFamilyGroupAndMemberSuccess(List<FamilyGroupAndMemberModel> familyGroupAndMemberModels) {
        this.familyGroupAndMemberModels = familyGroupAndMemberModels;
        // A null or empty result shows a toast and clears the list, so old rows from an earlier
        // load are not left on screen.
        if (this.familyGroupAndMemberModels == null || this.familyGroupAndMemberModels.size() == 0) {
            ContextUtil.showToastShort(this, R.string.toast_no_data);
            lvContent.setAdapter(null);
            return;
        }
        lvContent.setAdapter(new FamilyGroupAndMemberAdapter(this, this.familyGroupAndMemberModels, this));
    }

    @Override
    public void clickMember(int groupPosition, int childPosition) {
        Intent intent = new Intent();
        List<FamilyGroupAndMemberModel.Member> members = familyGroupAndMemberModels.get(groupPosition).getMembers();
        //添加家庭成员，另起Activity
        if (childPosition == members.size()) {
            intent.setClass(this, AddFamilyMember.class);
            intent.putExtra("fsid", familyGroupAndMemberModels.get(groupPosition).getId());
            startActivity(intent);
            return;
        }
        FamilyGroupAndMemberModel.Member member = members.get(childPosition);
        switch (state) {
            case 0:
                if (user.getId().longValue() == member.getId()) {
                    intent.setClass(this, ProfileActivity.class);
                } else {
                    intent.setClass(this, FamilyProfileActivity.class);
                    intent.putExtra("userId", member.getId());
                }
                startActivity(intent);
                break;
            case 1:
                // The presenter does the switch, and its success comes back through
                // switchUserSuccess.
                familyPresenter.switchUser(member.getId());
                break;
            case 2://扫描二维码
                Intent intent1 = new Intent(this, ScanQRCodeActivity.class);
                intent1.putExtra("mem_userid", String.valueOf(member.getId()));
                intent1.putExtra("mem_headpic", member.getHeadImg());
                intent1.putExtra("guanxi", member.getNickname());
                intent1.putExtra("fsid", familyGroupAndMemberModels.get(groupPosition).getId());
                startActivity(intent1);
                // The screen closes right after launching the scanner, so going back from the
                // scanner skips this list.
                finish();
                break;
        }
    }
}
