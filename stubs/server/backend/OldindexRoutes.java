package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The old family hub (MyFamily): its family (getfamily: the user's first circle, as the home page's), deleting a
 * relative from it (delmember, by the circle's creator or a manager), the notices page (gettongzhiindex: the
 * user's invitations and join requests), the sleep report and history by day and month (from the nights the
 * Health tab's store holds).
 * The older version's home page (apppush.jsp: each family member with the newest of their readings, which the
 * Health tab's stores hold; the family feed; the join requests and invitations waiting for an answer; the app
 * version), the circles list it switches between, and the 808A bracelet's day data (sports.jsp getsports and
 * SportsdataAddBlue, kept in the Health tab's step records).
 */
public final class OldindexRoutes {
	static final String JSP = "/app_api/v2.4.1/json_201411/";
	/** The old sleep records of the family hub's sleep report and history. */
	static final String SLEEP_JSP = "/act/json/sleep.jsp";
	/** The care shop's address, which the home page and the device list keep for their "buy" buttons. */
	static final String SHOP_URL = "http://app.example/shop/index.html";
	/** The version the server offers for download (none published: null). */
	static JSONObject publishedVersion;
	static final int ARTICLES_PER_PAGE = 10;
	/** A day's step target when the member set none. */
	static final int STEP_TARGET = 10000;

	private OldindexRoutes() {
	}

	static void register() {
		Backend.route(JSP + "apppush.jsp?action=getFamilyIndexMemberList", req -> members(req, null));
		Backend.route(JSP + "apppush.jsp?action=getFamilyCircleIndexMemberList", req -> members(req, req.get("fs_id")));
		Backend.route(JSP + "apppush.jsp?action=getFamilyIndexArticleList", OldindexRoutes::articles);
		Backend.route(JSP + "family.jsp?action=getMyFamilyCircle", OldindexRoutes::circles);
		Backend.route(JSP + "userdata.jsp?action=getAddMemberMessage", OldindexRoutes::joinMessages);
		Backend.route(JSP + "app_update.jsp?action=getAppNewVersion", OldindexRoutes::newVersion);
		Backend.route(JSP + "sports.jsp?action=getsports", OldindexRoutes::sportDay);
		Backend.route(JSP + "sports.jsp?action=SportsdataAddBlue", OldindexRoutes::addBraceletDay);
		Backend.route(JSP + "deveice.jsp?action=getMyDeveiceList", OldindexRoutes::myDevices);
		Backend.route(JSP + "deveice.jsp?action=getFamilyCircleMemberDeveiceList", OldindexRoutes::circleDevices);
		Backend.route(DeviceRoutes.DEVICE_JSP + "?action=deldeveice", OldindexRoutes::unbindDevice);
		Backend.route(JSP + "apppush.jsp?action=getfamily", OldindexRoutes::family);
		Backend.route(JSP + "jigou.jsp?action=delmember", OldindexRoutes::deleteMember);
		Backend.route(JSP + "userdata.jsp?action=gettongzhiindex", OldindexRoutes::notices);
		Backend.route(SLEEP_JSP + "?action=getsleepmonthlist", OldindexRoutes::sleepMonths);
		Backend.route(SLEEP_JSP + "?action=sleeplist", OldindexRoutes::sleepMonth);
		Backend.route(SLEEP_JSP + "?action=daysleeplist", OldindexRoutes::sleepDay);
	}

