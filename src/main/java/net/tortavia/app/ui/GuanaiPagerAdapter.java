/*
 * Feeds the ranking pager a fixed set of two pages whose titles and fragments share the same
 * index.
 */
package net.tortavia.app.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 关爱排行的两页：好友排行、附近排行
 */
public class GuanaiPagerAdapter extends FragmentPagerAdapter {
	/**
	 * getCount is taken from this array, so each title needs a fragment at the same index.
	 */
	private final String[] titles = { "好友排行", "附近排行" };
	private final Fragment[] fragments = new Fragment[titles.length];

	/**
	 * Both fragments are built once here, and getItem hands back the same instances every time;
	 * the Guanai argument is not used.
	 */
	public GuanaiPagerAdapter(Guanai guanai, FragmentManager fm) {
		super(fm);
		fragments[0] = new Rank_Fragment(1);
		fragments[1] = new Rank_Fragment(2);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}
}
