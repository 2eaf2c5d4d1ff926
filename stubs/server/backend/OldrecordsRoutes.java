package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The older version's manual-entry screens: a night's sleep (addsleepdata), a day's steps (addsportdata), a
 * sport session (savesports) and body weight (addtizhongdata); and its month-history screens of blood pressure,
 * glucose and steps (get*monthlist, get*monthdata). Sleep and steps go into the readings the health area keeps
 * (HealthRoutes), so that the main Health tab shows them for the member, and the month histories are answered
 * from those readings; weight is kept here. The member is foruserid, else userid, else the user whose login signature the request carries
 * (sign = MD5 of id and password, as the login stores it), for the screens that send no user.
 */
public final class OldrecordsRoutes {
	private static final String JSP = "/app_api/v2.4.1/json_201411/";

	/** Weights by member, in the order entered: {kg, time}. */
	private static final Map<Long, List<JSONObject>> weights = new LinkedHashMap<>();

	private OldrecordsRoutes() {
	}

	static void register() {
		Backend.route("/act/json/sleep.jsp?action=addsleepdata", OldrecordsRoutes::addSleep);
		Backend.route(JSP + "sleep.jsp?action=addsleepdata", OldrecordsRoutes::addSleep);
		Backend.route(JSP + "sports.jsp?action=addsportdata", OldrecordsRoutes::addSport);
		Backend.route(JSP + "sports.jsp?action=savesports", OldrecordsRoutes::saveSports);
		Backend.route("/act/json/tizhong.jsp?action=addtizhongdata", OldrecordsRoutes::addWeight);
		Backend.route(JSP + "bloodpressure.jsp?action=getbpmonthlist", OldrecordsRoutes::bpMonths);
		Backend.route(JSP + "bloodpressure.jsp?action=getbpmonthdata", OldrecordsRoutes::bpMonth);
		Backend.route(JSP + "bloodglucose.jsp?action=getbgmonthlist", OldrecordsRoutes::bgMonths);
		Backend.route(JSP + "bloodglucose.jsp?action=getbgmonthdata", OldrecordsRoutes::bgMonth);
		Backend.route(JSP + "sports.jsp?action=getsportsmonthlist", OldrecordsRoutes::sportsMonths);
		Backend.route(JSP + "sports.jsp?action=getsportsmonthdata", OldrecordsRoutes::sportsMonth);
	}

	private static long id(String value) {
		try {
			return Long.parseLong(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** foruserid, userid, or the user the signature names; 0 for none. */
	static long member(Backend.Req req) throws Exception {
		long member = id(req.get("foruserid"));
		if (member == 0)
			member = id(req.get("userid"));
		if (member != 0)
			return Store.users.containsKey(member) ? member : 0;
		String sign = req.get("sign", "");
		synchronized (Store.class) {
			for (Map.Entry<Long, String> e : Store.passwords.entrySet()) {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("MD5").digest((e.getKey() + e.getValue()).getBytes(StandardCharsets.UTF_8)))
					hex.append(String.format("%02x", b));
				if (hex.toString().equals(sign))
					return e.getKey();
			}
		}
		return 0;
	}

	private static JSONObject noUser() throws Exception {
		return Backend.type(false, "用户不存在");
	}

	private static Date parse(String time) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(time);
	}

	private static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
	}