	private static long id(String value) {
		try {
			return Long.parseLong(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject user(long id) {
		JSONObject user = Store.users.get(id);
		return user == null ? new JSONObject() : user;
	}

	/** My name for a relative: my remark, else the relative's nickname. */
	private static String name(long me, long member) {
		synchronized (FamilyRoutes.class) {
			String remark = FamilyRoutes.remarks.get(me + ":" + member);
			return remark != null && !remark.isEmpty() ? remark : user(member).optString("nickname", "");
		}
	}

	/** The user's first circle, or null. */
	private static FamilyRoutes.Group firstCircle(long userId) {
		synchronized (FamilyRoutes.class) {
			for (FamilyRoutes.Group group : FamilyRoutes.groups.values())
				if (group.members.contains(userId))
					return group;
			return null;
		}
	}

	// ---- the home page's members ---------------------------------------------------------------

	/**
	 * The members of a circle (fs_id; none given: the user's first circle, or the user alone when in none), the user
	 * first, each with the newest reading the Health tab's stores hold for them.
	 */
	private static Object members(Backend.Req req, String fsId) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		FamilyRoutes.Group circle;
		Set<Long> members = new LinkedHashSet<>();
		members.add(userId);
		synchronized (FamilyRoutes.class) {
			circle = fsId == null ? firstCircle(userId) : FamilyRoutes.groups.get(id(fsId));
			if (fsId != null && (circle == null || !circle.members.contains(userId)))
				return Backend.type(false, "家庭圈不存在");
			if (circle != null)
				members.addAll(circle.members);
		}
		JSONArray memArray = new JSONArray();
		for (long member : members) {
			JSONObject health = latestReading(member);
			memArray.put(new JSONObject().put("mem_userid", String.valueOf(member)).put("fs_name", name(userId, member))
					.put("mem_headpic", user(member).optString("headImg", "")).put("jiankangshu", String.valueOf(readingsToday(member)))
					.put("data_addtime", health.optString("data_addtime", "")).put("mem_healthjson", health));
		}
		int unread = 0;
		synchronized (FamilyRoutes.class) {
			for (JSONObject m : FamilyRoutes.messages)
				if (m.optLong("touserid") == userId && m.optInt("is_look") == 0)
					unread++;
		}
		return Backend.type(true, "").put("fs_id", circle == null ? -1 : circle.id).put("newurl", SHOP_URL)
				.put("smscounts", unread).put("memArray", memArray);
	}

	/** How many of the member's readings are from today (the red dot on the member's head). */
	private static int readingsToday(long member) throws Exception {
		int count = 0;
		String today = HealthRoutes.today();
		for (String kind : new String[] { "bp", "bg", "sport", "sleep" }) {
			JSONObject r = HealthRoutes.latest(kind, member);
			if (r != null && r.getString("time").startsWith(today))
				count++;
		}
		return count;
	}

	/**
	 * The member's newest reading among blood pressure, glucose, the day's steps and the night's sleep, in the
	 * home page's mem_healthjson shape (data_type 1 BP, 2 glucose, 3 sport, 4 sleep). With none: data_type -1
	 * when the member has no device bound (bind or buy one), -2 when a device has sent nothing yet.
	 */
	static JSONObject latestReading(long member) throws Exception {
		String[] kinds = { "bp", "bg", "sport", "sleep" };
		JSONObject newest = null;
		int type = 0;
		for (int i = 0; i < kinds.length; i++) {
			JSONObject r = HealthRoutes.latest(kinds[i], member);
			if (r != null && (newest == null || r.getString("time").compareTo(newest.getString("time")) > 0)) {
				newest = r;
				type = i + 1;
			}
		}
		if (newest == null) {
			boolean hasDevice = false;
			synchronized (DeviceRoutes.class) {
				for (JSONObject device : DeviceRoutes.devices.values())
					hasDevice |= device.optLong("userId") == member;
			}
			return hasDevice ? new JSONObject().put("data_type", -2).put("data_msg", "设备还没有上传健康数据，点击查看家人健康。")
					: new JSONObject().put("data_type", -1).put("data_msg", "您的家人尚未绑定任何健康设备，请绑定或购买设备。");
		}
		String time = newest.getString("time");
		JSONObject h = new JSONObject().put("data_type", type).put("data_addtime", time.substring(0, 16)).put("data_task_status", 0)
				.put("data_msg", "");
		switch (type) {
		case 1: {
			String status = newest.getString("status");
			boolean normal = status.equals("理想血压") || status.equals("正常血压");
			h.put("data_bp_sbp", newest.getInt("sbp")).put("data_bp_dbp", newest.getInt("dbp")).put("data_bp_pulse", newest.getInt("pulse"))
					.put("data_bp_zhuangtai", status).put("data_xl_zhuangtai", newest.getString("pulseStatus"))
					.put("data_xueya_status", normal ? 1 : 0);
			break;
		}
		case 2: {
			String status = newest.getString("status");
			h.put("data_bloodglucose", String.valueOf(newest.getDouble("value"))).put("data_timetype", newest.getString("slot"))
					.put("data_bloodglucose_zhuangtai", "血糖" + status).put("data_xuetang_status", status.equals("正常") ? 1 : 0);
			break;
		}
		case 3: {
			int step = newest.getInt("step");
			String state = step < STEP_TARGET ? "未达标" : step == STEP_TARGET ? "已达标" : "已超标";
			h.put("data_bushu", String.valueOf(step)).put("data_juli", String.valueOf(newest.getInt("distance") / 1000.0))
					.put("data_kcal", String.valueOf(newest.getInt("calorie") / 1000.0)).put("data_sport_item", 0).put("data_time", "0")
					.put("data_yd_zhuangtai", state).put("data_yundong_status", step >= STEP_TARGET ? 1 : 0);
			break;
		}
		default: {
			double effective = newest.getDouble("sleep_youxiao") + newest.getDouble("sleep_zhongdu") + newest.getDouble("sleep_qiandu");
			h.put("data_youxiao", String.valueOf(Math.round(effective * 100) / 100.0)).put("sleep_status", "睡眠" + newest.getString("sleep_zhiliang"))
					.put("datafrom", 1).put("low_sleep", String.valueOf(newest.getDouble("sleep_qiandu")))
					.put("really_sleep", newest.getString("sleep_zong"));
			break;
		}
		}
		return h;
	}

	// ---- the family feed -----------------------------------------------------------------------

	/**
	 * The family's posts, newest first, ARTICLES_PER_PAGE at a time: read_type 0 from the newest, 1 those older than
	 * last_read_time (the create_time of the last post shown).
	 */
	private static Object articles(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		String before = "1".equals(req.get("read_type")) ? req.get("last_read_time", "") : "";
		FamilyRoutes.Group circle = firstCircle(userId);
		JSONArray artArr = new JSONArray();
		synchronized (FamilyRoutes.class) {
			Set<Long> family = FamilyRoutes.family(userId);
			for (int i = FamilyRoutes.posts.size() - 1; i >= 0 && artArr.length() < ARTICLES_PER_PAGE; i--) {
				JSONObject post = FamilyRoutes.posts.get(i);
				long poster = post.getLong("userId");
				String created = post.getString("createTime");
				if (!family.contains(poster) || (!before.isEmpty() && created.compareTo(before) >= 0))
					continue;
				JSONArray picArr = new JSONArray();
				JSONArray images = post.optJSONArray("images");
				for (int j = 0; images != null && j < images.length(); j++)
					picArr.put(new JSONObject().put("file_path", images.getString(j)).put("file_readme", images.getString(j)));
				JSONArray loveArr = new JSONArray();
				JSONArray praises = post.optJSONArray("praiseUser");
				for (int j = 0; praises != null && j < praises.length(); j++) {
					long u = praises.optJSONObject(j) != null ? praises.getJSONObject(j).optLong("id") : praises.optLong(j);
					loveArr.put(new JSONObject().put("id", String.valueOf(u)).put("mem_userid", String.valueOf(u)).put("mem_name", name(userId, u)));
				}
				JSONArray comArr = new JSONArray();
				JSONArray comments = post.optJSONArray("comments");
				for (int j = 0; comments != null && j < comments.length(); j++) {
					JSONObject c = comments.getJSONObject(j);
					long u = c.optLong("userId");
					comArr.put(new JSONObject().put("id", c.opt("id")).put("mem_userid", String.valueOf(u)).put("mem_name", name(userId, u))
							.put("content", c.optString("content")));
				}
				artArr.put(new JSONObject().put("mem_userid", String.valueOf(poster)).put("mem_name", name(userId, poster))
						.put("mem_headpic", user(poster).optString("headImg", "")).put("time_str", created.substring(0, 16))
						.put("create_time", created).put("fs_name", circle == null ? "" : circle.name)
						.put("fs_art_id", String.valueOf(post.getLong("id"))).put("audio_path", "").put("fs_type", post.getInt("type"))
						.put("content", post.optString("content")).put("mobile", user(poster).optString("phone", ""))
						.put("picArr", picArr).put("loveArr", loveArr).put("comArr", comArr));
			}
		}
		return Backend.type(true, "").put("fs_id", circle == null ? -1 : circle.id).put("artArr", artArr);
	}

	// ---- circles, waiting messages, version ------------------------------------------------------

	/** The user's circles (the circle switch of the home page and the device list). */
	private static Object circles(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		JSONArray arr = new JSONArray();
		synchronized (FamilyRoutes.class) {
			for (FamilyRoutes.Group group : FamilyRoutes.groups.values())
				if (group.members.contains(userId))
					arr.put(new JSONObject().put("fs_id", group.id).put("fs_name", group.name).put("fs_addid", String.valueOf(group.creatorId)));
		}
		return Backend.type(true, "").put("familycircleArr", arr);
	}

	/** The invitations (type 100) and join requests (type 300) to the user that wait for an answer, oldest first. */
	private static Object joinMessages(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		JSONArray arr = new JSONArray();
		synchronized (FamilyRoutes.class) {
			for (JSONObject m : FamilyRoutes.messages) {
				long pendingId = m.optLong("id");
				boolean waiting = m.optInt("type") == 100 ? FamilyRoutes.invites.containsKey(pendingId)
						: m.optInt("type") == 300 && FamilyRoutes.applies.containsKey(pendingId);
				if (m.optLong("touserid") == userId && waiting)
					arr.put(m);
			}
		}
		return new JSONObject().put("type", true).put("msg", "").put("jsonarray", arr);
	}

	private static Object newVersion(Backend.Req req) throws Exception {
		synchronized (OldindexRoutes.class) {
			if (publishedVersion == null)
				return Backend.type(false, "当前已是最新版本");
			return Backend.type(true, "").put("updatejson", publishedVersion);
		}
	}

	// ---- the 808A bracelet's days ----------------------------------------------------------------

	/**
	 * A day the bracelet recorded (uploadtime yyyyMMdd, bushu = the day's steps), for foruserid: it becomes that
	 * day's step record in the Health tab's store (a later upload of the day replaces it). Distance: 0.5 m a step;
	 * energy: 40 cal a step.
	 */
	private static Object addBraceletDay(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		long member = id(req.get("foruserid"));
		if (member == 0)
			member = userId;
		String day = req.get("uploadtime", "");
		int steps;
		try {
			steps = Integer.parseInt(req.get("bushu", "").trim());
		} catch (NumberFormatException e) {
			return Backend.type(false, "步数有误");
		}
		Date date;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
			f.setLenient(false);
			date = f.parse(day);
		} catch (Exception e) {
			return Backend.type(false, "日期有误");
		}
		if (steps < 0)
			return Backend.type(false, "步数有误");
		String time = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(date) + " 00:00:00";
		HealthRoutes.putSport(member, time, steps, steps * 40, steps / 2);
		return Backend.type(true, "上传成功");
	}

	/**
	 * The sports screen's day (nowdate; none: today) for foruserid: sterArr[0] its total (am_data = steps, distance km,
	 * kcal, target, status), sportsArr[0] the same day as the screen reads it (its sessions together, its newest time), prvdate/nextdate the neighbouring days with steps ("" none).
	 */
	private static Object sportDay(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		long member = id(req.get("foruserid"));
		if (member == 0)
			member = userId;
		String asked = HealthRoutes.normalize(req.get("nowdate"));
		String day = asked == null ? HealthRoutes.today() : HealthRoutes.day(asked);
		JSONArray days = HealthRoutes.sportDaysOf(member);
		String prv = "", next = "";
		JSONObject shown = null;
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < days.length(); i++)
			list.add(days.getJSONObject(i));
		for (JSONObject d : list) {
			String date = d.getString("date");
			if (date.equals(day))
				shown = d;
			else if (date.compareTo(day) < 0 && prv.isEmpty())
				prv = date;
			else if (date.compareTo(day) > 0)
				next = date;
		}
		JSONArray sterArr = new JSONArray(), sportsArr = new JSONArray();
		if (shown != null) {
			int step = shown.getInt("step");
			String km = String.valueOf(shown.getInt("distance") / 1000.0), kcal = String.valueOf(shown.getInt("calorie") / 1000.0);
			String status = step < STEP_TARGET ? "未达标" : step == STEP_TARGET ? "已达标" : "已超标";
			sterArr.put(new JSONObject().put("am_data", String.valueOf(step)).put("distance", km).put("kcal", kcal)
					.put("createtime", day).put("uploadtime", day).put("target", String.valueOf(STEP_TARGET)).put("status", status));
			JSONArray records = shown.getJSONArray("sportRecords");
			sportsArr.put(new JSONObject().put("quxian", "").put("all_data", "").put("uploadtime", records.getJSONObject(records.length() - 1).getString("time"))
					.put("am_data", String.valueOf(step)).put("pm_data", "0").put("distance", km).put("kcal", kcal)
					.put("target", String.valueOf(STEP_TARGET)).put("status", status));
		}
		return new JSONObject().put("type", "true").put("msg", shown == null ? "暂无运动数据" : "").put("prvdate", prv).put("nextdate", next).put("sterArr", sterArr).put("sportsArr", sportsArr);
	}

