/*
 * Shows sleep data for the member stored in IndexActivity.currentMember, with three tabs that each
 * host a fragment in one container. The behaviour fragment is placed when the activity is created;
 * the record and history fragments are created and added the first time their tab is chosen, and
 * tab changes then show one fragment and hide the others. Callbacks from the fragments switch back
 * to the first tab and hand a SleepBean to the behaviour fragment.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obdetra.health.activity.IndexActivity;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.fragment.SleepBehaviourFragment;
import net.tortavia.app.fragment.SleepHistoryFragment;
import net.tortavia.app.fragment.SleepRecordFragment;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.bean.SleepBean;
import net.tortavia.app.ui.util.YiXingUtils;
import net.velsaro.app.widget.BaseFragmentActivity;

import yx.nianjia.com.cn.R;

public class MyFamilySleepActivity extends BaseFragmentActivity implements FragmentCallbacks{
	private FragmentManager fragmentManager;
	private SleepBehaviourFragment sleepBehaviourFragment;
	private SleepHistoryFragment sleepHistoryFragment;
	private SleepRecordFragment sleepRecordFragment;
	private Context context;
	private RadioGroup radioGroup;
	private long memberId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_family_sleep_activity);
		// The application context, which is later passed to the user check.
		context = getApplication();
		initView();
	}
	
	public void back(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		String headImage =  IndexActivity.currentMember.get("key_headpic");
		// parseLong throws NumberFormatException if "key_userid" is missing or not numeric, so the
		// map must be filled before this activity starts.
		memberId = Long.parseLong(IndexActivity.currentMember.get("key_userid"));
		String nameString = (String) IndexActivity.currentMember.get("key_name");
		
		if(nameString != null){
			((TextView)findViewById(R.id.tvMyname)).setText(nameString+"的睡眠");
		}
		if(headImage != null){
			ImageView imageViewxx = (ImageView)findViewById(R.id.iv_headpic);
			// The user drawable is the default image the manager is given before it loads the head
			// picture from headImage.
			BitmapManager bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				    getResources(), 
				    R.drawable.user));
			bitmapManager.loadBitmap(headImage, imageViewxx);
		}
		
		fragmentManager = getSupportFragmentManager();
		sleepBehaviourFragment = new SleepBehaviourFragment(memberId);
		// replace is used only here; the later tabs use add, so the first fragment stays in the
		// container and is shown or hidden.
		fragmentManager.beginTransaction().replace(R.id.fragment, sleepBehaviourFragment).commit();
		radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		// When the check fails, the radio group's second child is hidden, leaving only the other
		// tabs to choose from.
		if (!YiXingUtils.chenkUser(context)) {
			((RadioButton)radioGroup.getChildAt(1)).setVisibility(View.GONE);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_tab1:
					// Each branch creates its fragment only once; the show and hide calls each
					// commit a separate transaction, and hide skips fragments that do not exist
					// yet.
					if (sleepBehaviourFragment == null) {
						sleepBehaviourFragment = new SleepBehaviourFragment(memberId);
						fragmentManager.beginTransaction()
								.add(R.id.fragment, sleepBehaviourFragment).commit();
					}
					showFragment(sleepBehaviourFragment);
					hideFragment(sleepRecordFragment);
					hideFragment(sleepHistoryFragment);
					break;
				case R.id.radio_tab3:
					if (sleepRecordFragment == null) {
						sleepRecordFragment = new SleepRecordFragment();
						fragmentManager.beginTransaction()
								.add(R.id.fragment, sleepRecordFragment).commit();
					}
					showFragment(sleepRecordFragment);
					hideFragment(sleepBehaviourFragment);
					hideFragment(sleepHistoryFragment);
					break;
				case R.id.radio_tab4:
					if (sleepHistoryFragment == null) {
						sleepHistoryFragment = new SleepHistoryFragment(memberId);
						fragmentManager.beginTransaction()
								.add(R.id.fragment, sleepHistoryFragment).commit();
					}
					showFragment(sleepHistoryFragment);
					hideFragment(sleepBehaviourFragment);
					hideFragment(sleepRecordFragment);
					break;
				}
			}
		});
	}
	private void showFragment(Fragment fragment) {
		if (fragment != null) {
			fragmentManager.beginTransaction().show(fragment).commit();
		}
	}

	private void hideFragment(Fragment fragment) {
		if (fragment != null) {
			fragmentManager.beginTransaction().hide(fragment).commit();
		}
	}

	@Override
	public void onItemSelected(Object object) {
		if(object != null){
			((RadioButton)findViewById(R.id.radio_tab1)).setChecked(true);
			if(sleepBehaviourFragment != null){
				sleepBehaviourFragment.showSleepBehaviour((SleepBean)object);
			}else{
				// The args Bundle is empty. This path replaces the container and adds to the back
				// stack, unlike the tab path.
				sleepBehaviourFragment =  new SleepBehaviourFragment(memberId);
				Bundle args = new Bundle();
				sleepBehaviourFragment.setArguments(args);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment, sleepBehaviourFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}

	@Override
	public void onItemOnclick(Object orderNo) {
		
	}

	@Override
	public void onItemAddRecord(Object object) {
		if(object != null){
			((RadioButton)findViewById(R.id.radio_tab1)).setChecked(true);
			SleepBean sleepBean = (SleepBean)object;
			// sleepBehaviourFragment is assigned in initView and is never set to null, so it is
			// non-null here.
			sleepBehaviourFragment.showSleepBehaviour(sleepBean);
			sleepBehaviourFragment.setSleepKeyTime(sleepBean.getUploadtime());
		}
	}


}
