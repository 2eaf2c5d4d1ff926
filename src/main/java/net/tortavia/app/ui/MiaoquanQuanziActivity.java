package net.tortavia.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import net.tortavia.quanzi.fragment.HealthTopicFragment;
import net.tortavia.quanzi.fragment.HotTopicFragment;
import net.tortavia.quanzi.fragment.MySterFragment;

import yx.nianjia.com.cn.R;

/**
 * 妙圈：我的圈子（MySterFragment，含推荐圈子）、热门话题（HotTopicFragment）、健康专题（HealthTopicFragment）
 * 三页，单选按钮切换。
 */
public class MiaoquanQuanziActivity extends FragmentActivity {
	private Fragment[] fragments = new Fragment[3];
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miaoquan_quanzi);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.miaoquan_quanzi_rg);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				show(checkedId == R.id.miaoquan_rb_hot ? 1 : checkedId == R.id.miaoquan_rb_topic ? 2 : 0);
			}
		});
		show(0);
	}

	private void show(int index) {
		if (index == current)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0)
			transaction.hide(fragments[current]);
		if (fragments[index] == null) {
			fragments[index] = index == 0 ? new MySterFragment() : index == 1 ? new HotTopicFragment() : new HealthTopicFragment();
			transaction.add(R.id.miaoquan_quanzi_fl, fragments[index]);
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
