/*
 * A PagerAdapter over a ready-made list of views: each page adds its view to the container and
 * removes it again when the page is destroyed.
 */
package net.velsaro.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的分页：每页一个视图
 */
public class MyViewPagerAdapter extends PagerAdapter {
	private List<? extends View> mListViews;

	public MyViewPagerAdapter(List<? extends View> views) {
		mListViews = views;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is added every time, so it must be removed by destroyItem before
		// it can be added again.
		container.addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
