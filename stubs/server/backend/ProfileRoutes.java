package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * More tab: my profile (read on one host, written on another: one store), head picture, password,
 * phone, emergency contacts, system messages (notices kept here, and the family routes' invitations
 * and join requests, which those routes answer), feedback and the app's newest version.
 */
public final class ProfileRoutes {
	private static final String USERDATA_JSP = "/app_api/v2.4.1/json_201411/userdata.jsp";
	private static final String USER_JSP = "/app_api/v2.4.1/json_201411/user.jsp";
	private static final String UPPAGEPOST_JSP = "/app_api/v2.4.1/json_201411/uppagepost.jsp";
	/** Messages a page of the message list holds. */
	static final int MESSAGE_PAGE = 10;

	/** System messages by user id, newest first. */
	static final Map<Long, List<JSONObject>> messages = new LinkedHashMap<>();
	/** Feedback as sent: userId, channelType, appVersion, content. */
	public static final List<JSONObject> feedback = new ArrayList<>();
	/** The newest version the vendor published: versionCode, versionName, describe, url; null while none. */
	private static JSONObject newestVersion;

	private ProfileRoutes() {
	}

	static void register() {
		Backend.route("/app/user/getUserInfo", ProfileRoutes::getUserInfo);
		Backend.route("/app/user/updateUserInfo", ProfileRoutes::updateUserInfo);
		Backend.route(UPPAGEPOST_JSP + "?action=setuserhead", ProfileRoutes::setHead);
		Backend.route(USER_JSP + "?action=setpwd", ProfileRoutes::setPassword);
		Backend.route(USER_JSP + "?action=setmobile", ProfileRoutes::setMobile);
		Backend.route(USERDATA_JSP + "?action=addEmergencyContactPerson", ProfileRoutes::saveContact);
		Backend.route(USERDATA_JSP + "?action=delEmergencyContactPerson", ProfileRoutes::deleteContact);
		Backend.route(USERDATA_JSP + "?action=getMessageList", ProfileRoutes::messageList);
		Backend.route(USERDATA_JSP + "?action=updatexiaoxistatus", ProfileRoutes::messageStatus);
		Backend.route(USERDATA_JSP + "?action=updateAllMsgStatus", ProfileRoutes::allMessagesRead);
		Backend.route("/app/feedback/submitFeedback", ProfileRoutes::submitFeedback);
		Backend.route("/app/device/getAppNewVersion", ProfileRoutes::newVersion);
	}

