/*
 * Keeps family groups, pending invitations and join requests, system messages, remarks, the chosen
 * Health member and the family feed in static in-memory maps and lists, and serves them over the
 * routes that register() adds to Backend. The wrapper on() first refuses an old-API request whose
 * userid is not a registered user; new-API handlers then check the token with AccountRoutes and
 * the userId before reading any state. An invitation or join request is stored as a Pending whose
 * id is also the id of the message sent about it, so a later answer given by that message id finds
 * it. Feed posts are JSON objects appended in order and paged newest first, and photos and QR and
 * placeholder pictures are returned as PNG or uploaded bytes.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Family: groups and their members, invitations and join requests (the .jsp API and the new API),
 * remarks for relatives, the member the Health tab shows, and the family feed (posts, likes,
 * comments, photos). What one member does is kept here and shows to the other members of the
 * group; invitations and join requests also reach the other user as system messages (type 100 and
 * 300), which the messages screen lists.
 */
final class FamilyRoutes {
	static final String FAMILY_JSP = "/app_api/v2.4.1/json_201411/family.jsp";
	/** The address of a group's QR image; the QR code holds the same text, so a scan names the group. */
	static final String QR_URL = "http://app.example/qrcode/family.png?fs_id=";
	static final String UPLOAD_URL = "http://app.example/upload/";
	/** Member heads are sent as paths, which the manage screen puts after this host. */
	static final String MEMBER_HEAD_HOST = "http://app.familyhealth.example";

	static final class Group {
		long id;
		String name;
		long creatorId;
		String addTime;
		String headpic = "";
		final Set<Long> members = new LinkedHashSet<>();
		final Set<Long> managers = new LinkedHashSet<>();
	}

	/** An invitation into a group, or a request to join one: the id is also its message's id. */
	static final class Pending {
		long id;
		long groupId;
		long fromUserId;
		/** The invited user, once known by the mobile number; the user asking to join. */
		Long userId;
		String name;
		String relationship;
		String mobile;
		String email;
	}

	static final Map<Long, Group> groups = new LinkedHashMap<>();
	static final Map<Long, Pending> invites = new LinkedHashMap<>();
	static final Map<Long, Pending> applies = new LinkedHashMap<>();
	/** System messages to users (key "touserid"): invitations (type 100) and join requests (type 300). */
	static final List<JSONObject> messages = new ArrayList<>();
	/** My remark for a relative, by "userId:familyUserId". */
	static final Map<String, String> remarks = new HashMap<>();
	/** The member whose health the Health tab shows, by user id. */
	static final Map<Long, Long> healthUsers = new HashMap<>();
	/** The family feed, newest last. */
	static final List<JSONObject> posts = new ArrayList<>();
	/** Uploaded photos by file name. */
	static final Map<String, byte[]> images = new HashMap<>();

	private FamilyRoutes() {
	}

