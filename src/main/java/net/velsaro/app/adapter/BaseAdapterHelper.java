/*
 * Wraps one list row: inflates the row once, stores itself in the row's tag so a recycled row
 * returns the same helper, and caches child lookups by id. The chainable setters all go through
 * getView(int), so each child is found once per row.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.x;

/**
 * 列表一行的视图助手：缓存行内的子视图，并提供设置文字、图片、可见性等的便捷方法
 */
public class BaseAdapterHelper {
	private final SparseArray<View> views = new SparseArray<View>();
	private final View convertView;
	private int position;

	private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
		this.position = position;
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get() finds this helper again when the list recycles the row.
		convertView.setTag(this);
	}

	/** 复用 convertView 中的助手，或为新的一行创建一个 */
	static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A reused row ignores layoutId, so a caller must only pass back rows inflated from the
		// same layout.
		if (convertView == null) {
			return new BaseAdapterHelper(context, parent, layoutId, position);
		}
		BaseAdapterHelper existing = (BaseAdapterHelper) convertView.getTag();
		// Recycled rows show a new item, so the stored position is updated.
		existing.position = position;
		return existing;
	}

	/** 这一行的根视图 */
	public View getView() {
		return convertView;
	}

	/** 行内 id 为 viewId 的子视图 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			// A missing id stores null, so the lookup runs again on the next call.
			views.put(viewId, view);
		}
		// Unchecked cast: asking for the wrong view type fails with ClassCastException where the
		// result is used.
		return (T) view;
	}

	public int getPosition() {
		return position;
	}

	public BaseAdapterHelper setText(int viewId, String value) {
		TextView view = getView(viewId);
		view.setText(value);
		return this;
	}

	public BaseAdapterHelper setVisible(int viewId, boolean visible) {
		View view = getView(viewId);
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
		ImageView view = getView(viewId);
		view.setImageResource(imageResId);
		return this;
	}

	/** 从网络加载图片 */
	public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
		ImageView view = getView(viewId);
		// The xUtils image loader binds the URL to the view and loads the image asynchronously.
		x.image().bind(view, imageUrl);
		return this;
	}

	public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
		View view = getView(viewId);
		view.setBackgroundResource(backgroundRes);
		return this;
	}

	public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}
}