	private static JSONObject user(String id) {
		try {
			return Store.users.get(Long.valueOf(id));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	private static Object getUserInfo(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		JSONObject user = user(req.get("userId"));
		return user == null ? Backend.code(-103, null) : Backend.code(0, DeviceRoutes.withDevices(user));
	}

	/** The fields ProfilePresenterImpl sends (each only when the app has it); the nickname may not be empty. */
	private static Object updateUserInfo(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		JSONObject user = user(req.get("id"));
		if (user == null)
			return Backend.code(-103, null);
		if (req.get("nickname", "").trim().isEmpty())
			return Backend.code(-104, null);
		synchronized (Store.class) {
			user.put("nickname", req.get("nickname"));
			for (String field : new String[] { "sex", "height", "weight", "provinceId", "cityId", "areaId", "age" })
				if (req.get(field) != null)
					user.put(field, Integer.parseInt(req.get(field)));
			for (String field : new String[] { "birthday", "cardId", "bloodType", "drugAllergy", "criticalIllness" })
				if (req.get(field) != null)
					user.put(field, req.get(field));
		}
		return Backend.code(0, DeviceRoutes.withDevices(user));
	}

	/** The new head picture (file part img0) is kept and served; its address comes back as mem_headpic. */
	private static Object setHead(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		byte[] image = req.files.get("img0");
		if (user == null)
			return Backend.type(false, "用户不存在");
		if (image == null || image.length == 0)
			return Backend.type(false, "请选择图片");
		String path = "/upload/head/" + user.getLong("id") + "_" + Store.nextId() + ".jpg";
		Backend.route(path, r -> image);
		String url = "http://app.familyhealth.example" + path;
		user.put("headImg", url);
		return Backend.type(true, "头像修改成功").put("mem_headpic", url);
	}

	private static Object setPassword(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		long id = user.getLong("id");
		if (!Store.passwords.get(id).equals(req.get("oldPassword")))
			return Backend.type(false, "原密码错误");
		Store.passwords.put(id, req.get("newPassword"));
		return Backend.type(true, "密码修改成功");
	}

	/** Binds a number checked by the code sent to it; a number another account uses is refused. */
	private static Object setMobile(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		String mobile = req.get("mobile", "");
		if (user == null)
			return Backend.type(false, "用户不存在");
		JSONObject other = Store.userByAccount(mobile);
		if (other != null && other != user)
			return Backend.type(false, "该手机号已被绑定");
		if (!Store.checkSms(mobile, req.get("verify")))
			return Backend.type(false, "验证码错误");
		user.put("phone", mobile);
		return Backend.type(true, "绑定成功");
	}

	/** Adds a contact, or edits the one named by contactid; relationship and name come URL-encoded twice. */
	private static Object saveContact(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		synchronized (Store.class) {
			JSONArray contacts = user.optJSONArray("sosContacts");
			if (contacts == null)
				user.put("sosContacts", contacts = new JSONArray());
			JSONObject contact = null;
			String contactId = req.get("contactid");
			if (contactId != null && !contactId.isEmpty()) {
				for (int i = 0; i < contacts.length(); i++)
					if (String.valueOf(contacts.getJSONObject(i).getLong("id")).equals(contactId))
						contact = contacts.getJSONObject(i);
				if (contact == null)
					return Backend.type(false, "联系人不存在");
			} else {
				contact = new JSONObject().put("id", Store.nextId());
				contacts.put(contact);
			}
			contact.put("relation", Backend.decode(req.get("relationship", ""), StandardCharsets.UTF_8))
					.put("name", Backend.decode(req.get("name", ""), StandardCharsets.UTF_8))
					.put("mobile", req.get("mobile", ""));
		}
		return Backend.type(true, "保存成功");
	}

	private static Object deleteContact(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		synchronized (Store.class) {
			JSONArray contacts = user.optJSONArray("sosContacts");
			for (int i = 0; contacts != null && i < contacts.length(); i++)
				if (String.valueOf(contacts.getJSONObject(i).getLong("id")).equals(req.get("contactid"))) {
					contacts.remove(i);
					return Backend.type(true, "删除成功");
				}
		}
		return Backend.type(false, "联系人不存在");
	}

	/** A notice to a user (type 101 and the like), as the service sends it. */
	public static synchronized JSONObject postMessage(long toUserId, int type, String title, String content,
			JSONObject from, String extension1, String extension2) throws Exception {
		JSONObject message = new JSONObject().put("id", (int) Store.nextId()).put("is_look", 0).put("title", title)
				.put("status", 0).put("pushtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()))
				.put("content", content).put("mem_name", from == null ? "系统消息" : from.optString("nickname"))
				.put("headpic", from == null ? "" : from.optString("headImg")).put("type", type)
				.put("familycreatetime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))
				.put("member_count", 0).put("mem_mobile", from == null ? "" : from.optString("phone"))
				.put("extras", new JSONObject().put("extension1", extension1).put("extension2", extension2));
		messages.computeIfAbsent(toUserId, k -> new ArrayList<>()).add(0, message);
		return message;
	}

	/** The read state (is_look) of my newest message with this title, for the tests; -1 when there is none. */
	public static int isLook(long userId, String title) throws Exception {
		for (JSONObject message : all(userId))
			if (title.equals(message.getString("title")))
				return message.getInt("is_look");
		return -1;
	}

	private static JSONObject message(String userId, String mid) {
		try {
			for (JSONObject message : all(Long.valueOf(userId)))
				if (String.valueOf(message.getLong("id")).equals(mid))
					return message;
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/** A user's messages, newest first: the notices and the family routes' invitations and requests. */
	private static List<JSONObject> all(long userId) {
		List<JSONObject> all = new ArrayList<>();
		synchronized (FamilyRoutes.class) {
			for (JSONObject message : FamilyRoutes.messages)
				if (message.optLong("touserid") == userId)
					all.add(0, message);
		}
		synchronized (ProfileRoutes.class) {
			all.addAll(messages.getOrDefault(userId, new ArrayList<>()));
		}
		// Newest first; within one second, the later one (the larger id) first.
		all.sort((a, b) -> a.optString("pushtime").equals(b.optString("pushtime")) ? Long.compare(b.optLong("id"), a.optLong("id"))
				: b.optString("pushtime").compareTo(a.optString("pushtime")));
		return all;
	}

	private static Object messageList(Backend.Req req) throws Exception {
		if (user(req.get("userid")) == null)
			return Backend.type(false, "用户不存在");
		List<JSONObject> all = all(Long.valueOf(req.get("userid")));
		int page = Math.max(1, Integer.parseInt(req.get("pages", "1")));
		JSONArray array = new JSONArray();
		for (int i = (page - 1) * MESSAGE_PAGE; i < Math.min(all.size(), page * MESSAGE_PAGE); i++) {
			JSONObject message = new JSONObject(all.get(i).toString());
			message.remove("touserid");
			array.put(message);
		}
		int pages = (all.size() + MESSAGE_PAGE - 1) / MESSAGE_PAGE;
		return new JSONObject().put("type", true).put("msg", "").put("pagesize", pages).put("jsonarray", array);
	}

	/** is_look: 1 read, 2 accepted, 3 declined. */
	private static Object messageStatus(Backend.Req req) throws Exception {
		JSONObject message = message(req.get("userid"), req.get("mid"));
		if (message == null)
			return Backend.type(false, "消息不存在");
		synchronized (message) {
			message.put("is_look", Integer.parseInt(req.get("is_look", "1")));
		}
		return Backend.type(true, "");
	}

	private static Object allMessagesRead(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		for (JSONObject message : all(user.getLong("id")))
			synchronized (message) {
				if (message.getInt("is_look") == 0)
					message.put("is_look", 1);
			}
		return Backend.type(true, "已全部标记为已读");
	}

	/** Whether two users share a family group (the family routes keep the groups), for the tests. */
	public static boolean sameFamily(long userId, long otherId) {
		return FamilyRoutes.family(userId).contains(otherId);
	}

	private static Object submitFeedback(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (user(req.get("userId")) == null)
			return Backend.code(-103, null);
		synchronized (feedback) {
			feedback.add(new JSONObject().put("userId", Long.valueOf(req.get("userId"))).put("channelType", req.get("channelType"))
					.put("appVersion", req.get("appVersion")).put("content", req.get("content")));
		}
		return Backend.code(0, null);
	}

	/** The vendor publishes a version (the release desk's part, for a start step or a test). */
	public static synchronized void publishVersion(int versionCode, String versionName, String describe, String url) throws Exception {
		newestVersion = new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
				.put("describe", describe).put("url", url);
	}

	/** data is the newest version when it is newer than the app's versionCode, else null. */
	private static synchronized Object newVersion(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		int current = Integer.parseInt(req.get("versionCode", "0"));
		if (newestVersion == null || newestVersion.getInt("versionCode") <= current)
			return Backend.code(0, null);
		return Backend.code(0, newestVersion);
	}
}
