package net.lorlarel.fragment;

import android.os.Handler;
import android.os.Message;

import net.velsaro.app.adapter.QuanziSearchAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Takes the circles I joined: keeps the answer, makes the list's adapter from fsArr and binds it;
 * the server's msg or "load failed" is shown otherwise.
 */
class MyHandler extends Handler {
	private final QuanziMyFragment fragment;

	MyHandler(QuanziMyFragment fragment) {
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
			fragment.adapter = new QuanziSearchAdapter(fragment.context, json.optJSONArray("fsArr"));
			fragment.bindData();
		}
		fragment.refreshList.onPullDownRefreshComplete();
	}
}
