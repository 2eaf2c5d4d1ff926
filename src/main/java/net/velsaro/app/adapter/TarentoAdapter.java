/*
 * Grid of users parsed from a JSON text, where each cell shows avatar, nickname and fan count;
 * recycled cells are refilled in place.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.tortavia.app.BitmapManager.BitmapManager;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 关爱达人：头像、昵称和粉丝数的格子；格子的 id 是该用户的 id
 */
public class TarentoAdapter extends BaseAdapter {
	private JSONArray array;
	private BitmapManager bmpManager;
	private Context context;

	public TarentoAdapter(Context context, String dataArr) {
		this.context = context;
		try {
			this.array = new JSONArray(dataArr);
		} catch (JSONException e) {
			// Unparseable text yields an empty grid rather than an error.
			this.array = new JSONArray();
		}
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from userid, a different field from the mem_ keys shown in the cell; a
		// missing value gives 0.
		return getItem(position).optLong("userid");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView, so every field below has to be set for each cell.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.tarento_item, parent, false);
		JSONObject item = getItem(position);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.tarento_iv_icon);
		String url = item.optString("mem_headpic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
			bmpManager.loadBitmap(url, ivIcon);
		} else {
			ivIcon.setImageResource(R.drawable.user);
		}
		((TextView) view.findViewById(R.id.tarento_tv_nick)).setText(item.optString("mem_name"));
		((TextView) view.findViewById(R.id.tarento_tv_fans)).setText("粉丝 " + item.optInt("fans_num"));
		return view;
	}
}
