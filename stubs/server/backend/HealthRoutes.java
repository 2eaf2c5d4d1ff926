package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Health records per member: blood pressure and glucose (old .jsp API: what the manual-entry screens and the
 * meters send with addbpdata / addbgdata), and the bracelet's steps, heart rate and sleep (new API: what
 * BootService uploads to /app/device/upload*). Days, ranges, pages and summaries are answered from these
 * readings; bloodPressures()/bloodGlucoses()/sports()/heartRates()/sleeps() give the Health tab's series. A
 * blood-pressure reading, a night's sleep and a day's steps also make the member's card in the family feed.
 */
public final class HealthRoutes {
	private static final String JSP = "/app_api/v2.4.1/json_201411/";

	/** Blood pressure readings by member: {id, sbp, dbp, pulse, time}. */
	private static final Map<Long, List<JSONObject>> bp = new LinkedHashMap<>();
	/** Glucose readings by member: {id, value, timetype, time}. */
	private static final Map<Long, List<JSONObject>> bg = new LinkedHashMap<>();
	/** Bracelet step records by member, by time: {step, calorie, mileage}. */
	private static final Map<Long, TreeMap<String, JSONObject>> sport = new LinkedHashMap<>();
	/** Bracelet heart-rate readings by member, by time. */
	private static final Map<Long, TreeMap<String, Integer>> heart = new LinkedHashMap<>();
	/** Bracelet sleep segments by member, by start time: {sleepType, sleepTime (minutes)}. */
	private static final Map<Long, TreeMap<String, JSONObject>> sleep = new LinkedHashMap<>();

	private HealthRoutes() {
	}

	static void register() {
		Backend.route(JSP + "bloodpressure.jsp?action=addbpdata", HealthRoutes::addBp);
		Backend.route(JSP + "bloodpressure.jsp?action=getbpdaydata", HealthRoutes::bpDay);
		Backend.route(JSP + "bloodpressure.jsp?action=getbpdatalist", HealthRoutes::bpList);
		Backend.route(JSP + "bloodglucose.jsp?action=addbgdata", HealthRoutes::addBg);
		Backend.route(JSP + "bloodglucose.jsp?action=getbgdaydata", HealthRoutes::bgDay);
		Backend.route(JSP + "bloodglucose.jsp?action=getbgdatalist", HealthRoutes::bgList);
		Backend.route(JSP + "sports.jsp?action=getsportslist", HealthRoutes::sportsList);
		Backend.route(JSP + "sleep.jsp?action=getsleepdata", HealthRoutes::sleepDay);
		Backend.route(JSP + "sleep.jsp?action=getsleeplist", HealthRoutes::sleepList);
		Backend.route("/app/device/uploadSport", HealthRoutes::uploadSport);
		Backend.route("/app/device/uploadHeartRate", HealthRoutes::uploadHeartRate);
		Backend.route("/app/device/uploadSleepByWakeUp", HealthRoutes::uploadSleep);
		Backend.route("/app/sport/getSportDetail", HealthRoutes::sportDetail);
		Backend.route("/app/sport/getSportPage", HealthRoutes::sportPage);
		Backend.route("/app/heartRate/getHeartRateDetail", HealthRoutes::heartRateDetail);
		Backend.route("/app/heartRate/getHeartRate", HealthRoutes::heartRatePage);
	}

	// ---- dates --------------------------------------------------------------------------------

