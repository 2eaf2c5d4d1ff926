package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The older version's circles (圈子), the parts of helper circles1's store (Circles1Routes: circles,
 * members, admins, posts) that finding circles, their members and settings read: recommended circles and
 * a search by name (jigou.jsp). Circles are the operator's (circle()).
 */
public final class Circles2Routes {
	static final String JIGOU_JSP = "/app_api/v2.4.1/json_201411/jigou.jsp";
	static final int PER_PAGE = 10;
	private static int lastId = 500;

	private Circles2Routes() {
	}

	static void register() {
		Backend.route(JIGOU_JSP + "?action=getRecomSter", Circles2Routes::recommended);
		Backend.route(JIGOU_JSP + "?action=searchster", Circles2Routes::search);
	}

	/** A circle the operator opens (labels comma-separated, as setFriendsterTag stores them): its fs_id. */
	public static int circle(String name, String note, String tags) throws Exception {
		synchronized (Circles1Routes.class) {
			int id = ++lastId;
			while (Circles1Routes.circles.containsKey(id))
				id = ++lastId;
			Circles1Routes.circles.put(id, new JSONObject().put("fs_id", id).put("fs_name", name).put("fs_note", note)
					.put("fs_headpic", "").put("fs_tag", tags));
			Circles1Routes.members.put(id, new LinkedHashSet<>());
			Circles1Routes.admins.put(id, new LinkedHashSet<>());
			return id;
		}
	}

	public static Set<Long> members(int fsId) {
		return Circles1Routes.members.computeIfAbsent(fsId, k -> new LinkedHashSet<>());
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
	private static Object recommended(Backend.Req req) throws Exception {
		long userId = user(req);
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		synchronized (Circles1Routes.class) {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject circle : Circles1Routes.circles.values())
				if (!members(circle.getInt("fs_id")).contains(userId))
					rows.add(0, circle);
			return paged(rows, 1, "fsArr");
		}
	}

	/** Circles whose name holds the words asked for. */
	private static Object search(Backend.Req req) throws Exception {
		if (!Store.users.containsKey(user(req)))
			return Backend.type(false, "请先登录");
		String words = req.get("fs_name", "").trim();
		synchronized (Circles1Routes.class) {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject circle : Circles1Routes.circles.values())
				if (!words.isEmpty() && circle.getString("fs_name").contains(words))
					rows.add(circle);
			return paged(rows, page(req), "fsArr");
		}
	}
}
