package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The older version's circles (圈子), the parts of CirclesRoutes' store (circles,
 * members, admins, posts) that finding circles, their members and settings read: recommended circles and
 * a search by name (jigou.jsp); members, the most active ones, leaving; the owner's picture, note and
 * labels; posts searched by words or label (guanai_quanzi.jsp). Circles are the operator's (circle()),
 * each with an owner (owner()).
 */
public final class CircleMembersRoutes {
	static final String JIGOU_JSP = "/app_api/v2.4.1/json_201411/jigou.jsp";
	static final String QUANZI_JSP = "/app_api/v2.4.1/json_201411/guanai_quanzi.jsp";
	static final int PER_PAGE = 10;
	static final String USERDATA_JSP = "/app_api/v2.4.1/json_201411/userdata.jsp";
	static final String FRIENDSTER_JSP = "/app_api/v2.4.1/json_201411/friendster.jsp";
	/** Each circle's users invited in and not yet answered. */
	static final Map<Integer, Set<Long>> invited = new LinkedHashMap<>();
	static final String HEALTHSERVER_JSP = "/app_api/v2.4.1/json_201411/healthserver.jsp";
	/** The operator's famous doctors and hospitals, newest first. */
	static final List<JSONObject> famous = new ArrayList<>();
	/** Each circle's owner. */
	static final Map<Integer, Long> owners = new LinkedHashMap<>();
	private static int lastId = 500;

	private CircleMembersRoutes() {
	}

