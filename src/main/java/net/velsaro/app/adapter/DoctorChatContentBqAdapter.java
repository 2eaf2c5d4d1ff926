/*
 * One page of an emoji grid, showing a slice of a shared list. The page number picks the slice,
 * and each cell is an ImageView showing that item's appicon.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.velsaro.app.api.Doc;

/**
 * 表情面板的一页：每页 24 个表情（appicon 为图片资源 id），第 page 页从第 page*24 个开始
 */
public class DoctorChatContentBqAdapter extends BaseAdapter {
	public static final int APP_PAGE_SIZE = 24;
	private Context mContext;
	private List<Doc> mList;
	private int start;
	private int count;

	public DoctorChatContentBqAdapter(Context context, List<Doc> list, int page, Handler handler) {
		mContext = context;
		mList = list;
		// Example: with 50 items, page 2 starts at 48 and holds min(24, 2) = 2 cells; page 3 gives
		// a negative remainder, which is clamped to 0.
		start = page * APP_PAGE_SIZE;
		count = Math.max(0, Math.min(APP_PAGE_SIZE, list.size() - start));
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Positions are relative to this page, so start is added before indexing the shared list.
		return mList.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused only when they are ImageViews.
		ImageView icon = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
		// Cells are a 32 dp square: 96 px at density 3.0.
		int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
		icon.setLayoutParams(new AbsListView.LayoutParams(size, size));
		icon.setImageResource(mList.get(start + position).getIn("appicon"));
		return icon;
	}
}
