/*
 * Reads the fragment's array on every call, so a handler only has to replace array and call
 * notifyDataSetChanged; a null array shows an empty list.
 */
package net.lorlarel.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.velsaro.app.common.StringUtils;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * The fragment's care tasks (its array, read anew on each change): picture, title, summary and the
 * state (not taken "去关爱", taken: the part done, "已完成"). Row id = taskId.
 */
class MissionListAdapter extends BaseAdapter {
	private final MissionCenter fragment;

	MissionListAdapter(MissionCenter fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return fragment.array == null ? 0 : fragment.array.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return fragment.array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// optLong gives 0 when taskId is missing or not a number.
		return getItem(position).optLong("taskId");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(fragment.context).inflate(R.layout.activity_get_guanai_task_item, parent, false);
		JSONObject task = getItem(position);
		ImageView pic = (ImageView) view.findViewById(R.id.iv_task_pic);
		pic.setImageResource(R.drawable.pic1);
		String url = task.optString("taskPic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://"))
			fragment.imageLoader.loadBitmap(url, pic);
		((TextView) view.findViewById(R.id.tv_task_title)).setText(task.optString("taskTitle"));
		((TextView) view.findViewById(R.id.tv_task_desc)).setText(task.optString("taskSummary"));
		TextView state = (TextView) view.findViewById(R.id.tv_task_get);
		int status = task.optInt("taskStatus", 0);
		// Status 0 shows 去关爱, 1 shows taskPercent (default "0%"), and any other value shows 已完成; a
		// missing taskStatus counts as 0.
		state.setText(status == 0 ? "去关爱" : status == 1 ? task.optString("taskPercent", "0%") : "已完成");
		return view;
	}
}