	static void register() {
		Backend.route(JIGOU_JSP + "?action=getRecomSter", CircleMembersRoutes::recommended);
		Backend.route(JIGOU_JSP + "?action=searchster", CircleMembersRoutes::search);
		Backend.route(JIGOU_JSP + "?action=getstermember", CircleMembersRoutes::sterMembers);
		Backend.route(QUANZI_JSP + "?action=getMemberList", CircleMembersRoutes::memberList);
		Backend.route(QUANZI_JSP + "?action=getFriendsterFamous", CircleMembersRoutes::famous);
		Backend.route(QUANZI_JSP + "?action=setFriendsterNote", req -> edit(req, "fs_note"));
		Backend.route(QUANZI_JSP + "?action=setFriendsterTag", req -> edit(req, "fs_tag"));
		Backend.route(QUANZI_JSP + "?action=setMemberOut", CircleMembersRoutes::leave);
		Backend.route(QUANZI_JSP + "?action=getFriendSterArticleSearch", CircleMembersRoutes::articleSearch);
		Backend.route("/act/json/uppicpagepost.jsp?action=editsterheadpic", CircleMembersRoutes::picture);
		Backend.route("/app_api/v2.4.1/json/uppicpagepost.jsp?action=setFamilyCircleHeadpic", CircleMembersRoutes::familyCirclePicture);
		Backend.route(USERDATA_JSP + "?action=userfriendfans", CircleMembersRoutes::fans);
		Backend.route(USERDATA_JSP + "?action=searchuserlist", CircleMembersRoutes::searchUsers);
		Backend.route(FRIENDSTER_JSP + "?action=memberinvite", CircleMembersRoutes::invite);
		Backend.route(FamilyRoutes.FAMILY_JSP + "?action=getMyFamilyCircle", CircleMembersRoutes::myFamilyCircles);
		Backend.route(FamilyRoutes.FAMILY_JSP + "?action=getFamilyCircleInfo", CircleMembersRoutes::familyCircleInfo);
		Backend.route(FamilyRoutes.FAMILY_JSP + "?action=getFamilyCircleAndMemberList", CircleMembersRoutes::familyCirclesAndMembers);
		Backend.route(USERDATA_JSP + "?action=getFamilyMemberInfo", CircleMembersRoutes::familyMemberInfo);
		Backend.route(USERDATA_JSP + "?action=getFamilyMemberInfoIndex", CircleMembersRoutes::familyMemberInfo);
		Backend.route(FamilyRoutes.FAMILY_JSP + "?action=setFamilyCircleMemberNickname", CircleMembersRoutes::familyRemark);
		Backend.route(HEALTHSERVER_JSP + "?action=getMingyiIndex", CircleMembersRoutes::famousIndex);
		Backend.route(HEALTHSERVER_JSP + "?action=getMingyiList", CircleMembersRoutes::famousList);
		try {
			famousDoctor("心血管内科 王主任", "心血管", "从事心血管内科临床工作三十年，擅长高血压、冠心病的诊治。", -1);
			famousDoctor("市中医医院", "中医", "综合性中医医院，设有针灸、推拿、中医内科等科室。", -1);
			famousDoctor("内分泌科 刘医生", "糖尿病", "擅长糖尿病及其并发症的长期管理。", -1);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the older family screens' lists, read from the family groups (FamilyRoutes) ----

	private static String familyName(long userId) {
		JSONObject user = Store.users.get(userId);
		return user == null ? "" : user.optString("nickname", user.optString("account"));
	}

	/** The family circles I am in: fs_id, fs_name, fs_addid (the creator). */
	private static Object myFamilyCircles(Backend.Req req) throws Exception {
		long me = user(req);
		if (!Store.users.containsKey(me))
			return Backend.type(false, "用户不存在");
		JSONArray rows = new JSONArray();
		synchronized (FamilyRoutes.class) {
			for (FamilyRoutes.Group group : FamilyRoutes.groups.values())
				if (group.members.contains(me))
					rows.put(new JSONObject().put("fs_id", group.id).put("fs_name", group.name).put("fs_addid", String.valueOf(group.creatorId)));
		}
		return new JSONObject().put("type", true).put("familycircleArr", rows);
	}

	/** One circle: its members (manage_status 2 for its managers), name, creator, time, QR image (a path). */
	private static Object familyCircleInfo(Backend.Req req) throws Exception {
		long me = user(req);
		synchronized (FamilyRoutes.class) {
			FamilyRoutes.Group group = FamilyRoutes.groups.get(Long.parseLong(req.get("fs_id", "0")));
			if (group == null || !group.members.contains(me))
				return Backend.type(false, "家人圈不存在");
			JSONArray members = new JSONArray();
			for (long member : group.members)
				members.put(new JSONObject().put("member_id", String.valueOf(member)).put("nickname", familyName(member)).put("headpic", "")
						.put("manage_status", group.managers.contains(member) || member == group.creatorId ? 2 : 1));
			return new JSONObject().put("type", true).put("memberArr", members).put("fs_name", group.name).put("fs_headpic", group.headpic)
					.put("creater", familyName(group.creatorId)).put("addtime", group.addTime)
					.put("rqcodeimg", FamilyRoutes.QR_URL.substring(FamilyRoutes.QR_URL.indexOf("/qrcode")) + group.id);
		}
	}

	/** A family circle's picture (img0), which its creator alone sets; fs_headpic is its path on this server. */
	private static Object familyCirclePicture(Backend.Req req) throws Exception {
		byte[] photo = req.files.get("img0");
		synchronized (FamilyRoutes.class) {
			FamilyRoutes.Group group = FamilyRoutes.groups.get(Long.parseLong(req.get("fs_id", "0")));
			if (group == null || group.creatorId != user(req))
				return Backend.type(false, "只有创建者才拥有权限!");
			if (photo == null)
				return Backend.type(false, "图片上传失败");
			String name = "family" + group.id + "_" + Store.nextId() + ".jpg";
			FamilyRoutes.images.put(name, photo);
			group.headpic = "/upload/" + name;
			return Backend.type(true, "头像修改成功");
		}
	}

	/** Whether two users share a family circle. */
	private static boolean sameFamily(long me, long other) {
		for (FamilyRoutes.Group group : FamilyRoutes.groups.values())
			if (group.members.contains(me) && group.members.contains(other))
				return true;
		return false;
	}

	/** A relative's profile (emjson, the user's own fields) with my remark for him (guanxi). */
	private static Object familyMemberInfo(Backend.Req req) throws Exception {
		long me = user(req);
		long other = Long.parseLong(req.get("foruserid", "0"));
		synchronized (FamilyRoutes.class) {
			JSONObject user = Store.users.get(other);
			if (user == null || (me != other && !sameFamily(me, other)))
				return Backend.type(false, "不是你的家人");
			JSONObject info = new JSONObject().put("mem_name", user.optString("nickname")).put("mem_username", user.optString("account"))
					.put("mem_headpic", user.optString("headImg")).put("men_shengao", user.optInt("height")).put("men_tizhong", user.optInt("weight"))
					.put("mem_birth", user.optString("birthday")).put("mem_sex", user.optInt("sex")).put("mem_mobile", user.optString("phone"))
					.put("blood_type", user.optString("bloodType")).put("critical_illness", user.optString("criticalIllness"))
					.put("drug_allergy", user.optString("drugAllergy")).put("linkmantel", "").put("sostel", "").put("bindDev", "")
					.put("guanxi", FamilyRoutes.remarks.getOrDefault(me + ":" + other, "")).put("contactsArr", new JSONArray());
			return new JSONObject().put("type", true).put("emjson", info);
		}
	}

	/** My remark for a relative (shared with the family screens' remarks). */
	private static Object familyRemark(Backend.Req req) throws Exception {
		long me = user(req);
		long other = Long.parseLong(req.get("foruserid", "0"));
		String remark = req.get("nickname", "");
		if (remark.contains("%"))
			remark = java.net.URLDecoder.decode(remark, "UTF-8");
		synchronized (FamilyRoutes.class) {
			if (!sameFamily(me, other))
				return Backend.type(false, "不是你的家人");
			if (remark.trim().isEmpty())
				return Backend.type(false, "备注不允许为空");
			FamilyRoutes.remarks.put(me + ":" + other, remark.trim());
			return Backend.type(true, "修改成功");
		}
	}

	/** Every circle I am in with its members (mem_id, nickname, headpic). */
	private static Object familyCirclesAndMembers(Backend.Req req) throws Exception {
		long me = user(req);
		if (!Store.users.containsKey(me))
			return Backend.type(false, "用户不存在");
		JSONArray rows = new JSONArray();
		synchronized (FamilyRoutes.class) {
			for (FamilyRoutes.Group group : FamilyRoutes.groups.values())
				if (group.members.contains(me)) {
					JSONArray members = new JSONArray();
					for (long member : group.members)
						members.put(new JSONObject().put("mem_id", String.valueOf(member)).put("nickname", familyName(member)).put("headpic", ""));
					rows.put(new JSONObject().put("fs_id", String.valueOf(group.id)).put("fs_name", group.name).put("memberArr", members));
				}
		}
		return new JSONObject().put("type", true).put("familycircleArr", rows);
	}

	/**
	 * A famous doctor or hospital the operator lists (名医名院), under one tag; jgId is the institution
	 * (a circle) whose page it opens, -1 for none yet.
	 */
	public static synchronized int famousDoctor(String title, String tag, String intro, int jgId) throws Exception {
		int id = famous.size() + 1;
		famous.add(0, new JSONObject().put("id", String.valueOf(id)).put("newstitle", title).put("tag", tag)
				.put("classnavicontent", intro).put("content", "<p>" + intro + "</p>").put("smallfile", "").put("bigfile", "")
				.put("jg_id", String.valueOf(jgId)));
		return id;
	}

	/** The tags (ky1..kyN, newest first) and the newest entries as ads. */
	private static synchronized Object famousIndex(Backend.Req req) throws Exception {
		if (!Store.users.containsKey(user(req)))
			return Backend.type(false, "请先登录");
		JSONObject tags = new JSONObject();
		List<String> seen = new ArrayList<>();
		for (JSONObject entry : famous)
			if (!seen.contains(entry.getString("tag")))
				seen.add(entry.getString("tag"));
		for (int i = 0; i < seen.size(); i++)
			tags.put("ky" + (i + 1), seen.get(i));
		JSONArray ads = new JSONArray();
		for (int i = 0; i < Math.min(3, famous.size()); i++) {
			JSONObject entry = famous.get(i);
			ads.put(new JSONObject().put("id", entry.getString("id")).put("smallfile", "").put("newstitle", entry.getString("newstitle"))
					.put("urladdress", ""));
		}
		return new JSONObject().put("type", true).put("kyjson", tags).put("adArray", ads);
	}

	/** The entries under a tag (keyword; empty: all), newest first, a page at a time. */
	private static synchronized Object famousList(Backend.Req req) throws Exception {
		if (!Store.users.containsKey(user(req)))
			return Backend.type(false, "请先登录");
		String keyword = req.get("keyword", "").trim();
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject entry : famous)
			if (keyword.isEmpty() || entry.getString("tag").equals(keyword))
				rows.add(entry);
		return paged(rows, page(req), "mingyiArray");
	}

	/** A user as a row of the user lists: id, mem_userid, mem_name, mem_sex, mem_age, mem_headpic. */
	private static JSONObject userRow(long userId) throws Exception {
		JSONObject user = Store.users.get(userId);
		int sex = user.optInt("sex", 0);
		return person(userId).put("mem_sex", sex == 1 ? "男" : sex == 2 ? "女" : "").put("mem_age", user.optInt("age", 0));
	}

	/** Who follows the user (CirclesRoutes.follows), a page at a time. */
	private static Object fans(Backend.Req req) throws Exception {
		long me = user(req);
		if (!Store.users.containsKey(me))
			return Backend.type(false, "用户不存在");
		synchronized (CirclesRoutes.class) {
			List<JSONObject> rows = new ArrayList<>();
			for (Map.Entry<Long, Set<Long>> e : CirclesRoutes.follows.entrySet())
				if (e.getValue().contains(me) && Store.users.containsKey(e.getKey()))
					rows.add(userRow(e.getKey()));
			return paged(rows, page(req), "friArr");
		}
	}

	/** Users whose nickname or phone holds the keyword (not the one asking). */
	private static Object searchUsers(Backend.Req req) throws Exception {
		long me = user(req);
		if (!Store.users.containsKey(me))
			return Backend.type(false, "用户不存在");
		// the app encodes the keyword itself: a form post (InviteFriend) arrives encoded once more than a query
		String keyword = req.get("keyword", "");
		if (keyword.contains("%"))
			keyword = java.net.URLDecoder.decode(keyword, "UTF-8");
		keyword = keyword.trim();
		List<JSONObject> rows = new ArrayList<>();
		synchronized (Store.class) {
			for (JSONObject user : Store.users.values()) {
				long id = user.getLong("id");
				if (id != me && !keyword.isEmpty()
						&& (user.optString("nickname").contains(keyword) || user.optString("phone").contains(keyword)))
					rows.add(userRow(id));
			}
		}
		return paged(rows, page(req), "userArr");
	}

	/** A member asks a user into the circle; the invitation waits for the user. */
	private static Object invite(Backend.Req req) throws Exception {
		long me = user(req);
		long other = Long.parseLong(req.get("invite_id", "0"));
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		synchronized (CirclesRoutes.class) {
			if (!CirclesRoutes.circles.containsKey(fsId))
				return Backend.type(false, "圈子不存在");
			if (!members(fsId).contains(me))
				return Backend.type(false, "你不是圈子成员");
			if (!Store.users.containsKey(other))
				return Backend.type(false, "用户不存在");
			if (members(fsId).contains(other))
				return Backend.type(false, "对方已经是圈子成员了");
			if (!invited.computeIfAbsent(fsId, k -> new LinkedHashSet<>()).add(other))
				return Backend.type(false, "已经邀请过了");
			return Backend.type(true, "邀请已发送");
		}
	}

	public static Set<Long> invited(int fsId) {
		synchronized (CirclesRoutes.class) {
			return new LinkedHashSet<>(invited.getOrDefault(fsId, new LinkedHashSet<>()));
		}
	}

	/** The circle's owner: a member, and an admin of it (CirclesRoutes.admins). */
	public static void owner(int fsId, long userId) {
		synchronized (CirclesRoutes.class) {
			owners.put(fsId, userId);
			admin(fsId, userId);
		}
	}

	/** The operator makes a user one of the circle's admins (and a member). */
	public static void admin(int fsId, long userId) {
		synchronized (CirclesRoutes.class) {
			members(fsId).add(userId);
			CirclesRoutes.admins.computeIfAbsent(fsId, k -> new LinkedHashSet<>()).add(userId);
		}
	}

	/** The fs_id of the circle (or institution) of that name, or 0. */
	public static int circleId(String name) {
		synchronized (CirclesRoutes.class) {
			for (JSONObject circle : CirclesRoutes.circles.values())
				if (circle.optString("fs_name").equals(name))
					return circle.optInt("fs_id");
			return 0;
		}
	}

	public static String circleNote(int fsId) {
		synchronized (CirclesRoutes.class) {
			return CirclesRoutes.circles.get(fsId).optString("fs_note");
		}
	}

	public static String circleTags(int fsId) {
		synchronized (CirclesRoutes.class) {
			return CirclesRoutes.circles.get(fsId).optString("fs_tag");
		}
	}

	/** is_guanliyuan: 1 owner, 2 admin, 0 member, -1 none. */
	static int role(int fsId, long userId) {
		if (owners.containsKey(fsId) && owners.get(fsId) == userId)
			return 1;
		if (CirclesRoutes.admins.getOrDefault(fsId, new LinkedHashSet<>()).contains(userId))
			return 2;
		return members(fsId).contains(userId) ? 0 : -1;
	}

	private static JSONObject person(long userId) throws Exception {
		JSONObject user = Store.users.get(userId);
		return new JSONObject().put("mem_userid", userId).put("id", userId)
				.put("mem_name", user == null ? "" : user.optString("nickname", user.optString("account")))
				.put("mem_headpic", user == null ? "" : user.optString("headpic"));
	}

	/** The circle's members in joining order, a page at a time (owner and admins marked). */
	private static Object memberList(Backend.Req req) throws Exception {
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		synchronized (CirclesRoutes.class) {
			if (!CirclesRoutes.circles.containsKey(fsId))
				return Backend.type(false, "圈子不存在");
			List<JSONObject> rows = new ArrayList<>();
			for (long member : members(fsId))
				rows.add(person(member).put("is_guanliyuan", role(fsId, member)));
			return paged(rows, page(req), "dataArr");
		}
	}

	/** The same members as the institution's member list (memArray). */
	private static Object sterMembers(Backend.Req req) throws Exception {
		JSONObject answer = (JSONObject) memberList(req);
		if (answer.has("dataArr"))
			answer.put("memArray", answer.remove("dataArr"));
		return answer;
	}

	/** The most active members: by the number of their posts in the circle, most first. */
	private static Object famous(Backend.Req req) throws Exception {
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		synchronized (CirclesRoutes.class) {
			if (!CirclesRoutes.circles.containsKey(fsId))
				return Backend.type(false, "圈子不存在");
			List<JSONObject> rows = new ArrayList<>();
			for (long member : members(fsId)) {
				int count = 0;
				for (JSONObject post : CirclesRoutes.posts.values())
					if (post.getInt("fs_id") == fsId && post.getLong("mem_userid") == member)
						count++;
				rows.add(person(member).put("fs_article_num", count));
			}
			rows.sort((a, b) -> b.optInt("fs_article_num") - a.optInt("fs_article_num"));
			JSONArray array = new JSONArray();
			for (JSONObject row : rows)
				array.put(row);
			return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000).put("dataArr", array);
		}
	}

