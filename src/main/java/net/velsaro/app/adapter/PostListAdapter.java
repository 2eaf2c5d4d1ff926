/*
 * Topic list rows drawn exactly as TopicListAdapter draws them, except that each row's tag is the
 * whole row JSON instead of its fs_type.
 */
package net.velsaro.app.adapter;

import android.content.Context;

import org.json.JSONObject;

/**
 * 圈子帖子列表适配器：各行同 TopicListAdapter（标题、标记、图片、计数、时间），
 * 行 tag 为这一行的 JSONObject（fs_type、urladdress），点击时据此打开帖子详情或链接。
 */
public class PostListAdapter extends TopicListAdapter {

	public PostListAdapter(Context context, JSONObject json) {
		super(context, json);
	}

	@Override
	protected Object tag(JSONObject object) {
		return object;
	}
}
