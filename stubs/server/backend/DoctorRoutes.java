package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The family-doctor SDK's server (host familydoctor.sdk.example): form POSTs, answers
 * {"code":0,"msg":"","result":{...}}, lists in result.list paged by pn from 0, 20 a page. The
 * doctors, departments, organizations and the questionnaire are the server's catalogue; what a
 * user posts (my doctors, consults, evaluations, patients, questionnaire answers, expert questions,
 * photos, a bought service) is kept per SDK token.
 */
public final class DoctorRoutes {
	static final int PAGE = 20;

	/** The catalogue: doctors by id, departments, organizations. */
	static final Map<String, JSONObject> doctors = new LinkedHashMap<>();
	static final Map<String, String> departments = new LinkedHashMap<>();
	static final Map<String, JSONObject> organizations = new LinkedHashMap<>();
	static final JSONObject questionnaire = new JSONObject();
	/** Uploaded photos by id. */
	static final Map<String, byte[]> photos = new LinkedHashMap<>();
	/** When each room's consult began and ended (ms), as the video service reports it. */
	static final Map<String, long[]> rooms = new LinkedHashMap<>();
	/** SDK tokens issued to app users (token -> user id), for the app's own token route. */
	static final Map<String, Long> tokens = new LinkedHashMap<>();
	private static final Map<String, User> users = new LinkedHashMap<>();

	/** What one SDK user has posted. */
	static final class User {
		final Set<String> myDoctors = new LinkedHashSet<>();
		final List<JSONObject> records = new ArrayList<>();
		final List<JSONObject> comments = new ArrayList<>();
		final List<JSONObject> sicks = new ArrayList<>();
		final Map<String, JSONObject> answers = new LinkedHashMap<>();
		/** Expert-consult records by organization, oldest first. */
		final Map<String, List<JSONObject>> hbp = new LinkedHashMap<>();
		JSONObject service;
	}

	private DoctorRoutes() {
	}

