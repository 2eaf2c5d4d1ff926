package net.tortavia.app.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import net.tellatra.util.UrlSigner;
import net.velsaro.app.bean.Result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AddDevice 的结果：设备类型和家人列表加载完时填好两个选择列表（两者都到了才隐藏加载圈）；
 * 提交结果到了时关闭“提交中...”，提示服务器的消息，成功则关闭页面
 */
class AddDeviceHandler extends Handler {
	static final int TYPES_LOADED = 1;
	static final int MEMBERS_LOADED = 2;
	static final int DEVICE_ADDED = 3;
	private final AddDevice activity;
	private int listsLoaded;

	AddDeviceHandler(AddDevice activity) {
		this.activity = activity;
	}

	/** 取 array 每一项的 key 字段作为列表名字 */
	private static String[] names(JSONArray array, String key) {
		String[] names = new String[array.length()];
		for (int i = 0; i < names.length; i++)
			names[i] = array.optJSONObject(i).optString(key);
		return names;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TYPES_LOADED:
			activity.typeJson = (JSONObject) msg.obj;
			if (activity.typeJson != null && activity.typeJson.optBoolean("type", false)) {
				activity.typeArray = activity.typeJson.optJSONArray("typeArray");
				if (activity.typeArray != null)
					activity.typeNames = names(activity.typeArray, "sb_name");
			}
			listLoaded();
			break;
		case MEMBERS_LOADED:
			activity.memberJson = (JSONObject) msg.obj;
			if (activity.memberJson != null && activity.memberJson.optBoolean("type", false)) {
				activity.memberArray = activity.memberJson.optJSONArray("memArray");
				if (activity.memberArray != null)
					activity.memberNames = names(activity.memberArray, "fs_name");
			}
			listLoaded();
			break;
		case DEVICE_ADDED:
			activity.progressDialog.dismiss();
			Result result = (Result) msg.obj;
			if (result == null || result.getMessage() == null) {
				UrlSigner.showTip(activity, "提交失败,请稍后重试");
			} else {
				UrlSigner.showTip(activity, result.getMessage());
				if (result.OK())
					activity.finish();
			}
			break;
		default:
			break;
		}
	}

	private void listLoaded() {
		if (++listsLoaded == 2)
			activity.progressBar.setVisibility(View.GONE);
	}
}