	static void register() {
		Backend.route("/app/family/getFamilyGroupAndMember", on(FamilyRoutes::groupsAndMembers));
		Backend.route("/app/family/getFamilyGroup", on(FamilyRoutes::groupList));
		Backend.route("/app/family/getFamilyGroupDetail", on(FamilyRoutes::groupDetail));
		Backend.route("/app/health/switchUser", on(FamilyRoutes::switchUser));
		Backend.route("/app/user/getFamilyUserInfo", on(FamilyRoutes::familyUserInfo));
		Backend.route("/app/user/updateFamilyRemark", on(FamilyRoutes::updateRemark));
		Backend.route("/app/article/getArticle", on(FamilyRoutes::articles));
		Backend.route("/app/article/addPraise", on(FamilyRoutes::addPraise));
		Backend.route("/app/article/cancelPraise", on(FamilyRoutes::cancelPraise));
		Backend.route("/app/article/addComment", on(FamilyRoutes::addComment));
		Backend.route("/app/article/deleteComment", on(FamilyRoutes::deleteComment));
		Backend.route("/app/article/deleteArticle", on(FamilyRoutes::deleteArticle));
		Backend.route("/upload/*", on(FamilyRoutes::image));
		Backend.route("/qrcode/family.png", on(FamilyRoutes::qrImage));
		Backend.route("/upload/head/*", FamilyRoutes::head);
		Backend.route("/upload/device/*", req -> placeholder(req.path));
		Backend.route("/upload/order/*", req -> placeholder(req.path));
		Backend.route("/img/*", req -> placeholder(req.path));
		Backend.route(FAMILY_JSP + "?action=createFamilyCircle", on(FamilyRoutes::create));
		Backend.route(FAMILY_JSP + "?action=renameFamilyCircle", on(FamilyRoutes::rename));
		Backend.route(FAMILY_JSP + "?action=quitFamilyCircle", on(FamilyRoutes::quit));
		Backend.route(FAMILY_JSP + "?action=deleteFamilyCircle", on(FamilyRoutes::dissolve));
		Backend.route(FAMILY_JSP + "?action=familyCircleManage", on(FamilyRoutes::manage));
		Backend.route(FAMILY_JSP + "?action=setFamilyCircleManager", on(FamilyRoutes::setManager));
		Backend.route(FAMILY_JSP + "?action=deleteFamilyCircleMember", on(FamilyRoutes::removeMember));
		Backend.route(FAMILY_JSP + "?action=familyCircleInviteMember", on(FamilyRoutes::invite));
		Backend.route(FAMILY_JSP + "?action=familyCircleInviteMemberAgain", on(FamilyRoutes::inviteAgain));
		Backend.route(FAMILY_JSP + "?action=setFamilyCircleStatus", on(FamilyRoutes::setStatus));
		Backend.route(FAMILY_JSP + "?action=memberAcceptJoinFamilyCircle", on(req -> answerInvite(req, true)));
		Backend.route(FAMILY_JSP + "?action=memberNOAcceptJoinFamilyCircle", on(req -> answerInvite(req, false)));
		Backend.route(FAMILY_JSP + "?action=applyJoinFamilyCircle", on(FamilyRoutes::applyJoin));
		Backend.route(FAMILY_JSP + "?action=dealJoinApply", on(FamilyRoutes::dealApply));
	}

	/** The old API's userid must be a user's. */
	private static Backend.Route on(Backend.Route route) {
		return req -> req.params.containsKey("userid") && !known(req.get("userid")) ? Backend.type(false, "用户不存在") : route.handle(req);
	}

	// ---- what other areas read ----

	/** The users who share a group with this user, the user first. */
	static synchronized Set<Long> family(long userId) {
		Set<Long> family = new LinkedHashSet<>();
		family.add(userId);
		for (Group group : groups.values())
			if (group.members.contains(userId))
				family.addAll(group.members);
		return family;
	}

	/** The member the Health tab shows, or the user. */
	static synchronized long healthUser(long userId) {
		Long chosen = healthUsers.get(userId);
		return chosen != null && family(userId).contains(chosen) ? chosen : userId;
	}

	/** The users who share a family group with this one. */
	static synchronized Set<Long> relatives(long userId) {
		Set<Long> relatives = family(userId);
		relatives.remove(userId);
		return relatives;
	}

	/** Adds a post to the family feed (type 4 text and photos, 5 sport, 6 blood pressure, 8 sleep). */
	static synchronized JSONObject post(long userId, int type, String content, JSONObject more) throws Exception {
		JSONObject post = new JSONObject(more == null ? "{}" : more.toString()).put("id", Store.nextId()).put("type", type)
				.put("userId", userId).put("content", content == null ? "" : content).put("createTime", now())
				.put("praiseUser", new JSONArray()).put("comments", new JSONArray());
		posts.add(post);
		return post;
	}

	/** A member's card of a reading (5 sport, 6 blood pressure, 8 sleep): one per reading, night or day (key), added or brought up to date. */
	static synchronized void card(long userId, int type, String key, String time, String content, JSONObject more) throws Exception {
		for (JSONObject post : posts)
			if (key.equals(post.optString("reading")) && post.getLong("userId") == userId) {
				for (Iterator<String> names = more.keys(); names.hasNext(); ) {
					String name = names.next();
					post.put(name, more.get(name));
				}
				post.put("content", content).put("createTime", time);
				return;
			}
		post(userId, type, content, more.put("reading", key)).put("createTime", time);
	}

	// ---- new API ----

