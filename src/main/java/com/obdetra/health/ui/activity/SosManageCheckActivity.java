/*
 * Shows a user's SOS screen with two tabs, a position tab and a history tab, in one fragment
 * container switched by a radio group. On creation it asks for any missing location and
 * phone-state permissions and records where the screen was entered from in a static field.
 * Fragments are looked up by tag before they are created, so copies restored by the
 * FragmentManager are reused. A Bundle carrying the user id is shared by the fragments, and a
 * selected SosEntitiy from a fragment is routed to the position tab.
 */
package com.obdetra.health.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.fragment.SosDistoryRecordActivity;
import net.tortavia.app.fragment.SosHealthPosition;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.bean.SosEntitiy;

import org.xutils.x;

import yx.nianjia.com.cn.R;

public class SosManageCheckActivity extends BaseActivity implements FragmentCallbacks {

    public static final String INTENT_KEY_USER_HEAD_IMG = "intent_key_user_head_img";
    public static final String INTENT_KEY_USER_NAME = "intent_key_user_name";
    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";

    /**
     * Static, so it is shared by every instance and readable without a reference. init sets it
     * from the "enter_state" extra (default 0), and onDestroy resets it to 0.
     */
    public static int enter_state = 0;                                              // 标识进入sos的来源ACTIVITY
    private final String TAG = getClass().getName();
    public FragmentManager fragmentManager;

    /**
     * Public fields, filled either from the fragments restored by tag or by new instances.
     */
    public SosDistoryRecordActivity distoryRecordFragment;
    public SosHealthPosition sosPositionFragment;

    private RadioGroup sos_radioGroup;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing permissions are requested together in one request, with request code 1 when location
        // is included and 2 otherwise. The request is asynchronous and the layout is built without waiting for the answers.
        List<String> missingPermissions = new ArrayList<>();
        int requestCode = 2;
        if (ContextCompat.checkSelfPermission(SosManageCheckActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {// 判断定位权限是否授权
            missingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            requestCode = 1;
        }
        if (ContextCompat.checkSelfPermission(SosManageCheckActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {// 判断读取手机状态权限是否授权
            missingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!missingPermissions.isEmpty()) {
            // The array is sized to the list. For example, if both permissions are missing, two
            // are requested with code 1; if only phone state is missing, one is requested with
            // code 2.
            ActivityCompat.requestPermissions(SosManageCheckActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
        }

        setContentView(R.layout.sosshowtab);
        // Read before init because init puts this value into the fragments' argument Bundle.
        userId = getIntent().getLongExtra(INTENT_KEY_USER_ID, 0);
        init();
    }

    private void init() {
        sos_radioGroup = (RadioGroup) findViewById(R.id.sos_radiogroup);
        String headPic = getIntent().getStringExtra(INTENT_KEY_USER_HEAD_IMG);
        String name = getIntent().getStringExtra(INTENT_KEY_USER_NAME);

        if (name != null) {
            TextView tvMyname = (TextView) findViewById(R.id.tvMyname);
            tvMyname.setText(name + "的SOS");
        }

        if (headPic != null) {
            ImageView ivHeadpic = (ImageView) findViewById(R.id.iv_headpic);
            x.image().bind(ivHeadpic, headPic);
        }

        enter_state = getIntent().getIntExtra("enter_state", 0);

        fragmentManager = getSupportFragmentManager();
        // Looking up by tag first reuses fragments the FragmentManager restored after the activity
        // was recreated, so a second copy is not added on top of them.
        sosPositionFragment = (SosHealthPosition) fragmentManager.findFragmentByTag("sos_position");
        distoryRecordFragment = (SosDistoryRecordActivity) fragmentManager.findFragmentByTag("sos_history");
        // A single Bundle holds the id under "userId". It serves as the position fragment's
        // arguments here, and the listener captures it for the history fragment created later.
        Bundle bundle = new Bundle();
        bundle.putLong("userId",userId);
        if (sosPositionFragment == null) {
            sosPositionFragment = new SosHealthPosition();
            sosPositionFragment.setArguments(bundle);
            // The tag "sos_position" must match the lookup above so that a recreated activity
            // finds this fragment.
            fragmentManager.beginTransaction().add(R.id.sos_fragment, sosPositionFragment, "sos_position").commit();
        }
        sos_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                    case R.id.sos_radio_tab1:
                        if(sosPositionFragment == null){
                            sosPositionFragment = new SosHealthPosition();
                            fragmentManager.beginTransaction().add(R.id.sos_fragment,sosPositionFragment,"sos_position").commit();
                        }
                        showFragment(sosPositionFragment);
                        hideFragment(distoryRecordFragment);
                        break;
                    case R.id.sos_radio_tab2:
                        // The history fragment is built the first time tab2 is checked, using the
                        // shared Bundle. It is added under "sos_history" so the tag lookup finds
                        // it after recreation.
                        if(distoryRecordFragment == null){
                            distoryRecordFragment = new SosDistoryRecordActivity();
                            distoryRecordFragment.setArguments(bundle);
                            fragmentManager.beginTransaction().add(R.id.sos_fragment,distoryRecordFragment,"sos_history").commit();
                        }
                        // Hide and show run in separate transactions; hideFragment and
                        // showFragment skip a null fragment.
                        hideFragment(sosPositionFragment);
                        showFragment(distoryRecordFragment);
                        break;
                }
            }
        });
    }

    public void back(View view) {
        finish();
    }

    public void showFragment(Fragment fragment) {
        if (null != fragment) {
            fragmentManager.beginTransaction().show(fragment).commit();
        }
    }

    public void hideFragment(Fragment fragment) {
        if (null != fragment) {
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static once this screen is destroyed, so code reading it afterwards
        // sees 0.
        enter_state = 0;
    }

    @Override
    public void onItemSelected(Object item) {
        // Null items are ignored. The item is cast to SosEntitiy, so callers must pass that type.
        // Checking the first tab fires the group listener when it was not already checked.
        if (item != null){
            RadioButton radioButton = (RadioButton) findViewById(R.id.sos_radio_tab1);
            radioButton.setChecked(true);
            if(sosPositionFragment !=null){
                sosPositionFragment.showSosHealthPosition((SosEntitiy) item);
            }else{
                sosPositionFragment = new SosHealthPosition();
                Bundle bundle = new Bundle();
                sosPositionFragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment,sosPositionFragment);
                transaction.addToBackStack(null);//将当前fragment加入到返回栈中
                transaction.commit();
            }
        }
    }

    /**
     * Click and add-record callbacks from the fragments are accepted and ignored on this screen.
     */
    @Override
    public void onItemOnclick(Object item) {

    }

    @Override
    public void onItemAddRecord(Object item) {

    }
}
