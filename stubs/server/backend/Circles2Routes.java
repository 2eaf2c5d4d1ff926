package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The older version's circles (圈子): finding circles and asking to join one, a circle's members.
 * Circles are created by their owners (createCircle, as the owner's side would); members join by
 * asking (applystermember) and the owner's agreeing (agree).
 */
public final class Circles2Routes {
	static final String JIGOU_JSP = "/app_api/v2.4.1/json_201411/jigou.jsp";
	static final int PER_PAGE = 10;

	/** Circles by fs_id: fs_id, fs_name, fs_note, fs_headpic, company, fs_leibie, fs_tag [{tag_name}], mem_userid (owner). */
	static final Map<Integer, JSONObject> circles = new LinkedHashMap<>();
	/** Each circle's members in joining order: user id -> role (1 owner, 2 admin, 0 member). */
	static final Map<Integer, Map<Long, Integer>> members = new LinkedHashMap<>();
	/** Each circle's users waiting for the owner's yes. */
	static final Map<Integer, List<Long>> applicants = new LinkedHashMap<>();
	private static int lastId = 400;

	private Circles2Routes() {
	}

	static void register() {
		Backend.route(JIGOU_JSP + "?action=getRecomSter", Circles2Routes::recommended);
		Backend.route(JIGOU_JSP + "?action=searchster", Circles2Routes::search);
		Backend.route(JIGOU_JSP + "?action=applystermember", Circles2Routes::apply);
	}

	/** A circle its owner creates: its fs_id. */
	public static synchronized int createCircle(long owner, String name, String note, String company, String... tags) throws Exception {
		int id = ++lastId;
		JSONArray tagArr = new JSONArray();
		for (String tag : tags)
			tagArr.put(new JSONObject().put("tag_name", tag));
		circles.put(id, new JSONObject().put("fs_id", id).put("fs_name", name).put("fs_note", note).put("fs_headpic", "")
				.put("company", company).put("fs_leibie", "健康").put("fs_tag", tagArr).put("mem_userid", owner));
		members.computeIfAbsent(id, k -> new LinkedHashMap<>()).put(owner, 1);
		return id;
	}

	/** The owner (or an admin) lets a user who asked into the circle. */
	public static synchronized boolean agree(int fsId, long userId) {
		if (!applicants.getOrDefault(fsId, new ArrayList<>()).remove(userId))
			return false;
		members.get(fsId).put(userId, 0);
		return true;
	}

	public static synchronized List<Long> applicants(int fsId) {
		return new ArrayList<>(applicants.getOrDefault(fsId, new ArrayList<>()));
	}

	private static long user(Backend.Req req) {
		try {
			return Long.parseLong(req.get("userid", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int page(Backend.Req req) {
		try {
			return Math.max(1, Integer.parseInt(req.get("pages", "1")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** One page of rows and the number of pages (0 when there are none). */
	static JSONObject paged(List<JSONObject> all, int page, String key) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PER_PAGE; i < Math.min(all.size(), page * PER_PAGE); i++)
			rows.put(all.get(i));
		return new JSONObject().put("type", true).put("pagesize", (all.size() + PER_PAGE - 1) / PER_PAGE)
				.put("refresh_time", System.currentTimeMillis() / 1000).put(key, rows);
	}

	/** Circles the user is not in, newest first. */
	private static synchronized Object recommended(Backend.Req req) throws Exception {
		long userId = user(req);
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject circle : circles.values())
			if (!members.get(circle.getInt("fs_id")).containsKey(userId))
				rows.add(0, circle);
		return paged(rows, 1, "fsArr");
	}

	/** Circles whose name holds the words asked for. */
	private static synchronized Object search(Backend.Req req) throws Exception {
		if (!Store.users.containsKey(user(req)))
			return Backend.type(false, "请先登录");
		String words = req.get("fs_name", "").trim();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject circle : circles.values())
			if (!words.isEmpty() && circle.getString("fs_name").contains(words))
				rows.add(circle);
		return paged(rows, page(req), "fsArr");
	}

	/** Asks to join a circle; the owner decides. */
	private static synchronized Object apply(Backend.Req req) throws Exception {
		long userId = user(req);
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		if (!circles.containsKey(fsId))
			return Backend.type(false, "圈子不存在");
		if (members.get(fsId).containsKey(userId))
			return Backend.type(false, "你已经是圈子成员了");
		List<Long> waiting = applicants.computeIfAbsent(fsId, k -> new ArrayList<>());
		if (waiting.contains(userId))
			return Backend.type(false, "已经申请过了，请等待圈主审核");
		waiting.add(userId);
		return Backend.type(true, "申请已发送，请等待圈主审核");
	}
}
