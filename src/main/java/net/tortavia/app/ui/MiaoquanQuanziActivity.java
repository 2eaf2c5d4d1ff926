/*
 * A RadioGroup maps each button in TABS to an index. show hides the current fragment, then shows
 * or lazily creates the chosen one in one container. Fragments are tagged with their index so they
 * can be found again after recreation. onNewIntent jumps to the hot-circles tab by checking its
 * radio button, which goes through the same listener and show.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import net.lorlarel.fragment.QuanziHotFragment;
import net.lorlarel.fragment.QuanziMyFragment;
import net.lorlarel.fragment.QuanziSearchFragment;
import net.lorlarel.fragment.QuanziTypeFragment;
import net.tortavia.quanzi.fragment.HealthTopicFragment;
import net.tortavia.quanzi.fragment.HotTopicFragment;
import net.tortavia.quanzi.fragment.MySterFragment;

import yx.nianjia.com.cn.R;

/**
 * 妙圈：我的圈子（MySterFragment，含推荐圈子）、热门话题（HotTopicFragment）、健康专题（HealthTopicFragment）、
 * 热门圈子（QuanziHotFragment）、圈子分类（QuanziTypeFragment）、我加入的（QuanziMyFragment）、发现
 * （QuanziSearchFragment）七页，单选按钮切换。Quanzi* 页是各自唯一的共享实例（getInstance），所以本页只开一个
 * （singleTop）：从“加入圈子”“兴趣圈子”再打开本页时转到热门圈子。
 */
public class MiaoquanQuanziActivity extends FragmentActivity {
	/**
	 * The order matters: an index into TABS is also the fragment slot, the FragmentManager tag and
	 * the case in create.
	 */
	private static final int[] TABS = { R.id.miaoquan_rb_ster, R.id.miaoquan_rb_hot, R.id.miaoquan_rb_topic,
			R.id.miaoquan_rb_quanzi_hot, R.id.miaoquan_rb_quanzi_type, R.id.miaoquan_rb_quanzi_my,
			R.id.miaoquan_rb_quanzi_search };
	private Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * The index of the visible fragment, -1 before any; show hides only this one, so it must match
	 * what is on screen.
	 */
	private int current = -1;
	private RadioGroup tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miaoquan_quanzi);
		tabs = (RadioGroup) findViewById(R.id.miaoquan_quanzi_rg);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TABS.length; i++)
					if (TABS[i] == checkedId)
						show(i);
			}
		});
		// After recreation, added fragments are already in the FragmentManager. A non-hidden one
		// becomes current, so show(0) is skipped and no duplicate is added.
		if (savedInstanceState != null)
			for (int i = 0; i < TABS.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
				if (fragments[i] != null && !fragments[i].isHidden())
					current = i;
			}
		if (current < 0)
			show(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Checking the button fires the change listener, which calls show. If the hot tab is
		// already checked, the view stays as it is.
		tabs.check(R.id.miaoquan_rb_quanzi_hot);
	}

	private Fragment create(int index) {
		switch (index) {
		case 0:
			return new MySterFragment();
		case 1:
			return new HotTopicFragment();
		case 2:
			return new HealthTopicFragment();
		case 3:
			// Indices 3 to 5 come from getInstance(null). Indices 0 to 2 and 6 are new instances,
			// each created once per slot.
			return QuanziHotFragment.getInstance(null);
		case 4:
			return QuanziTypeFragment.getInstance(null);
		case 5:
			return QuanziMyFragment.getInstance(null);
		default:
			return new QuanziSearchFragment();
		}
	}

	private void show(int index) {
		if (index == current)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Only the current fragment is hidden, not every fragment.
		if (current >= 0)
			transaction.hide(fragments[current]);
		if (fragments[index] == null) {
			fragments[index] = create(index);
			transaction.add(R.id.miaoquan_quanzi_fl, fragments[index], String.valueOf(index));
		} else
			transaction.show(fragments[index]);
		transaction.commit();
		current = index;
	}

	public void onClick(View v) {
		if (v.getId() == R.id.miaoquan_ib_back)
			finish();
	}
}
