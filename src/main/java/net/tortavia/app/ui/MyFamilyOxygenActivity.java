/*
 * Hosts two oxygen fragments in one container and switches between them with a radio group.
 * initView places the behaviour fragment first; choosing tab3 creates the history fragment on
 * first use. After that, each tab switch shows one fragment and hides the other in separate
 * transactions. Through FragmentCallbacks, a non-null item selected elsewhere switches back to
 * tab1 and is handed to the behaviour fragment as an OxyGenBean.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.tortavia.app.fragment.OxygenBehaviourFragment;
import net.tortavia.app.fragment.OxygenHistoryFragment;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.bean.OxyGenBean;
import net.velsaro.app.widget.BaseFragmentActivity;

import yx.nianjia.com.cn.R;

public class MyFamilyOxygenActivity extends BaseFragmentActivity implements FragmentCallbacks  {

	private Context context;
	private RadioGroup radioGroup;
	private OxygenHistoryFragment oxygenHistoryFragment;
	private OxygenBehaviourFragment oxygenBehaviourFragment;
	private FragmentManager fragmentManager;
	/**
	 * Read from the enterFlag intent extra in onCreate; 0 when the extra is absent.
	 */
	public int enterFlag = 0;//默认进入为0
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_family_oxygen_activity);
		context = getApplication();

		// 获取传入的进入标识符
		enterFlag = getIntent().getIntExtra("enterFlag", 0);
		initView();
	}

	
	public void back(View view){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView(){
		fragmentManager = getSupportFragmentManager();
		oxygenBehaviourFragment = new OxygenBehaviourFragment();
		// replace is used only for this first fragment; fragments created later are added beside
		// it so show and hide can toggle them without recreating them.
		fragmentManager.beginTransaction().replace(R.id.fragment, oxygenBehaviourFragment).commit();
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_tab1:
					// The history fragment stays null until tab3 is first picked; hideFragment
					// skips a null argument.
					if (oxygenBehaviourFragment == null){
						oxygenBehaviourFragment = new OxygenBehaviourFragment();
						fragmentManager.beginTransaction().add(R.id.fragment, oxygenBehaviourFragment).commit();
					}
					showFragment(oxygenBehaviourFragment);
					hideFragment(oxygenHistoryFragment);
					break;
				case R.id.radio_tab3:
					if (oxygenHistoryFragment == null){
						oxygenHistoryFragment = new OxygenHistoryFragment();
						fragmentManager.beginTransaction().add(R.id.fragment,oxygenHistoryFragment).commit();
					}
					showFragment(oxygenHistoryFragment);
					hideFragment(oxygenBehaviourFragment);
					break;
				}
			}
		});
	}
	/**
	 * A null fragment is ignored, so a tab switch before the other fragment exists commits nothing
	 * for it.
	 */
	private void showFragment(Fragment fragment){
	if (fragment != null){
		fragmentManager.beginTransaction().show(fragment).commit();
	}
}
	private void hideFragment(Fragment fragment){
	if ( fragment != null) {
		fragmentManager.beginTransaction().hide(fragment).commit();
		}
	}

	@Override
	public void onItemSelected(Object object) {
		if (object != null) {
			((RadioButton)findViewById(R.id.radio_tab1)).setChecked(true);
			if (oxygenBehaviourFragment != null) {
				oxygenBehaviourFragment.showOxyGenBehaviour((OxyGenBean)object);
			}else{
				// Here the new fragment gets an empty Bundle and the replace goes onto the back
				// stack, so Back undoes it.
				oxygenBehaviourFragment = new OxygenBehaviourFragment();
				Bundle args = new Bundle();
				oxygenBehaviourFragment.setArguments(args);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.fragment, oxygenBehaviourFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}

	@Override
	public void onItemAddRecord(Object object) {
	}

	@Override
	public void onItemOnclick(Object object) {
	}

}
