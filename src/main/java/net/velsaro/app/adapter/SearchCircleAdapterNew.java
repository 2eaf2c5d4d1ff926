/*
 * Lists circles parsed from a JSON text and merges later pages by fs_id. Each row shows the
 * circle's name, note and logo, and its view is tagged with the row's JSON string for the click
 * handler.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

/**
 * 查询圈子Adapter: rows of circles (fs_id, fs_name, fs_note, fs_headpic); each row's tag is the
 * row's JSON text, which SearchCircle hands on to FriendSterjieshao.
 */
public class SearchCircleAdapterNew extends BaseAdapter {

	private Context context;

	private JSONArray sters;

	public SearchCircleAdapterNew(Context context, String data) {
		this.context = context;
		try {
			this.sters = new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return sters.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return sters.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// A missing fs_id gives 0, so all such rows match one another in containsSter.
		return getItem(position).optInt("fs_id");
	}

	/**
	 * Merges by fs_id: a circle already listed is replaced in place, others are appended.
	 */
	public void addData(String data) {
		try {
			JSONArray f = new JSONArray(data);
			for (int i = 0; i < f.length(); i++) {
				JSONObject obj = f.optJSONObject(i);
				// The lookup sees rows appended earlier in this call, so repeats inside one page
				// collapse to one entry.
				int index = containsSter(obj.optInt("fs_id"));
				if (index != -1) {
					sters.put(index, obj);
				} else {
					sters.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int containsSter(long id) {
		for (int i = 0; i < sters.length(); i++) {
			// Returns the first position with this id, or -1 when none matches.
			if (getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so no earlier row's logo or tag is carried over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.search_circle_list_item, null);
		JSONObject ster = getItem(position);
		((TextView) view.findViewById(R.id.search_circle_txt_name)).setText(ster
				.optString("fs_name"));
		((TextView) view.findViewById(R.id.search_circle_txt_note)).setText(ster
				.optString("fs_note"));
		ImageView imgLogo = (ImageView) view
				.findViewById(R.id.search_circle_img_logo);
		String logo = ster.optString("fs_headpic");
		if (logo.startsWith("http://")) {
			x.image().bind(imgLogo, logo);
		} else {
			imgLogo.setImageResource(R.drawable.user);
		}
		// The tag is the row in text form, so whoever reads it must parse it back with new
		// JSONObject.
		view.setTag(ster.toString());
		return view;
	}
}
