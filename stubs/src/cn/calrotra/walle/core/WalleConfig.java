package cn.calrotra.walle.core;

/**
 * Plain stand-in for the walle BLE library's configuration (the bracelet library can't be had):
 * it holds the library's debug switch.
 */
public class WalleConfig {
	private static boolean debug;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static boolean isDebug() {
		return debug;
	}
}
