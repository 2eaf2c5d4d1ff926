package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The older version's doctor questions (chunyu.jsp): a user who has the consult service asks a
 * question (text, pictures), follows it up (text, pictures, voice) and rates the answer; everyone
 * reads the answered questions, the doctors and a doctor's answers. The doctors are the service's
 * catalogue; their answers and the sale of the service come from the service's side
 * (ConsultService, a stand-in of its doctors' console and sales desk). Uploaded files are served
 * under /act/upload/chunyu/.
 */
public final class OldchatRoutes {
	static final String CHUNYU = "/act/json/chunyu.jsp";
	static final String UPLOAD = "/act/json/uppicpagepost.jsp";
	static final String FILES = "/act/upload/chunyu/";
	/** Host the app prefixes to the relative picture paths of a question's bubbles. */
	static final String FILE_HOST = "http://app.service.example";
	static final int PAGE = 10;

	/** The doctors by id: doctor_id, name, title, image, clinic, hospital. */
	static final Map<String, JSONObject> doctors = new LinkedHashMap<>();
	/** Questions by id. */
	static final Map<Integer, Problem> problems = new LinkedHashMap<>();
	/** The last day of each user's consult service (yyyy-MM-dd). */
	static final Map<Long, String> service = new LinkedHashMap<>();
	/** Uploaded files by name. */
	static final Map<String, byte[]> files = new LinkedHashMap<>();
	private static int lastId = 5000;

	/** One question: who asked, what, and its bubbles (the asker's and the doctor's) in order. */
	static final class Problem {
		int id;
		long userId;
		String title, sex, doctorId = "", assess = "";
		int age, star;
		boolean rated;
		long asked, answered;
		final List<JSONObject> bubbles = new ArrayList<>();
	}

	private OldchatRoutes() {
	}

	static void register() {
		Backend.route(CHUNYU + "?action=getIndex", OldchatRoutes::index);
		Backend.route(CHUNYU + "?action=questionHistory", OldchatRoutes::history);
		Backend.route(CHUNYU + "?action=getProblemDetail", OldchatRoutes::detail);
		Backend.route(CHUNYU + "?action=createProblemAdd", OldchatRoutes::followUp);
		Backend.route(CHUNYU + "?action=createProblemAssess", OldchatRoutes::assess);
		Backend.route(CHUNYU + "?action=doctorList", OldchatRoutes::doctorList);
		Backend.route(CHUNYU + "?action=doctorDetail", OldchatRoutes::doctorDetail);
		Backend.route(CHUNYU + "?action=doctorAnswer", OldchatRoutes::doctorAnswer);
		Backend.route(CHUNYU + "?action=openService", OldchatRoutes::openService);
		Backend.route(UPLOAD + "?action=createProblem", OldchatRoutes::ask);
		Backend.route(FILES + "*", r -> {
			byte[] data = files.get(r.path.substring(FILES.length()));
			return data == null ? "not found" : data;
		});
		try {
			doctor("301", "李文华", "主任医师", "心血管内科", "市第一人民医院");
			doctor("302", "张敏", "副主任医师", "内分泌科", "市中医院");
			doctor("303", "王建国", "主治医师", "老年病科", "市第二人民医院");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void doctor(String id, String name, String title, String clinic, String hospital) throws Exception {
		doctors.put(id, new JSONObject().put("doctor_id", id).put("name", name).put("title", title).put("image", "")
				.put("clinic", clinic).put("hospital", hospital));
	}

	/** The user the request is for, when its sign is the one the login gave (MD5 of id and password). */
	private static JSONObject user(Backend.Req req) throws Exception {
		String id = req.get("userid", "");
		if (!id.matches("\\d+"))
			return null;
		JSONObject user = Store.users.get(Long.valueOf(id));
		if (user == null)
			return null;
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest((id + Store.passwords.get(Long.valueOf(id))).getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString().equals(req.get("sign")) ? user : null;
	}

	private static JSONObject illegal() throws Exception {
		return Backend.type(false, "非法请求，请重新登录");
	}

	/** A posted text field, which the app URL-encodes itself before the form encodes it again. */
	private static String text(Backend.Req req, String name) {
		try {
			return URLDecoder.decode(req.get(name, ""), "UTF-8");
		} catch (Exception e) {
			return req.get(name, "");
		}
	}

	/** A whole-number parameter, or the fallback when it is missing or not a number. */
	private static int number(Backend.Req req, String name, int fallback) {
		String value = req.get(name, "");
		return value.matches("\\d{1,9}") ? Integer.parseInt(value) : fallback;
	}

	private static boolean paid(long userId) {
		String last = service.get(userId);
		return last != null && !LocalDate.parse(last).isBefore(LocalDate.now());
	}

	private static String time(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
	}

	/** Keeps the uploaded files img0..imgN (filenum of them) and returns their paths, in order. */
	private static List<String> keep(Backend.Req req, int id) {
		List<String> paths = new ArrayList<>();
		int count = number(req, "filenum", 0);
		for (int i = 0; i < count; i++) {
			byte[] data = req.files.get("img" + i);
			if (data == null)
				continue;
			boolean voice = new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n");
			String name = id + "_" + (files.size() + 1) + (voice ? ".amr" : ".jpg");
			files.put(name, data);
			paths.add(FILES + name);
		}
		return paths;
	}

	private static JSONObject userBubble(Problem p, String text, String file, long at) throws Exception {
		boolean voice = file != null && file.endsWith(".amr");
		return new JSONObject().put("isuser", p.userId).put("problem_title", text)
				.put("problem_image", file != null && !voice ? file : "").put("audio_url", voice ? file : "")
				.put("doctor_image", "").put("doctor_name", "").put("doctor_title", "").put("time_str", time(at));
	}

	/** Adds the asker's text (if any) with the first file, then one bubble for each other file. */
	private static void addBubbles(Problem p, String text, List<String> paths) throws Exception {
		long now = System.currentTimeMillis();
		if (!text.isEmpty() || paths.isEmpty())
			p.bubbles.add(userBubble(p, text, paths.isEmpty() ? null : paths.remove(0), now));
		for (String path : paths)
			p.bubbles.add(userBubble(p, "", path, now));
	}

	private static synchronized Object ask(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		if (!paid(user.getLong("id")))
			return Backend.type(false, "您还没有开通医生咨询服务");
		String title = text(req, "text").trim();
		if (title.isEmpty())
			return Backend.type(false, "请描述您的问题");
		Problem p = new Problem();
		p.id = ++lastId;
		p.userId = user.getLong("id");
		p.title = title;
		p.sex = text(req, "sex");
		p.age = number(req, "age", 0);
		p.asked = System.currentTimeMillis();
		addBubbles(p, title, keep(req, p.id));
		problems.put(p.id, p);
		return Backend.type(true, "提交成功，请等待医生回复").put("problem_id", String.valueOf(p.id));
	}

	private static Problem problem(Backend.Req req) {
		String id = req.get("problem_id", "");
		return id.matches("\\d+") ? problems.get(Integer.valueOf(id)) : null;
	}

	private static synchronized Object followUp(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		Problem p = problem(req);
		if (p == null || p.userId != user.getLong("id"))
			return Backend.type(false, "问题不存在");
		if (p.rated)
			return Backend.type(false, "问题已评价，咨询已结束");
		String text = text(req, "text").trim();
		List<String> paths = keep(req, p.id);
		if (text.isEmpty() && paths.isEmpty())
			return Backend.type(false, "提交内容不能为空!");
		addBubbles(p, text, paths);
		return Backend.type(true, "提交成功");
	}

	private static synchronized Object assess(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		Problem p = problem(req);
		if (p == null || p.userId != user.getLong("id"))
			return Backend.type(false, "问题不存在");
		if (p.answered == 0)
			return Backend.type(false, "医生回复后才能评价");
		if (p.rated)
			return Backend.type(false, "您已经评价过了");
		int star = number(req, "star", -1);
		if (star < 0 || star > 5)
			return Backend.type(false, "评价星级不正确");
		p.star = star;
		p.assess = req.get("text", "");
		p.rated = true;
		return new JSONObject().put("type", true).put("msg", "评价成功");
	}

	private static JSONObject doctorOf(Problem p) {
		return doctors.get(p.doctorId);
	}

	/** A question as a list row: the question, its first picture, the doctor and the last answer. */
	private static JSONObject row(Problem p, long viewer) throws Exception {
		JSONObject d = doctorOf(p);
		String answer = "", image = "";
		for (JSONObject bubble : p.bubbles) {
			if (bubble.getLong("isuser") < 1)
				answer = bubble.getString("problem_title");
			else if (image.isEmpty() && !bubble.getString("problem_image").isEmpty())
				image = FILE_HOST + bubble.getString("problem_image");
		}
		return new JSONObject().put("problem_id", p.id).put("problem_title", p.title).put("title", p.title)
				.put("yi_pinglun", p.rated ? 1 : 0).put("yi_huifu", p.answered > 0 ? 1 : 0)
				.put("doctor_name", d == null ? "" : d.getString("name")).put("doctor_title", d == null ? "" : d.getString("title"))
				.put("doctor_hospital", d == null ? "" : d.getString("hospital")).put("doctor_image", d == null ? "" : d.getString("image"))
				.put("time_str", time(p.answered > 0 ? p.answered : p.asked)).put("answer_audio", "").put("answer_content", answer)
				.put("problem_image", image).put("problem_star", p.star).put("is_my", p.userId == viewer);
	}

	/** One page (pages 0 and 1 are the first) of rows with the list fields the screens read. */
	private static JSONObject page(Backend.Req req, List<Problem> list, long viewer) throws Exception {
		int page = Math.max(1, number(req, "pages", 1));
		JSONArray rows = new JSONArray();
		for (int i = (page - 1) * PAGE; i < Math.min(list.size(), page * PAGE); i++)
			rows.put(row(list.get(i), viewer));
		return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000)
				.put("pagesize", Math.max(1, (list.size() + PAGE - 1) / PAGE)).put("dataArr", rows);
	}

	/** The answered questions of everyone, the latest answer first; yimai and datestr when the user has the service. */
	private static synchronized Object index(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		List<Problem> answered = new ArrayList<>();
		for (Problem p : problems.values())
			if (p.answered > 0)
				answered.add(p);
		answered.sort((a, b) -> Long.compare(b.answered, a.answered));
		JSONObject answer = page(req, answered, user.getLong("id"));
		if (paid(user.getLong("id")))
			answer.put("yimai", 1).put("datestr", "医生咨询服务有效期至" + service.get(user.getLong("id")));
		return answer;
	}

	/** My questions, the newest first. */
	private static synchronized Object history(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		List<Problem> mine = new ArrayList<>();
		for (Problem p : problems.values())
			if (p.userId == user.getLong("id"))
				mine.add(0, p);
		return page(req, mine, user.getLong("id"));
	}

	private static synchronized Object detail(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		Problem p = problem(req);
		if (p == null)
			return Backend.type(false, "问题不存在");
		JSONArray rows = new JSONArray();
		for (JSONObject bubble : p.bubbles)
			rows.put(bubble);
		return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000).put("dataArr", rows);
	}

	private static int answerCount(String doctorId) {
		int count = 0;
		for (Problem p : problems.values())
			if (doctorId.equals(p.doctorId))
				count++;
		return count;
	}

	private static synchronized Object doctorList(Backend.Req req) throws Exception {
		if (user(req) == null)
			return illegal();
		JSONArray rows = new JSONArray();
		for (JSONObject d : doctors.values())
			rows.put(new JSONObject(d.toString()).put("answer_num", String.valueOf(answerCount(d.getString("doctor_id")))));
		return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000).put("pagesize", 1).put("dataArr", rows);
	}

	/** The questions a doctor answered, the latest answer first. */
	private static synchronized Object doctorDetail(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		List<Problem> answered = new ArrayList<>();
		for (Problem p : problems.values())
			if (p.doctorId.equals(req.get("doctor_id", "")))
				answered.add(p);
		answered.sort((a, b) -> Long.compare(b.answered, a.answered));
		return page(req, answered, user.getLong("id"));
	}

	/** From the service's doctors' console: a doctor answers a question (the first to answer takes it). */
	private static synchronized Object doctorAnswer(Backend.Req req) throws Exception {
		Problem p = problem(req);
		JSONObject d = doctors.get(req.get("doctor_id", ""));
		String text = req.get("text", "").trim();
		if (p == null || d == null || text.isEmpty())
			return Backend.type(false, "参数错误");
		if (!p.doctorId.isEmpty() && !p.doctorId.equals(d.getString("doctor_id")))
			return Backend.type(false, "该问题已由其他医生回答");
		p.doctorId = d.getString("doctor_id");
		p.answered = System.currentTimeMillis();
		p.bubbles.add(new JSONObject().put("isuser", 0).put("problem_title", text).put("problem_image", "").put("audio_url", "")
				.put("doctor_image", d.getString("image")).put("doctor_name", d.getString("name"))
				.put("doctor_title", d.getString("title")).put("time_str", time(p.answered)));
		return Backend.type(true, "回复成功");
	}

	/** From the service's sales desk: a user bought the consult service for some days from today. */
	private static synchronized Object openService(Backend.Req req) throws Exception {
		String id = req.get("userid", "");
		String days = req.get("days", "");
		if (!id.matches("\\d+") || !Store.users.containsKey(Long.valueOf(id)) || !days.matches("\\d+"))
			return Backend.type(false, "参数错误");
		service.put(Long.valueOf(id), LocalDate.now().plusDays(Long.parseLong(days) - 1).toString());
		return Backend.type(true, "已开通");
	}
}
