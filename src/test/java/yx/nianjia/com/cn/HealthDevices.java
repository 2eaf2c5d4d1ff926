package yx.nianjia.com.cn;

import com.obdetra.health.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

/**
 * Stand-ins of the devices that send a member's readings, posting them as the devices' apps do: the bracelet's
 * background sync (BootService's uploadSport / uploadHeartRate / uploadSleepByWakeUp, signed with the token) and
 * the meters and manual-entry screens of the old versions (addbpdata / addbgdata on the .jsp API).
 */
final class HealthDevices {
	private static final String JSP = "http://app.health.example/app_api/v2.4.1/json_201411/";

	private HealthDevices() {
	}

	/** The bracelet's hourly steps: each record {time "yyyy-MM-dd HH:mm:ss", step, calorie, mileage}. */
	static JSONObject uploadSport(long userId, Object... timeStepCalorieMileage) throws Exception {
		JSONArray content = new JSONArray();
		for (int i = 0; i < timeStepCalorieMileage.length; i += 4)
			content.put(new JSONObject().put("time", timeStepCalorieMileage[i]).put("step", timeStepCalorieMileage[i + 1])
					.put("calorie", timeStepCalorieMileage[i + 2]).put("mileage", timeStepCalorieMileage[i + 3]));
		return bracelet("uploadSport", userId, content, "sportTarget", "8000");
	}

	/** The bracelet's heart-rate readings: pairs of time and rate. */
	static JSONObject uploadHeartRate(long userId, Object... timeNumber) throws Exception {
		JSONArray content = new JSONArray();
		for (int i = 0; i < timeNumber.length; i += 2)
			content.put(new JSONObject().put("time", timeNumber[i]).put("number", timeNumber[i + 1]));
		return bracelet("uploadHeartRate", userId, content);
	}

	/** The bracelet's sleep stretches: triples of start time, minutes and sleep type. */
	static JSONObject uploadSleep(long userId, Object... timeMinutesType) throws Exception {
		JSONArray content = new JSONArray();
		for (int i = 0; i < timeMinutesType.length; i += 3)
			content.put(new JSONObject().put("time", timeMinutesType[i]).put("sleepTime", timeMinutesType[i + 1])
					.put("sleepType", timeMinutesType[i + 2]));
		return bracelet("uploadSleepByWakeUp", userId, content);
	}

	private static JSONObject bracelet(String path, long userId, JSONArray content, String... more) throws Exception {
		RequestParams params = new RequestParams("http://server.health.example/app/device/" + path);
		params.addQueryStringParameter("userId", String.valueOf(userId));
		params.addQueryStringParameter("macAddress", "C8:0F:10:00:00:01");
		for (int i = 0; i < more.length; i += 2)
			params.addQueryStringParameter(more[i], more[i + 1]);
		params.addQueryStringParameter("content", content.toString());
		params.addQueryStringParameter("token", StringUtil.getToken(params));
		Map<String, String> query = new LinkedHashMap<>();
		query.put("userId", String.valueOf(userId));
		query.put("macAddress", "C8:0F:10:00:00:01");
		for (int i = 0; i < more.length; i += 2)
			query.put(more[i], more[i + 1]);
		query.put("content", content.toString());
		query.put("token", params.getStringParameter("token"));
		return new JSONObject(http("POST", "http://server.health.example/app/device/" + path, query));
	}

	/** A blood-pressure reading for a member, as the old manual-entry screen (AddBpParams) sends it. */
	static JSONObject addBp(long login, long member, String time, int sbp, int dbp, int pulse) throws Exception {
		Map<String, String> query = new LinkedHashMap<>();
		query.put("action", "addbpdata");
		query.put("userid", String.valueOf(login));
		query.put("foruserid", String.valueOf(member));
		query.put("bp_measuretime", time);
		query.put("bp_sbp", String.valueOf(sbp));
		query.put("bp_dbp", String.valueOf(dbp));
		query.put("bp_pulse", String.valueOf(pulse));
		return new JSONObject(http("GET", JSP + "bloodpressure.jsp", query));
	}

	/** A glucose reading for a member, as the glucometer screen sends it (timetype 1..7; an empty time is now). */
	static JSONObject addBg(long login, long member, String date, int timetype, double value) throws Exception {
		Map<String, String> query = new LinkedHashMap<>();
		query.put("action", "addbgdata");
		query.put("userid", String.valueOf(login));
		query.put("foruserid", String.valueOf(member));
		query.put("bg_measuretime", date);
		query.put("timetype", String.valueOf(timetype));
		query.put("bloodglucosevalue", String.valueOf(value));
		return new JSONObject(http("GET", JSP + "bloodglucose.jsp", query));
	}

	/** A request to the backend replacement, answered as a String. */
	static String http(String method, String url, Map<String, String> query) throws Exception {
		Backend.start();
		StringBuilder q = new StringBuilder();
		for (Map.Entry<String, String> e : query.entrySet())
			q.append(q.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(url + q).openConnection();
		conn.setRequestMethod(method);
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return out.toString("UTF-8");
		}
	}

	/** The start step meter: "bp" with "MEMBER,SBP/DBP/PULSE" or "bg" with "MEMBER,MMOL,SLOT"; MEMBER "me" is the logged-in user. */
	static void meter(String kind, String spec, com.obdetra.health.model.UserModel me) throws Exception {
		String[] parts = spec.split(",");
		long login = me == null ? 0 : me.getId();
		long member = "me".equals(parts[0]) ? login : Long.parseLong(parts[0]);
		JSONObject answer;
		if ("bp".equals(kind)) {
			String[] bp = parts[1].split("/");
			answer = addBp(login, member, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()),
					Integer.parseInt(bp[0]), Integer.parseInt(bp[1]), Integer.parseInt(bp[2]));
		} else {
			answer = addBg(login, member, "", Integer.parseInt(parts[2]), Double.parseDouble(parts[1]));
		}
		System.out.println("(meter " + kind + " for " + member + ": " + answer.optString("msg") + ")");
	}
}
