package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * The older version's own screens around the host: a member's profile as the old profile screen
 * (EditMyProfile) reads it; a member's latest readings of each kind for the family-health tab
 * (gethealthindex, from the health records HealthRoutes keeps); the weather service the family-health
 * tab asks by city (answered from the same table as the Health tab, stubs/server/weather.txt); my
 * happiness beans (幸福豆) and the missions that earn them; feedback from the old feedback screen
 * (kept with the new screens' in ProfileRoutes.feedback); a new password set with the code sent by
 * SMS (login.jsp setpwd); the operator's care-culture articles by audience (getcarenews); the care
 * experts, the users most followed (getUserFriendMost, from the follows CirclesRoutes keeps); the old
 * care screen's own paths of HomeRoutes' care tasks, care value and care index. The bean
 * request carries the login signature (sign = MD5 of id and password, as the login stores it); a
 * signature that is no longer the user's (the password was changed elsewhere) gets the old API's
 * authentication failure, the XML result with errorCode 0, on which the app logs the user out.
 */
public final class OldhostRoutes {
	static final String USERDATA_JSP = "/app_api/v2.4.1/json_201411/userdata.jsp";
	static final String YISHIHU_JSP = "/act/json/yishihu.jsp";

	/** The operator's missions: guize_name, day_bean (beans a time), all_times (times a day, or in all), type (what a tap opens). */
	static final List<JSONObject> dailyMissions = new ArrayList<>();
	static final List<JSONObject> systemMissions = new ArrayList<>();
	static final List<JSONObject> otherMissions = new ArrayList<>();
	/** The operator's care-culture articles by audience (careoldman, carewoman, careman, carechild), newest first. */
	static final java.util.Map<String, List<JSONObject>> careNews = new java.util.LinkedHashMap<>();
	static final int CARE_NEWS_PER_PAGE = 10;

	private OldhostRoutes() {
	}

	static void register() {
		Backend.route(USERDATA_JSP + "?action=getMemberInfo", OldhostRoutes::memberInfo);
		Backend.route(YISHIHU_JSP + "?action=getHappinessBean", OldhostRoutes::happinessBean);
		Backend.route(USERDATA_JSP + "?action=gethealthindex", OldhostRoutes::healthIndex);
		Backend.route("/telematics/v3/weather", OldhostRoutes::weather);
		Backend.route("/action/json/sysapp.jsp?action=userfeedback", OldhostRoutes::feedback);
		Backend.route(AccountRoutes.LOGIN_JSP + "?action=setpwd", OldhostRoutes::newPassword);
		Backend.route(USERDATA_JSP + "?action=getUserFriendMost", OldhostRoutes::mostFollowed);
		Backend.route("/app_api/v2.4.1/json_201411/care.jsp?action=getcarenews", OldhostRoutes::careNews);
		// The old care screen (Guanai) asks the care tasks, my care value, the care index and the circle
		// index at its own paths: the same requests, answered from the same store.
		Backend.alias("/action/json/task.jsp?action=getTaskList", HomeRoutes.TASK_JSP + "?action=getTaskList");
		Backend.alias("/action/json_201411/share.jsp?action=shareGuanai", HomeRoutes.JSP + "share.jsp?action=shareGuanai");
		Backend.alias("/action/json_201411/care.jsp?action=getcareindex", HomeRoutes.JSP + "care.jsp?action=getcareindex");
		Backend.alias("/action/json_201411/guanai_quanzi.jsp?action=getindex", HomeRoutes.JSP + "guanai_quanzi.jsp?action=getindex");
		try {
			careNews("careoldman", "冬季老人防跌倒", "2026-12-02");
			careNews("careoldman", "老人血压早晚各量一次", "2026-12-09");
			careNews("carewoman", "职场女性的颈椎保健", "2026-12-05");
			careNews("careman", "中年男性体检项目", "2026-12-06");
			careNews("carechild", "孩子冬季防感冒", "2026-12-07");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		try {
			dailyMissions.add(mission("每日签到", 5, 1, 1));
			dailyMissions.add(mission("发布新鲜事", 5, 1, 2));
			dailyMissions.add(mission("邀请好友", 5, 1, 4));
			systemMissions.add(mission("完善个人资料", 20, 1, 6));
			systemMissions.add(mission("关注关爱达人", 10, 1, 5));
			otherMissions.add(mission("参加热门活动", 10, 1, 3));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject user(String id) {
		try {
			return Store.users.get(Long.valueOf(id));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	/** A member's profile from the stored user: emjson with the old field names and the emergency contacts. */
	private static synchronized Object memberInfo(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		JSONArray contacts = new JSONArray();
		JSONArray stored = user.optJSONArray("sosContacts");
		for (int i = 0; stored != null && i < stored.length(); i++) {
			JSONObject contact = stored.getJSONObject(i);
			contacts.put(new JSONObject().put("id", contact.getLong("id")).put("relationship", contact.optString("relation"))
					.put("name", contact.optString("name")).put("mobile", contact.optString("mobile")));
		}
		JSONObject emjson = new JSONObject().put("mem_headpic", user.optString("headImg"))
				.put("mem_name", user.optString("nickname")).put("mem_username", user.optString("account"))
				.put("men_shengao", user.optInt("height")).put("men_tizhong", user.optInt("weight"))
				.put("mem_cardId", user.optString("cardId")).put("mem_birth", user.optString("birthday"))
				.put("mem_province", user.optInt("provinceId", 10128)).put("mem_city", user.optInt("cityId", 1))
				.put("mem_area", user.optInt("areaId", 0)).put("mem_sex", user.optInt("sex"))
				.put("mem_mobile", user.optString("phone")).put("blood_type", user.optString("bloodType"))
				.put("critical_illness", user.optString("criticalIllness")).put("drug_allergy", user.optString("drugAllergy"))
				.put("fs_name", user.optString("familyRemark")).put("contactsArr", contacts);
		return new JSONObject().put("type", true).put("msg", "").put("emjson", emjson);
	}

	private static JSONObject mission(String name, int beans, int allTimes, int type) throws Exception {
		return new JSONObject().put("guize_name", name).put("day_bean", beans).put("all_times", allTimes).put("type", type);
	}

	/** True when sign is the login signature of that user with the password stored now. */
	static boolean signOk(long userId, String sign) throws Exception {
		String password = Store.passwords.get(userId);
		if (password == null || sign == null)
			return false;
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((userId + password).getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString().equals(sign);
	}

	/** The old API's answer to a request whose signature fails. */
	static String authFailed() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><errorCode>0</errorCode><errorMessage>认证失败</errorMessage></result>";
	}

	/** How many times the user did a mission: today for the daily ones, in all for the system ones. */
	private static int times(long userId, JSONObject user, JSONObject mission) throws Exception {
		switch (mission.getString("guize_name")) {
		case "每日签到":
			String today = LocalDate.now().toString();
			for (JSONObject row : OldRoutes.experience.getOrDefault(userId, new ArrayList<>()))
				if (row.optString("date").equals(today) && row.optString("operating_name").equals("每日签到"))
					return 1;
			return 0;
		case "完善个人资料":
			return !user.optString("nickname").isEmpty() && !user.optString("birthday").isEmpty()
					&& user.optInt("height") > 0 && user.optInt("weight") > 0 ? 1 : 0;
		case "发布新鲜事":
			return postDays(userId).contains(LocalDate.now()) ? 1 : 0;
		case "关注关爱达人":
			synchronized (CirclesRoutes.class) {
				return CirclesRoutes.follows.getOrDefault(userId, java.util.Collections.emptySet()).isEmpty() ? 0 : 1;
			}
		default:
			return 0;
		}
	}

	/** The days on which the user posted in the circle 新鲜事 (419). */
	private static java.util.Set<LocalDate> postDays(long userId) {
		java.util.Set<LocalDate> days = new java.util.HashSet<>();
		synchronized (CirclesRoutes.class) {
			for (JSONObject post : CirclesRoutes.posts.values())
				if (post.optLong("mem_userid") == userId && post.optInt("fs_id") == 419)
					days.add(java.time.Instant.ofEpochMilli(post.optLong("created")).atZone(java.time.ZoneId.systemDefault()).toLocalDate());
		}
		return days;
	}

	/** My beans (every sign-in and every day with a post in 新鲜事 so far, and the system missions done) and the missions with my progress today. */
	private static synchronized Object happinessBean(Backend.Req req) throws Exception {
		long userId;
		try {
			userId = Long.parseLong(req.get("userid", ""));
		} catch (NumberFormatException e) {
			return Backend.type(false, "用户不存在");
		}
		JSONObject user = Store.users.get(userId);
		if (user == null)
			return Backend.type(false, "用户不存在");
		if (!signOk(userId, req.get("sign")))
			return authFailed();
		int beans = 0;
		for (JSONObject row : OldRoutes.experience.getOrDefault(userId, new ArrayList<>()))
			if (row.optString("operating_name").equals("每日签到"))
				beans += 5;
		beans += 5 * postDays(userId).size();
		JSONObject answer = new JSONObject().put("type", true);
		String[] names = { "dataArr", "sysArr", "otherArr" };
		List<List<JSONObject>> lists = List.of(dailyMissions, systemMissions, otherMissions);
		for (int i = 0; i < names.length; i++) {
			JSONArray rows = new JSONArray();
			for (JSONObject mission : lists.get(i)) {
				int times = times(userId, user, mission);
				if (i == 1)
					beans += times * mission.getInt("day_bean");
				rows.put(new JSONObject(mission.toString()).put("times", times));
			}
			answer.put(names[i], rows);
		}
		return answer.put("my_beans", beans);
	}

	private static JSONObject last(JSONArray series) throws Exception {
		return series.length() == 0 ? new JSONObject() : series.getJSONObject(series.length() - 1);
	}

	/** The latest reading of each kind of the member foruserid (else userid; oxygen and temperature from OldecgRoutes), with the member's region for the weather. */
	private static synchronized Object healthIndex(Backend.Req req) throws Exception {
		String forUser = req.get("foruserid", "");
		JSONObject user = user(forUser.isEmpty() ? req.get("userid") : forUser);
		if (user == null)
			return Backend.type(false, "用户不存在");
		long member = user.getLong("id");
		JSONObject bp = last(HealthRoutes.bloodPressures(member));
		JSONObject bg = last(HealthRoutes.bloodGlucoses(member));
		JSONObject step = last(HealthRoutes.sports(member));
		JSONObject night = last(HealthRoutes.sleeps(member));
		JSONObject heart = last(HealthRoutes.heartRates(member));
		java.util.Map.Entry<String, Double> spo2 = OldecgRoutes.newest("spo2", member), temp = OldecgRoutes.newest("temp", member);
		JSONObject data = new JSONObject()
				.put("xueyajson", new JSONObject().put("bp_sbp", bp.optString("sbp", "0")).put("bp_dbp", bp.optString("dbp", "0"))
						.put("bp_measuretime", bp.optString("date")))
				.put("xuetangjson", new JSONObject().put("bg_timetype", "").put("bloodglucose", bg.optString("bloodGlucose", "0"))
						.put("bg_measure_time", bg.optString("date")))
				.put("xueyang", spo2 == null ? "" : spo2.getValue())
				.put("xueyangjson", new JSONObject().put("xy_measure_time", spo2 == null ? "" : spo2.getKey().substring(0, 16)))
				.put("temperature", temp == null ? "" : temp.getValue()).put("tiwenjson", new JSONObject()
						.put("tw_measure_time", temp == null ? "" : temp.getKey().substring(0, 16)).put("addtime", temp == null ? "" : temp.getKey().substring(0, 16)))
				.put("yundongjson", new JSONObject().put("bushu", String.valueOf(step.optInt("step"))).put("bushu_time", step.optString("date")))
				.put("shuimianjson", new JSONObject().put("shuimian", night.optString("time", "0")).put("shuimian_time", night.optString("date")))
				.put("xinlvjson", new JSONObject().put("heart_rate", heart.optString("heartRate", "0")).put("addtime", heart.optString("date")));
		if (user.has("provinceId"))
			data.put("mem_province", user.optInt("provinceId")).put("mem_city", user.optInt("cityId")).put("mem_area", user.optInt("areaId"));
		return new JSONObject().put("type", true).put("jsondata", data);
	}

	/** A city's row of stubs/server/weather.txt (city, text, code, low, high), or null. */
	static String[] weatherOf(String city) throws Exception {
		city = city.trim();
		if (city.endsWith("市"))
			city = city.substring(0, city.length() - 1);
		for (String line : Files.readAllLines(Paths.get("stubs/server/weather.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (!line.startsWith("#") && f.length == 5 && f[0].equals(city))
				return f;
		}
		return null;
	}

	/** A weather row's temperature for the day, as the weather service writes it: "high ~ low℃". */
	static String temperature(String[] f) {
		return f[4] + " ~ " + f[3] + "℃";
	}

	/** Today's weather of a city (location = its name), as the weather service answers; a place it doesn't know gets error -3. */
	private static Object weather(Backend.Req req) throws Exception {
		String[] f = weatherOf(req.get("location", ""));
		if (f == null)
			return new JSONObject().put("error", -3).put("status", "No result available");
		JSONObject today = new JSONObject().put("date", LocalDate.now().toString()).put("weather", f[1]).put("wind", "")
				.put("temperature", temperature(f)).put("dayPictureUrl", "").put("nightPictureUrl", "");
		return new JSONObject().put("error", 0).put("status", "success").put("results", new JSONArray()
				.put(new JSONObject().put("currentCity", f[0]).put("weather_data", new JSONArray().put(today))));
	}

	/** Feedback sent from the old screen: userid and the text. */
	private static Object feedback(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		String content = req.get("content", "").trim();
		if (content.isEmpty())
			return Backend.type(false, "内容不能为空");
		synchronized (ProfileRoutes.feedback) {
			ProfileRoutes.feedback.add(new JSONObject().put("userId", user.getLong("id")).put("content", content));
		}
		return new JSONObject().put("type", true).put("msg", "感谢您的反馈");
	}

	/** A new password for userid, set with the code last sent by SMS to that user's mobile (yzma). */
	private static Object newPassword(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		String password = req.get("newPassword", "");
		if (password.isEmpty())
			return Backend.type(false, "密码不能为空");
		if (!Store.checkSms(user.optString("phone"), req.get("yzma", "")))
			return Backend.type(false, "验证码有误");
		Store.passwords.put(user.getLong("id"), password);
		return Backend.type(true, "密码设置成功");
	}

	private static void careNews(String audience, String title, String date) throws Exception {
		List<JSONObject> list = careNews.computeIfAbsent(audience, a -> new ArrayList<>());
		list.add(0, new JSONObject().put("id", (int) Store.nextId()).put("newstitle", title).put("addtime", date).put("smallfile", ""));
	}

	/** A page of one audience's care-culture articles: artArr[0].guanai, with the number of pages. */
	private static Object careNews(Backend.Req req) throws Exception {
		List<JSONObject> list = careNews.getOrDefault(req.get("classename", ""), new ArrayList<>());
		int page = Math.max(1, Integer.parseInt(req.get("pages", "1")));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * CARE_NEWS_PER_PAGE; i < Math.min(list.size(), page * CARE_NEWS_PER_PAGE); i++)
			rows.put(list.get(i));
		int pages = (list.size() + CARE_NEWS_PER_PAGE - 1) / CARE_NEWS_PER_PAGE;
		return new JSONObject().put("type", "true").put("pagesize", pages)
				.put("artArr", new JSONArray().put(new JSONObject().put("guanai", rows)));
	}

	/** The users others follow, most followers first (at most 30): userid, mem_name, mem_headpic, fans_num. */
	private static Object mostFollowed(Backend.Req req) throws Exception {
		java.util.Map<Long, Integer> fans = new java.util.LinkedHashMap<>();
		synchronized (CirclesRoutes.class) {
			for (java.util.Set<Long> followed : CirclesRoutes.follows.values())
				for (long id : followed)
					fans.merge(id, 1, Integer::sum);
		}
		List<java.util.Map.Entry<Long, Integer>> ranked = new ArrayList<>(fans.entrySet());
		ranked.sort((a, b) -> b.getValue() - a.getValue());
		JSONArray rows = new JSONArray();
		for (java.util.Map.Entry<Long, Integer> e : ranked.subList(0, Math.min(30, ranked.size()))) {
			JSONObject user = Store.users.get(e.getKey());
			if (user != null)
				rows.put(new JSONObject().put("userid", e.getKey()).put("mem_name", user.optString("nickname"))
						.put("mem_headpic", user.optString("headImg")).put("fans_num", e.getValue()));
		}
		return new JSONObject().put("type", true).put("dataArr", rows);
	}
}
