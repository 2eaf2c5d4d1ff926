/*
 * Shows one user's sleep screen: a header with the name and picture taken from the intent extras,
 * and a fragment container that a radio group switches between a behaviour tab and a history tab.
 * The behaviour fragment is put in place during creation. The history fragment is created the
 * first time its tab is checked, and after that the tabs only show and hide the existing
 * fragments. As FragmentCallbacks it receives items from the fragments: a selected or added
 * SleepBean checks the first tab and is handed to the behaviour fragment for display.
 */
package com.obdetra.health.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.tortavia.app.fragment.SleepBehaviourFragment;
import net.tortavia.app.fragment.SleepHistoryFragment;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.bean.SleepBean;

import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * <p>描述：睡眠页面 </p>
 */
public class SleepActivity extends BaseActivity implements FragmentCallbacks {

    /**
     * Keys of the intent extras the caller supplies: the head image location for the xUtils image
     * loader, the display name, and the user id as a long.
     */
    public static final String INTENT_KEY_USER_HEAD_IMG = "intent_key_user_head_img";
    public static final String INTENT_KEY_USER_NAME = "intent_key_user_name";
    public static final String INTENT_KEY_USER_ID = "intent_key_user_id";

    private SleepBehaviourFragment sleepBehaviourFragment;
    private SleepHistoryFragment sleepHistoryFragment;
    private RadioGroup radioGroup;
    /**
     * Boxed Long filled from a long extra; the same value is passed to every fragment constructor.
     */
    private Long userId;
    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        initView();
    }

    public void back(View view) {
        finish();
    }

    private void initView() {
        String headPic = getIntent().getStringExtra(INTENT_KEY_USER_HEAD_IMG);
        String name = getIntent().getStringExtra(INTENT_KEY_USER_NAME);
        // A missing extra yields 0, which is passed on to the fragments unchanged.
        userId = getIntent().getLongExtra(INTENT_KEY_USER_ID, 0);

        // The header shows the name with "的睡眠" appended, for example "A" becomes "A的睡眠"; with no
        // name extra the view keeps its layout text.
        if (name != null) {
            name = name + "的睡眠";
            TextView tvMyname = (TextView) findViewById(R.id.tvMyname);
            tvMyname.setText(name);
        }

        if (headPic != null) {
            ImageView ivHeadpic = (ImageView) findViewById(R.id.iv_headpic);
            x.image().bind(ivHeadpic, headPic);
        }

        // Replace clears anything already in the container; the history fragment is later added
        // beside this one, and the two are switched by visibility.
        fragmentManager = getSupportFragmentManager();
        sleepBehaviourFragment = new SleepBehaviourFragment(userId);
        fragmentManager.beginTransaction().replace(R.id.fragment, sleepBehaviourFragment).commit();

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case creates its fragment if needed, then shows it and hides the other;
                // hideFragment ignores null, so hiding the history fragment before it exists does
                // nothing.
                switch (checkedId) {
                    case R.id.radio_tab1:
                        if (sleepBehaviourFragment == null){
                            sleepBehaviourFragment = new SleepBehaviourFragment(userId);
                            fragmentManager.beginTransaction().add(R.id.fragment,sleepBehaviourFragment).commit();
                        }
                        showFragment(sleepBehaviourFragment);
                        hideFragment(sleepHistoryFragment);
                        break;
                    case R.id.radio_tab4:
                        if (sleepHistoryFragment == null){
                            sleepHistoryFragment = new SleepHistoryFragment(userId);
                            fragmentManager.beginTransaction().add(R.id.fragment,sleepHistoryFragment).commit();
                        }
                        showFragment(sleepHistoryFragment);
                        hideFragment(sleepBehaviourFragment);
                        break;
                }
            }
        });
    }

    /**
     * Each show or hide commits its own transaction; commits are queued in order, so a show
     * follows the add committed just before it.
     */
    private void showFragment(Fragment fragment){
        if(null!=fragment){
            fragmentManager.beginTransaction().show(fragment).commit();
        }
    }
    private void hideFragment(Fragment fragment){
        if(null!=fragment){
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }
    @Override
    public void onItemSelected(Object item) {
        // Null items are ignored. Checking radio_tab1 fires the group listener when it was not
        // already checked, so the behaviour fragment is made visible before the bean is passed in.
        if (item != null) {
            RadioButton radioButton = (RadioButton) findViewById(R.id.radio_tab1);
            radioButton.setChecked(true);
            if (sleepBehaviourFragment != null) {
                sleepBehaviourFragment.showSleepBehaviour((SleepBean) item);
            } else {
                sleepBehaviourFragment = new SleepBehaviourFragment(userId);
                Bundle bundle = new Bundle();
                sleepBehaviourFragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment, sleepBehaviourFragment);
                transaction.addToBackStack(null);//将当前fragment加入到返回栈中
                transaction.commit();
            }
        }
    }

    @Override
    public void onItemOnclick(Object item) {

    }

    @Override
    public void onItemAddRecord(Object item) {
        // Unlike onItemSelected there is no null check on the fragment; it relies on initView
        // having created it. The bean's upload time is also passed as the fragment's key time.
        if (item != null){
            RadioButton radioButton = (RadioButton) findViewById(R.id.radio_tab1);
            radioButton.setChecked(true);
            SleepBean sleepBean = (SleepBean) item;
            sleepBehaviourFragment.showSleepBehaviour(sleepBean);
            sleepBehaviourFragment.setSleepKeyTime(sleepBean.getUploadtime());
        }
    }
}
