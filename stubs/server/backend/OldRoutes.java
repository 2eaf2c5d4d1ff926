/*
 * Serves the older screens from in-memory lists: register binds the routes and adds three tips at
 * the front, so the last tip added comes first and has the highest id. Sign-in adds one record row
 * per day at the front, and the care value here sums those rows, apart from the points HomeRoutes
 * keeps. The task list reads HomeRoutes' claims under that class's lock.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The older version's screens: the care value (关爱值) with the daily sign-in; my care task list (the
 * care tasks I claimed on the main care screen, HomeRoutes); the operator's care tips.
 */
public final class OldRoutes {
	static final String GUANAI_JSP = "/app_api/v2.4.1/json_201411/guanai.jsp";
	static final String FRIENDSTER_JSP = "/app_api/v2.4.1/json_201411/friendster.jsp";
	static final String CARE_JSP = "/app_api/v2.4.1/json_201411/care.jsp";
	static final String JIGOU_JSP = "/app_api/v2.4.1/json_201411/jigou.jsp";
	static final int TIPS_PER_PAGE = 10;

	/** The operator's care tips (关爱提醒), newest first: id, newstitle, addtime, smallfile, classnavicontent. */
	static final List<JSONObject> tips = new ArrayList<>();
	/** What a daily sign-in is worth. */
	static final int SIGNIN_VALUE = 5;

	/** Each user's care value record, newest first: operating_name, in_or_de (1 = +), operating_value, date. */
	static final Map<Long, List<JSONObject>> experience = new LinkedHashMap<>();

	private OldRoutes() {
	}

	static void register() {
		Backend.route(GUANAI_JSP + "?action=getUserExperience", OldRoutes::userExperience);
		Backend.route(GUANAI_JSP + "?action=setQiandaoAdd", OldRoutes::signIn);
		Backend.route(GUANAI_JSP + "?action=getSystemExperience", OldRoutes::systemExperience);
		Backend.route(FRIENDSTER_JSP + "?action=sterfamilyindexself", OldRoutes::myTasks);
		Backend.route(CARE_JSP + "?action=sterfamilyindexself", OldRoutes::myTasks);
		Backend.route(JIGOU_JSP + "?action=getlovetipslist", OldRoutes::careTips);
		Backend.route(JIGOU_JSP + "?action=loveLTipsDetail", OldRoutes::careTip);
		try {
			tip("天冷了，提醒父母添衣保暖", "2026-12-01", "早晚温差大，老人出门要多穿一件外套。");
			tip("冬季老人饮食要点", "2026-12-08", "少盐少油，多吃蔬菜，注意补充优质蛋白。");
			tip("提醒父母按时服药", "2026-12-15", "可以帮父母准备分格药盒，按早中晚分好。");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JSONObject> record(long userId) {
		return experience.computeIfAbsent(userId, id -> new ArrayList<>());
	}

	private static boolean signedToday(long userId) {
		String today = LocalDate.now().toString();
		for (JSONObject row : record(userId))
			if (row.optString("date").equals(today) && row.optString("operating_name").equals("每日签到"))
				return true;
		return false;
	}

	private static synchronized Object userExperience(Backend.Req req) throws Exception {
		long userId = Long.parseLong(req.get("userid", "0"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		int total = 0;
		JSONArray rows = new JSONArray();
		for (JSONObject row : record(userId)) {
			total += (row.getInt("in_or_de") == 1 ? 1 : -1) * row.getInt("operating_value");
			rows.put(row);
		}
		return new JSONObject().put("type", true).put("is_qiandao", signedToday(userId) ? 1 : 0)
				.put("guanaizhi", String.valueOf(total)).put("dateArr", rows);
	}

	private static synchronized Object signIn(Backend.Req req) throws Exception {
		long userId = Long.parseLong(req.get("userid", "0"));
		if (!Store.users.containsKey(userId))
			return new JSONObject().put("type", false).put("msg", "用户不存在");
		if (signedToday(userId))
			return new JSONObject().put("type", false).put("msg", "今天已经签到过了");
		record(userId).add(0, new JSONObject().put("operating_name", "每日签到").put("in_or_de", 1)
				.put("operating_value", String.valueOf(SIGNIN_VALUE)).put("date", LocalDate.now().toString()));
		return new JSONObject().put("type", true).put("msg", "签到成功");
	}

	/** How care value is earned: the server's rules. */
	private static Object systemExperience(Backend.Req req) throws Exception {
		JSONArray rules = new JSONArray().put(new JSONObject().put("operating_name", "每日签到").put("in_or_de", 1)
				.put("operating_value", String.valueOf(SIGNIN_VALUE)));
		return new JSONObject().put("type", true).put("dateArr", rules);
	}

	/** The care tasks the user claimed: one row each (ms_num = the steps read so far). */
	private static Object myTasks(Backend.Req req) throws Exception {
		long userId = Long.parseLong(req.get("userid", "0"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		JSONArray rows = new JSONArray();
		synchronized (HomeRoutes.class) {
			Map<String, java.util.Set<String>> claimed = HomeRoutes.claims.get(userId);
			if (claimed != null)
				for (Map.Entry<String, java.util.Set<String>> e : claimed.entrySet()) {
					JSONObject task = HomeRoutes.tasks.get(e.getKey());
					JSONObject content = new JSONObject().put("title", task.getString("taskTitle"))
							.put("summary", task.getString("taskSummary")).put("pic_file", task.getString("taskPic"));
					rows.put(new JSONObject().put("message_id", Integer.parseInt(e.getKey())).put("ms_type", task.getInt("taskType"))
							.put("ms_num", e.getValue().size()).put("create_time_stamp", 0).put("content", content.toString()));
				}
		}
		return new JSONObject().put("type", "true").put("pagesize", 1).put("artArr", rows);
	}

	private static synchronized void tip(String title, String date, String intro) throws Exception {
		tips.add(0, new JSONObject().put("id", tips.size() + 1).put("newstitle", title).put("addtime", date)
				.put("smallfile", "").put("classnavicontent", intro));
	}

	/** One care tip's article (content, HTML). */
	private static synchronized Object careTip(Backend.Req req) throws Exception {
		for (JSONObject tip : tips)
			if (String.valueOf(tip.getInt("id")).equals(req.get("id")))
				return new JSONObject().put("type", true).put("sterArr", new JSONArray()
						.put(new JSONObject().put("content", "<h3>" + tip.getString("newstitle") + "</h3><p>" + tip.getString("classnavicontent") + "</p>")));
		return Backend.type(false, "内容不存在");
	}

	/** A page of the care tips; pagesize is the number of pages. */
	private static synchronized Object careTips(Backend.Req req) throws Exception {
		int page = Math.max(1, Integer.parseInt(req.get("pages", "1")));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * TIPS_PER_PAGE; i < Math.min(tips.size(), page * TIPS_PER_PAGE); i++)
			rows.put(tips.get(i));
		int pages = Math.max(1, (tips.size() + TIPS_PER_PAGE - 1) / TIPS_PER_PAGE);
		return new JSONObject().put("type", true).put("pagesize", pages).put("sterArr", rows);
	}
}
