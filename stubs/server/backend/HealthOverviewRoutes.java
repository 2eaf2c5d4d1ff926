package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The Health tab's overview (members, trend charts, weather), check-up reports, the members'
 * positions and SOS alarms. Positions and alarms come from the member's tracker device
 * (/device/tracker.jsp, which the tracker stand-in posts to as the device would); the charts are
 * made of the readings the health area keeps (HealthRoutes); the members are the family area's
 * (FamilyRoutes).
 */
final class HealthOverviewRoutes {
	static final String JSP = "/app_api/v2.4.1/json_201411/";
	static final String TRACKER = "/device/tracker.jsp";

	/** Check-up reports by member, oldest first. */
	private static final Map<Long, List<JSONObject>> reports = new LinkedHashMap<>();
	/** The photos of each report, by report id. */
	private static final Map<Long, List<byte[]>> reportImages = new LinkedHashMap<>();
	/** Tracker positions by member, then by day (yyyy-MM-dd), oldest first. */
	private static final Map<Long, TreeMap<String, List<JSONObject>>> positions = new LinkedHashMap<>();
	/** SOS alarms by member, oldest first. */
	private static final Map<Long, List<JSONObject>> alarms = new LinkedHashMap<>();
	/** The voice clips of the alarms, by alarm id. */
	private static final Map<Long, byte[]> voices = new LinkedHashMap<>();

	private HealthOverviewRoutes() {
	}

	static void register() {
		Backend.route("/app/content/getAppWeatherOfToday", HealthOverviewRoutes::weather);
		Backend.route("/app/health/getHealthUser", HealthOverviewRoutes::healthUsers);
		Backend.route("/app/health/getHealthStatistics", HealthOverviewRoutes::statistics);
		Backend.route(JSP + "health_mer.jsp?action=getHealthRecord", HealthOverviewRoutes::healthRecords);
		Backend.route(JSP + "upLoadHealth_mer.jsp?action=saveHealthPresent", HealthOverviewRoutes::saveReport);
		Backend.route("/app_api/report.jsp", HealthOverviewRoutes::reportPage);
		Backend.route("/app_api/report_img.jsp", HealthOverviewRoutes::reportImage);
		Backend.route(JSP + "userdata.jsp?action=getMemberLocation", HealthOverviewRoutes::memberLocation);
		Backend.route(JSP + "userdata.jsp?action=GetFamWeizhi", HealthOverviewRoutes::familyLocations);
		Backend.route(JSP + "sos.jsp?action=getSOSInfo", HealthOverviewRoutes::sosInfo);
		Backend.route(JSP + "sos.jsp?action=getSOSHistoryInfo", HealthOverviewRoutes::sosHistory);
		Backend.route(JSP + "sos.jsp?action=updateSOSFlag", HealthOverviewRoutes::sosHandled);
		Backend.route("/upload/sosvoice.jsp", HealthOverviewRoutes::sosVoice);
		Backend.route(TRACKER + "?action=position", HealthOverviewRoutes::trackerPosition);
		Backend.route(TRACKER + "?action=sos", HealthOverviewRoutes::trackerSos);
	}

	/** A user may see their own data and their relatives'. */
	private static boolean maySee(long user, long member) {
		return Store.users.containsKey(member) && (user == member || FamilyRoutes.relatives(user).contains(member));
	}