	/**
	 * sleepdate (the day of waking), s_sleeptime and e_sleeptime (HH:mm), sleep_youxiao (effective hours), sleep_zhiliang
	 * (the quality picked): the night is the effective sleep from bedtime, then the rest of the time in bed awake.
	 */
	private static Object addSleep(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		String wake = HealthRoutes.normalize(req.get("sleepdate", "").replace('+', ' ').trim() + " " + req.get("e_sleeptime", ""));
		String[] bed = req.get("s_sleeptime", "").split(":");
		double effective;
		int bedMinute;
		try {
			effective = Double.parseDouble(req.get("sleep_youxiao", "").trim());
			bedMinute = Integer.parseInt(bed[0].trim()) * 60 + Integer.parseInt(bed[1].trim());
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			return Backend.type(false, "睡眠数据格式有误");
		}
		if (wake == null)
			return Backend.type(false, "睡眠日期有误");
		int wakeMinute = Integer.parseInt(wake.substring(11, 13)) * 60 + Integer.parseInt(wake.substring(14, 16));
		int total = (wakeMinute - bedMinute + 24 * 60) % (24 * 60);
		int sleeping = (int) Math.round(effective * 60);
		if (sleeping < 0 || sleeping > total)
			return Backend.type(false, "有效睡眠时间不能大于总睡眠");
		long start = parse(wake).getTime() - total * 60000L;
		String quality = FamilyRoutes.appEncoded(req.get("sleep_zhiliang", "")).trim();
		if (sleeping > 0)
			HealthRoutes.putSleep(member, format(start), sleeping, 1, quality.isEmpty() ? null : quality);
		if (total > sleeping)
			HealthRoutes.putSleep(member, format(start + sleeping * 60000L), total - sleeping, 0, quality.isEmpty() ? null : quality);
		return Backend.type(true, "保存成功");
	}

	/** uploadtime (a day), bushu (steps), distance (m), kcal: the day's steps as one record of that day. */
	private static Object addSport(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		String day = HealthRoutes.normalize(req.get("uploadtime", "").replace('+', ' '));
		int steps, distance, kcal;
		try {
			steps = Integer.parseInt(req.get("bushu", "").trim());
			distance = Integer.parseInt(req.get("distance", "").trim());
			kcal = Integer.parseInt(req.get("kcal", "").trim());
		} catch (NumberFormatException e) {
			return Backend.type(false, "运动数据格式有误");
		}
		if (day == null)
			return Backend.type(false, "日期有误");
		HealthRoutes.putSport(member, day, steps, kcal * 1000, distance);
		return Backend.type(true, "保存成功");
	}

	/**
	 * uploadtime ("date time"), xiangmu (the sport), xiangmu_kcal, xiangmu_steps (numbers as NumberFormat writes
	 * them, with grouping commas), cxtime (hours): one session.
	 */
	private static Object saveSports(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		String time = HealthRoutes.normalize(req.get("uploadtime", "").replace('+', ' '));
		double kcal;
		int steps;
		try {
			kcal = Double.parseDouble(req.get("xiangmu_kcal", "0").replace(",", "").trim());
			steps = (int) Math.round(Double.parseDouble(req.get("xiangmu_steps", "0").replace(",", "").trim()));
		} catch (NumberFormatException e) {
			return Backend.type(false, "运动数据格式有误");
		}
		if (time == null)
			return Backend.type(false, "时间有误");
		HealthRoutes.putSport(member, time, steps, (int) Math.round(kcal * 1000), 0);
		return Backend.type(true, "保存成功");
	}

	/** tizhong (kg) at measuretime ("date time"). */
	private static Object addWeight(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		String time = HealthRoutes.normalize(req.get("measuretime", "").replace('+', ' '));
		double kg;
		try {
			kg = Double.parseDouble(req.get("tizhong", "").trim());
		} catch (NumberFormatException e) {
			return Backend.type(false, "体重数据格式有误");
		}
		if (time == null)
			return Backend.type(false, "时间有误");
		synchronized (weights) {
			weights.computeIfAbsent(member, k -> new ArrayList<>()).add(new JSONObject().put("kg", kg).put("time", time));
		}
		return Backend.type(true, "保存成功");
	}

	/** The months (yyyy-MM) with blood-pressure readings, newest first: {type, refresh_time, monthArr[{month}]}. */
	private static Object bpMonths(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		JSONArray months = new JSONArray();
		String last = null;
		for (JSONObject r : HealthRoutes.bpReadings(member)) {
			String month = r.getString("time").substring(0, 7);
			if (!month.equals(last))
				months.put(new JSONObject().put("month", month));
			last = month;
		}
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("monthArr", months);
	}

