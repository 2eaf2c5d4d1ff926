/*
 * A RadioGroup switches between the mine and system message fragments. show hides the other
 * fragment and shows or lazily adds the chosen one in a single container, keeping both alive. The
 * result is set in onCreate, so it is delivered however the screen closes.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import android.content.Intent;

import net.lorlarel.fragment.MessageOfMy;
import net.lorlarel.fragment.MessageOfSystem;

import yx.nianjia.com.cn.R;

/**
 * 圈子的消息提醒：我的消息（MessageOfMy）、系统消息（MessageOfSystem）两页。返回时带 msgchanged=true，
 * 让“我的圈子”重新读取未读数。
 */
public class MessageOfMiaoQuan extends FragmentActivity {
	/**
	 * Filled lazily: an entry is first looked up by tag miaomsg0 or miaomsg1, in case it survived
	 * recreation, and otherwise created on first show.
	 */
	private Fragment[] fragments = new Fragment[2];
	/**
	 * -1 means nothing shown yet, so the first show(0) always runs.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_of_miaoquan);
		// Set up front, so both the back key and the back button return msgchanged.
		setResult(RESULT_OK, new Intent().putExtra("msgchanged", true));
		RadioGroup tabs = (RadioGroup) findViewById(R.id.miaomsg_rg);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the system button maps to page 0.
				show(checkedId == R.id.miaomsg_rb_system ? 1 : 0);
			}
		});
		show(0);
	}

	private void show(int index) {
		if (index == current)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// Looking up by tag reuses fragments restored by the system, so recreation does not
			// add a second copy.
			if (fragments[i] == null)
				fragments[i] = getSupportFragmentManager().findFragmentByTag("miaomsg" + i);
			if (i != index && fragments[i] != null)
				transaction.hide(fragments[i]);
		}
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? MessageOfMy.newInstance() : MessageOfSystem.newInstance();
			transaction.add(R.id.miaomsg_fl, fragments[index], "miaomsg" + index);
		} else
			transaction.show(fragments[index]);
		// commit is asynchronous. current updates at once, so a repeat click on the same tab
		// returns early.
		transaction.commit();
		current = index;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.miaomsg_ib_back)
			finish();
	}
}