	/** "yyyy-M-d[ H:m[:s]]" (as the app sends it, padded or not) to "yyyy-MM-dd HH:mm:ss"; null if not a date. */
	static String normalize(String value) {
		if (value == null)
			return null;
		String[] parts = value.trim().split("[ T]+");
		String[] ymd = parts[0].split("[-/]");
		if (ymd.length != 3)
			return null;
		try {
			int[] hms = { 0, 0, 0 };
			if (parts.length > 1) {
				String[] t = parts[1].split(":");
				for (int i = 0; i < t.length && i < 3; i++)
					hms[i] = Integer.parseInt(t[i]);
			}
			return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", Integer.parseInt(ymd[0]),
					Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]), hms[0], hms[1], hms[2]);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String day(String time) {
		return time.substring(0, 10);
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	/** The day `days` days after a "yyyy-MM-dd" day (negative: before). */
	static String addDays(String day, int days) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(day));
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
	}

	private static long id(Backend.Req req, String name) {
		try {
			return Long.parseLong(req.get(name, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The member the old API asks about: foruserid, or the login user when the screen sends none. */
	private static long member(Backend.Req req) {
		long forUser = id(req, "foruserid");
		return forUser != 0 ? forUser : id(req, "userid");
	}

	private static <T> T of(Map<Long, T> store, long user, T empty) {
		synchronized (HealthRoutes.class) {
			T list = store.get(user);
			if (list == null) {
				list = empty;
				store.put(user, list);
			}
			return list;
		}
	}

	/** Readings newest first, optionally within [start, end] (days, inclusive). */
	private static List<JSONObject> newestFirst(List<JSONObject> readings, String start, String end) {
		List<JSONObject> out = new ArrayList<>();
		synchronized (HealthRoutes.class) {
			for (JSONObject r : readings) {
				String d = day(r.optString("time"));
				if ((start == null || d.compareTo(start) >= 0) && (end == null || d.compareTo(end) <= 0))
					out.add(r);
			}
		}
		out.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
		return out;
	}

	// ---- blood pressure -----------------------------------------------------------------------

	static String bpStatus(int sbp, int dbp) {
		if (sbp >= 180 || dbp >= 110)
			return "重度高血压";
		if (sbp >= 160 || dbp >= 100)
			return "中度高血压";
		if (sbp >= 140 || dbp >= 90)
			return "轻度高血压";
		if (sbp >= 130 || dbp >= 85)
			return "正常高值";
		if (sbp >= 120 || dbp >= 80)
			return "正常血压";
		if (sbp < 90 || dbp < 60)
			return "低血压";
		return "理想血压";
	}

	static String pulseStatus(int pulse) {
		return pulse < 60 ? "心率过缓" : pulse > 100 ? "心率过速" : "心率正常";
	}

	/** A blood-pressure meter or the old manual-entry screen: bp_measuretime, bp_sbp, bp_dbp, bp_pulse. */
	private static Object addBp(Backend.Req req) throws Exception {
		String time = normalize(req.get("bp_measuretime"));
		int sbp, dbp, pulse;
		try {
			sbp = Integer.parseInt(req.get("bp_sbp", "").trim());
			dbp = Integer.parseInt(req.get("bp_dbp", "").trim());
			pulse = Integer.parseInt(req.get("bp_pulse", "").trim());
		} catch (NumberFormatException e) {
			return Backend.type(false, "请输入正确的血压值");
		}
		if (sbp <= dbp)
			return Backend.type(false, "高压必须大于低压");
		JSONObject r = new JSONObject().put("id", Store.nextId()).put("sbp", sbp).put("dbp", dbp).put("pulse", pulse)
				.put("time", time != null ? time : now());
		List<JSONObject> list = of(bp, member(req), new ArrayList<>());
		synchronized (HealthRoutes.class) {
			list.add(r);
		}
		FamilyRoutes.card(member(req), 6, "bp" + r.getLong("id"), r.getString("time"), "测量了血压", new JSONObject().put("bloodPressure",
				new JSONObject().put("sbp", sbp).put("dbp", dbp).put("pulse", pulse).put("bpType", bpStatus(sbp, dbp))
						.put("hrType", pulseStatus(pulse)).put("healthSchemesUrl", bpRow(r, member(req)).getString("report_url"))));
		return Backend.type(true, "保存成功").put("refresh_time", System.currentTimeMillis() / 1000);
	}

	private static JSONObject bpRow(JSONObject r, long member) throws Exception {
		int sbp = r.getInt("sbp"), dbp = r.getInt("dbp"), pulse = r.getInt("pulse");
		return new JSONObject().put("bp_id", r.getLong("id")).put("bp_sbp", sbp).put("bp_dbp", dbp).put("bp_pulse", pulse)
				.put("zhuangtai", bpStatus(sbp, dbp)).put("xinlv_zhuangtai", pulseStatus(pulse))
				.put("bp_measuretime", r.getString("time")).put("bp_createtime", r.getString("time"))
				.put("report_url", "http://app.health.example/html/report/xueyaReport.html?userid=" + member + "&bp_id="
						+ r.getLong("id"));
	}

	/**
	 * One day's readings: the day asked (nowdate, a date or a date-time), or, when it has none, the last day
	 * before it that has some. prvdate/nextdate name the neighbouring days that have readings ("" for none).
	 */
	private static Object bpDay(Backend.Req req) throws Exception {
		long member = member(req);
		String asked = normalize(req.get("nowdate"));
		String day = asked == null ? today() : day(asked);
		List<JSONObject> all = newestFirst(of(bp, member, new ArrayList<>()), null, null);
		String shown = null;
		for (JSONObject r : all)
			if (day(r.getString("time")).compareTo(day) <= 0) {
				shown = day(r.getString("time"));
				break;
			}
		String prv = "", next = "";
		JSONArray rows = new JSONArray();
		for (JSONObject r : all) {
			String d = day(r.getString("time"));
			if (d.equals(shown))
				rows.put(bpRow(r, member));
			else if (shown != null && d.compareTo(shown) < 0 && prv.isEmpty())
				prv = d;
			else if (d.compareTo(shown == null ? day : shown) > 0)
				next = d;
		}
		JSONArray latest = new JSONArray();
		if (rows.length() > 0)
			latest.put(rows.getJSONObject(0));
		return new JSONObject().put("type", "true").put("msg", "").put("refresh_time", System.currentTimeMillis() / 1000)
				.put("prvdate", prv).put("nextdate", next).put("jsonarray", latest).put("listArry", rows);
	}

	/** A member's blood-pressure readings {id, sbp, dbp, pulse, time}, newest first. */
	static List<JSONObject> bpReadings(long member) {
		return newestFirst(of(bp, member, new ArrayList<>()), null, null);
	}

	/** The history list (newest first), or the readings between starttime and endtime. */
	private static Object bpList(Backend.Req req) throws Exception {
		long member = member(req);
		String start = req.get("starttime"), end = req.get("endtime");
		JSONArray rows = new JSONArray();
		for (JSONObject r : newestFirst(of(bp, member, new ArrayList<>()), start == null ? null : day(normalize(start)),
				end == null ? null : day(normalize(end))))
			rows.put(bpRow(r, member));
		return Backend.type(true, rows.length() > 0 ? "" : "无数据").put("jsonarray", rows);
	}

	// ---- blood glucose ------------------------------------------------------------------------

	/** A member's glucose readings {value, timetype, time}, newest first. */
	static List<JSONObject> bgReadings(long member) {
		return newestFirst(of(bg, member, new ArrayList<>()), null, null);
	}

	/** Before meals and at bedtime 3.9-6.1 mmol/L, after meals below 7.8. */
	static String bgStatus(double value, int timetype) {
		boolean afterMeal = timetype == 2 || timetype == 4 || timetype == 6;
		if (value < 3.9)
			return "偏低";
		if (value > (afterMeal ? 7.8 : 6.1))
			return "偏高";
		return "正常";
	}

	private static final String[] SLOTS = { "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前" };

	/**
	 * A glucometer or the manual-entry screen: bloodglucosevalue, timetype (1..7), bg_measuretime (a date, or
	 * empty for "now").
	 */
	private static Object addBg(Backend.Req req) throws Exception {
		double value;
		int timetype;
		try {
			value = Double.parseDouble(req.get("bloodglucosevalue", "").trim());
			timetype = Integer.parseInt(req.get("timetype", "1").trim());
		} catch (NumberFormatException e) {
			return Backend.type(false, "血糖值数据格式有误");
		}
		if (timetype < 1 || timetype > 7)
			return Backend.type(false, "测量时段有误");
		String raw = req.get("bg_measuretime", "").trim();
		String time = normalize(raw);
		if (time == null)
			time = now();
		else if (!raw.contains(" "))
			time = day(time) + now().substring(10);
		JSONObject r = new JSONObject().put("id", Store.nextId()).put("value", Math.round(value * 10) / 10.0)
				.put("timetype", timetype).put("time", time);
		List<JSONObject> list = of(bg, member(req), new ArrayList<>());
		synchronized (HealthRoutes.class) {
			list.add(r);
		}
		return Backend.type(true, "保存成功").put("refresh_time", System.currentTimeMillis() / 1000);
	}

	/** The last day's readings, newest first, as the glucose screen and its rows read them. */
	private static Object bgDay(Backend.Req req) throws Exception {
		long member = member(req);
		List<JSONObject> all = newestFirst(of(bg, member, new ArrayList<>()), null, null);
		JSONArray rows = new JSONArray();
		String shown = all.isEmpty() ? null : day(all.get(0).getString("time"));
		for (JSONObject r : all)
			if (day(r.getString("time")).equals(shown)) {
				double v = r.getDouble("value");
				int t = r.getInt("timetype");
				rows.put(new JSONObject().put("bg_measure_time", r.getString("time")).put("bloodglucose", String.valueOf(v))
						.put("status", bgStatus(v, t)).put("zhuangtai", bgStatus(v, t)).put("timetype", String.valueOf(t))
						.put("shiduan", SLOTS[t - 1])
						.put("report_url", "http://app.health.example/html/report/xuetangRport.html?userid=" + member));
			}
		return new JSONObject().put("type", "true").put("jsonarray", rows);
	}

	/**
	 * The chart of starttime..endtime: the dates of the range (datejsonarray) and, per date with readings, the
	 * last reading of each time slot.
	 */
	private static Object bgList(Backend.Req req) throws Exception {
		long member = member(req);
		String start = normalize(req.get("starttime")), end = normalize(req.get("endtime"));
		if (start == null || end == null)
			return Backend.type(false, "请选择时间");
		start = day(start);
		end = day(end);
		JSONArray dates = new JSONArray();
		for (String d = start; d.compareTo(end) <= 0; d = addDays(d, 1))
			dates.put(new JSONObject().put("bg_measure_time", d));
		Map<String, Map<Integer, Double>> byDay = new TreeMap<>();
		List<JSONObject> readings = newestFirst(of(bg, member, new ArrayList<>()), start, end);
		Collections.reverse(readings);
		for (JSONObject r : readings)
			byDay.computeIfAbsent(day(r.getString("time")), k -> new TreeMap<>()).put(r.getInt("timetype"), r.getDouble("value"));
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, Map<Integer, Double>> e : byDay.entrySet()) {
			JSONArray slots = new JSONArray();
			for (Map.Entry<Integer, Double> s : e.getValue().entrySet())
				slots.put(new JSONObject().put("timetype", s.getKey()).put("bloodglucose", s.getValue()));
			rows.put(new JSONObject().put("bg_measure_time", e.getKey()).put("bloodglucoselist", slots));
		}
		return Backend.type(true, rows.length() > 0 ? "" : "无数据").put("datejsonarray", dates).put("jsonarray", rows);
	}

	// ---- bracelet uploads (BootService) -------------------------------------------------------

	private static JSONArray content(Backend.Req req) throws Exception {
		return new JSONArray(req.get("content", "[]"));
	}

	/** content = [{time, step, calorie, mileage}], one per hour; a second upload of an hour replaces it. */
	private static Object uploadSport(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		TreeMap<String, JSONObject> records = of(sport, id(req, "userId"), new TreeMap<>());
		JSONArray items = content(req);
		synchronized (HealthRoutes.class) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String time = normalize(item.getString("time"));
				if (time != null)
					records.put(time, new JSONObject().put("step", item.optInt("step")).put("calorie", item.optInt("calorie"))
							.put("mileage", item.optInt("mileage")));
			}
		}
		sportCards(id(req, "userId"));
		return Backend.code(0, null);
	}

	/** content = [{time, number}]. */
	private static Object uploadHeartRate(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		TreeMap<String, Integer> records = of(heart, id(req, "userId"), new TreeMap<>());
		JSONArray items = content(req);
		synchronized (HealthRoutes.class) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String time = normalize(item.getString("time"));
				if (time != null)
					records.put(time, item.optInt("number"));
			}
		}
		return Backend.code(0, null);
	}

	/** content = [{time (start of the stretch), sleepTime (minutes), sleepType}]. */
	private static Object uploadSleep(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		TreeMap<String, JSONObject> records = of(sleep, id(req, "userId"), new TreeMap<>());
		JSONArray items = content(req);
		synchronized (HealthRoutes.class) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				String time = normalize(item.getString("time"));
				if (time != null)
					records.put(time, new JSONObject().put("sleepType", item.optInt("sleepType"))
							.put("sleepTime", item.optInt("sleepTime")));
			}
		}
		sleepCards(id(req, "userId"));
		return Backend.code(0, null);
	}

	/** A step record of a member at a time, as the bracelet uploads it (the old manual-entry screens add theirs here too). */
	static void putSport(long member, String time, int step, int calorie, int mileage) throws Exception {
		TreeMap<String, JSONObject> records = of(sport, member, new TreeMap<>());
		synchronized (HealthRoutes.class) {
			records.put(time, new JSONObject().put("step", step).put("calorie", calorie).put("mileage", mileage));
		}
		sportCards(member);
	}

	/**
	 * A sleep stretch of a member from a time, as the bracelet uploads it (the old manual-entry screens add theirs here too,
	 * with the quality the user picked for the night, or null).
	 */
	static void putSleep(long member, String time, int minutes, int sleepType, String quality) throws Exception {
		TreeMap<String, JSONObject> records = of(sleep, member, new TreeMap<>());
		synchronized (HealthRoutes.class) {
			records.put(time, new JSONObject().put("sleepType", sleepType).put("sleepTime", minutes).putOpt("quality", quality));
		}
		sleepCards(member);
	}

	/** The member's feed card of each day with steps (kcal, m). */
	private static void sportCards(long member) throws Exception {
		for (JSONObject d : sportDays(member)) {
			JSONArray records = d.getJSONArray("sportRecords");
			FamilyRoutes.card(member, 5, "sport" + d.getString("date"), records.getJSONObject(records.length() - 1).getString("time"),
					"今天走了" + d.getInt("step") + "步", new JSONObject().put("sport", new JSONObject().put("step", d.getInt("step"))
							.put("calorie", d.getInt("calorie") / 1000).put("distance", d.getInt("distance"))));
		}
	}

	/** The member's feed card of each night: its effective hours and its quality (5 best .. 2 worst). */
	private static void sleepCards(long member) throws Exception {
		for (JSONObject n : nights(member))
			FamilyRoutes.card(member, 8, "sleep" + n.getString("createtime"), n.getString("createtime") + " " + n.getString("e_sleeptime") + ":00",
					"昨晚的睡眠", new JSONObject().put("sleep", new JSONObject().put("status", 6 - n.getInt("sleep_zhiliang_flag"))
							.put("validTime", String.valueOf(round(n.getDouble("sleep_youxiao") + n.getDouble("sleep_zhongdu") + n.getDouble("sleep_qiandu"))))));
	}

	// ---- steps and heart rate (new API) -------------------------------------------------------

	/** Per day (newest first): {date, step, distance (m), calorie (cal), sportRecords}. */
	private static List<JSONObject> sportDays(long member) throws Exception {
		Map<String, JSONObject> days = new TreeMap<>(Collections.reverseOrder());
		synchronized (HealthRoutes.class) {
			for (Map.Entry<String, JSONObject> e : of(sport, member, new TreeMap<>()).entrySet()) {
				JSONObject r = e.getValue();
				JSONObject d = days.get(day(e.getKey()));
				if (d == null) {
					d = new JSONObject().put("date", day(e.getKey())).put("step", 0).put("distance", 0).put("calorie", 0)
							.put("sportRecords", new JSONArray());
					days.put(day(e.getKey()), d);
				}
				d.put("step", d.getInt("step") + r.getInt("step")).put("distance", d.getInt("distance") + r.getInt("mileage"))
						.put("calorie", d.getInt("calorie") + r.getInt("calorie"));
				d.getJSONArray("sportRecords").put(new JSONObject().put("time", e.getKey()).put("step", r.getInt("step"))
						.put("distance", r.getInt("mileage")).put("calorie", r.getInt("calorie")));
			}
		}
		return new ArrayList<>(days.values());
	}

	/** Per day (newest first): {date, maxHeartRate, minHeartRate, avgHeartRate, records}. */
	static List<JSONObject> heartDays(long member) throws Exception {
		Map<String, List<Map.Entry<String, Integer>>> byDay = new TreeMap<>(Collections.reverseOrder());
		synchronized (HealthRoutes.class) {
			for (Map.Entry<String, Integer> e : of(heart, member, new TreeMap<>()).entrySet())
				byDay.computeIfAbsent(day(e.getKey()), k -> new ArrayList<>()).add(e);
		}
		List<JSONObject> days = new ArrayList<>();
		for (Map.Entry<String, List<Map.Entry<String, Integer>>> d : byDay.entrySet()) {
			int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE, sum = 0;
			JSONArray records = new JSONArray();
			for (Map.Entry<String, Integer> r : d.getValue()) {
				max = Math.max(max, r.getValue());
				min = Math.min(min, r.getValue());
				sum += r.getValue();
				records.put(new JSONObject().put("time", r.getKey()).put("heartRate", r.getValue()));
			}
			days.add(new JSONObject().put("date", d.getKey()).put("maxHeartRate", max).put("minHeartRate", min)
					.put("avgHeartRate", Math.round(sum / (float) d.getValue().size())).put("records", records));
		}
		return days;
	}

	/** The day `beforeDay` days before today, or no data when that day has none. */
	private static JSONObject dayBefore(List<JSONObject> days, Backend.Req req) throws Exception {
		String wanted = addDays(today(), -(int) id(req, "beforeDay"));
		for (JSONObject d : days)
			if (d.getString("date").equals(wanted))
				return d;
		return null;
	}

	/** Page `page` (from 1) of `pageCount` days, newest first, without the day's records. */
	private static JSONArray page(List<JSONObject> days, Backend.Req req, String records) throws Exception {
		int page = Math.max(1, (int) id(req, "page")), count = Math.max(1, (int) id(req, "pageCount"));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * count; i < Math.min(days.size(), page * count); i++) {
			JSONObject d = new JSONObject(days.get(i).toString());
			d.remove(records);
			out.put(d);
		}
		return out;
	}

	private static Object sportDetail(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		return Backend.code(0, dayBefore(sportDays(id(req, "userId")), req));
	}

	private static Object sportPage(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		return Backend.code(0, page(sportDays(id(req, "userId")), req, "sportRecords"));
	}

	private static Object heartRateDetail(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		return Backend.code(0, dayBefore(heartDays(id(req, "userId")), req));
	}

	private static Object heartRatePage(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		return Backend.code(0, page(heartDays(id(req, "userId")), req, "records"));
	}

	/** The old calorie chart: one {kcal} per day with steps between starttime and endtime, newest first. */
	private static Object sportsList(Backend.Req req) throws Exception {
		String start = normalize(req.get("starttime")), end = normalize(req.get("endtime"));
		JSONArray rows = new JSONArray();
		for (JSONObject d : sportDays(member(req))) {
			String date = d.getString("date");
			if ((start == null || date.compareTo(day(start)) >= 0) && (end == null || date.compareTo(day(end)) <= 0))
				rows.put(new JSONObject().put("createtime", date).put("kcal", d.getInt("calorie") / 1000.0));
		}
		return Backend.type(true, rows.length() > 0 ? "" : "无数据").put("jsonarray", rows);
	}

	// ---- sleep (old API, built from the bracelet's sleep stretches) ---------------------------

	/**
	 * The bracelet's sleep types: 1 deep, 2 moderate, 3 light; any other type is time awake. A night belongs
	 * to the day its sleep ends: stretches starting from 18:00 the evening before up to 18:00 that day.
	 */
	static List<JSONObject> nights(long member) throws Exception {
		Map<String, List<Map.Entry<String, JSONObject>>> byNight = new TreeMap<>(Collections.reverseOrder());
		synchronized (HealthRoutes.class) {
			for (Map.Entry<String, JSONObject> e : of(sleep, member, new TreeMap<>()).entrySet()) {
				String night = Integer.parseInt(e.getKey().substring(11, 13)) >= 18 ? addDays(day(e.getKey()), 1) : day(e.getKey());
				byNight.computeIfAbsent(night, k -> new ArrayList<>()).add(e);
			}
		}
		SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		List<JSONObject> nights = new ArrayList<>();
		for (Map.Entry<String, List<Map.Entry<String, JSONObject>>> n : byNight.entrySet()) {
			int[] minutes = new int[4];
			String first = n.getValue().get(0).getKey(), last = first, picked = null;
			int lastLength = 0;
			for (Map.Entry<String, JSONObject> s : n.getValue()) {
				picked = s.getValue().optString("quality", picked);
				int type = s.getValue().getInt("sleepType");
				minutes[type >= 1 && type <= 3 ? type - 1 : 3] += s.getValue().getInt("sleepTime");
				last = s.getKey();
				lastLength = s.getValue().getInt("sleepTime");
			}
			String wake = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(full.parse(last).getTime() + lastLength * 60000L));
			double deep = minutes[0] / 60.0, moderate = minutes[1] / 60.0, light = minutes[2] / 60.0, awake = minutes[3] / 60.0;
			double effective = deep + moderate + light;
			int flag = Arrays.asList(QUALITIES).indexOf(picked) + 1;
			if (flag == 0)
				flag = effective >= 7 ? 1 : effective >= 6 ? 2 : effective >= 5 ? 3 : 4;
			nights.add(new JSONObject().put("createtime", n.getKey()).put("uploadtime", n.getKey())
					.put("s_sleeptime", first.substring(11, 16)).put("e_sleeptime", wake)
					.put("sleep_youxiao", round(deep)).put("sleep_zhongdu", round(moderate)).put("sleep_qiandu", round(light))
					.put("sleep_cha", round(awake)).put("sleep_zong", String.valueOf(round(effective + awake)))
					.put("sleep_zhiliang", picked != null ? picked : new String[] { "优", "良", "中", "差" }[flag - 1]).put("sleep_zhiliang_flag", flag)
					.put("report_url", "http://app.health.example/html/report/sleepReport.html?userid=" + member + "&date=" + n.getKey()));
		}
		return nights;
	}

	/** The qualities the manual-entry screen offers, best first (as the flags 1-4). */
	private static final String[] QUALITIES = { "非常好", "比较好", "一般", "不好" };

	private static double round(double hours) {
		return Math.round(hours * 100) / 100.0;
	}

	/** The night of nowdate, or the last one before it; prvdate/nextdate name the neighbouring nights. */
	private static Object sleepDay(Backend.Req req) throws Exception {
		String asked = normalize(req.get("nowdate"));
		String day = asked == null ? today() : day(asked);
		List<JSONObject> all = nights(member(req));
		JSONObject shown = null;
		String prv = "", next = "";
		for (JSONObject n : all) {
			String d = n.getString("createtime");
			if (shown == null && d.compareTo(day) <= 0)
				shown = n;
			else if (shown != null && prv.isEmpty())
				prv = d;
			else if (shown == null)
				next = d;
		}
		JSONArray rows = new JSONArray();
		if (shown != null)
			rows.put(shown);
		return new JSONObject().put("type", "true").put("prvdate", prv).put("nextdate", next).put("jsonarray", rows);
	}

	/** The nights, newest first, optionally between starttime and endtime. */
	private static Object sleepList(Backend.Req req) throws Exception {
		String start = normalize(req.get("starttime")), end = normalize(req.get("endtime"));
		JSONArray rows = new JSONArray();
		for (JSONObject n : nights(member(req))) {
			String d = n.getString("createtime");
			if ((start == null || d.compareTo(day(start)) >= 0) && (end == null || d.compareTo(day(end)) <= 0))
				rows.put(n);
		}
		return Backend.type(true, rows.length() > 0 ? "" : "暂时未有信息").put("jsonarray", rows);
	}

	// ---- summaries for the Health tab (getHealthStatistics) -----------------------------------

	/** [{date, sbp, dbp}] per reading, oldest first. */
	public static JSONArray bloodPressures(long member) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> list = newestFirst(of(bp, member, new ArrayList<>()), null, null);
		Collections.reverse(list);
		for (JSONObject r : list)
			out.put(new JSONObject().put("date", day(r.getString("time"))).put("sbp", String.valueOf(r.getInt("sbp")))
					.put("dbp", String.valueOf(r.getInt("dbp"))));
		return out;
	}

	/** [{date, bloodGlucose}] per reading, oldest first. */
	public static JSONArray bloodGlucoses(long member) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> list = newestFirst(of(bg, member, new ArrayList<>()), null, null);
		Collections.reverse(list);
		for (JSONObject r : list)
			out.put(new JSONObject().put("date", day(r.getString("time"))).put("bloodGlucose", String.valueOf(r.getDouble("value"))));
		return out;
	}

	/** [{date, step}] per day, oldest first. */
	public static JSONArray sports(long member) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> days = sportDays(member);
		Collections.reverse(days);
		for (JSONObject d : days)
			out.put(new JSONObject().put("date", d.getString("date")).put("step", d.getInt("step")));
		return out;
	}

	/** [{date, heartRate}] per day (the day's average), oldest first. */
	public static JSONArray heartRates(long member) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> days = heartDays(member);
		Collections.reverse(days);
		for (JSONObject d : days)
			out.put(new JSONObject().put("date", d.getString("date")).put("heartRate", String.valueOf(d.getInt("avgHeartRate"))));
		return out;
	}

	/** [{date, time}] per night (effective hours), oldest first. */
	public static JSONArray sleeps(long member) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> list = nights(member);
		Collections.reverse(list);
		for (JSONObject n : list)
			out.put(new JSONObject().put("date", n.getString("createtime")).put("time",
					String.valueOf(round(n.getDouble("sleep_youxiao") + n.getDouble("sleep_zhongdu") + n.getDouble("sleep_qiandu")))));
		return out;
	}

	// ---- the old home page's latest reading (OldindexRoutes) -----------------------------------

	/**
	 * A member's newest reading of a kind, or null: "bp" {time, sbp, dbp, pulse, status, pulseStatus}, "bg" {time, value,
	 * timetype, slot, status}, "sport" the newest day {time (its last record), date, step, distance (m), calorie (cal)},
	 * "sleep" the newest night (as getsleepdata answers it) with its time (the day and wake-up time).
	 */
	/** The member's days with steps, newest first: {date, step, distance (m), calorie (cal), sportRecords}. */
	static JSONArray sportDaysOf(long member) throws Exception {
		return new JSONArray(sportDays(member));
	}

	static JSONObject latest(String kind, long member) throws Exception {
		switch (kind) {
		case "bp": {
			List<JSONObject> all = newestFirst(of(bp, member, new ArrayList<>()), null, null);
			if (all.isEmpty())
				return null;
			JSONObject r = all.get(0);
			return new JSONObject(r.toString()).put("status", bpStatus(r.getInt("sbp"), r.getInt("dbp")))
					.put("pulseStatus", pulseStatus(r.getInt("pulse")));
		}
		case "bg": {
			List<JSONObject> all = newestFirst(of(bg, member, new ArrayList<>()), null, null);
			if (all.isEmpty())
				return null;
			JSONObject r = all.get(0);
			return new JSONObject(r.toString()).put("slot", SLOTS[r.getInt("timetype") - 1])
					.put("status", bgStatus(r.getDouble("value"), r.getInt("timetype")));
		}
		case "sport": {
			List<JSONObject> days = sportDays(member);
			if (days.isEmpty())
				return null;
			JSONObject d = days.get(0);
			JSONArray records = d.getJSONArray("sportRecords");
			return new JSONObject().put("time", records.getJSONObject(records.length() - 1).getString("time"))
					.put("date", d.getString("date")).put("step", d.getInt("step")).put("distance", d.getInt("distance"))
					.put("calorie", d.getInt("calorie"));
		}
		case "sleep": {
			List<JSONObject> all = nights(member);
			if (all.isEmpty())
				return null;
			JSONObject n = all.get(0);
			return n.put("time", n.getString("createtime") + " " + n.getString("e_sleeptime") + ":00");
		}
		default:
			return null;
		}
	}
}
