/*
 * Shows the circle's hot topics by placing one HotTopicFragment over the whole content area.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.tortavia.quanzi.fragment.HotTopicFragment;

/**
 * 热门事件：圈子里的热门话题（HotTopicFragment）一页。
 */
public class HotEvents extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the earlier fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HotTopicFragment()).commit();
	}
}
