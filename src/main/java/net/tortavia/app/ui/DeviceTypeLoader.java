/*
 * Fetches the list of addable device types on a background thread and posts it as TYPES_LOADED,
 * with a null obj when the request throws.
 */
package net.tortavia.app.ui;

import android.os.Message;

import java.util.HashMap;

/**
 * 后台加载可添加的设备类型（deveice.jsp action=getDeveiceTypeList），结果交给 AddDeviceHandler
 */
class DeviceTypeLoader implements Runnable {
	private final AddDevice activity;

	DeviceTypeLoader(AddDevice activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(AddDeviceHandler.TYPES_LOADED);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getDeveiceTypeList");
		params.put("userid", activity.appContext.getLoginUid());
		try {
			// Unlike the family list, the first argument here carries no user id.
			msg.obj = activity.appContext.getJSONObject("getDeveiceTypeList",
					AddDeviceThread.DEVICE_URL, true, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendMessage(msg);
	}
}
