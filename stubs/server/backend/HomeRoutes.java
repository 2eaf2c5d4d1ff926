/*
 * Serves the Home tab's routes from in-memory maps: register loads the fixed banners and three
 * tasks, then binds each path to a handler. Claiming a task stores an empty set of read steps and
 * earns points. Reading a known step of a claimed task adds that step to the set and earns more
 * points, plus a bonus once the set reaches the task's step count. Points are summed per user by
 * day, and the care value, score and ranking are built from those sums under the class lock that
 * the task and score handlers hold. The recommendations lock FamilyRoutes.class and read its posts
 * from newest to oldest, keeping family posts until ten are found.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The Home tab: the banner (the operator's content), daily care tasks with their claims and
 * progress, the care score and ranking computed from them, the recommendations (the family feed's
 * posts, where care photo moments go too), and the video consult's activation codes.
 */
public final class HomeRoutes {
	static final String TASK_JSP = "/act/json/task.jsp";
	static final String JSP = "/app_api/v2.4.1/json_201411/";
	/** Points of the care value: a claimed task, a task step read, a finished task. */
	public static final int CLAIM_POINTS = 10, STEP_POINTS = 5, DONE_POINTS = 20;
	/** How many posts the Home page recommends. */
	static final int RECOMMENDED = 10;

	/** The operator's banner entries and care tasks (the server's content). */
	static final List<JSONObject> banners = new ArrayList<>();
	static final Map<String, JSONObject> tasks = new LinkedHashMap<>();
	/** Per user: claimed task ids, with the steps read of each. */
	static final Map<Long, Map<String, Set<String>>> claims = new LinkedHashMap<>();
	/** Per user: the care points earned, by day (yyyy-MM-dd). */
	static final Map<Long, Map<String, Integer>> points = new LinkedHashMap<>();
	/** Activation codes of the video consult (code -> {used, expires}) and the users who activated. */
	static final Map<String, JSONObject> activationCodes = new LinkedHashMap<>();
	static final Set<Long> activated = new LinkedHashSet<>();

	private HomeRoutes() {
	}

