/*
 * Builds the "more" tab: a list whose first row is a header with the stored user's nickname and
 * avatar, followed by eight menu rows that each open another screen. onViewCreated wires the
 * header and menu, then asks MorePresenter to load user info. The header is redrawn from UserSP by
 * that success callback and by every onResume. Row clicks are matched by list position, so the
 * order of entries in initMenu must stay in step with the switch in onItemClickListener. Tapping
 * the avatar opens the profile screen for a result, and a RESULT_OK reply sends the user to login
 * and closes the host activity.
 */
package com.obdetra.health.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.MenuItem;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.presenter.MorePresenter;
import com.obdetra.health.presenter.MorePresenterImpl;
import com.obdetra.health.ui.activity.CareSupermarketActivity;
import com.obdetra.health.ui.activity.DeviceActivity;
import com.obdetra.health.ui.activity.FamilyDynamicActivity;
import com.obdetra.health.ui.activity.FamilyGroupActivity;
import com.obdetra.health.ui.activity.FamilyGroupMemberActivity;
import com.obdetra.health.ui.activity.HealthManagerActivity;
import com.obdetra.health.ui.activity.LoginActivity;
import com.obdetra.health.ui.activity.ProfileActivity;
import com.obdetra.health.ui.activity.SettingActivity;
import com.obdetra.health.ui.activity.SystemMessageActivity;
import com.obdetra.health.ui.adapter.MenuAdapter;
import com.obdetra.health.ui.view.MoreView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

@ContentView(R.layout.fragment_more)
public class MoreFragment extends BaseFragment implements View.OnClickListener, MoreView {
    @ViewInject(R.id.lv_menu)
    private ListView lvMenu;
    /**
     * These live in the separately inflated header layout, not the fragment layout, so they are
     * looked up by hand in onViewCreated instead of being injected.
     */
    private ImageView imgHead;
    private TextView tvName;

    /**
     * Used as the request code when opening the profile screen and checked again in
     * onActivityResult.
     */
    private final int RESULT_CODE_LOGOUT = 1;
    ImageOptions imageOptions;

    private MorePresenter morePresenter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        morePresenter = new MorePresenterImpl(getContext(),this);
        // The user drawable shows both while the avatar downloads and when the download fails, so
        // the header never shows an empty image.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.user)
                .setFailureDrawableId(R.drawable.user)
                .build();
        // Inflated with no parent, so the header root's layout_* attributes are ignored and the
        // ListView supplies its own row params.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.view_more_header,null);
        imgHead = (ImageView) header.findViewById(R.id.imgv_head);
        tvName = (TextView) header.findViewById(R.id.tv_name);
        // The header is added before initMenu sets the adapter; it then takes list position 0 and
        // shifts every menu row down by one.
        lvMenu.addHeaderView(header);
        initMenu();
        imgHead.setOnClickListener(this);

