/*
 * Gives an image pager one item view per image and caches each view by position. A view leaving
 * the pager is recycled, and coming back reloads it instead of being built again.
 */
package net.tortavia.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片轮播的分页 Adapter：每页一个 ViewPagerItemView，离开屏幕的页释放图片，回来时重新加载
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<MyImage> mImages;
	/**
	 * Entries are never removed, so every page viewed keeps its view for the adapter's lifetime.
	 */
	private SparseArray<ViewPagerItemView> mHashMap = new SparseArray<ViewPagerItemView>();

	public ViewPagerAdapter(Context context, List<MyImage> images) {
		this.mContext = context;
		this.mImages = images;
	}

	@Override
	public int getCount() {
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPagerItemView itemView = mHashMap.get(position);
		if (itemView != null) {
			// A cached view already holds its data and only needs its image loaded again after the
			// earlier recycle.
			itemView.reload();
		} else {
			itemView = new ViewPagerItemView(mContext);
			itemView.setData(mImages.get(position), position);
			mHashMap.put(position, itemView);
		}
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPagerItemView itemView = (ViewPagerItemView) object;
		// Only the image is released; the view stays in the cache for reuse.
		itemView.recycle();
		container.removeView(itemView);
	}
}
