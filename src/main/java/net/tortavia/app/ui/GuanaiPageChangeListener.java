/*
 * Reacts to nothing when the ranking pages change, because each page loads its own ranking.
 */
package net.tortavia.app.ui;

import android.support.v4.view.ViewPager;

/**
 * 关爱排行翻页：每页自己加载排行，翻页时无需别的动作
 */
public class GuanaiPageChangeListener implements ViewPager.OnPageChangeListener {
	/**
	 * The Guanai argument is not stored.
	 */
	public GuanaiPageChangeListener(Guanai guanai) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