	static void register() {
		try {
			catalogue();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		route("/fd/department/list", r -> list(new ArrayList<>(departmentList()), 0));
		route("/fd/doctor/list", DoctorRoutes::doctorList);
		route("/fd/doctor/my", DoctorRoutes::myDoctors);
		route("/fd/doctor/add", r -> { user(r).myDoctors.add(doctor(r).getString("doctor_id")); return ok(null); });
		route("/fd/doctor/delete", r -> { user(r).myDoctors.remove(r.get("doctor_id")); return ok(null); });
		route("/fd/doctor/introduce", DoctorRoutes::introduce);
		route("/fd/doctor/family", DoctorRoutes::familyDoctor);
		route("/fd/service/info", DoctorRoutes::serviceInfo);
		route("/fd/service/open", DoctorRoutes::openService);
		route("/fd/consult/finish", DoctorRoutes::finishConsult);
		route("/fd/consult/report", DoctorRoutes::reportConsult);
		route("/fd/record/list", DoctorRoutes::recordList);
		route("/fd/record/detail", DoctorRoutes::recordDetail);
		route("/fd/comment/add", DoctorRoutes::addComment);
		route("/fd/comment/list", DoctorRoutes::commentList);
		route("/fd/org/list", r -> list(new ArrayList<>(organizations.values()), 0));
		route("/fd/org/detail", DoctorRoutes::organization);
		route("/fd/hbp/record/list", DoctorRoutes::hbpList);
		route("/fd/hbp/record/save", DoctorRoutes::hbpSave);
		route("/fd/hbp/question/end", DoctorRoutes::hbpEnd);
		route("/fd/sick/add", DoctorRoutes::addSick);
		route("/fd/questionnaire/get", DoctorRoutes::getQuestionnaire);
		route("/fd/questionnaire/submit", DoctorRoutes::submitQuestionnaire);
		route("/fd/upload", DoctorRoutes::upload);
		route("/fd/photo", r -> { byte[] data = photos.get(r.get("id", "")); return data == null ? fail(-404, "图片不存在") : data; });
		route("/fd/page/shop", r -> page("家庭医生服务商城", "开通家庭医生服务：一年 365 元"));
		route("/fd/page/wwz", r -> page("健康问诊", "请描述您的症状，医生会尽快回复。"));
	}

	/** A route whose refusals are answered as {"code":code,"msg":msg}. */
	private static void route(String path, Backend.Route route) {
		Backend.route(path, r -> safe(route, r));
	}

	/** An SDK token for an app user (one per user), for the route that hands the token to the app. */
	public static synchronized String issueToken(long userId) {
		for (Map.Entry<String, Long> e : tokens.entrySet())
			if (e.getValue() == userId)
				return e.getKey();
		String token = "fd" + Store.nextId() + Long.toHexString(System.nanoTime());
		tokens.put(token, userId);
		return token;
	}

	/** The user the request's token names; an empty token is this device's guest user. */
	static synchronized User user(Backend.Req req) {
		String token = req.get("token", "");
		if (!token.isEmpty() && !tokens.containsKey(token))
			throw new Refused(-401, "登录已失效，请重新进入");
		return users.computeIfAbsent(token, t -> new User());
	}

	/** A refusal answered as {"code":code,"msg":msg}. */
	static final class Refused extends RuntimeException {
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private static void catalogue() throws Exception {
		departments.put("1", "全科");
		departments.put("2", "心内科");
		departments.put("3", "内分泌科");
		departments.put("4", "神经内科");
		String[][] list = {
				{"1", "王建国", "主任医师", "市第一人民医院", "从事全科医疗三十年，擅长老年常见病、慢性病的综合管理与健康指导。"},
				{"1", "李秀兰", "副主任医师", "市第一人民医院", "擅长高血压、糖尿病等慢病随访。"},
				{"2", "张伟", "主任医师", "省心血管病医院", "擅长冠心病、心律失常、心力衰竭的诊治，对高血压的规范化治疗有丰富经验。"},
				{"2", "刘芳", "主治医师", "省心血管病医院", "擅长高血压。"},
				{"3", "陈明", "主任医师", "市中心医院", "擅长糖尿病及其并发症、甲状腺疾病的诊治。"},
				{"4", "赵磊", "副主任医师", "市中心医院", "擅长脑血管病、头痛、眩晕及睡眠障碍的诊治。"}};
		int n = 0;
		for (String[] d : list) {
			String id = String.valueOf(101 + n++);
			doctors.put(id, new JSONObject().put("doctor_id", id).put("department_id", d[0]).put("name", d[1])
					.put("job_title", d[2]).put("hospital", d[3]).put("description", d[4])
					.put("office", departments.get(d[0])).put("status", n % 3 == 0 ? 2 : 1).put("head_url", "")
					.put("price", "30"));
		}
		organizations.put("1", new JSONObject().put("id", "1").put("name", "高血压专家团").put("type", 1001).put("icon_url", "")
				.put("desc", "三甲医院心内科专家，解答血压管理、用药和生活方式问题。"));
		organizations.put("2", new JSONObject().put("id", "2").put("name", "慢病管理中心").put("type", 1002).put("icon_url", "")
				.put("desc", "糖尿病、高血脂等慢病的随访和健康指导。"));
		JSONArray questions = new JSONArray()
				.put(question("1", "radio", "您是否吸烟？", option(1, "是"), option(2, "否")))
				.put(question("2", "checkbox", "您有哪些既往病史？", option(1, "高血压", "4"), option(2, "糖尿病"), option(3, "无")))
				.put(question("3", "text", "您平时的血压大约是多少？"))
				.put(question("4", "radio", "高血压确诊有几年了？", option(1, "5年以内"), option(2, "5年以上")));
		questionnaire.put("questions", questions).put("first", new JSONArray().put("1").put("2").put("3"));
	}

	private static JSONObject question(String id, String kind, String title, JSONObject... options) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject o : options)
			array.put(o);
		return new JSONObject().put("question_id", id).put("kind", kind).put("title", title).put("options", array);
	}

	private static JSONObject option(int value, String text, String... childIds) throws Exception {
		JSONArray children = new JSONArray();
		for (String id : childIds)
			children.put(id);
		return new JSONObject().put("value", value).put("text", text).put("child_ids", children);
	}

