package yx.nianjia.com.cn;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in of a device with a SIM card (a tracker or companion with mobile data): when it joins the
 * network it reports its id, name, ICCID and owner to the backend, as only the device can.
 */
public final class SimDevice {
	private SimDevice() {
	}

	public static void report(long userId, String deviceId, String name, String iccid) throws Exception {
		String url = "http://app.api.example/device/sim/report?userid=" + userId + "&deviceid=" + URLEncoder.encode(deviceId, "UTF-8")
				+ "&name=" + URLEncoder.encode(name, "UTF-8") + "&iccid=" + URLEncoder.encode(iccid, "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			in.readAllBytes();
		}
	}
}
