/*
 * Pages through a list of image addresses with one zoomable image view per page. It tells the
 * GalleryViewPager which page's image is current so the pager can send touches to it.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.velsaro.app.widget.GalleryViewPager;
import net.velsaro.app.widget.TouchImageView;
import net.velsaro.app.widget.UrlTouchImageView;

/**
 * 按网址加载图片的分页 Adapter：每页一个可缩放的图片，当前页交给 GalleryViewPager 处理触摸
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	private TouchImageView.ICoallBack longPressCallBack;
	private View.OnClickListener onItemClick;

	public UrlPagerAdapter(Context context, List<String> resources, TouchImageView.ICoallBack longPressCallBack) {
		super(context, resources);
		this.longPressCallBack = longPressCallBack;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// After the base class's bookkeeping, the container is cast to GalleryViewPager to record
		// the current image, so this adapter only works inside that pager.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		UrlTouchImageView iv = new UrlTouchImageView(mContext);
		iv.setUrl(mResources.get(position));
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iv.onTouchLongPressClick(longPressCallBack);
		// Only pages built after setOnItemClick get the listener; pages that already exist keep
		// none.
		if (onItemClick != null) {
			iv.setOnClickListener(onItemClick);
		}
		collection.addView(iv, 0);
		return iv;
	}

	public void setOnItemClick(View.OnClickListener onItemClick) {
		this.onItemClick = onItemClick;
	}
}
