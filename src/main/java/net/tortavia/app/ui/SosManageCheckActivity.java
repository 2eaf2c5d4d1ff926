/*
 * Hosts a two-tab SOS screen where a radio group switches one container between a position
 * fragment and a history-record fragment. init shows the current member's name and head picture
 * from IndexActivity.currentMember and copies the intent's enter_state into a static field that
 * onDestroy resets. It places the position fragment first, and the history fragment is only
 * created on the first switch to its tab. Tabs are swapped by hiding one fragment and showing the
 * other, so both stay attached. onItemSelected checks the first tab and pushes the chosen
 * SosEntitiy into the position fragment.
 */
package net.tortavia.app.ui;

import android.content.Intent;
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
import net.tortavia.app.fragment.SosDistoryRecordActivity;
import net.tortavia.app.fragment.SosHealthPosition;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.ui.bean.SosEntitiy;
import net.velsaro.app.widget.BaseFragmentActivity;

import yx.nianjia.com.cn.R;

/**
 * 管理查看 SOS服务
 *
 */
public class SosManageCheckActivity extends BaseFragmentActivity implements FragmentCallbacks {
	private RadioGroup sosRadioGroup;
	private Intent intent;
	/**
	 * Static, so the value outlives this instance until onDestroy sets it back to 0; it is 0 when
	 * the intent carries no "enter_state" extra.
	 */
	public static int enter_state = 0;
	public SosDistoryRecordActivity distoryRecordFragment;
	public SosHealthPosition sosPositionFragment;
	public FragmentManager  fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sosshowtab);
		init();
		
	}
	
	private void init() {
		sosRadioGroup = (RadioGroup) findViewById(R.id.sos_radiogroup);
		if (IndexActivity.currentMember != null) {
			String headImage = IndexActivity.currentMember.get("key_headpic");
			String nameString = IndexActivity.currentMember.get("key_name");
			if (nameString != null) {
				((TextView) findViewById(R.id.tvMyname)).setText(nameString+"的SOS");	
			}
			if (headImage != null) {
				ImageView iImageView = (ImageView) findViewById(R.id.iv_headpic);
				// The bundled user drawable is given to BitmapManager before loadBitmap loads
				// headImage into the view.
				BitmapManager bmpm = new BitmapManager(
						BitmapFactory.decodeResource(this.getResources(), R.drawable.user));
				bmpm.loadBitmap(headImage, iImageView);
			}
		}
		
		intent = getIntent();
		enter_state = intent.getIntExtra("enter_state", 0);
		
		fragmentManager = getSupportFragmentManager();
		
		// Uses replace so the position fragment becomes the container's starting content.
		sosPositionFragment = new SosHealthPosition();
		fragmentManager.beginTransaction()
		.replace(R.id.sos_fragment, sosPositionFragment)
		.commit();
		
		sosRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.sos_radio_tab1:
					// init already sets this field and nothing clears it, so normally only the
					// show and hide calls run here.
					if(sosPositionFragment == null){
						sosPositionFragment = new SosHealthPosition();
						fragmentManager.beginTransaction()
						.add(R.id.sos_fragment, sosPositionFragment)
						.commit();
					}
					showFragment(sosPositionFragment);
					hideFragment(distoryRecordFragment);
					
					break;
				case R.id.sos_radio_tab2:
					// Created on first use with add rather than replace, so the position fragment
					// stays in the container and can be hidden instead of destroyed.
					if(distoryRecordFragment == null){
						distoryRecordFragment = new SosDistoryRecordActivity();
						fragmentManager.beginTransaction()
						.add(R.id.sos_fragment, distoryRecordFragment)
						.commit();
						
					}
					hideFragment(sosPositionFragment);
					showFragment(distoryRecordFragment);
					
					break;
				default:
					break;
				}
			}
		});
	}
	/*
	 * 返回键
	 */
	public void back(View view) {
		finish();
	}
	
	/**
	 * Each call commits its own transaction, and a null fragment is skipped, so hiding a history
	 * fragment that was never created does nothing.
	 */
	public void showFragment(Fragment fragment){
		if(fragment != null){
			fragmentManager.beginTransaction()
			.show(fragment)
			.commit();
		}
	}
	
	public void hideFragment(Fragment fragment){
		if(fragment != null){
			fragmentManager.beginTransaction()
			.hide(fragment)
			.commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		enter_state = 0;
	}

	@Override
	public void onItemSelected(Object object) {
		if(object != null){
			// Checking the first tab fires the group listener, which shows the position fragment
			// and hides the history one before the entity is passed in.
			RadioButton radioButton = (RadioButton) findViewById(R.id.sos_radio_tab1);
			radioButton.setChecked(true);
			if(sosPositionFragment != null){
				sosPositionFragment.showSosHealthPosition((SosEntitiy)object);
			}
			else {
				sosPositionFragment = new SosHealthPosition();
		        Bundle arguments = new Bundle();
				sosPositionFragment.setArguments(arguments);
				
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment, sosPositionFragment);
				ft.addToBackStack(null);
				ft.commit();
			}
		}
	}

	@Override
	public void onItemOnclick(Object object) {
	}

	@Override
	public void onItemAddRecord(Object s) {
	}

}
