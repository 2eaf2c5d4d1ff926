/*
 * Draws topic rows from the artArr array of a response object and merges later pages into that
 * array by fs_art_id. Each row shows at most one badge, plus title, author, four counts, time and
 * up to three pictures. The row tag is set through the overridable tag method, so subclasses can
 * pass other data to click handlers. The response object is kept so that rows without their own
 * author can use its mem_name.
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
 * 话题列表适配器：artArr 的每一行（标题、标记、图片、计数、时间）。
 * 行 id 为 fs_art_id，行 tag 为 fs_type（Integer），点击时据此打开帖子详情。
 */
public class TopicListAdapter extends BaseAdapter {

	private Context context;
	private BitmapManager bmpManager;
	private JSONArray array;
	/**
	 * The whole response; later code reads only its mem_name, as the author fallback.
	 */
	private JSONObject json;
	/**
	 * The three picture slots, filled in order from picArr entries 0 to 2.
	 */
	private int[] imageIDs = new int[] { R.id.iv_img1, R.id.iv_img2, R.id.iv_img3 };

	public TopicListAdapter(Context context, JSONObject json) {
		this.context = context;
		this.json = json;
		array = json.optJSONArray("artArr");
		// No artArr means an empty list, which addData can then fill.
		if (array == null)
			array = new JSONArray();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loginlog_top));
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
		return getItem(position).optInt("fs_art_id");
	}

	/** 追加一页；已有的同一帖子就地替换 */
	public void addData(JSONArray jsonArray) {
		if (jsonArray == null)
			return;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				// The lookup includes rows appended earlier in this call, so a post repeated
				// within one page appears once.
				int index = indexOf(object.optInt("fs_art_id"));
				if (index != -1)
					array.put(index, object);
				else
					array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private int indexOf(long id) {
		// First position whose fs_art_id equals id, or -1; rows without the field count as id 0.
		for (int i = 0; i < getCount(); i++)
			if (getItemId(i) == id)
				return i;
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated each time, so a badge or picture hidden for another post never
		// stays hidden here.
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_guanai_item, parent, false);
		JSONObject object = getItem(position);
		TextView flag = (TextView) view.findViewById(R.id.tv_flag);
		// Only one badge shows, checked in the order 新, 热, 精, 顶; a post that is both new and hot
		// shows 新.
		if (object.optInt("is_new", 0) == 1) {
			flag.setBackgroundResource(R.color.base_green);
			flag.setText("新");
		} else if (object.optInt("is_hot", 0) == 1) {
			flag.setBackgroundResource(R.color.base_red);
			flag.setText("热");
		} else if (object.optInt("is_jing", 0) == 1) {
			flag.setBackgroundResource(R.color.base_blue);
			flag.setText("精");
		} else if (object.optInt("is_top", 0) == 1) {
			flag.setBackgroundResource(R.color.base_orange);
			flag.setText("顶");
		} else {
			flag.setVisibility(View.GONE);
		}
		((TextView) view.findViewById(R.id.tv_title)).setText(object.optString("title", object.optString("article_title")));
		((TextView) view.findViewById(R.id.tv_name)).setText(object.optString("mem_name", json.optString("mem_name")));
		((TextView) view.findViewById(R.id.tv_love)).setText("赞 " + object.optString("love_num", "0"));
		((TextView) view.findViewById(R.id.tv_comment)).setText("评论 " + object.optString("comment_num", "0"));
		((TextView) view.findViewById(R.id.tv_collect)).setText("收藏 " + object.optString("favorites_num", "0"));
		((TextView) view.findViewById(R.id.tv_share)).setText("分享 " + object.optString("share_num", "0"));
		((TextView) view.findViewById(R.id.tv_time)).setText(object.optString("time_str"));
		JSONArray picArray = object.optJSONArray("picArr");
		for (int i = 0; i < imageIDs.length; i++) {
			ImageView image = (ImageView) view.findViewById(imageIDs[i]);
			// Null when picArr is missing or has no object at slot i. For example, two pictures
			// fill slots one and two and the third slot is hidden.
			String url = picArray == null ? null : picArray.optJSONObject(i) == null ? null : picArray.optJSONObject(i).optString("file_path");
			if (!StringUtils.isEmpty(url) && url.startsWith("http://"))
				bmpManager.loadBitmap(url, image);
			else
				image.setVisibility(View.GONE);
		}
		view.setTag(tag(object));
		return view;
	}

	/** 行 tag：这一行的 fs_type */
	protected Object tag(JSONObject object) {
		return Integer.valueOf(object.optInt("fs_type", 0));
	}
}
