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

	/** The start step sign: kind spo2, temp or hr with "MEMBER,VALUE"; MEMBER "me" is the logged-in user. */
	static void meter(String kind, String spec, com.obdetra.health.model.UserModel me) throws Exception {
		String[] parts = spec.split(",");
		long member = "me".equals(parts[0]) ? (me == null ? 0 : me.getId()) : Long.parseLong(parts[0]);
		JSONObject answer;
		if ("hr".equals(kind))
			answer = HealthDevices.uploadHeartRate(member, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()),
					Integer.parseInt(parts[1]));
		else
			answer = send(member, kind, Double.parseDouble(parts[1]), "");
		System.out.println("(" + kind + " meter for " + member + ": " + answer + ")");
	}
}