	private static long id(Backend.Req req, String name) {
		try {
			return Long.parseLong(req.get(name, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	// --- the Health tab (new API) ---

	/** Today's weather of a city, from the weather table the stand-in of the weather service holds (stubs/server/weather.txt). */
	private static Object weather(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		String city = req.get("city", "").trim();
		if (city.endsWith("市"))
			city = city.substring(0, city.length() - 1);
		for (String line : Files.readAllLines(Paths.get("stubs/server/weather.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (!line.startsWith("#") && f.length == 5 && f[0].equals(city))
				return Backend.code(0, new JSONObject().put("text", f[1]).put("code", Integer.parseInt(f[2]))
						.put("lowTemperature", f[3]).put("highTemperature", f[4]));
		}
		return Backend.code(-102, null);
	}

	/** The members the user's Health tab shows: the one chosen in the member picker (switchUser) first, then the user and the relatives. */
	private static Object healthUsers(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long me = id(req, "userId");
		if (!Store.users.containsKey(me))
			return Backend.code(-103, null);
		Set<Long> members = new LinkedHashSet<>();
		members.add(FamilyRoutes.healthUser(me));
		members.add(me);
		members.addAll(FamilyRoutes.relatives(me));
		JSONArray list = new JSONArray();
		for (long member : members) {
			JSONObject user = Store.users.get(member);
			if (user != null)
				list.put(new JSONObject().put("userId", member).put("name", user.optString("nickname"))
						.put("headImg", user.optString("headImg")).put("phone", user.optString("phone")));
		}
		return Backend.code(0, list);
	}

	/** The member's five series (the readings and bracelet uploads the health area keeps) over the last seven days, oldest first. */
	private static Object statistics(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long me = id(req, "userId");
		long member = id(req, "familyUserId");
		if (!Store.users.containsKey(me) || !maySee(me, member))
			return Backend.code(-103, null);
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DAY_OF_MONTH, -6);
		String first = day(from.getTime());
		return Backend.code(0, new JSONObject().put("bloodPressures", since(HealthRoutes.bloodPressures(member), first))
				.put("bloodGlucoses", since(HealthRoutes.bloodGlucoses(member), first))
				.put("sports", since(HealthRoutes.sports(member), first))
				.put("heartRates", since(HealthRoutes.heartRates(member), first))
				.put("sleeps", since(HealthRoutes.sleeps(member), first)));
	}

	private static JSONArray since(JSONArray series, String first) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < series.length(); i++)
			if (series.getJSONObject(i).getString("date").compareTo(first) >= 0)
				out.put(series.getJSONObject(i));
		return out;
	}

	// --- check-up reports (old API) ---

	/** A member's reports, newest first: {healthJson:[{url, upTime, type}]}. */
	private static synchronized Object healthRecords(Backend.Req req) throws Exception {
		JSONObject user = Store.users.get(id(req, "userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		JSONArray list = new JSONArray();
		List<JSONObject> mine = reports.getOrDefault(user.getLong("id"), new ArrayList<>());
		for (int i = mine.size() - 1; i >= 0; i--)
			list.put(new JSONObject().put("url", mine.get(i).get("url")).put("upTime", mine.get(i).get("upTime"))
					.put("type", mine.get(i).get("type")));
		// none: no "healthJson" at all (ExamActivity reads its presence as "there are reports")
		return list.length() == 0 ? new JSONObject().put("type", true) : new JSONObject().put("healthJson", list);
	}

	/** An uploaded report: date, institution, remark and its photos (parts "123"). */
	private static synchronized Object saveReport(Backend.Req req) throws Exception {
		JSONObject user = Store.users.get(id(req, "userid"));
		if (user == null)
			return new JSONObject().put("errorCode", "1").put("msg", "用户不存在");
		String date = req.get("date", "").trim();
		String mechanism = req.get("mechanism_name", "").trim();
		if (date.isEmpty() || mechanism.isEmpty() || req.files.isEmpty())
			return new JSONObject().put("errorCode", "1").put("msg", "请填写体检日期、体检机构并上传报告照片");
		long id = Store.nextId();
		reports.computeIfAbsent(user.getLong("id"), k -> new ArrayList<>()).add(new JSONObject().put("id", id)
				.put("url", "http://app.healthapp.example/app_api/report.jsp?id=" + id).put("upTime", date).put("type", "1")
				.put("mechanism_name", mechanism).put("remarks", req.get("remarks", "")));
		reportImages.put(id, new ArrayList<>(req.files.values()));
		return new JSONObject().put("errorCode", "0").put("msg", "上传成功");
	}

	/** A report's page: its date, institution, remark and photos. */
	private static synchronized Object reportPage(Backend.Req req) throws Exception {
		for (List<JSONObject> list : reports.values())
			for (JSONObject report : list)
				if (String.valueOf(report.getLong("id")).equals(req.get("id"))) {
					StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>")
							.append("<p>体检日期：").append(escape(report.getString("upTime"))).append("</p>")
							.append("<p>体检机构：").append(escape(report.getString("mechanism_name"))).append("</p>")
							.append("<p>备注：").append(escape(report.getString("remarks"))).append("</p>");
					for (int i = 0; i < reportImages.get(report.getLong("id")).size(); i++)
						html.append("<img width=\"100%\" src=\"/app_api/report_img.jsp?id=").append(report.getLong("id"))
								.append("&n=").append(i).append("\"/>");
					return html.append("</body></html>").toString();
				}
		return "没有该体检报告";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static synchronized Object reportImage(Backend.Req req) throws Exception {
		List<byte[]> images = reportImages.get(id(req, "id"));
		int n = (int) id(req, "n");
		return images == null || n >= images.size() ? "没有该图片" : images.get(n);
	}

	// --- positions (old API) ---

	/** A member's positions on a day, with the nearest earlier and later days that have any ("" when none). */
	private static synchronized Object memberLocation(Backend.Req req) throws Exception {
		long me = id(req, "userid");
		long member = id(req, "foruserid");
		if (!Store.users.containsKey(me) || !maySee(me, member))
			return Backend.type(false, "无权查看该成员的位置");
		String date = req.get("nowdate", day(new Date()));
		TreeMap<String, List<JSONObject>> days = positions.getOrDefault(member, new TreeMap<>());
		JSONArray gpsarr = new JSONArray();
		for (JSONObject point : days.getOrDefault(date, new ArrayList<>()))
			gpsarr.put(new JSONObject().put("lat", point.get("lat")).put("lng", point.get("lng")).put("city", point.get("city")));
		String prv = days.lowerKey(date);
		String next = days.higherKey(date);
		return Backend.type(true, "").put("prvdate", prv == null ? "" : prv).put("nextdate", next == null ? "" : next)
				.put("gpsarr", gpsarr);
	}

	/** The members' positions of their latest day each: {jsonarray:[{userid, fs_name, mem_headpic, gpsarr}]}. */
	private static synchronized Object familyLocations(Backend.Req req) throws Exception {
		long me = id(req, "userid");
		if (!Store.users.containsKey(me))
			return Backend.type(false, "用户不存在");
		Set<Long> members = new LinkedHashSet<>();
		members.add(me);
		members.addAll(FamilyRoutes.relatives(me));
		JSONArray list = new JSONArray();
		for (long member : members) {
			JSONObject user = Store.users.get(member);
			TreeMap<String, List<JSONObject>> days = positions.getOrDefault(member, new TreeMap<>());
			JSONArray gpsarr = new JSONArray();
			if (!days.isEmpty())
				for (JSONObject point : days.lastEntry().getValue())
					gpsarr.put(new JSONObject().put("lat", point.get("lat")).put("lng", point.get("lng")).put("city", point.get("city")));
			list.put(new JSONObject().put("userid", String.valueOf(member)).put("fs_name", user.optString("nickname"))
					.put("mem_headpic", user.optString("headImg")).put("gpsarr", gpsarr));
		}
		return Backend.type(true, "").put("jsonarray", list);
	}

	// --- SOS (old API) ---

	/** The member's latest alarm: {type, sos:[Sos]} (empty when none). */
	private static synchronized Object sosInfo(Backend.Req req) throws Exception {
		long me = id(req, "userid");
		long member = id(req, "foruserid");
		if (!Store.users.containsKey(me) || !maySee(me, member))
			return Backend.type(false, "无权查看该成员的求助信息");
		List<JSONObject> list = alarms.getOrDefault(member, new ArrayList<>());
		JSONArray sos = new JSONArray();
		if (!list.isEmpty())
			sos.put(list.get(list.size() - 1));
		return Backend.type(true, "").put("sos", sos);
	}

	/** All the member's alarms, newest first. */
	private static synchronized Object sosHistory(Backend.Req req) throws Exception {
		long me = id(req, "userid");
		long member = id(req, "foruserid");
		if (!Store.users.containsKey(me) || !maySee(me, member))
			return Backend.type(false, "无权查看该成员的求助信息");
		List<JSONObject> list = alarms.getOrDefault(member, new ArrayList<>());
		JSONArray sos = new JSONArray();
		for (int i = list.size() - 1; i >= 0; i--)
			sos.put(list.get(i));
		return Backend.type(true, "").put("sos", sos);
	}

	/** A relative has seen the alarm: it is handled, with the address the app found and the clip's length. */
	private static synchronized Object sosHandled(Backend.Req req) throws Exception {
		long me = id(req, "userid");
		for (Map.Entry<Long, List<JSONObject>> entry : alarms.entrySet())
			for (JSONObject alarm : entry.getValue())
				if (alarm.getString("id").equals(req.get("id"))) {
					if (!maySee(me, entry.getKey()))
						return Backend.type(false, "无权处理该求助");
					alarm.put("flag", "1").put("address", Backend.decode(req.get("sosaddress", ""), StandardCharsets.UTF_8))
							.put("voicetime", req.get("voicetime", ""));
					return Backend.type(true, "已处理");
				}
		return Backend.type(false, "求助信息不存在");
	}

	private static synchronized Object sosVoice(Backend.Req req) throws Exception {
		byte[] voice = voices.get(id(req, "id"));
		return voice == null ? "没有该录音" : voice;
	}

	// --- what the tracker device sends ---

	/** A position the member's tracker reports: deve_id, userid (its wearer), lat, lng, city, time (yyyy-MM-dd HH:mm:ss). */
	private static synchronized Object trackerPosition(Backend.Req req) throws Exception {
		long member = id(req, "userid");
		if (!Store.users.containsKey(member))
			return Backend.type(false, "设备未绑定用户");
		String time = req.get("time", "");
		JSONObject point = new JSONObject().put("deve_id", req.get("deve_id", "")).put("lat", Double.parseDouble(req.get("lat")))
				.put("lng", Double.parseDouble(req.get("lng"))).put("city", req.get("city", "")).put("time", time);
		positions.computeIfAbsent(member, k -> new TreeMap<>()).computeIfAbsent(time.substring(0, 10), k -> new ArrayList<>()).add(point);
		return Backend.type(true, "");
	}

	/**
	 * An SOS the member raises on the tracker: deve_id, userid, lat, lng, city, time, data_type (3: no
	 * voice) and the voice clip (file part "voice"). The SOS contact is the wearer's first one.
	 */
	private static synchronized Object trackerSos(Backend.Req req) throws Exception {
		long member = id(req, "userid");
		JSONObject user = Store.users.get(member);
		if (user == null)
			return Backend.type(false, "设备未绑定用户");
		long id = Store.nextId();
		JSONArray contacts = user.optJSONArray("sosContacts");
		JSONObject contact = contacts == null || contacts.length() == 0 ? new JSONObject() : contacts.getJSONObject(0);
		byte[] voice = req.files.get("voice");
		if (voice != null)
			voices.put(id, voice);
		alarms.computeIfAbsent(member, k -> new ArrayList<>()).add(new JSONObject().put("id", String.valueOf(id))
				.put("deve_id", req.get("deve_id", "")).put("addtime", req.get("time", ""))
				.put("lat", Double.parseDouble(req.get("lat"))).put("lng", Double.parseDouble(req.get("lng")))
				.put("data_type", Integer.parseInt(req.get("data_type", "1"))).put("city", req.get("city", ""))
				.put("mobile", user.optString("phone")).put("soslinkman", contact.optString("name"))
				.put("sostel", contact.optString("mobile")).put("address", "")
				.put("voice", voice == null ? "" : "/upload/sosvoice.jsp?id=" + id).put("voicetime", "").put("flag", "0"));
		return Backend.type(true, "").put("id", String.valueOf(id));
	}
}
