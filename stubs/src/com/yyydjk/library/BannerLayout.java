package com.yyydjk.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement of the BannerLayout library (com.yyydjk.library), which the registry
 * doesn't serve: a pager of pictures loaded through the caller's ImageLoader, with one dot per
 * picture, turning to the next picture every few seconds; a tap reports the picture's position.
 */
public class BannerLayout extends FrameLayout {

	/** Loads a picture address into an ImageView. */
	public interface ImageLoader {
		void displayImage(Context context, String path, ImageView imageView);
	}

	public interface OnBannerItemClickListener {
		void onItemClick(int position);
	}

	private static final long INTERVAL = 3000;

	private final ViewPager pager;
	private final LinearLayout dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<String> urls = new ArrayList<String>();
	private ImageLoader imageLoader;
	private OnBannerItemClickListener listener;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (urls.size() > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public BannerLayout(Context context) {
		this(context, null);
	}

	/**
	 * The attrs go only to FrameLayout here: this stub reads none of the library's own banner
	 * attributes, such as its auto-play duration or indicator colours and shape. The turn
	 * therefore always waits INTERVAL, and the dots are always white for the current picture and
	 * half-transparent white for the rest.
	 */
	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		dots.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dotsParams.bottomMargin = dp(8);
		addView(dots, dotsParams);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		this.listener = listener;
	}

	/** Shows these pictures from the first one on. */
	public void setViewUrls(List<String> viewUrls) {
		handler.removeCallbacks(turn);
		urls.clear();
		urls.addAll(viewUrls);
		dots.removeAllViews();
		for (int i = 0; i < urls.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
			params.leftMargin = params.rightMargin = dp(3);
			dots.addView(dot, params);
		}
		pager.setAdapter(new Adapter());
		markDot(0);
		handler.postDelayed(turn, INTERVAL);
	}

	private void markDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			dots.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	private class Adapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(0xFFDDDDDD);
			if (imageLoader != null)
				imageLoader.displayImage(getContext(), urls.get(position), image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(position);
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
