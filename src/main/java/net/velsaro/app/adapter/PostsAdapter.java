/*
 * Shows post rows held as JSONObjects in a list supplied by the caller. It inflates the given
 * layout only when no recycled view is offered, then fills the title, circle name, counts and time
 * text from the row's fields.
 */
package net.velsaro.app.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 帖子列表适配器：items 为 artArr 的行（JSONObject），每行用给定的布局显示标题、圈子名、赞/评论/收藏数和时间。
 * 行 id 为 fs_art_id。
 */
public class PostsAdapter extends BaseAdapter {

	private FragmentActivity activity;
	/**
	 * Raw list read by position; every element must be a JSONObject, because getItem casts without
	 * checking.
	 */
	private List items;
	private int layout;

	public PostsAdapter(FragmentActivity activity, List items, int layout) {
		this.activity = activity;
		this.items = items;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return (JSONObject) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row without fs_art_id gets id 0.
		return getItem(position).optInt("fs_art_id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, and every text view below is rewritten, so
		// nothing from a previous row stays visible.
		View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(layout, parent, false);
		JSONObject row = getItem(position);
		((TextView) view.findViewById(R.id.topic_tv_title)).setText(row.optString("title"));
		((TextView) view.findViewById(R.id.topic_tv_circle)).setText(row.optString("fs_name"));
		((TextView) view.findViewById(R.id.topic_tv_counts)).setText("赞 " + row.optInt("love_num")
				+ "  评论 " + row.optInt("comment_num") + "  收藏 " + row.optInt("favorites_num"));
		((TextView) view.findViewById(R.id.topic_tv_time)).setText(row.optString("time_str"));
		return view;
	}
}