	static JSONObject ok(Object result) throws Exception {
		return new JSONObject().put("code", 0).put("msg", "").put("result", result == null ? new JSONObject() : result);
	}

	static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** Page pn (from 0) of items, 20 a page. */
	static JSONObject list(List<JSONObject> items, int pn) throws Exception {
		JSONArray page = new JSONArray();
		for (int i = pn * PAGE; i >= 0 && i < items.size() && i < (pn + 1) * PAGE; i++)
			page.put(items.get(i));
		return ok(new JSONObject().put("list", page));
	}

	private static int pn(Backend.Req req) {
		try {
			return Integer.parseInt(req.get("pn", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<JSONObject> departmentList() throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (Map.Entry<String, String> e : departments.entrySet())
			list.add(new JSONObject().put("department_id", e.getKey()).put("name", e.getValue()));
		return list;
	}

	private static JSONObject doctor(Backend.Req req) {
		JSONObject doctor = doctors.get(req.get("doctor_id", ""));
		if (doctor == null)
			throw new Refused(-404, "医生不存在");
		return doctor;
	}

	/** A doctor as a list row, with the user's my_doctor flag, the consult count and the average grade. */
	private static synchronized JSONObject row(User user, JSONObject doctor) throws Exception {
		String id = doctor.getString("doctor_id");
		int consults = 0;
		for (User u : users.values())
			for (JSONObject r : u.records)
				if (id.equals(r.optString("doctor_id")))
					consults++;
		return new JSONObject(doctor.toString()).put("my_doctor", user.myDoctors.contains(id))
				.put("consult_count", String.valueOf(consults)).put("star", star(id));
	}

	private static String star(String doctorId) {
		int sum = 0, count = 0;
		for (User u : users.values())
			for (JSONObject c : u.comments)
				if (doctorId.equals(c.optString("doctor_id"))) {
					sum += c.optInt("grade");
					count++;
				}
		return count == 0 ? "5.0" : String.format("%.1f", sum / (double) count);
	}

	private static Object safe(Backend.Route route, Backend.Req req) throws Exception {
		try {
			return route.handle(req);
		} catch (Refused e) {
			return fail(e.code, e.getMessage());
		}
	}

	private static Object doctorList(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject d : doctors.values())
				if (d.getString("department_id").equals(r.get("department_id", "")))
					rows.add(row(user, d));
			return list(rows, pn(r));
		}, req);
	}

