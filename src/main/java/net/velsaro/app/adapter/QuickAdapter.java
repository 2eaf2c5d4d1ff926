/*
 * Base for lists that use one layout for every row. It keeps a list of items and, for each row,
 * gets a BaseAdapterHelper for the layout and passes it, with the item, to the subclass's convert.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行用同一个布局，子类在 convert 中通过 BaseAdapterHelper 填充一行
 */
public abstract class QuickAdapter<T> extends BaseAdapter {
	protected final Context context;
	protected final int layoutResId;
	protected final List<T> data;

	public QuickAdapter(Context context, int layoutResId, List<T> data) {
		this.context = context;
		this.layoutResId = layoutResId;
		// The caller's list is kept, not copied, so changes made outside show after
		// notifyDataSetChanged; a null list becomes an empty one.
		this.data = data == null ? new ArrayList<T>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
		convert(helper, getItem(position));
		return helper.getView();
	}

	/** 替换一项并刷新 */
	public void set(T oldElem, T newElem) {
		// Matches by equals and replaces only the first hit; an element that is not present
		// changes nothing and triggers no refresh.
		int index = data.indexOf(oldElem);
		if (index >= 0) {
			data.set(index, newElem);
			notifyDataSetChanged();
		}
	}

	/** 填充一行 */
	protected abstract void convert(BaseAdapterHelper helper, T item);
}
