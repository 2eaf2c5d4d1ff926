package net.lorlarel.fragment;

import android.os.Handler;
import android.os.Message;

import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Takes the loaded care tasks: keeps the answer and its dataArray, makes the adapter once (later
 * loads go through the same adapter) and attaches it; the server's msg or "load failed" is shown
 * otherwise.
 */
class MissionHandler extends Handler {
	private final MissionCenter fragment;

	MissionHandler(MissionCenter fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		if (json == null)
			Util.showToastS(fragment.context, R.string.load_failed);
		else if (!json.optBoolean("type", false))
			Util.showToastS(fragment.context, json.optString("msg", fragment.context.getString(R.string.unknow_error)));
		else {
			fragment.data = json;
			fragment.array = json.optJSONArray("dataArray");
			if (fragment.adapter == null)
				fragment.adapter = new MissionListAdapter(fragment);
			else
				fragment.adapter.notifyDataSetChanged();
			fragment.updateAdapter();
		}
		fragment.refreshListView.onPullDownRefreshComplete();
	}
}