	private static synchronized Object groupsAndMembers(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		JSONArray data = new JSONArray();
		for (Group group : groups.values()) {
			if (!group.members.contains(userId))
				continue;
			JSONArray members = new JSONArray();
			for (long member : group.members)
				members.put(new JSONObject().put("id", member).put("nickname", nickname(member)).put("headImg", user(member).opt("headImg")));
			data.put(new JSONObject().put("id", group.id).put("name", group.name).put("members", members));
		}
		return Backend.code(0, data);
	}

	private static synchronized Object groupList(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		JSONArray data = new JSONArray();
		for (Group group : groups.values())
			if (group.members.contains(userId))
				data.put(new JSONObject().put("id", group.id).put("name", group.name));
		return Backend.code(0, data);
	}

	private static synchronized Object groupDetail(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		Group group = groups.get(Long.parseLong(req.get("id")));
		if (group == null || !group.members.contains(Long.parseLong(req.get("userId"))))
			return Backend.code(-3, null);
		JSONArray members = new JSONArray();
		for (long member : group.members)
			members.put(new JSONObject().put("userId", member).put("nickname", nickname(member)).put("headImg", user(member).opt("headImg")));
		return Backend.code(0, new JSONObject().put("name", group.name).put("creatorId", group.creatorId)
				.put("creatorNickname", nickname(group.creatorId)).put("creatorHeadImg", user(group.creatorId).opt("headImg"))
				.put("qrCode", QR_URL + group.id).put("members", members));
	}

	private static synchronized Object switchUser(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		long familyUserId = Long.parseLong(req.get("familyUserId"));
		if (!family(userId).contains(familyUserId))
			return Backend.code(-3, null);
		healthUsers.put(userId, familyUserId);
		return Backend.code(0, null);
	}

	private static synchronized Object familyUserInfo(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		long familyUserId = Long.parseLong(req.get("familyUserId"));
		if (!Store.users.containsKey(familyUserId))
			return Backend.code(-103, null);
		if (!family(userId).contains(familyUserId))
			return Backend.code(-3, null);
		JSONObject info = DeviceRoutes.withDevices(Store.users.get(familyUserId));
		info.remove("jpushRegistrationId");
		return Backend.code(0, info.put("familyRemark", remarks.get(userId + ":" + familyUserId)));
	}

	private static synchronized Object updateRemark(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		long familyUserId = Long.parseLong(req.get("familyUserId"));
		if (!family(userId).contains(familyUserId))
			return Backend.code(-3, null);
		remarks.put(userId + ":" + familyUserId, req.get("remark", ""));
		return Backend.code(0, null);
	}

	/** One page of the feed of my family, newest first: tagId 0 asks the first page, else the posts older than that id. */
	private static synchronized Object articles(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		Set<Long> family = family(Long.parseLong(req.get("userId")));
		long tagId = Long.parseLong(req.get("tagId", "0"));
		int pageCount = Integer.parseInt(req.get("pageCount", "20"));
		JSONArray data = new JSONArray();
		for (int i = posts.size() - 1; i >= 0 && data.length() < pageCount; i--) {
			JSONObject post = posts.get(i);
			if (family.contains(post.getLong("userId")) && (tagId == 0 || post.getLong("id") < tagId))
				data.put(new JSONObject(post.toString()).put("userNickname", nickname(post.getLong("userId")))
						.put("userHeadImg", user(post.getLong("userId")).opt("headImg")));
		}
		return Backend.code(0, data);
	}

	private static synchronized Object addPraise(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		JSONObject post = visiblePost(req.get("id"), userId);
		if (post == null)
			return Backend.code(-200, null);
		JSONArray praises = post.getJSONArray("praiseUser");
		for (int i = 0; i < praises.length(); i++)
			if (praises.getJSONObject(i).getLong("userId") == userId)
				return Backend.code(-204, null);
		JSONObject praise = new JSONObject().put("userId", userId).put("nickname", nickname(userId));
		praises.put(praise);
		return Backend.code(0, praise);
	}

	private static synchronized Object cancelPraise(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		JSONObject post = visiblePost(req.get("id"), userId);
		if (post == null)
			return Backend.code(-200, null);
		JSONArray praises = post.getJSONArray("praiseUser");
		for (int i = 0; i < praises.length(); i++)
			if (praises.getJSONObject(i).getLong("userId") == userId)
				praises.remove(i--);
		return Backend.code(0, null);
	}

