package yx.nianjia.com.cn;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-ins of the oximeter and the thermometer that send a member's readings to the older version's
 * servers (appdata.jsp action=uploaddata: userid, signtype spo2|temp, value, measure_time), as the
 * devices do; nothing in the app sends them.
 */
final class SignMeters {
	private SignMeters() {
	}

	/** A reading: signtype "spo2" (%) or "temp" (℃), measured at time ("yyyy-MM-dd HH:mm", empty: now). */
	static JSONObject send(long member, String signtype, double value, String time) throws Exception {
		Map<String, String> query = new LinkedHashMap<>();
		query.put("action", "uploaddata");
		query.put("userid", String.valueOf(member));
		query.put("signtype", signtype);
		query.put("value", String.valueOf(value));
		query.put("measure_time", time);
		return new JSONObject(HealthDevices.http("GET", "http://app.health.example/xicoo/action/appdata.jsp", query));
	}
}
