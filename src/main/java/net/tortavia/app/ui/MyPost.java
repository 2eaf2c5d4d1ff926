/*
 * Hosts three PostFragment pages in one container and switches between them as the radio group
 * changes. onCreate wires the listener and opens page 0. show hides every other page, then shows
 * the chosen one or creates it on first use. Fragments are tagged "mypost" plus their index, so
 * show can pick up pages the fragment manager already holds instead of adding duplicates.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import net.lorlarel.fragment.PostFragment;

import yx.nianjia.com.cn.R;

/**
 * 我的话题：我发的话题、我的回复、我的收藏三页（PostFragment lookType 0/1/2），单选按钮切换。
 */
public class MyPost extends FragmentActivity {
	private Fragment[] fragments = new Fragment[3];
	/**
	 * Index of the page on screen; -1 makes sure the first show(0) is not skipped.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.my_post_rg);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the reply and collect buttons maps to page 0.
				show(checkedId == R.id.my_post_rb_reply ? 1 : checkedId == R.id.my_post_rb_collect ? 2 : 0);
			}
		});
		show(0);
	}

	private void show(int index) {
		if (index == current)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] == null)
				fragments[i] = getSupportFragmentManager().findFragmentByTag("mypost" + i);
			if (i != index && fragments[i] != null)
				transaction.hide(fragments[i]);
		}
		if (fragments[index] == null) {
			fragments[index] = PostFragment.newInstance(index);
			transaction.add(R.id.my_post_fl, fragments[index], "mypost" + index);
		} else
			transaction.show(fragments[index]);
		transaction.commit();
		current = index;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.my_post_ib_back)
			finish();
	}
}