	/** The note or the labels (comma-separated) of a circle: its owner's and admins' to change. */
	private static Object edit(Backend.Req req, String field) throws Exception {
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		long userId = user(req);
		synchronized (CirclesRoutes.class) {
			JSONObject circle = CirclesRoutes.circles.get(fsId);
			if (circle == null)
				return Backend.type(false, "圈子不存在");
			if (role(fsId, userId) < 1)
				return Backend.type(false, "只有圈主和管理员才能修改");
			circle.put(field, req.get(field, "").trim());
			return Backend.type(true, "修改成功");
		}
	}

	/** A member leaves the circle; its owner cannot. */
	private static Object leave(Backend.Req req) throws Exception {
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		long userId = user(req);
		synchronized (CirclesRoutes.class) {
			int role = role(fsId, userId);
			if (role == -1)
				return Backend.type(false, "你不是圈子成员");
			if (role == 1)
				return Backend.type(false, "圈主不能退出圈子");
			members(fsId).remove(userId);
			CirclesRoutes.admins.getOrDefault(fsId, new LinkedHashSet<>()).remove(userId);
			return Backend.type(true, "已退出圈子");
		}
	}

	/** The circle's new picture (img0), served with the other uploads (FamilyRoutes). */
	private static Object picture(Backend.Req req) throws Exception {
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		long userId = user(req);
		byte[] photo = req.files.get("img0");
		synchronized (CirclesRoutes.class) {
			JSONObject circle = CirclesRoutes.circles.get(fsId);
			if (circle == null)
				return Backend.type(false, "圈子不存在");
			if (role(fsId, userId) < 1)
				return Backend.type(false, "只有圈主和管理员才能修改");
			if (photo == null)
				return Backend.type(false, "图片上传失败");
			String name = "ster" + fsId + "_" + Store.nextId() + ".jpg";
			synchronized (FamilyRoutes.class) {
				FamilyRoutes.images.put(name, photo);
			}
			circle.put("fs_headpic", FamilyRoutes.UPLOAD_URL + name);
			return Backend.type(true, "头像修改成功");
		}
	}

