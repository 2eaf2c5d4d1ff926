/*
 * Lists users parsed from a JSON text and merges later pages by user id. Each row shows nickname,
 * sex, age and avatar, and its view is tagged with the row's JSON string.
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
 * 查询用户Adapter: rows of users (mem_userid or id, mem_name, mem_sex, mem_age, mem_headpic);
 * each row's tag is the row's JSON text, which the screens read to open the user's profile.
 */
public class SearchUserAdapterNew extends BaseAdapter {

	private Context context;

	private JSONArray users;

	public SearchUserAdapterNew(Context context, String data) {
		this.context = context;
		try {
			this.users = new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return users.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return users.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		JSONObject user = getItem(position);
		// The id is mem_userid when present, else id, else 0. addData computes the same value, so
		// merging matches rows from either kind of response.
		return user.optInt("mem_userid", user.optInt("id"));
	}

	/**
	 * Merges by user id: a user already listed is replaced in place, others are appended.
	 */
	public void addData(String data) {
		try {
			JSONArray f = new JSONArray(data);
			for (int i = 0; i < f.length(); i++) {
				JSONObject obj = f.optJSONObject(i);
				// Uses the same fallback as getItemId, and the lookup also sees rows appended
				// earlier in this call.
				int index = containsUser(obj.optInt("mem_userid", obj.optInt("id")));
				if (index != -1) {
					users.put(index, obj);
				} else {
					users.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan that returns the first matching position or -1, comparing ids after the
	 * mem_userid/id fallback.
	 */
	public int containsUser(long id) {
		for (int i = 0; i < users.length(); i++) {
			if (getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.search_user_list_item, null);
		JSONObject user = getItem(position);
		((TextView) view.findViewById(R.id.search_user_txt_nick)).setText(user
				.optString("mem_name"));
		// The default covers only a missing key; the check below also turns an empty value into
		// 保密.
		String sex = user.optString("mem_sex", "保密");
		if (sex.equals("")) {
			sex = "保密";
		}
		((TextView) view.findViewById(R.id.search_user_txt_sex)).setText(sex);
		((TextView) view.findViewById(R.id.search_user_txt_age)).setText(user
				.optInt("mem_age", 0) + "岁");
		ImageView imgIcon = (ImageView) view
				.findViewById(R.id.search_user_img_icon);
		String faceUrl = user.optString("mem_headpic");
		if (faceUrl.equals("")) {
			imgIcon.setImageResource(R.drawable.user);
		} else {
			x.image().bind(imgIcon, faceUrl.startsWith("http://") ? faceUrl
					: "http://app.service.example" + faceUrl);
		}
		view.setTag(user.toString());
		return view;
	}
}