	// ---- the old device list (BindDevice) ---------------------------------------------------------

	/** A member with the devices bound to them: {hasdevice, nickname, mem_headpic, deveiceList[]}. */
	private static JSONObject memberDevices(long me, long member) throws Exception {
		JSONArray list = new JSONArray();
		synchronized (DeviceRoutes.class) {
			for (JSONObject d : DeviceRoutes.devices.values())
				if (d.optLong("userId") == member)
					list.put(new JSONObject().put("id", d.getLong("id")).put("sb_name", d.optString("name")).put("userid", String.valueOf(member))
							.put("sb_pic", d.optString("image", "")).put("sb_type", d.optInt("type")).put("deve_id", d.optString("deviceId")));
		}
		return new JSONObject().put("hasdevice", list.length() > 0).put("nickname", name(me, member))
				.put("mem_headpic", user(member).optString("headImg", "")).put("deveiceList", list);
	}

	/** My devices first, then each relative's. */
	private static Object myDevices(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		JSONArray userlist = new JSONArray();
		for (long member : FamilyRoutes.family(userId))
			userlist.put(memberDevices(userId, member));
		return Backend.type(true, "").put("newurl", SHOP_URL).put("userlist", userlist);
	}

	/** Each member of a circle (fs_id) the user is in, with their devices. */
	private static Object circleDevices(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		List<Long> members = new ArrayList<>();
		synchronized (FamilyRoutes.class) {
			FamilyRoutes.Group circle = FamilyRoutes.groups.get(id(req.get("fs_id")));
			if (circle == null || !circle.members.contains(userId))
				return Backend.type(false, "家庭圈不存在");
			members.addAll(circle.members);
		}
		JSONArray userlist = new JSONArray();
		for (long member : members)
			userlist.put(memberDevices(userId, member));
		return Backend.type(true, "").put("userlist", userlist);
	}