        morePresenter.loadUserInfo();
    }



    /**
     * Reads the user from UserSP on each call; if nothing is stored, the header keeps whatever it
     * showed before.
     */
    private void loadUserInfo(){
        UserModel userModel = UserSP.getUserInfo(getContext());
        if (userModel != null){
            tvName.setText(userModel.getNickname());
            x.image().bind(imgHead,userModel.getHeadImg(),imageOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading here refreshes the header after returning from other screens, such as the
        // profile, where the stored user may have changed.
        loadUserInfo();
    }

    @Event(type = AdapterView.OnItemClickListener.class, value = R.id.lv_menu)
    private void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header row: position 0 is the header and does nothing, and position
        // n opens the screen for menuItems entry n-1. For example, the device management row is
        // index 4 in initMenu and arrives here as position 5.
        switch (position) {
            case 0:
                break;
            case 1://家庭动态
                startActivity(new Intent(getContext(), FamilyDynamicActivity.class));
                break;
            case 2://消息
                startActivity(new Intent(getContext(), SystemMessageActivity.class));
                break;
            case 3://我的家人
                startActivity(new Intent(getContext(), FamilyGroupMemberActivity.class));
                break;
            case 4://家庭组
                startActivity(new Intent(getContext(), FamilyGroupActivity.class));
                break;
            case 5://设备管理
                startActivity(new Intent(getContext(), DeviceActivity.class));
                break;
            case 6://我的服务
                startActivity(new Intent(getContext(), HealthManagerActivity.class));
                break;
            case 7://流量充值
                startActivity(new Intent(getContext(), CareSupermarketActivity.class));
                break;
            case 8://设置
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
        }
    }

    /**
     * Builds the eight rows in the order the click switch expects: family dynamic, message, my
     * family, family group, device management, my service, traffic top-up, setting. Every entry
     * clears the arrow flag, and the space flag is set on my family, traffic top-up and setting;
     * how both flags are drawn is up to MenuAdapter.
     */
    private void initMenu() {
        List<MenuItem> menuItems = new ArrayList<>();
        MenuItem item0 = new MenuItem();
        item0.setTitle(getResources().getString(R.string.more_menu_family_dynamic));
        item0.setIcon(R.mipmap.ic_more_menu_family_dynamic);
        item0.setShowArrow(false);
        menuItems.add(item0);

        MenuItem item = new MenuItem();
        item.setTitle(getResources().getString(R.string.more_menu_message));
        item.setIcon(R.mipmap.ic_more_menu_message);
        item.setShowArrow(false);
        menuItems.add(item);

        MenuItem item1 = new MenuItem();
        item1.setTitle(getResources().getString(R.string.more_menu_my_family));
        item1.setIcon(R.mipmap.ic_more_menu_my_family);
        item1.setShowSpace(true);
        item1.setShowArrow(false);
        menuItems.add(item1);

        MenuItem item2 = new MenuItem();
        item2.setTitle(getResources().getString(R.string.more_menu_family_group));
        item2.setIcon(R.mipmap.ic_more_menu_family_group);
        item2.setShowArrow(false);
        menuItems.add(item2);

        MenuItem item4 = new MenuItem();
        item4.setTitle(getResources().getString(R.string.more_menu_device_manage));
        item4.setIcon(R.mipmap.ic_more_menu_device_manage);
        item4.setShowArrow(false);
        menuItems.add(item4);

        MenuItem item5 = new MenuItem();
        item5.setTitle(getResources().getString(R.string.more_menu_my_service));
        item5.setIcon(R.mipmap.ic_more_menu_my_service);
        item5.setShowArrow(false);
        menuItems.add(item5);

        MenuItem item6 = new MenuItem();
        item6.setTitle(getResources().getString(R.string.more_menu_traffic_top_up));
        item6.setIcon(R.mipmap.ic_more_menu_traffic_to_up);
        item6.setShowSpace(true);
        item6.setShowArrow(false);
        menuItems.add(item6);

        MenuItem item7 = new MenuItem();
        item7.setTitle(getResources().getString(R.string.more_menu_setting));
        item7.setIcon(R.mipmap.ic_more_menu_setting);
        item7.setShowSpace(true);
        item7.setShowArrow(false);
        menuItems.add(item7);

        MenuAdapter adapter = new MenuAdapter(menuItems, getContext());
        lvMenu.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the avatar is registered with this listener, so any other id falls through with no
        // action.
        switch (view.getId()){
            case R.id.imgv_head:
                startActivityForResult(new Intent().setClass(getContext(), ProfileActivity.class), RESULT_CODE_LOGOUT);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a profile screen that returns without RESULT_OK, leaves this
        // fragment as it is.
        if (requestCode == RESULT_CODE_LOGOUT && resultCode == Activity.RESULT_OK) {
            startActivity(new Intent(getContext(), LoginActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void loadUserInfoSuccess(UserModel userModel) {
        loadUserInfo();
    }
}
