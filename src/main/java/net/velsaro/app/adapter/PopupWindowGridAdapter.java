/*
 * Fills a popup grid with one centred, padded TextView per string and reuses recycled cells.
 */
package net.velsaro.app.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

/**
 * 弹出窗口中的文字网格（如选择关系：父亲、母亲……），每格一个选项
 */
public class PopupWindowGridAdapter extends BaseAdapter {

	private Activity context;
	private String[] items;

	public PopupWindowGridAdapter(Activity context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only cells created here come back as convertView, so the cast expects a TextView.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// 10 dp of vertical padding: 30 px at density 3.0.
			int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
			// The selector is set only when a cell is created; recycled cells keep it.
			textView.setBackgroundResource(R.drawable.transparent_dark10_selector);
		}
		textView.setText(items[position]);
		return textView;
	}
}
