package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The older version's screens: the care value (关爱值) with the daily sign-in.
 */
public final class OldRoutes {
	static final String GUANAI_JSP = "/app_api/v2.4.1/json_201411/guanai.jsp";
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
}
