package cn.calrotra.walle.ble.utils;

import android.content.Context;

/**
 * Plain stand-in for the walle Bluetooth LE library's connection helper: this machine has no
 * Bluetooth radio, so a connection request is noted (name and address) and never completes;
 * bleConnected stays false until a device stand-in sets it.
 */
public class BleUtil {

	public static boolean bleConnected = false;

	private static String deviceName;
	private static String deviceAddress;

	public static void connectDevice(Context context, String name, CharSequence address) {
		deviceName = name;
		deviceAddress = address == null ? null : address.toString();
	}

	public static void disConnect(Context context) {
		deviceName = null;
		deviceAddress = null;
		bleConnected = false;
	}
}