	/** A month's blood-pressure readings, oldest first: {type, refresh_time, jsonarray[{bp_measuretime, bp_sbp, bp_dbp, bp_pulse}]}. */
	private static Object bpMonth(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		String month = req.get("month", "");
		List<JSONObject> readings = HealthRoutes.bpReadings(member);
		JSONArray rows = new JSONArray();
		for (int i = readings.size() - 1; i >= 0; i--) {
			JSONObject r = readings.get(i);
			if (r.getString("time").startsWith(month + "-"))
				rows.put(new JSONObject().put("bp_measuretime", r.getString("time")).put("bp_sbp", r.getInt("sbp"))
						.put("bp_dbp", r.getInt("dbp")).put("bp_pulse", r.getInt("pulse")));
		}
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("jsonarray", rows);
	}

	/** The months (yyyy-MM) of the given days or times, newest first: [{month}]. */
	private static JSONArray months(List<String> newestFirst) throws Exception {
		JSONArray months = new JSONArray();
		String last = null;
		for (String time : newestFirst) {
			String month = time.substring(0, 7);
			if (!month.equals(last))
				months.put(new JSONObject().put("month", month));
			last = month;
		}
		return months;
	}

	private static List<String> bgTimes(long member) throws Exception {
		List<String> times = new ArrayList<>();
		for (JSONObject r : HealthRoutes.bgReadings(member))
			times.add(r.getString("time"));
		return times;
	}

	/** The member's days with steps, oldest first, as HealthRoutes keeps them: {date, step, distance (m), calorie (cal)}. */
	private static List<JSONObject> sportDays(long member) throws Exception {
		JSONArray days = HealthRoutes.sportDaysOf(member);
		List<JSONObject> list = new ArrayList<>();
		for (int i = days.length() - 1; i >= 0; i--)
			list.add(days.getJSONObject(i));
		return list;
	}

	/** The months with glucose readings, newest first: {type, refresh_time, monthArr[{month}]}. */
	private static Object bgMonths(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("monthArr", months(bgTimes(member)));
	}

	/** A month's glucose readings, oldest first: {type, refresh_time, jsonarray[{bg_measure_time, bloodglucose (mmol/L)}]}. */
	private static Object bgMonth(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		String month = req.get("month", "");
		List<JSONObject> readings = HealthRoutes.bgReadings(member);
		JSONArray rows = new JSONArray();
		for (int i = readings.size() - 1; i >= 0; i--) {
			JSONObject r = readings.get(i);
			if (r.getString("time").startsWith(month + "-"))
				rows.put(new JSONObject().put("bg_measure_time", r.getString("time")).put("bloodglucose", String.valueOf(r.getDouble("value"))));
		}
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("jsonarray", rows);
	}

	/** The months with steps, newest first: {type, refresh_time, jsonarray[{month}]}. */
	private static Object sportsMonths(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		List<String> dates = new ArrayList<>();
		JSONArray days = HealthRoutes.sportDaysOf(member);
		for (int i = 0; i < days.length(); i++)
			dates.add(days.getJSONObject(i).getString("date"));
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("jsonarray", months(dates));
	}

	/**
	 * A month's days, oldest first: {type, refresh_time, jsonarray[{uploadtime (the day), am_data (the day's steps),
	 * pm_data 0, kcal, distance (m)}]}.
	 */
	private static Object sportsMonth(Backend.Req req) throws Exception {
		long member = member(req);
		if (member == 0)
			return noUser();
		String month = req.get("month", "");
		JSONArray rows = new JSONArray();
		for (JSONObject d : sportDays(member))
			if (d.getString("date").startsWith(month + "-"))
				rows.put(new JSONObject().put("uploadtime", d.getString("date")).put("am_data", String.valueOf(d.getInt("step")))
						.put("pm_data", "0").put("kcal", String.valueOf(Math.round(d.getInt("calorie") / 1000.0)))
						.put("distance", String.valueOf(d.getInt("distance"))));
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("jsonarray", rows);
	}

	/** A member's weights, in the order entered. */
	public static JSONArray weights(long member) {
		synchronized (weights) {
			return new JSONArray(weights.getOrDefault(member, new ArrayList<>()));
		}
	}
}