	/** A member of the family unbinds a family device (sb_id). */
	private static Object unbindDevice(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		synchronized (DeviceRoutes.class) {
			JSONObject device = DeviceRoutes.devices.get(id(req.get("sb_id")));
			if (device == null || !FamilyRoutes.family(userId).contains(device.optLong("userId")))
				return Backend.type(false, "设备不存在");
			DeviceRoutes.devices.remove(device.getLong("id"));
		}
		return Backend.type(true, "解除绑定成功");
	}

	// ---- the old family hub (MyFamily) ------------------------------------------------------------

	/** The user's family: the first circle's members (the user alone when in none), the user first, with my names for them. */
	private static Object family(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		Set<Long> members = new LinkedHashSet<>();
		members.add(userId);
		FamilyRoutes.Group circle = firstCircle(userId);
		synchronized (FamilyRoutes.class) {
			if (circle != null)
				members.addAll(circle.members);
		}
		JSONArray memArray = new JSONArray();
		for (long member : members)
			memArray.put(new JSONObject().put("mem_userid", String.valueOf(member)).put("fs_name", name(userId, member))
					.put("mem_headpic", user(member).optString("headImg", "")).put("mem_mobile", user(member).optString("phone", "")));
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("fs_id", circle == null ? -1 : circle.id)
				.put("memArray", memArray);
	}

