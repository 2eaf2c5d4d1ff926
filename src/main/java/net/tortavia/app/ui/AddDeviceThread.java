/*
 * Posts the add-device request off the main thread and reports back through the activity's handler
 * with a DEVICE_ADDED message.
 */
package net.tortavia.app.ui;

import android.os.Message;

/**
 * 提交添加设备（deveice.jsp action=adddeveice，参数见 AddDeviceParams），结果交给 AddDeviceHandler
 */
class AddDeviceThread extends Thread {
	static final String DEVICE_URL = "https://app.service.example/act/json/deveice.jsp";
	AddDevice activity;
	private final String deviceId;
	private final String familyName;

	AddDeviceThread(AddDevice activity, String deviceId, String familyName) {
		this.activity = activity;
		this.deviceId = deviceId;
		this.familyName = familyName;
	}

	@Override
	public void run() {
		Message msg = activity.handler.obtainMessage(AddDeviceHandler.DEVICE_ADDED);
		try {
			// If getResult throws, obj stays null and the message is still sent, so the handler
			// always hears back and must treat null as failure.
			msg.obj = activity.appContext.getResult(DEVICE_URL,
					new AddDeviceParams(this, deviceId, familyName), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendMessage(msg);
	}
}