	/**
	 * Posts searched for words (search_key): with is_tag 1 the posts of the circles labelled so, else the
	 * posts whose title or text holds them; fs_id 0 searches every circle.
	 */
	private static Object articleSearch(Backend.Req req) throws Exception {
		String key = req.get("search_key", "").trim();
		int fsId = Integer.parseInt(req.get("fs_id", "0"));
		boolean byTag = "1".equals(req.get("is_tag"));
		synchronized (CirclesRoutes.class) {
			List<JSONObject> rows = new ArrayList<>();
			if (!key.isEmpty())
				for (JSONObject post : CirclesRoutes.posts.values()) {
					int circle = post.getInt("fs_id");
					if (fsId != 0 && circle != fsId)
						continue;
					boolean hit = byTag ? Arrays.asList(CirclesRoutes.circles.get(circle).optString("fs_tag").split(",")).contains(key)
							: (post.getString("title") + post.getString("content")).contains(key);
					if (hit)
						rows.add(0, CirclesRoutes.row(post, user(req)));
				}
			JSONObject answer = paged(rows, page(req), "artArr");
			return answer.put("pagesize", Math.max(1, answer.getInt("pagesize")));
		}
	}

	/** A circle the operator opens (labels comma-separated, as setFriendsterTag stores them): its fs_id. */
	public static int circle(String name, String note, String tags) throws Exception {
		synchronized (CirclesRoutes.class) {
			int id = ++lastId;
			while (CirclesRoutes.circles.containsKey(id))
				id = ++lastId;
			CirclesRoutes.circles.put(id, new JSONObject().put("fs_id", id).put("fs_name", name).put("fs_note", note)
					.put("fs_headpic", "").put("fs_tag", tags));
			CirclesRoutes.members.put(id, new LinkedHashSet<>());
			CirclesRoutes.admins.put(id, new LinkedHashSet<>());
			return id;
		}
	}

