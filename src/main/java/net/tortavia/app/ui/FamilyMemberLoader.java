/*
 * Fetches the user and their family on a background thread and posts the reply as MEMBERS_LOADED,
 * with a null obj when the request throws.
 */
package net.tortavia.app.ui;

import android.os.Message;

import java.util.HashMap;

/**
 * 后台加载自己和家人（yishihu.jsp action=getUserFamilySelf：memArray 的 fs_name、mem_userid），结果交给
 * AddDeviceHandler
 */
class FamilyMemberLoader implements Runnable {
	private final AddDevice activity;

	FamilyMemberLoader(AddDevice activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(AddDeviceHandler.MEMBERS_LOADED);
		// Read once so the same id goes into both the first argument and the userid parameter.
		int userId = activity.appContext.getLoginUid();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getUserFamilySelf");
		params.put("userid", userId);
		params.put("pic", "all");
		try {
			msg.obj = activity.appContext.getJSONObject("getUserFamilySelf" + userId,
					"https://app.vendor.example/act/json/yishihu.jsp", true, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendMessage(msg);
	}
}
