/*
 * Shows a swappable list of fragments in a ViewPager using one FragmentTransaction per update.
 * instantiateItem adds fragments and destroyItem removes them in the open transaction, and
 * finishUpdate commits it. getItemPosition drops fragments that are no longer listed, so after
 * setFragments and notifyDataSetChanged the old pages are removed.
 */
package net.velsaro.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的页面是一组 Fragment；setFragments 换成另一组（换了家人后页面不同），旧的页面随之移除
 */
public class FragmentViewPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private ArrayList<Fragment> fragments;
	/**
	 * Created lazily during an update and set back to null after the commit in finishUpdate.
	 */
	private FragmentTransaction transaction;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		// The pager only notices the new list after notifyDataSetChanged.
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// A fragment that is already added is returned as is, so it is not added twice.
		if (!fragment.isAdded()) {
			if (transaction == null)
				transaction = fragmentManager.beginTransaction();
			transaction.add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null)
			transaction = fragmentManager.beginTransaction();
		// Removed, not detached, so the fragment's view is destroyed and the fragment is added
		// again when the page returns.
		transaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// Committing immediately creates the fragment views before isViewFromObject compares
			// them; state loss is allowed so a commit after the state is saved does not throw.
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public int getItemPosition(Object object) {
		int position = fragments.indexOf(object);
		// POSITION_NONE makes the pager destroy pages whose fragment is no longer in the list.
		return position < 0 ? POSITION_NONE : position;
	}
}
