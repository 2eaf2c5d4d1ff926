package net.lorlarel.fragment;

import android.os.Handler;
import android.os.Message;

import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Takes a loaded page of posts (artArr): the first page (what 1) replaces the list and the update
 * time, the next (what 2) is added to it; loading on scroll stays on while pages remain.
 */
class PostHandler extends Handler {
	private final PostFragment fragment;

	PostHandler(PostFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		if (json == null)
			Util.showToastS(fragment.context, R.string.load_failed);
		else if (!json.optBoolean("type", false))
			Util.showToastS(fragment.context, json.optString("msg", fragment.context.getString(R.string.unknow_error)));
		else {
			if (msg.what == 1)
				fragment.items.clear();
			JSONArray rows = json.optJSONArray("artArr");
			for (int i = 0; rows != null && i < rows.length(); i++)
				fragment.items.add(rows.optJSONObject(i));
			fragment.pageIndex = msg.arg1;
			fragment.adapter.notifyDataSetChanged();
			fragment.listView.setHasMoreData(msg.arg1 < json.optInt("pagesize", 1));
			if (msg.what == 1)
				fragment.updateTimeLabel();
		}
		fragment.listView.onPullDownRefreshComplete();
		fragment.listView.onPullUpRefreshComplete();
	}
}