	private static Object myDoctors(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			List<JSONObject> rows = new ArrayList<>();
			for (String id : user.myDoctors)
				rows.add(row(user, doctors.get(id)));
			return list(rows, pn(r));
		}, req);
	}

	private static Object introduce(Backend.Req req) throws Exception {
		return safe(r -> {
			JSONObject d = row(user(r), doctor(r));
			return ok(new JSONObject().put("doctor_id", d.get("doctor_id")).put("name", d.get("name"))
					.put("portrait", d.get("head_url")).put("title", d.get("job_title")).put("department", d.get("office"))
					.put("hospital", d.get("hospital")).put("description", d.get("description")).put("price", d.get("price"))
					.put("star", d.get("star")).put("consult_count", d.get("consult_count")).put("my_doctor", d.get("my_doctor")));
		}, req);
	}

	/** Buys the family-doctor service for a year from now (what the shop page's purchase posts). */
	private static Object openService(Backend.Req req) throws Exception {
		return safe(r -> {
			long now = System.currentTimeMillis();
			user(r).service = new JSONObject().put("start_time", now).put("end_time", now + 365L * 24 * 3600 * 1000)
					.put("doctor_id", "101");
			return ok(null);
		}, req);
	}

	private static Object serviceInfo(Backend.Req req) throws Exception {
		return safe(r -> {
			JSONObject service = user(r).service;
			if (service == null || service.getLong("end_time") < System.currentTimeMillis())
				return ok(new JSONObject().put("service_valid", false));
			return ok(new JSONObject(service.toString()).put("service_valid", true));
		}, req);
	}

	private static Object familyDoctor(Backend.Req req) throws Exception {
		return safe(r -> {
			JSONObject service = user(r).service;
			if (service == null)
				return fail(-403, "您还未开通家庭医生服务");
			JSONObject d = doctors.get(service.getString("doctor_id"));
			return ok(new JSONObject().put("doctors", new JSONObject().put("doctor_id", d.get("doctor_id"))
					.put("doctor_name", d.get("name")).put("department_name", d.get("office"))
					.put("portrait", d.get("head_url")).put("title_name", d.get("job_title"))));
		}, req);
	}

	/** The video service reports when a room's consult began and ended. */
	private static synchronized Object reportConsult(Backend.Req req) throws Exception {
		rooms.put(req.get("room_id"), new long[] {Long.parseLong(req.get("start_time")), Long.parseLong(req.get("end_time"))});
		return ok(null);
	}

	/** A video consult ended: a record whose id is the room id, with the times the video service reported for the room. */
	private static Object finishConsult(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			JSONObject d = doctor(r);
			synchronized (DoctorRoutes.class) {
				long[] times = rooms.get(r.get("room_id"));
				if (times == null)
					throw new Refused(-404, "咨询不存在");
				user.records.add(0, new JSONObject().put("record_id", r.get("room_id")).put("doctor_id", d.get("doctor_id"))
						.put("consult_type", r.get("consult_type", "")).put("price", r.get("price", ""))
						.put("start_time", times[0]).put("end_time", times[1]).put("evaluated", false)
						.put("media_url", "http://familydoctor.sdk.example/fd/media?room=" + r.get("room_id")));
			}
			return ok(null);
		}, req);
	}

	private static JSONObject record(User user, String id) {
		for (JSONObject r : user.records)
			if (r.optString("record_id").equals(id))
				return r;
		throw new Refused(-404, "咨询记录不存在");
	}

	private static Object recordList(Backend.Req req) throws Exception {
		return safe(r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject rec : user(r).records) {
				JSONObject d = doctors.get(rec.getString("doctor_id"));
				long minutes = (rec.getLong("end_time") - rec.getLong("start_time")) / 60000;
				rows.add(new JSONObject().put("record_id", rec.get("record_id")).put("portrait_url", d.get("head_url"))
						.put("name", d.get("name")).put("job", d.get("job_title")).put("desc", d.get("hospital") + " " + d.get("office"))
						.put("time", rec.get("start_time")).put("time_note", "视频 " + minutes + " 分钟"));
			}
			return list(rows, pn(r));
		}, req);
	}

	private static Object recordDetail(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			JSONObject rec = record(user, r.get("record_id", ""));
			JSONObject d = doctors.get(rec.getString("doctor_id"));
			return ok(new JSONObject().put("record_id", rec.get("record_id")).put("doctor_id", d.get("doctor_id"))
					.put("doctor_code", d.get("doctor_id")).put("doctor_name", d.get("name")).put("doctor_portrait", d.get("head_url"))
					.put("doctor_title", d.get("job_title")).put("doctor_department", d.get("office"))
					.put("start_time", String.valueOf(rec.get("start_time"))).put("end_time", String.valueOf(rec.get("end_time")))
					.put("media_url", rec.get("media_url")).put("my_doctor", user.myDoctors.contains(d.getString("doctor_id")))
					.put("evaluated", rec.getBoolean("evaluated")));
		}, req);
	}

	private static Object addComment(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			JSONObject rec = record(user, r.get("record_id", ""));
			int grade = Integer.parseInt(r.get("grade", "0"));
			if (grade < 1 || grade > 5)
				return fail(-400, "评分应为 1 到 5 星");
			if (rec.getBoolean("evaluated"))
				return fail(-409, "该次咨询已评价");
			rec.put("evaluated", true);
			user.comments.add(0, new JSONObject().put("record_id", rec.get("record_id")).put("doctor_id", rec.get("doctor_id"))
					.put("grade", grade).put("comment", r.get("comment", "")));
			return ok(null);
		}, req);
	}

	private static Object commentList(Backend.Req req) throws Exception {
		return safe(r -> {
			List<JSONObject> all = user(r).comments;
			JSONArray page = new JSONArray();
			int pn = pn(r);
			for (int i = pn * PAGE; i < all.size() && i < (pn + 1) * PAGE; i++) {
				JSONObject c = all.get(i);
				JSONObject d = doctors.get(c.getString("doctor_id"));
				page.put(new JSONObject().put("comment", c.get("comment")).put("grade", String.valueOf(c.get("grade")))
						.put("doctor_name", d.get("name")).put("doctor_title", d.get("job_title"))
						.put("hospital_name", d.get("hospital")).put("user_phone", phone(r)));
			}
			return ok(new JSONObject().put("comments", page));
		}, req);
	}

	/** The phone of the app user the request's token was issued to ("" for the guest). */
	private static synchronized String phone(Backend.Req req) {
		Long userId = tokens.get(req.get("token", ""));
		JSONObject user = userId == null ? null : Store.users.get(userId);
		return user == null ? "" : user.optString("phone");
	}

	private static Object organization(Backend.Req req) throws Exception {
		JSONObject org = organizations.get(req.get("org_id", ""));
		return org == null ? fail(-404, "机构不存在") : ok(org);
	}

	private static JSONObject sick(User user, String id) {
		for (JSONObject s : user.sicks)
			if (s.optString("sick_id").equals(id))
				return s;
		throw new Refused(-404, "就诊人不存在");
	}

	private static List<JSONObject> hbp(User user, String orgId) {
		return user.hbp.computeIfAbsent(orgId, k -> new ArrayList<>());
	}

	/** The open question of the organization, or null. */
	private static JSONObject openQuestion(List<JSONObject> records) {
		JSONObject last = records.isEmpty() ? null : records.get(records.size() - 1);
		return last != null && last.optInt("status") == 1 ? last : null;
	}

	/**
	 * The organization's records, newest page first (each oldest first); with no open question the
	 * list ends with a patient card: the user's patients and a last "add" entry.
	 */
	private static Object hbpList(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			String orgId = r.get("org_id", "");
			List<JSONObject> all;
			synchronized (DoctorRoutes.class) {
				all = new ArrayList<>(hbp(user, orgId));
				if (openQuestion(all) == null) {
					JSONArray sicks = new JSONArray();
					for (JSONObject s : user.sicks)
						sicks.put(new JSONObject().put("sick_id", s.getLong("sick_id")).put("sick_name", s.get("sick_name"))
								.put("choose", 0).put("questionnaire_id", user.answers.containsKey(s.getString("sick_id"))
										? s.getInt("questionnaire_id") : -1));
					sicks.put(new JSONObject().put("sick_id", -1).put("sick_name", "+").put("choose", 0).put("questionnaire_id", -1));
					all.add(new JSONObject().put("question_id", -1).put("status", 0).put("type", 0).put("speaker", 0)
							.put("record", "").put("img_url", "").put("icon", "").put("update_time", 0).put("org_id", orgId)
							.put("sicks", sicks));
				}
			}
			int pn = pn(r);
			JSONArray page = new JSONArray();
			for (int i = Math.max(0, all.size() - (pn + 1) * PAGE); i < all.size() - pn * PAGE; i++)
				page.put(all.get(i));
			return ok(new JSONObject().put("list", page));
		}, req);
	}

	private static Object hbpSave(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			String orgId = r.get("org_id", "");
			if (!organizations.containsKey(orgId))
				return fail(-404, "机构不存在");
			synchronized (DoctorRoutes.class) {
				List<JSONObject> records = hbp(user, orgId);
				long now = System.currentTimeMillis();
				if ("-1".equals(r.get("question_id"))) {
					JSONObject sick = sick(user, r.get("sick_id", ""));
					if (openQuestion(records) != null)
						return fail(-409, "还有未结束的咨询");
					int questionId = (int) Store.nextId();
					JSONArray sicks = new JSONArray();
					for (JSONObject s : user.sicks)
						sicks.put(new JSONObject().put("sick_id", s.getLong("sick_id")).put("sick_name", s.get("sick_name"))
								.put("choose", s == sick ? 1 : 0).put("questionnaire_id", user.answers.containsKey(s.getString("sick_id"))
										? s.getInt("questionnaire_id") : -1));
					records.add(hbpRecord(questionId, 0, 0, "", "", orgId, now).put("sicks", sicks));
					String reply = "您好，我是" + organizations.get(orgId).getString("name") + "的医生，已看到" + sick.getString("sick_name")
							+ "的健康问卷，请描述您的问题。";
					records.add(hbpRecord(questionId, 1, 0, reply, "", orgId, now));
					return ok(new JSONObject().put("question_id", questionId).put("reply", reply));
				}
				JSONObject open = openQuestion(records);
				if (open == null || !String.valueOf(open.getInt("question_id")).equals(r.get("question_id")))
					return fail(-410, "本次咨询已结束");
				int type = Integer.parseInt(r.get("type", "1"));
				if (type == 1 && r.get("record", "").trim().isEmpty())
					return fail(-400, "请输入咨询内容");
				records.add(hbpRecord(open.getInt("question_id"), type, 1, r.get("record", ""), r.get("img_url", ""), orgId, now));
				return ok(null);
			}
		}, req);
	}

	private static JSONObject hbpRecord(int questionId, int type, int speaker, String text, String img, String orgId, long time) throws Exception {
		return new JSONObject().put("question_id", questionId).put("status", 1).put("type", type).put("speaker", speaker)
				.put("record", text).put("img_url", img).put("icon", "").put("update_time", time).put("org_id", orgId);
	}

	private static Object hbpEnd(Backend.Req req) throws Exception {
		return safe(r -> {
			synchronized (DoctorRoutes.class) {
				for (JSONObject rec : hbp(user(r), r.get("org_id", "")))
					if (String.valueOf(rec.getInt("question_id")).equals(r.get("question_id")))
						rec.put("status", 0);
			}
			return ok(null);
		}, req);
	}

	private static Object addSick(Backend.Req req) throws Exception {
		return safe(r -> {
			String name = r.get("name", "").trim();
			if (name.isEmpty())
				return fail(-400, "请输入就诊人姓名");
			long id = Store.nextId();
			synchronized (DoctorRoutes.class) {
				user(r).sicks.add(new JSONObject().put("sick_id", String.valueOf(id)).put("sick_name", name)
						.put("sex", r.get("sex", "")).put("birthday", r.get("birthday", "")).put("questionnaire_id", -1));
			}
			return ok(new JSONObject().put("user_id", id).put("name", name));
		}, req);
	}

	private static Object getQuestionnaire(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			JSONObject sick = sick(user, r.get("other_user", ""));
			JSONObject answer = user.answers.get(sick.getString("sick_id"));
			return ok(new JSONObject().put("questionnaire", questionnaire).put("title", sick.getString("sick_name") + "的健康问卷")
					.put("answer", answer == null ? JSONObject.NULL : answer));
		}, req);
	}

	private static Object submitQuestionnaire(Backend.Req req) throws Exception {
		return safe(r -> {
			User user = user(r);
			JSONObject sick = sick(user, r.get("other_user", ""));
			JSONObject answer = new JSONObject(r.get("answer", "{}"));
			JSONArray first = questionnaire.getJSONArray("first");
			for (int i = 0; i < first.length(); i++)
				if (answer.optString(first.getString(i)).trim().isEmpty())
					return fail(-400, "问卷未填写完整");
			synchronized (DoctorRoutes.class) {
				user.answers.put(sick.getString("sick_id"), answer);
				sick.put("questionnaire_id", (int) Store.nextId()).put("publish_time", r.get("publicsh_time", ""));
			}
			return ok(null);
		}, req);
	}

	private static Object upload(Backend.Req req) throws Exception {
		return safe(r -> {
			user(r);
			byte[] data = Base64.getDecoder().decode(r.get("data", ""));
			if (data.length == 0)
				return fail(-400, "图片为空");
			String id = String.valueOf(Store.nextId());
			synchronized (DoctorRoutes.class) {
				photos.put(id, data);
			}
			return ok(new JSONObject().put("url", "http://familydoctor.sdk.example/fd/photo?id=" + id));
		}, req);
	}

	private static String page(String title, String text) {
		return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
	}
}
