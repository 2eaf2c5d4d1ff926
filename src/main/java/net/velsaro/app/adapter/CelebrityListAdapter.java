/*
 * Shows a ranked member list from a JSON array: each row has an avatar loaded through
 * BitmapManager, a name, an activity count and a rank number. The first three ranks get a colored
 * ring. A fresh row is inflated on every getView call, so no state carries over between positions.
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
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class CelebrityListAdapter extends BaseAdapter {
	private JSONArray array;
	private BitmapManager bmpManager;
	private Context context;

	public CelebrityListAdapter(Context mContext, JSONArray dataArray) {
		this.context = mContext;
		this.array = dataArray;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.context.getResources(), R.drawable.user));
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows no rows instead of failing.
		return this.array != null ? this.array.length() : 0;
	}

	@Override
	public JSONObject getItem(int position) {
		return this.array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the member's "mem_userid", or 0 when that key is absent.
		return getItem(position).optLong("mem_userid");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so rows past rank three can't keep a ring from an earlier
		// row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.celebrity_item, null);
		JSONObject jsonObject = getItem(position);
		String url = jsonObject.optString("mem_headpic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
			ImageView ivLogo = (ImageView) view
					.findViewById(R.id.celebrity_iv_icon);
			bmpManager.loadBitmap(url, ivLogo);
		}
		TextView tvNick = (TextView) view.findViewById(R.id.celebrity_tv_nick);
		tvNick.setText(jsonObject.optString("mem_name"));

		TextView tvReply = (TextView) view
				.findViewById(R.id.celebrity_tv_topic);
		tvReply.setText("活跃度：" + jsonObject.optInt("fs_article_num", 0));
		TextView tvRank = (TextView) view.findViewById(R.id.celebrity_tv_rank);
		// Positions 0, 1 and 2 get red, green and blue rings; later ranks keep the layout's
		// background.
		if (position==0) {
			tvRank.setBackgroundResource(R.drawable.red_ring);
		}else if (position==1) {
			tvRank.setBackgroundResource(R.drawable.green_ring);
		}else if (position==2) {
			tvRank.setBackgroundResource(R.drawable.blue_ring);
		}
		// The addition is evaluated before the string concatenation, so position 0 shows "1" and
		// not "01".
		tvRank.setText(position + 1 + "");
		return view;
	}
}