	/** The creator or a manager of the user's first circle takes a relative (fs_mem_id) out of it. */
	private static Object deleteMember(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		long member = id(req.get("fs_mem_id"));
		FamilyRoutes.Group circle = firstCircle(userId);
		synchronized (FamilyRoutes.class) {
			if (circle == null || !circle.members.contains(member))
				return Backend.type(false, "该用户不是你的家人");
			if (circle.creatorId != userId && !circle.managers.contains(userId))
				return Backend.type(false, "只有创建者和管理员才能删除家人");
			if (member == circle.creatorId)
				return Backend.type(false, "不能删除家庭圈创建者");
			circle.members.remove(member);
			circle.managers.remove(member);
		}
		return Backend.type(true, "已删除该家人");
	}

	/** The city of a position: that of the nearest place the map service knows, as its reverse geocoding (the AMap stand-in) answers. */
	private static String city(double lat, double lng) {
		return java.util.Objects.toString(new com.amap.api.services.geocoder.GeocodeSearch(null).getFromLocation(new com.amap.api.services.geocoder.RegeocodeQuery(
				new com.amap.api.services.core.LatLonPoint(lat, lng), 0, com.amap.api.services.geocoder.GeocodeSearch.AMAP)).getCity(), "");
	}

	/**
	 * The notices page: the user's invitations and join requests, newest first (id, pushtime, content), and
	 * today's weather of the city the user is in (latitude, longitude), its day's temperature also in the date as the
	 * weather service writes it ("周四 12月17日 (实时：...)"); no weather tips.
	 */
	private static Object notices(Backend.Req req) throws Exception {
		long userId = id(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		JSONArray sterArr = new JSONArray();
		synchronized (FamilyRoutes.class) {
			for (int i = FamilyRoutes.messages.size() - 1; i >= 0; i--) {
				JSONObject m = FamilyRoutes.messages.get(i);
				if (m.optLong("touserid") == userId)
					sterArr.put(new JSONObject().put("id", String.valueOf(m.opt("id"))).put("pushtime", m.optString("pushtime"))
							.put("content", m.optString("content")));
			}
		}
		String city = city(Double.parseDouble(req.get("latitude", "0")), Double.parseDouble(req.get("longitude", "0")));
		String[] weather = OldhostRoutes.weatherOf(city);
		String temperature = weather == null ? "" : OldhostRoutes.temperature(weather);
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("sterArr", sterArr)
				.put("index", new JSONArray()).put("date", new SimpleDateFormat("EEE MM月dd日", Locale.CHINA).format(new Date())
						+ (weather == null ? "" : " (实时：" + temperature + ")"))
				.put("currentCity", weather == null ? city : weather[0]).put("weather", weather == null ? "" : weather[1])
				.put("temperature", temperature);
	}

	/** A night of the sleep report: uploadtime (its day), s_sleeptime, e_sleeptime, sleep_youxiao. */
	private static JSONObject night(JSONObject n) throws Exception {
		return new JSONObject().put("uploadtime", n.getString("uploadtime")).put("s_sleeptime", n.getString("s_sleeptime"))
				.put("e_sleeptime", n.getString("e_sleeptime")).put("sleep_youxiao", n.getDouble("sleep_youxiao"));
	}

	/** The months (yyyy-MM) in which the member (userid) has nights, newest first. */
	private static Object sleepMonths(Backend.Req req) throws Exception {
		long member = id(req.get("userid"));
		if (!Store.users.containsKey(member))
			return Backend.type(false, "用户不存在");
		Set<String> months = new LinkedHashSet<>();
		for (JSONObject n : HealthRoutes.nights(member))
			months.add(n.getString("uploadtime").substring(0, 7));
		JSONArray arr = new JSONArray();
		for (String month : months)
			arr.put(new JSONObject().put("month", month));
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("jsonarray", arr);
	}

	/** The member's (userid) nights of a month (yyyy-MM), oldest first. */
	private static Object sleepMonth(Backend.Req req) throws Exception {
		long member = id(req.get("userid"));
		if (!Store.users.containsKey(member))
			return Backend.type(false, "用户不存在");
		String month = req.get("month", "");
		List<JSONObject> nights = HealthRoutes.nights(member);
		JSONArray arr = new JSONArray();
		for (int i = nights.size() - 1; i >= 0; i--)
			if (nights.get(i).getString("uploadtime").startsWith(month + "-"))
				arr.put(night(nights.get(i)));
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("jsonarray", arr);
	}

	/** The member's (userid) night of a day (yyyy-MM-dd). */
	private static Object sleepDay(Backend.Req req) throws Exception {
		long member = id(req.get("userid"));
		if (!Store.users.containsKey(member))
			return Backend.type(false, "用户不存在");
		for (JSONObject n : HealthRoutes.nights(member))
			if (n.getString("uploadtime").equals(req.get("day", "")))
				return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("datajson", night(n));
		return Backend.type(false, "暂无睡眠数据");
	}
}
