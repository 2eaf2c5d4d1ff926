package cn.calrotra.walle.ble.utils;

import android.content.Context;

import cn.calrotra.walle.ble.core.BleLink;

/**
 * Plain stand-in for the walle Bluetooth LE library's connection helper: this machine has no
 * Bluetooth radio, so a connection goes through the library stand-in's radio (BleLink) to a device
 * stand-in in range; bleConnected is true while that link holds.
 */
public class BleUtil {

	public static boolean bleConnected = false;

	public static void connectDevice(Context context, String name, CharSequence address) {
		BleLink.connect(context, name, address == null ? null : address.toString());
	}

	public static void disConnect(Context context) {
		BleLink.disconnect(context);
		bleConnected = false;
	}
}