	static void register() {
		try {
			content();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Backend.route("/app/content/getBanner", HomeRoutes::banner);
		Backend.route("/app/content/getRecommend", HomeRoutes::recommend);
		Backend.route("/app/user/activateActivationCode", HomeRoutes::activate);
		Backend.route("/app/user/getDongYaToken", HomeRoutes::dongYaToken);
		Backend.route(TASK_JSP + "?action=getTaskList", HomeRoutes::taskList);
		Backend.route(TASK_JSP + "?action=getTaskDetails", HomeRoutes::taskDetails);
		Backend.route(TASK_JSP + "?action=setTaskAdd", HomeRoutes::claim);
		Backend.route(TASK_JSP + "?action=readChildTask", HomeRoutes::readStep);
		Backend.route(JSP + "share.jsp?action=shareGuanai", HomeRoutes::score);
		Backend.route(JSP + "care.jsp?action=getcareindex", r -> Backend.type(true, "").put("refresh_time", now("yyyy-MM-dd HH:mm")));
		Backend.route(JSP + "care.jsp?action=getranking", HomeRoutes::ranking);
		Backend.route(JSP + "guanai_quanzi.jsp?action=getindex", r -> Backend.type(true, ""));
	}

	/** The operator's content: two banner entries and the daily care tasks with their steps. */
	private static void content() throws Exception {
		banners.add(new JSONObject().put("imgUrl", "http://server.health.example/img/banner1.png").put("title", "关爱老人健康讲座")
				.put("type", 1).put("url", "http://service.example/html/banner/lecture.html"));
		banners.add(new JSONObject().put("imgUrl", "http://server.health.example/img/banner2.png").put("title", "关爱超市")
				.put("type", 2).put("url", ""));
		task("1", "每日问候", "每天给父母打一个电话，问问他们的身体和心情。", "通话时多听少说，耐心倾听。",
				new String[] { "怎样和父母聊天", "老人常见的心理变化" });
		task("2", "陪伴散步", "陪家中老人散步30分钟。", "饭后一小时再散步，注意防滑。",
				new String[] { "适合老人的运动", "散步的注意事项", "运动后的饮食" });
		task("3", "记录血压", "帮家人测量并记录一次血压。", "测量前静坐5分钟。", new String[] { "如何正确测量血压" });
	}

	private static void task(String id, String title, String summary, String tips, String[] steps) throws Exception {
		JSONArray children = new JSONArray();
		for (int i = 0; i < steps.length; i++)
			children.put(new JSONObject().put("childTaskId", id + "0" + (i + 1)).put("childTaskType", 1).put("childTaskTitle", steps[i])
					.put("childTaskTips", "").put("childTaskSummary", steps[i]).put("childTaskPic", "http://service.example/img/task" + id + ".png"));
		tasks.put(id, new JSONObject().put("taskId", id).put("taskType", 1).put("taskTitle", title).put("taskSummary", summary)
				.put("taskTips", tips).put("taskPic", "http://service.example/img/task" + id + ".png").put("childTask", children));
	}

	/** Issues an activation code, as the service's seller does (valid for the given days). */
	public static synchronized String issueActivationCode(int days) throws Exception {
		String code = "VC" + Store.nextId();
		activationCodes.put(code, new JSONObject().put("used", false).put("expires", System.currentTimeMillis() + days * 86400000L));
		return code;
	}

	private static long userId(Backend.Req req, String name) {
		try {
			return Long.parseLong(req.get(name, ""));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Object banner(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		return Backend.code(0, new JSONArray(banners));
	}

	/** The newest posts of my family feed (the family area's posts), as type 1 recommendations. */
	private static Object recommend(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long me = userId(req, "userId");
		if (!Store.users.containsKey(me))
			return Backend.code(-103, null);
		JSONArray data = new JSONArray();
		synchronized (FamilyRoutes.class) {
			java.util.Set<Long> family = FamilyRoutes.family(me);
			for (int i = FamilyRoutes.posts.size() - 1; i >= 0 && data.length() < RECOMMENDED; i--) {
				JSONObject post = FamilyRoutes.posts.get(i);
				JSONObject author = Store.users.get(post.getLong("userId"));
				if (!family.contains(post.getLong("userId")) || author == null)
					continue;
				data.put(new JSONObject().put("type", 1).put("familyDynamic", new JSONObject(post.toString())
						.put("userNickname", author.optString("nickname")).put("userHeadImg", author.opt("headImg"))));
			}
		}
		return Backend.code(0, data);
	}

	private static synchronized Object activate(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long user = userId(req, "userId");
		if (!Store.users.containsKey(user))
			return Backend.code(-103, null);
		JSONObject code = activationCodes.get(req.get("code", ""));
		if (code == null)
			return Backend.code(-107, null);
		if (code.getBoolean("used"))
			return Backend.code(-108, null);
		if (code.getLong("expires") < System.currentTimeMillis())
			return Backend.code(-109, null);
		code.put("used", true).put("userId", user);
		activated.add(user);
		return Backend.code(0, null);
	}

	/** The doctor SDK's token for the video consult, once the user has activated it. */
	private static synchronized Object dongYaToken(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long user = userId(req, "userId");
		if (!Store.users.containsKey(user))
			return Backend.code(-103, null);
		if (!activated.contains(user))
			return Backend.code(-106, null);
		return Backend.code(0, DoctorRoutes.issueToken(user));
	}

	/** Whether a user has activated the video consult. */
	static synchronized boolean activated(long user) {
		return activated.contains(user);
	}

	private static Map<String, Set<String>> claimsOf(long user) {
		return claims.computeIfAbsent(user, u -> new LinkedHashMap<>());
	}

	/** 0 not claimed, 1 claimed, 2 every step read. */
	private static int status(long user, JSONObject task) {
		Set<String> read = claimsOf(user).get(task.optString("taskId"));
		if (read == null)
			return 0;
		return read.size() >= task.optJSONArray("childTask").length() ? 2 : 1;
	}

	private static String percent(long user, JSONObject task) {
		Set<String> read = claimsOf(user).get(task.optString("taskId"));
		int steps = task.optJSONArray("childTask").length();
		return (read == null || steps == 0 ? 0 : read.size() * 100 / steps) + "%";
	}

	private static synchronized Object taskList(Backend.Req req) throws Exception {
		long user = userId(req, "userid");
		if (!Store.users.containsKey(user))
			return Backend.type(false, "用户不存在");
		JSONArray list = new JSONArray();
		for (JSONObject task : tasks.values())
			list.put(new JSONObject().put("taskId", task.getString("taskId")).put("taskPic", task.getString("taskPic"))
					.put("taskTitle", task.getString("taskTitle")).put("taskSummary", task.getString("taskSummary"))
					.put("taskPercent", percent(user, task)).put("taskStatus", String.valueOf(status(user, task)))
					.put("title", task.getString("taskTitle")).put("report_url", "").put("report_type", 0));
		return new JSONObject().put("type", true).put("dataArray", list);
	}

	private static synchronized Object taskDetails(Backend.Req req) throws Exception {
		long user = userId(req, "userid");
		JSONObject task = tasks.get(req.get("taskId", ""));
		if (!Store.users.containsKey(user) || task == null)
			return Backend.type(false, "任务不存在");
		Set<String> read = claimsOf(user).get(task.getString("taskId"));
		JSONArray children = new JSONArray();
		JSONArray steps = task.getJSONArray("childTask");
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = new JSONObject(steps.getJSONObject(i).toString());
			String stepId = step.getString("childTaskId");
			step.put("childTaskStatus", read != null && read.contains(stepId) ? 2 : 0);
			step.put("childTaskContentUrl", "http://service.example" + TASK_JSP + "?action=readChildTask&userid=" + user
					+ "&taskId=" + task.getString("taskId") + "&childTaskId=" + stepId);
			children.put(step);
		}
		JSONArray members = new JSONArray();
		int takers = 0;
		for (Map.Entry<Long, Map<String, Set<String>>> e : claims.entrySet()) {
			if (!e.getValue().containsKey(task.getString("taskId")))
				continue;
			takers++;
			JSONObject member = Store.users.get(e.getKey());
			if (member != null && status(e.getKey(), task) == 2)
				members.put(new JSONObject().put("mem_name", member.optString("nickname")).put("mem_pic", member.optString("headImg"))
						.put("complete_time", ""));
		}
		JSONObject detail = new JSONObject(task.toString()).put("childTask", children).put("memberTask", members)
				.put("taskStatus", status(user, task)).put("taskPercent", percent(user, task)).put("taskNum", takers)
				.put("taskId", Integer.parseInt(task.getString("taskId")));
		return new JSONObject().put("type", true).put("dataArray", new JSONArray().put(detail));
	}

	/** Claims a task; claiming one already claimed changes nothing and answers the same. */
	private static synchronized Object claim(Backend.Req req) throws Exception {
		long user = userId(req, "userid");
		String taskId = req.get("taskId", "");
		if (!Store.users.containsKey(user) || !tasks.containsKey(taskId))
			return Backend.type(false, "任务不存在");
		if (!claimsOf(user).containsKey(taskId)) {
			claimsOf(user).put(taskId, new LinkedHashSet<>());
			earn(user, CLAIM_POINTS);
		}
		return Backend.type(true, "领取成功");
	}

	/** A task step's page, as the web view requests it: reading it counts for a claimed task. */
	private static synchronized Object readStep(Backend.Req req) throws Exception {
		long user = userId(req, "userid");
		JSONObject task = tasks.get(req.get("taskId", ""));
		String stepId = req.get("childTaskId", "");
		if (task == null)
			return "任务不存在";
		String title = "";
		JSONArray steps = task.getJSONArray("childTask");
		for (int i = 0; i < steps.length(); i++)
			if (stepId.equals(steps.getJSONObject(i).getString("childTaskId")))
				title = steps.getJSONObject(i).getString("childTaskTitle");
		Set<String> read = claimsOf(user).get(task.getString("taskId"));
		if (read != null && !title.isEmpty() && read.add(stepId)) {
			earn(user, STEP_POINTS);
			if (status(user, task) == 2)
				earn(user, DONE_POINTS);
		}
		return title;
	}

	private static void earn(long user, int n) {
		points.computeIfAbsent(user, u -> new LinkedHashMap<>()).merge(now("yyyy-MM-dd"), n, Integer::sum);
	}

	public static synchronized int careValue(long user) {
		int sum = 0;
		for (int n : points.getOrDefault(user, new LinkedHashMap<>()).values())
			sum += n;
		return sum;
	}

	private static synchronized Object score(Backend.Req req) throws Exception {
		long user = userId(req, "userid");
		int value = careValue(user);
		if (!Store.users.containsKey(user) || value == 0)
			return new JSONObject().put("type", false);
		int read = 0;
		for (Set<String> steps : claimsOf(user).values())
			read += steps.size();
		Map<String, Integer> days = points.get(user);
		return new JSONObject().put("type", true).put("xuexi_wenzhang", read).put("guanai_article_num", claimsOf(user).size())
				.put("guanai_zhi", value).put("guanai_tian", days.size()).put("day_zhi", days.getOrDefault(now("yyyy-MM-dd"), 0));
	}

	/** Type 1: me and the members of my family groups; type 2: everyone near me (the server keeps no positions, so every user). */
	private static synchronized Object ranking(Backend.Req req) throws Exception {
		long me = userId(req, "userid");
		if (!Store.users.containsKey(me))
			return Backend.type(false, "用户不存在");
		Set<Long> who = new TreeSet<>();
		if ("1".equals(req.get("type"))) {
			who.add(me);
			who.addAll(relatives(me));
		} else {
			who.addAll(Store.users.keySet());
		}
		List<Long> ranked = new ArrayList<>(who);
		ranked.sort((a, b) -> careValue(b) - careValue(a));
		JSONArray list = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) {
			JSONObject user = Store.users.get(ranked.get(i));
			list.put(new JSONObject().put("mem_userid", ranked.get(i)).put("mem_name", user.optString("nickname"))
					.put("guanaizhi", String.valueOf(careValue(ranked.get(i)))).put("mingci", String.valueOf(i + 1))
					.put("mem_headpic", user.optString("headImg")));
		}
		return Backend.type(true, "").put("dataArray", list);
	}

	/** The users who share a family group with this one. */
	static Set<Long> relatives(long user) {
		return FamilyRoutes.family(user);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
