/*
 * Hosts two fragments, a health-state view and CardioDistory, in one container and switches
 * between them with a radio group. Each fragment is looked up by tag first, so instances kept by
 * the FragmentManager after recreation are reused rather than added again. The health fragment is
 * added at start; the history fragment is created only on the first switch to its tab. Switching
 * shows one fragment and hides the other, each in its own transaction.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioGroup;

import net.velsaro.app.widget.BaseFragmentActivity;

import yx.nianjia.com.cn.R;

public class CardiographManageCheck extends BaseFragmentActivity {

	private RadioGroup cardioRadioGroup;
	private FragmentManager fragmentManager;
	private CardioHealthState cardioHealthState;
	private CardioDistory cardioDistory;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardiograph);
		init();
	}

	private void init() {
		cardioRadioGroup = (RadioGroup) findViewById(R.id.cardio_radiogroup);
		fragmentManager=this.getSupportFragmentManager();
		// Lookups by tag find fragments the FragmentManager restored, so the add below runs only
		// when none exists.
		cardioHealthState = (CardioHealthState) fragmentManager.findFragmentByTag("cardio_health");
		cardioDistory = (CardioDistory) fragmentManager.findFragmentByTag("cardio_history");
		if (cardioHealthState == null) {
			cardioHealthState=new CardioHealthState(); 
			fragmentManager.beginTransaction().add(R.id.cardio_fragment, cardioHealthState, "cardio_health").commit();
		}
		cardioRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.cardio_radio_tab1:
					if (cardioHealthState == null) {
						cardioHealthState = new CardioHealthState();
						fragmentManager.beginTransaction().add(R.id.cardio_fragment, cardioHealthState, "cardio_health").commit();
					}
						showFragment(cardioHealthState);
						hideFragment(cardioDistory);
					break;
					
				case R.id.cardio_radio_tab2:
					// Created on first selection of this tab; the same "cardio_history" tag is
					// what init looks up after recreation.
					if (cardioDistory == null) {
						cardioDistory = new CardioDistory();
						fragmentManager.beginTransaction().add(R.id.cardio_fragment, cardioDistory, "cardio_history").commit();
					}
					hideFragment(cardioHealthState);
					showFragment(cardioDistory);
					break;
					
				default:
					break;
				}
			}
		});
		
	}

	public void back(View v) {
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 
     * 显示
     * @param fragment 
     */
    private void showFragment(Fragment fragment) {  
    	if (fragment != null) {
    		// A null check covers the history fragment, which may not exist yet when the first tab
    		// is chosen.
    		fragmentManager.beginTransaction().show(fragment).commit();
    	}
    } 
    
    /** 
     * 隐藏
     * @param fragment 
     */  
    private void hideFragment(Fragment fragment) {  
    	if (fragment != null) {
    		fragmentManager.beginTransaction().hide(fragment).commit();
    	}
    }

}