	private static synchronized Object addComment(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long userId = Long.parseLong(req.get("userId"));
		JSONObject post = visiblePost(req.get("id"), userId);
		if (post == null)
			return Backend.code(-200, null);
		JSONObject comment = new JSONObject().put("id", Store.nextId()).put("userId", userId)
				.put("userNickname", nickname(userId)).put("content", req.get("content", ""));
		post.getJSONArray("comments").put(comment);
		return Backend.code(0, comment);
	}

	private static synchronized Object deleteComment(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long id = Long.parseLong(req.get("id"));
		for (JSONObject post : posts) {
			JSONArray comments = post.getJSONArray("comments");
			for (int i = 0; i < comments.length(); i++) {
				if (comments.getJSONObject(i).getLong("id") != id)
					continue;
				if (comments.getJSONObject(i).getLong("userId") != Long.parseLong(req.get("userId")))
					return Backend.code(-201, null);
				comments.remove(i);
				return Backend.code(0, null);
			}
		}
		return Backend.code(-205, null);
	}

	private static synchronized Object deleteArticle(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		if (!known(req.get("userId")))
			return Backend.code(-103, null);
		long id = Long.parseLong(req.get("id"));
		for (Iterator<JSONObject> it = posts.iterator(); it.hasNext(); ) {
			JSONObject post = it.next();
			if (post.getLong("id") != id)
				continue;
			if (post.getLong("userId") != Long.parseLong(req.get("userId")))
				return Backend.code(-202, null);
			it.remove();
			return Backend.code(0, null);
		}
		return Backend.code(-200, null);
	}

	// ---- photos of posts and the groups' QR images ----

