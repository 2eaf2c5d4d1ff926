/*
 * Lists circle members parsed from a JSON text and merges later pages by mem_userid. Each row
 * shows nickname, role label and avatar, and its view carries the row's JSON string as its tag.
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
 * 圈子成员Adapter（SterMember）: rows of members (mem_userid, mem_name, mem_headpic, is_guanliyuan:
 * 1 圈主, 2 管理员); each row's tag is the row's JSON text, which SterMember reads to open the
 * member's homepage.
 */
public class SterMemberAdapter extends BaseAdapter {

	private Context context;

	private JSONArray members;

	public SterMemberAdapter(Context context, String data) {
		this.context = context;
		try {
			this.members = new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable text leaves an empty list, so getCount and addData still work.
			this.members = new JSONArray();
		}
	}

	@Override
	public int getCount() {
		return members.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return members.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Members without mem_userid all get id 0, so they replace one another in addData.
		return getItem(position).optInt("mem_userid");
	}

	/**
	 * Appends a page; a member already listed is replaced in place.
	 */
	public void addData(String data) {
		try {
			JSONArray f = new JSONArray(data);
			for (int i = 0; i < f.length(); i++) {
				JSONObject obj = f.optJSONObject(i);
				int index = -1;
				// Scans the whole current array, so the last match is the one replaced. Rows
				// appended earlier in this call are included, so a member repeated within one page
				// is kept once.
				for (int j = 0; j < members.length(); j++) {
					if (getItemId(j) == obj.optInt("mem_userid")) {
						index = j;
					}
				}
				if (index != -1) {
					members.put(index, obj);
				} else {
					members.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.ster_member_item, null);
		JSONObject member = getItem(position);
		((TextView) view.findViewById(R.id.ster_member_txt_nick)).setText(member
				.optString("mem_name"));
		// Any role other than 1 or 2, or a missing one, leaves the label empty.
		int role = member.optInt("is_guanliyuan", 0);
		((TextView) view.findViewById(R.id.ster_member_txt_role))
				.setText(role == 1 ? "圈主" : role == 2 ? "管理员" : "");
		ImageView imgIcon = (ImageView) view
				.findViewById(R.id.ster_member_img_icon);
		String faceUrl = member.optString("mem_headpic");
		if (faceUrl.startsWith("http://")) {
			x.image().bind(imgIcon, faceUrl);
		} else {
			imgIcon.setImageResource(R.drawable.user);
		}
		view.setTag(member.toString());
		return view;
	}
}
