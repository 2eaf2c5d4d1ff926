package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The older version's heart-rate viewer (heartrate.jsp: the readings the bracelet sends, HealthRoutes'
 * store) and its blood-oxygen / body-temperature viewer (appdata.jsp: the readings the oximeter and the
 * thermometer send with uploaddata, kept here); the device types a device can be added by its ID as
 * (deveice.jsp, DeviceRoutes' table).
 */
public final class OldecgRoutes {
	static final String HEARTRATE_JSP = "/app_api/v2.4.1/json_201411/heartrate.jsp";
	static final String XICOO_JSP = "/xicoo/action/appdata.jsp";
	static final String SERVICE_JSP = "/service/action/appdata.jsp";
	/** How many readings the plain list (the report's "last 30") holds. */
	static final int LIST_SIZE = 30;

	/** Readings by sign type ("spo2", "temp"), by member, by time "yyyy-MM-dd HH:mm:ss" (a later one of the same second: "#n" after it): the value. */
	private static final Map<String, Map<Long, TreeMap<String, Double>>> signs = new LinkedHashMap<>();

	private OldecgRoutes() {
	}

	static void register() {
		Backend.route(HEARTRATE_JSP + "?action=getLatestHeartRate", OldecgRoutes::latestHeartRate);
		Backend.route(HEARTRATE_JSP + "?action=getHeartRateList", OldecgRoutes::heartRateList);
		Backend.route(XICOO_JSP + "?action=uploaddata", OldecgRoutes::upload);
		Backend.route(XICOO_JSP + "?action=getdaydata", OldecgRoutes::dayData);
		Backend.route(XICOO_JSP + "?action=getdatalist", OldecgRoutes::dataList);
		Backend.route(SERVICE_JSP + "?action=getdatalist", OldecgRoutes::dataList);
		Backend.route(DeviceRoutes.DEVICE_JSP + "?action=getDeveiceTypeList", OldecgRoutes::deviceTypes);
	}

	private static Long user(Backend.Req req, String name) {
		try {
			long id = Long.parseLong(req.get(name, ""));
			return Store.users.containsKey(id) ? id : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- heart rate -------------------------------------------------------------------------

	/** The heart-rate bands the app's ECG screens use. */
	static String heartRateDesc(int rate) {
		if (rate < 50)
			return "心率过慢";
		if (rate < 60)
			return "心率偏慢";
		if (rate < 100)
			return "心率正常";
		if (rate <= 120)
			return "心率偏快";
		return "心率过快";
	}

	/** Every reading of a member, oldest first: {id, time, rate}; the id is the reading's place. */
	private static List<Object[]> heartReadings(long member) throws Exception {
		List<Object[]> all = new ArrayList<>();
		List<JSONObject> days = HealthRoutes.heartDays(member);
		for (int d = days.size() - 1; d >= 0; d--) {
			JSONArray records = days.get(d).getJSONArray("records");
			for (int i = 0; i < records.length(); i++)
				all.add(new Object[] { all.size() + 1, records.getJSONObject(i).getString("time"),
						records.getJSONObject(i).getInt("heartRate") });
		}
		return all;
	}

	/** The readings of one day (nowdate, or the latest day with readings), newest first, with the days before and after that have readings. */
	private static Object latestHeartRate(Backend.Req req) throws Exception {
		Long member = user(req, "userid");
		if (member == null)
			return Backend.type(false, "用户不存在");
		List<Object[]> all = heartReadings(member);
		TreeMap<String, List<Object[]>> byDay = new TreeMap<>();
		for (Object[] r : all)
			byDay.computeIfAbsent(((String) r[1]).substring(0, 10), k -> new ArrayList<>()).add(r);
		String day = req.get("nowdate", "");
		day = day.length() >= 10 ? day.substring(0, 10) : byDay.isEmpty() ? HealthRoutes.today() : byDay.lastKey();
		String prv = byDay.lowerKey(day), next = byDay.higherKey(day);
		JSONArray rows = new JSONArray();
		List<Object[]> readings = new ArrayList<>(byDay.getOrDefault(day, Collections.emptyList()));
		Collections.reverse(readings);
		for (Object[] r : readings)
			rows.put(new JSONObject().put("id", r[0]).put("createtime", r[1]).put("heart_rate", String.valueOf(r[2]))
					.put("heart_rate_desc", heartRateDesc((Integer) r[2])));
		return new JSONObject().put("type", true).put("prvdate", prv == null ? "" : prv).put("nextdate", next == null ? "" : next)
				.put("dataArr", rows);
	}

	/** Every reading of the member, newest first. */
	private static Object heartRateList(Backend.Req req) throws Exception {
		Long member = user(req, "userid");
		if (member == null)
			return Backend.type(false, "用户不存在");
		List<Object[]> all = heartReadings(member);
		JSONArray rows = new JSONArray();
		for (int i = all.size() - 1; i >= 0; i--)
			rows.put(new JSONObject().put("id", all.get(i)[0]).put("addtime", all.get(i)[1])
					.put("heart_rate", String.valueOf(all.get(i)[2])).put("heart_rate_desc", heartRateDesc((Integer) all.get(i)[2])));
		return new JSONObject().put("type", true).put("jsonarray", rows);
	}

	// ---- blood oxygen and body temperature --------------------------------------------------------

	static String oximetryState(double value) {
		if (value >= 95)
			return "血氧正常";
		if (value >= 90)
			return "血氧偏低";
		return "血氧过低";
	}

	static String temperatureState(double value) {
		if (value < 36)
			return "体温偏低";
		if (value <= 37)
			return "体温正常";
		if (value <= 38)
			return "低热";
		if (value <= 39)
			return "中度发热";
		if (value <= 41)
			return "高热";
		return "超高热";
	}

	private static TreeMap<String, Double> readings(String sign, long member) {
		return signs.computeIfAbsent(sign, s -> new LinkedHashMap<>()).computeIfAbsent(member, m -> new TreeMap<>());
	}

	/** The member's newest reading of a sign (its time and value), or null. */
	static synchronized Map.Entry<String, Double> newest(String sign, long member) {
		return readings(sign, member).lastEntry();
	}

	private static JSONObject reading(String sign, String time, double value) throws Exception {
		JSONObject row = new JSONObject().put("measure_time", time.substring(0, 16)).put("report_url", "");
		if ("spo2".equals(sign))
			return row.put("oximetry", value).put("oximetry_state", oximetryState(value));
		return row.put("temperature", value).put("temperature_state", temperatureState(value));
	}

	private static String sign(Backend.Req req) {
		String sign = req.get("signtype", "");
		return "spo2".equals(sign) || "temp".equals(sign) ? sign : null;
	}

	/** A measurement as the oximeter or thermometer sends it: userid, signtype, value, measure_time (empty: now). */
	private static synchronized Object upload(Backend.Req req) throws Exception {
		Long member = user(req, "userid");
		String sign = sign(req);
		if (member == null)
			return Backend.type(false, "用户不存在");
		if (sign == null)
			return Backend.type(false, "数据类型错误");
		double value;
		try {
			value = Double.parseDouble(req.get("value", ""));
		} catch (NumberFormatException e) {
			return Backend.type(false, "数据错误");
		}
		String time = req.get("measure_time", "").isEmpty() ? HealthRoutes.now() : HealthRoutes.normalize(req.get("measure_time"));
		if (time == null)
			return Backend.type(false, "时间格式不正确");
		String key = time;
		for (int n = 1; readings(sign, member).containsKey(key); n++)
			key = String.format("%s#%03d", time, n);
		readings(sign, member).put(key, value);
		return Backend.type(true, "上传成功");
	}

	/** One day of a member's readings (nowdate, or the latest day): the latest as jsonarray, all as listarry, newest first. */
	private static synchronized Object dayData(Backend.Req req) throws Exception {
		Long member = user(req, "foruserid");
		String sign = sign(req);
		if (user(req, "userid") == null || member == null)
			return Backend.type(false, "用户不存在");
		if (sign == null)
			return Backend.type(false, "数据类型错误");
		TreeMap<String, Double> all = readings(sign, member);
		TreeMap<String, List<String>> byDay = new TreeMap<>();
		for (String time : all.keySet())
			byDay.computeIfAbsent(time.substring(0, 10), k -> new ArrayList<>()).add(time);
		String day = req.get("nowdate", "");
		day = day.length() >= 10 ? day.substring(0, 10) : byDay.isEmpty() ? HealthRoutes.today() : byDay.lastKey();
		String prv = byDay.lowerKey(day), next = byDay.higherKey(day);
		JSONObject answer = new JSONObject().put("type", true).put("prvdate", prv == null ? "" : prv)
				.put("nextdate", next == null ? "" : next);
		List<String> times = new ArrayList<>(byDay.getOrDefault(day, Collections.emptyList()));
		Collections.reverse(times);
		JSONArray rows = new JSONArray();
		for (String time : times)
			rows.put(reading(sign, time, all.get(time)));
		if (rows.length() > 0)
			answer.put("jsonarray", rows.getJSONObject(0));
		return answer.put("listarry", rows);
	}

	/** The member's own readings, newest first: between starttime and endtime (days, both included) or the last 30. */
	private static synchronized Object dataList(Backend.Req req) throws Exception {
		Long member = user(req, "userid");
		String sign = sign(req);
		if (member == null)
			return Backend.type(false, "用户不存在");
		if (sign == null)
			return Backend.type(false, "数据类型错误");
		String start = req.get("starttime", ""), end = req.get("endtime", "");
		boolean range = !start.isEmpty() || !end.isEmpty();
		if (range && (HealthRoutes.normalize(start) == null || HealthRoutes.normalize(end) == null))
			return Backend.type(false, "时间格式不正确");
		TreeMap<String, Double> all = readings(sign, member);
		JSONArray rows = new JSONArray();
		for (String time : all.descendingKeySet()) {
			String day = time.substring(0, 10);
			if (range ? day.compareTo(HealthRoutes.normalize(start).substring(0, 10)) >= 0
					&& day.compareTo(HealthRoutes.normalize(end).substring(0, 10)) <= 0 : rows.length() < LIST_SIZE)
				rows.put(reading(sign, time, all.get(time)));
		}
		return new JSONObject().put("type", true).put("jsonarray", rows);
	}

	// ---- adding a device by its ID ----------------------------------------------------------

	/** The device types: typeArray[]{sb_type, sb_name}. */
	private static Object deviceTypes(Backend.Req req) throws Exception {
		JSONArray types = new JSONArray();
		for (Map.Entry<Integer, String> type : DeviceRoutes.TYPES.entrySet())
			types.put(new JSONObject().put("sb_type", type.getKey()).put("sb_name", type.getValue()));
		return Backend.type(true, "").put("typeArray", types);
	}
}