	/** uppagepost.jsp, multipart: action=setArticleAdd, userid, content, fs_type, filenum, img0..imgN-1 (fs_id 0: the family feed). */
	static Object publish(Backend.Req req) throws Exception {
		long userId = Long.parseLong(req.get("userid"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		String content = req.get("content", "");
		int count = Integer.parseInt(req.get("filenum", "0"));
		if (content.trim().isEmpty() && count == 0)
			return Backend.type(false, "请输入内容或添加图片");
		synchronized (FamilyRoutes.class) {
			JSONArray urls = new JSONArray();
			long id = Store.nextId();
			for (int i = 0; i < count; i++) {
				byte[] photo = req.files.get("img" + i);
				if (photo == null)
					return Backend.type(false, "图片上传失败");
				images.put(id + "_" + i + ".jpg", photo);
				urls.put(UPLOAD_URL + id + "_" + i + ".jpg");
			}
			post(userId, Integer.parseInt(req.get("fs_type", "4")), content, new JSONObject().put("images", urls));
		}
		return Backend.type(true, "发表成功");
	}

	/** An uploaded photo, also under its "_550" (middle) and "_100" (small) names. */
	private static synchronized Object image(Backend.Req req) {
		String name = req.path.substring(req.path.lastIndexOf('/') + 1).replace("_550.", ".").replace("_100.", ".");
		byte[] photo = images.get(name);
		if (photo == null)
			throw new IllegalArgumentException("no image " + name);
		return photo;
	}

	/** A group's QR image: the QR code of the image's own address, whose fs_id names the group. */
	private static synchronized Object qrImage(Backend.Req req) throws Exception {
		if (!groups.containsKey(Long.parseLong(req.get("fs_id", "0"))))
			throw new IllegalArgumentException("no group " + req.get("fs_id"));
		BitMatrix code = new QRCodeWriter().encode(QR_URL + req.get("fs_id"), BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
		return png(image);
	}

	/** A member's head (/upload/head/ID.png): the picture the member uploaded, else a placeholder. */
	private static Object head(Backend.Req req) throws Exception {
		String id = req.path.substring(req.path.lastIndexOf('/') + 1).replace(".png", "");
		String path = id.matches("\\d+") ? headPath(Long.parseLong(id)) : "";
		Backend.Route uploaded = path.startsWith("/upload/head/" + id + "_") ? Backend.routes.get(path) : null;
		return uploaded != null ? uploaded.handle(req) : placeholder(req.path);
	}

	// ---- the .jsp API: groups, members, invitations and join requests ----

	private static synchronized Object create(Backend.Req req) throws Exception {
		long userId = Long.parseLong(req.get("userid"));
		String name = appEncoded(req.get("familyname", "")).trim();
		if (name.isEmpty())
			return Backend.type(false, "请输入圈子名称");
		Group group = new Group();
		group.id = Store.nextId();
		group.name = name;
		group.creatorId = userId;
		group.addTime = now();
		group.members.add(userId);
		groups.put(group.id, group);
		return Backend.type(true, "圈子创建成功").put("fs_id", String.valueOf(group.id));
	}

	private static synchronized Object rename(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		String name = appEncoded(req.get("familyname", "")).trim();
		if (group == null)
			return Backend.type(false, "圈子不存在");
		if (group.creatorId != Long.parseLong(req.get("userid")))
			return Backend.type(false, "只有创建者才能修改圈子名称");
		if (name.isEmpty())
			return Backend.type(false, "请输入圈子名称");
		group.name = name;
		return Backend.type(true, "修改成功");
	}

	private static synchronized Object quit(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		long userId = Long.parseLong(req.get("userid"));
		if (group == null || !group.members.contains(userId))
			return Backend.type(false, "你不是该圈子的成员");
		if (group.creatorId == userId)
			return Backend.type(false, "创建者不能退出圈子，可以解散圈子");
		group.members.remove(userId);
		group.managers.remove(userId);
		return Backend.type(true, "已退出圈子");
	}

	private static synchronized Object dissolve(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		if (group == null)
			return Backend.type(false, "圈子不存在");
		if (group.creatorId != Long.parseLong(req.get("userid")))
			return Backend.type(false, "只有创建者才能解散圈子");
		groups.remove(group.id);
		invites.values().removeIf(p -> p.groupId == group.id);
		applies.values().removeIf(p -> p.groupId == group.id);
		return Backend.type(true, "圈子已解散");
	}

	private static synchronized Object manage(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		if (group == null || !group.members.contains(Long.parseLong(req.get("userid"))))
			return Backend.type(false, "你不是该圈子的成员");
		JSONArray members = new JSONArray();
		for (long member : group.members)
			members.put(new JSONObject().put("headpic", headPath(member)).put("nickname", nickname(member))
					.put("member_id", String.valueOf(member))
					.put("manage_status", member == group.creatorId ? 1 : group.managers.contains(member) ? 2 : 0));
		JSONArray invited = new JSONArray();
		for (Pending invite : invites.values())
			if (invite.groupId == group.id)
				invited.put(new JSONObject().put("id", invite.id).put("name", invite.name)
						.put("headpic", invite.userId == null ? "" : user(invite.userId).optString("headImg"))
						.put("member_id", invite.userId == null ? "" : String.valueOf(invite.userId)));
		JSONArray applying = new JSONArray();
		for (Pending apply : applies.values())
			if (apply.groupId == group.id)
				applying.put(new JSONObject().put("id", apply.id).put("name", nickname(apply.userId))
						.put("headpic", user(apply.userId).optString("headImg")).put("member_id", String.valueOf(apply.userId)));
		return new JSONObject().put("type", "true").put("fs_id", String.valueOf(group.id))
				.put("memberArr", members).put("invitationArray", invited).put("applyArr", applying);
	}

	/** The creator makes a member a manager, or takes it back. */
	private static synchronized Object setManager(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		long member = Long.parseLong(req.get("foruserid", "0"));
		if (group == null)
			return Backend.type(false, "圈子不存在");
		if (group.creatorId != Long.parseLong(req.get("userid")))
			return Backend.type(false, "必须是创建者才能赋予管理权限");
		if (member == group.creatorId)
			return Backend.type(false, "圈子创建者已拥有管理权");
		if (!group.members.contains(member))
			return Backend.type(false, "该用户不是圈子成员");
		if (group.managers.remove(member))
			return Backend.type(true, "已取消管理员");
		group.managers.add(member);
		return Backend.type(true, "已设为管理员");
	}

	/** The creator or a manager removes a member; the creator stays. */
	private static synchronized Object removeMember(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		long member = Long.parseLong(req.get("foruserid", "0"));
		if (group == null)
			return Backend.type(false, "圈子不存在");
		if (!canManage(group, Long.parseLong(req.get("userid"))))
			return Backend.type(false, "只有创建者和管理员才能删除成员");
		if (member == group.creatorId)
			return Backend.type(false, "不能删除圈子创建者");
		if (!group.members.remove(member))
			return Backend.type(false, "该用户不是圈子成员");
		group.managers.remove(member);
		return Backend.type(true, "已删除该成员");
	}

	/** A member invites a relative by name and mobile; a registered relative gets a message (type 100). */
	private static synchronized Object invite(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		long userId = Long.parseLong(req.get("userid"));
		if (group == null || !group.members.contains(userId))
			return Backend.type(false, "你不是该圈子的成员");
		String mobile = req.get("mobile", "").trim();
		JSONObject invitee = Store.userByAccount(mobile);
		if (invitee != null && group.members.contains(invitee.getLong("id")))
			return Backend.type(false, "该家人已在圈子中");
		Pending invite = new Pending();
		invite.id = Store.nextId();
		invite.groupId = group.id;
		invite.fromUserId = userId;
		invite.userId = invitee == null ? null : invitee.getLong("id");
		invite.name = appEncoded(req.get("name", ""));
		invite.relationship = appEncoded(req.get("relationship", ""));
		invite.mobile = mobile;
		invite.email = req.get("email", "");
		invites.put(invite.id, invite);
		if (invite.userId != null)
			message(invite, invite.userId, 100, "家庭圈邀请", nickname(userId) + "邀请你加入家庭圈“" + group.name + "”");
		return Backend.type(true, "邀请已发送");
	}

	private static synchronized Object inviteAgain(Backend.Req req) throws Exception {
		Pending invite = invites.get(Long.parseLong(req.get("mid", "0")));
		if (invite == null)
			return Backend.type(false, "邀请不存在或已处理");
		Group group = groups.get(invite.groupId);
		if (!canManage(group, Long.parseLong(req.get("userid"))) && invite.fromUserId != Long.parseLong(req.get("userid")))
			return Backend.type(false, "只有创建者和管理员才能重发邀请");
		if (invite.userId == null) {
			JSONObject invitee = Store.userByAccount(invite.mobile);
			invite.userId = invitee == null ? null : invitee.getLong("id");
		}
		if (invite.userId != null) {
			messages.removeIf(m -> m.optLong("id") == invite.id);
			message(invite, invite.userId, 100, "家庭圈邀请", nickname(invite.fromUserId) + "邀请你加入家庭圈“" + group.name + "”");
		}
		return Backend.type(true, "邀请已重新发送");
	}

	/** On the manage screen: status 5 cancels an invitation, 1 accepts a join request, 4 refuses it. */
	private static synchronized Object setStatus(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		long id = Long.parseLong(req.get("mid", "0"));
		if (group == null)
			return Backend.type(false, "圈子不存在");
		if (!canManage(group, Long.parseLong(req.get("userid"))))
			return Backend.type(false, "只有创建者和管理员才能处理");
		switch (req.get("status", "")) {
		case "5":
			Pending invite = invites.get(id);
			if (invite == null || invite.groupId != group.id)
				return Backend.type(false, "邀请不存在或已处理");
			invites.remove(id);
			return Backend.type(true, "邀请已取消");
		case "1":
		case "4":
			return decide(group, applies.get(id), "1".equals(req.get("status")));
		default:
			return Backend.type(false, "不支持的操作");
		}
	}

	/** The invited user's app answers an invitation from the messages (mid = the message's id). */
	private static synchronized Object answerInvite(Backend.Req req, boolean accept) throws Exception {
		Pending invite = invites.get(Long.parseLong(req.get("mid", "0")));
		long userId = Long.parseLong(req.get("userid"));
		if (invite == null || invite.userId == null || invite.userId != userId)
			return Backend.type(false, "邀请不存在或已处理");
		invites.remove(invite.id);
		Group group = groups.get(invite.groupId);
		if (!accept)
			return Backend.type(true, "已拒绝邀请");
		if (group == null)
			return Backend.type(false, "圈子不存在");
		group.members.add(userId);
		return Backend.type(true, "已加入家庭圈“" + group.name + "”");
	}

	/** A user asks to join the group whose QR code was scanned; the creator gets a message (type 300). */
	private static synchronized Object applyJoin(Backend.Req req) throws Exception {
		Group group = groups.get(Long.parseLong(req.get("fs_id", "0")));
		long userId = Long.parseLong(req.get("userid"));
		if (group == null)
			return Backend.type(false, "圈子不存在");
		if (group.members.contains(userId))
			return Backend.type(false, "你已是该圈子的成员");
		for (Pending apply : applies.values())
			if (apply.groupId == group.id && apply.userId == userId)
				return Backend.type(true, "已申请加入，请等待创建者同意");
		Pending apply = new Pending();
		apply.id = Store.nextId();
		apply.groupId = group.id;
		apply.fromUserId = userId;
		apply.userId = userId;
		applies.put(apply.id, apply);
		message(apply, group.creatorId, 300, "加入家庭圈申请", nickname(userId) + "申请加入你的家庭圈“" + group.name + "”");
		return Backend.type(true, "已申请加入，请等待创建者同意");
	}

	/** The creator answers a join request from the messages (mid = the message's id). */
	private static synchronized Object dealApply(Backend.Req req) throws Exception {
		Pending apply = applies.get(Long.parseLong(req.get("mid", "0")));
		if (apply == null)
			return Backend.type(false, "申请不存在或已处理");
		Group group = groups.get(apply.groupId);
		if (!canManage(group, Long.parseLong(req.get("userid"))))
			return Backend.type(false, "只有创建者和管理员才能处理");
		return decide(group, apply, "yes".equals(req.get("isagree")));
	}

	private static Object decide(Group group, Pending apply, boolean agree) throws Exception {
		if (apply == null || apply.groupId != group.id)
			return Backend.type(false, "申请不存在或已处理");
		applies.remove(apply.id);
		if (!agree)
			return Backend.type(true, "已拒绝申请");
		group.members.add(apply.userId);
		return Backend.type(true, "已同意" + nickname(apply.userId) + "加入");
	}

	// ---- helpers ----

	/** A registered user's id. */
	private static boolean known(String userId) {
		return userId != null && userId.matches("\\d+") && Store.users.containsKey(Long.parseLong(userId));
	}

	private static boolean canManage(Group group, long userId) {
		return group != null && (group.creatorId == userId || group.managers.contains(userId));
	}

	private static JSONObject visiblePost(String id, long userId) throws Exception {
		Set<Long> family = family(userId);
		for (JSONObject post : posts)
			if (post.getLong("id") == Long.parseLong(id))
				return family.contains(post.getLong("userId")) ? post : null;
		return null;
	}

	/** A system message in the shape the messages screen reads; its id is the invitation's or request's. */
	private static void message(Pending about, long toUserId, int type, String title, String content) throws Exception {
		Group group = groups.get(about.groupId);
		messages.add(new JSONObject().put("id", about.id).put("touserid", toUserId).put("is_look", 0).put("title", title)
				.put("status", 0).put("pushtime", now()).put("content", content).put("mem_name", nickname(about.fromUserId))
				.put("headpic", user(about.fromUserId).optString("headImg")).put("type", type).put("familycreatetime", group.addTime)
				.put("member_count", group.members.size()).put("mem_mobile", user(about.fromUserId).optString("phone"))
				.put("extras", new JSONObject().put("extension1", group.name).put("extension2", String.valueOf(group.id))));
	}

	private static JSONObject user(long id) {
		JSONObject user = Store.users.get(id);
		return user == null ? new JSONObject() : user;
	}

	private static String nickname(long id) {
		return user(id).optString("nickname", "");
	}

	/** A member's head picture as the path the manage screen puts after its image host. */
	private static String headPath(long id) {
		String head = user(id).optString("headImg", "");
		return head.startsWith("http") ? URI.create(head).getRawPath() : head;
	}

	/** A value the app URL-encoded itself before sending it (so it arrives encoded once more than the form). */
	static String appEncoded(String value) throws Exception {
		return URLDecoder.decode(value, "UTF-8");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A plain placeholder picture: one solid disc, of a colour of its own for each name, on white. */
	static byte[] placeholder(String name) throws Exception {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 120, 120);
		g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xFF) / 255f, 0.6f, 0.85f)));
		g.fillOval(15, 15, 90, 90);
		g.dispose();
		return png(image);
	}

	private static byte[] png(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