	public static Set<Long> members(int fsId) {
		return CirclesRoutes.members.computeIfAbsent(fsId, k -> new LinkedHashSet<>());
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

	/** Circles the user is not in, newest first, a page at a time; those whose name holds fs_name (as the institution search sends it, URL-encoded) when it is given. */
	private static Object recommended(Backend.Req req) throws Exception {
		long userId = user(req);
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		String words = java.net.URLDecoder.decode(req.get("fs_name", ""), "UTF-8").trim();
		synchronized (CirclesRoutes.class) {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject circle : CirclesRoutes.circles.values())
				if (!members(circle.getInt("fs_id")).contains(userId) && circle.getString("fs_name").contains(words))
					rows.add(0, circle);
			return paged(rows, page(req), "fsArr");
		}
	}

	/** Circles whose name holds the words asked for. */
	private static Object search(Backend.Req req) throws Exception {
		if (!Store.users.containsKey(user(req)))
			return Backend.type(false, "请先登录");
		String words = req.get("fs_name", "").trim();
		synchronized (CirclesRoutes.class) {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject circle : CirclesRoutes.circles.values())
				if (!words.isEmpty() && circle.getString("fs_name").contains(words))
					rows.add(circle);
			return paged(rows, page(req), "fsArr");
		}
	}
}
