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

/**
 * The circles of the older version: circles (圈子) and their posts with comments, likes, favourites and
 * reports (guanai_quanzi.jsp); moments and the feed of the people one follows (jigou.jsp); posting and
 * sharing (uppagepost.jsp); following users (userdata.jsp). Circles are the operator's; posts, comments
 * and follows are what the users' apps send.
 */
public final class CirclesRoutes {
	static final String JSP = "/app_api/v2.4.1/json_201411/";
	static final String QUANZI_JSP = JSP + "guanai_quanzi.jsp";
	static final int PER_PAGE = 10;

	/** Circles by fs_id: fs_id, fs_name, fs_note, fs_headpic, fs_tag, fs_leibie (category); members and admins apart. */
	static final Map<Integer, JSONObject> circles = new LinkedHashMap<>();
	static final Map<Integer, Set<Long>> members = new LinkedHashMap<>();
	static final Map<Integer, Set<Long>> admins = new LinkedHashMap<>();
	/** Posts by fs_art_id, oldest first: see post(). */
	static final Map<Integer, JSONObject> posts = new LinkedHashMap<>();
	static final Map<Integer, List<JSONObject>> comments = new LinkedHashMap<>();
	static final Map<Integer, Set<Long>> likes = new LinkedHashMap<>();
	static final Map<Integer, Set<Long>> favourites = new LinkedHashMap<>();
	static final Map<Integer, Set<Long>> reports = new LinkedHashMap<>();
	/** Each user's circle notices (someone liked or commented on their post), newest first: the old message list's fields. */
	static final Map<Long, List<JSONObject>> notices = new LinkedHashMap<>();
	private static int nextNotice = 900001;
	/** Whom each user follows, in the order followed. */
	static final Map<Long, Set<Long>> follows = new LinkedHashMap<>();
	private static int nextPost = 100, nextComment = 1;

	private CirclesRoutes() {
	}

	static void register() {
		String[] quanzi = { "getArticleDetail", "setArticleCommentAdd", "setArticleCommentDel", "setArticleLoveAdd",
				"setFavoritesAdd", "setReportAdd", "setArticleDel", "setArticleTop", "setArticleJing", "getUserDetail",
				"getUserCommentList", "getFavoritesList", "getMyFriendSter", "getFriendSterArticle" };
		for (String action : quanzi)
			Backend.route(QUANZI_JSP + "?action=" + action, req -> quanzi(action, req));
		Backend.route(JSP + "jigou.jsp?action=applystermember", CirclesRoutes::join);
		Backend.route(QUANZI_JSP + "?action=getHotArticle", CirclesRoutes::hot);
		Backend.route(QUANZI_JSP + "?action=getZhuantiList", CirclesRoutes::topics);
		Backend.route(QUANZI_JSP + "?action=getHotFriendSter", CirclesRoutes::hotCircles);
		Backend.route(QUANZI_JSP + "?action=getUserFriendSter", CirclesRoutes::joinedCircles);
		Backend.route(QUANZI_JSP + "?action=getFriendSterType", CirclesRoutes::circleTypes);
		Backend.route(QUANZI_JSP + "?action=searchFriendSter", CirclesRoutes::searchCircles);
		Backend.route(JSP + "userdata.jsp?action=getxiaoxi", CirclesRoutes::myMessages);
		Backend.route(JSP + "userdata.jsp?action=delmessage", CirclesRoutes::deleteMessage);
		String[] moments = { "getartdetail", "addarticlecomm", "addarticleclove", "delart", "sterUserAtten", "getFriendSter",
				"getsteruser", "sterfrienduser" };
		for (String action : moments)
			Backend.route(JSP + "jigou.jsp?action=" + action, req -> moments(action, req));
		Backend.route(JSP + "uppagepost.jsp?action=addsterarticleshare", CirclesRoutes::addPost);
		// setArticleAdd with fs_id 0 is a post to the family feed (FamilyRoutes), else to that circle.
		Backend.route(JSP + "uppagepost.jsp?action=setArticleAdd", req -> num(req, "fs_id", 0) == 0 ? FamilyRoutes.publish(req) : addPost(req));
		Backend.route(JSP + "userdata.jsp?action=setfriend", CirclesRoutes::follow);
		Backend.route(JSP + "userdata.jsp?action=memberSetFriendOut", CirclesRoutes::unfollow);
		Backend.route(JSP + "userdata.jsp?action=userfriend", CirclesRoutes::followed);
		try {
			circle(1, "健康养生", "饮食、运动与作息，交流养生心得", "养生,饮食", "养生");
			circle(2, "慢病交流", "高血压、糖尿病患者和家属的交流圈", "高血压,糖尿病", "疾病");
			circle(419, "新鲜事", "身边的新鲜事", "", "生活");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void circle(int id, String name, String note, String tags, String category) throws Exception {
		circles.put(id, new JSONObject().put("fs_id", id).put("fs_name", name).put("fs_note", note).put("fs_headpic", "").put("fs_tag", tags)
				.put("fs_leibie", category));
		members.put(id, new LinkedHashSet<>());
		admins.put(id, new LinkedHashSet<>());
	}

	private static long uid(Backend.Req req) {
		try {
			return Long.parseLong(req.get("userid", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int num(Backend.Req req, String name, int fallback) {
		try {
			return Integer.parseInt(req.get(name, String.valueOf(fallback)).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static String time(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
	}

	private static JSONObject user(long id) {
		JSONObject user = Store.users.get(id);
		return user == null ? new JSONObject() : user;
	}

	private static String name(long id) {
		JSONObject user = user(id);
		return user.optString("nickname", user.optString("account", "游客"));
	}

	private static <T> Set<T> set(Map<Integer, Set<T>> map, int key) {
		return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
	}

	/** A page (1-based) of rows and the number of pages. */
	private static JSONObject page(List<JSONObject> rows, int page, String key, JSONObject into) throws Exception {
		JSONArray array = new JSONArray();
		for (int i = (page - 1) * PER_PAGE; i >= 0 && i < Math.min(rows.size(), page * PER_PAGE); i++)
			array.put(rows.get(i));
		return into.put(key, array).put("pagesize", Math.max(1, (rows.size() + PER_PAGE - 1) / PER_PAGE))
				.put("refresh_time", System.currentTimeMillis() / 1000);
	}

	/** A post as a list row (topic lists, circle lists, the feed). */
	static JSONObject row(JSONObject post, long viewer) throws Exception {
		int id = post.getInt("fs_art_id");
		JSONObject circle = circles.get(post.getInt("fs_id"));
		long author = post.getLong("mem_userid");
		JSONArray last = new JSONArray();
		for (JSONObject c : comments.getOrDefault(id, new ArrayList<>()))
			last.put(new JSONObject().put("mem_name", name(c.getLong("mem_userid"))).put("content", c.getString("content")));
		return new JSONObject().put("fs_art_id", id).put("art_id", id).put("fs_type", post.getInt("fs_type"))
				.put("fs_id", post.getInt("fs_id")).put("fs_name", circle == null ? "" : circle.getString("fs_name"))
				.put("mem_userid", author).put("mem_name", name(author)).put("mem_headpic", user(author).optString("headpic"))
				.put("title", post.getString("title")).put("content", post.getString("content"))
				.put("picArr", new JSONArray()).put("is_new", 0).put("is_hot", 0)
				.put("is_jing", post.getInt("is_jing")).put("is_top", post.getInt("is_top"))
				.put("love_num", set(likes, id).size()).put("comment_num", comments.getOrDefault(id, new ArrayList<>()).size())
				.put("favorites_num", set(favourites, id).size()).put("share_num", post.getInt("share_num"))
				.put("time_str", time(post.getLong("created"))).put("create_time", time(post.getLong("created")))
				.put("distance", "").put("comArr", last);
	}

	private static List<JSONObject> rows(Iterable<JSONObject> list, long viewer) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject post : list)
			rows.add(0, row(post, viewer));
		return rows;
	}

	private static synchronized Object quanzi(String action, Backend.Req req) throws Exception {
		long me = uid(req);
		int art = num(req, "fs_art_id", 0);
		JSONObject post = posts.get(art);
		switch (action) {
		case "getArticleDetail":
			return detail(post, me, num(req, "look_type", 0), Math.max(1, num(req, "pages", 1)));
		case "getUserDetail":
		case "getUserCommentList":
		case "getFavoritesList":
			return userLists(action, me, Math.max(1, num(req, "pages", 1)));
		case "getMyFriendSter":
			return myCircles(me);
		case "getFriendSterArticle":
			return circlePosts(num(req, "fs_id", 0), me, Math.max(1, num(req, "pages", 1)), req.get("fs_tag_name", ""));
		default:
			break;
		}
		if (!Store.users.containsKey(me))
			return Backend.type(false, "请先登录");
		if (action.equals("setArticleCommentDel")) {
			int commentId = num(req, "fs_comm_id", 0);
			for (List<JSONObject> list : comments.values())
				for (JSONObject c : list)
					if (c.getInt("id") == commentId) {
						if (c.getLong("mem_userid") != me)
							return Backend.type(false, "只能删除自己的评论");
						list.remove(c);
						return Backend.type(true, "删除成功");
					}
			return Backend.type(false, "评论不存在");
		}
		if (post == null)
			return Backend.type(false, "帖子不存在");
		boolean admin = set(admins, post.getInt("fs_id")).contains(me);
		switch (action) {
		case "setArticleCommentAdd": {
			String content = req.get("content", "").trim();
			if (content.isEmpty())
				return Backend.type(false, "评论内容不能为空");
			List<JSONObject> list = comments.computeIfAbsent(art, k -> new ArrayList<>());
			list.add(new JSONObject().put("id", nextComment++).put("mem_userid", me).put("content", content)
					.put("reply_id", num(req, "reply_id", 0)).put("created", System.currentTimeMillis())
					.put("order_num", list.isEmpty() ? 1 : list.get(list.size() - 1).getInt("order_num") + 1));
			notice(post, me, 0, "有了新的评论", content);
			return Backend.type(true, "评论成功").put("now_num", list.size());
		}
		case "setArticleLoveAdd":
			if (!set(likes, art).add(me))
				return Backend.type(false, "你已经赞过了");
			notice(post, me, 1, "有人赞了我", post.getString("title"));
			return Backend.type(true, "点赞成功").put("now_num", set(likes, art).size());
		case "setFavoritesAdd":
			if (num(req, "is_shoucang", 1) == 1) {
				set(favourites, art).add(me);
				return Backend.type(true, "收藏成功");
			}
			set(favourites, art).remove(me);
			return Backend.type(true, "已取消收藏");
		case "setReportAdd":
			if (num(req, "report_type", 0) == 0 && !set(reports, art).add(me))
				return Backend.type(false, "你已经举报过了");
			return Backend.type(true, "举报成功，我们会尽快处理");
		case "setArticleDel":
			if (post.getLong("mem_userid") != me && !admin)
				return Backend.type(false, "只能删除自己的帖子");
			posts.remove(art);
			return Backend.type(true, "删除成功").put("fs_id", post.getInt("fs_id"));
		case "setArticleTop":
			if (!admin)
				return Backend.type(false, "只有管理员才能置顶");
			post.put("is_top", num(req, "is_top", 0) == 1 ? 1 : 0);
			return Backend.type(true, post.getInt("is_top") == 1 ? "置顶成功" : "已取消置顶").put("fs_art_id", art);
		case "setArticleJing":
			if (!admin)
				return Backend.type(false, "只有管理员才能加精");
			post.put("is_jing", num(req, "is_jing", 0) == 1 ? 1 : 0);
			return Backend.type(true, post.getInt("is_jing") == 1 ? "加精成功" : "已取消加精").put("fs_art_id", art);
		default:
			return Backend.type(false, "未知操作");
		}
	}

	/** A post with one page of its comments: look_type 0 all in floor order, 1 the author's only, 2 newest first. */
	private static JSONObject detail(JSONObject post, long me, int lookType, int page) throws Exception {
		if (post == null)
			return new JSONObject().put("type", false).put("msg", "帖子不存在或已被删除");
		int art = post.getInt("fs_art_id");
		int fsId = post.getInt("fs_id");
		long author = post.getLong("mem_userid");
		JSONObject answer = row(post, me);
		answer.put("type", true).put("article_title", post.getString("title"))
				.put("is_guanliyuan", set(admins, fsId).contains(me) ? 1 : 0).put("is_gong", 0)
				.put("mem_yi_zan", set(likes, art).contains(me) ? 1 : 0)
				.put("mem_yi_shoucang", set(favourites, art).contains(me) ? 1 : 0)
				.put("mem_yi_jubao", set(reports, art).contains(me) ? 1 : 0);
		JSONArray lovers = new JSONArray();
		for (long lover : set(likes, art))
			lovers.put(new JSONObject().put("love_user_id", lover).put("mem_headpic", user(lover).optString("headpic")));
		answer.put("loveArr", lovers);
		List<JSONObject> list = new ArrayList<>();
		Map<Integer, JSONObject> byId = new LinkedHashMap<>();
		for (JSONObject c : comments.getOrDefault(art, new ArrayList<>()))
			byId.put(c.getInt("id"), c);
		for (JSONObject c : byId.values()) {
			long who = c.getLong("mem_userid");
			if (lookType == 1 && who != author)
				continue;
			JSONObject replied = byId.get(c.getInt("reply_id"));
			JSONObject shown = new JSONObject().put("id", c.getInt("id")).put("mem_userid", who).put("mem_name", name(who))
					.put("mem_headpic", user(who).optString("headpic")).put("is_lou", who == author ? 1 : 0)
					.put("order_num", c.getInt("order_num")).put("content", c.getString("content"))
					.put("reply_order_num", replied == null ? 0 : replied.getInt("order_num"))
					.put("reply_content", replied == null ? "" : replied.getString("content")).put("create_time", time(c.getLong("created")));
			if (lookType == 2)
				list.add(0, shown);
			else
				list.add(shown);
		}
		return page(list, page, "comArr", answer);
	}

	/** A user's page (their posts), the posts they commented on, or their favourites. */
	private static JSONObject userLists(String action, long user, int page) throws Exception {
		if (!Store.users.containsKey(user))
			return new JSONObject().put("type", false).put("msg", "用户不存在");
		List<JSONObject> chosen = new ArrayList<>();
		int commented = 0, favoured = 0, written = 0, joined = 0;
		for (JSONObject post : posts.values()) {
			int art = post.getInt("fs_art_id");
			boolean mine = post.getLong("mem_userid") == user;
			boolean replied = false;
			for (JSONObject c : comments.getOrDefault(art, new ArrayList<>()))
				replied |= c.getLong("mem_userid") == user;
			boolean favourite = set(favourites, art).contains(user);
			written += mine ? 1 : 0;
			commented += replied ? 1 : 0;
			favoured += favourite ? 1 : 0;
			if (action.equals("getUserDetail") ? mine : action.equals("getUserCommentList") ? replied : favourite)
				chosen.add(post);
		}
		for (Set<Long> m : members.values())
			joined += m.contains(user) ? 1 : 0;
		JSONObject answer = new JSONObject().put("type", true).put("mem_name", name(user))
				.put("mem_headpic", user(user).optString("headpic")).put("mem_sex", user(user).optInt("sex", 0))
				.put("user_fs_num", joined).put("user_comment_num", commented).put("user_favorites_num", favoured)
				.put("user_article_num", written).put("artCounts", chosen.size());
		return page(rows(chosen, user), page, "artArr", answer);
	}

	private static JSONObject myCircles(long me) throws Exception {
		JSONArray mine = new JSONArray(), others = new JSONArray();
		for (JSONObject circle : circles.values())
			(set(members, circle.getInt("fs_id")).contains(me) ? mine : others).put(circle);
		String lastTitle = "";
		for (JSONObject post : posts.values())
			if (post.getLong("mem_userid") == me)
				lastTitle = post.getString("title");
		return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000)
				.put("jsondata", new JSONObject().put("fs_art_title", lastTitle).put("fs_message_num", unread(me)))
				.put("myArr", mine).put("recomArr", others);
	}

	/** A circle's posts, pinned first then newest; fs_tag_name (a label) keeps the posts that mention it. */
	private static JSONObject circlePosts(int fsId, long me, int page, String label) throws Exception {
		JSONObject circle = circles.get(fsId);
		if (circle == null)
			return new JSONObject().put("type", false).put("msg", "圈子不存在");
		List<JSONObject> chosen = new ArrayList<>();
		for (JSONObject post : posts.values())
			if (post.getInt("fs_id") == fsId && (label.isEmpty() || (post.getString("title") + post.getString("content")).contains(label)))
				chosen.add(post);
		List<JSONObject> rows = rows(chosen, me);
		rows.sort((a, b) -> b.optInt("is_top") - a.optInt("is_top"));
		JSONObject answer = new JSONObject(circle.toString()).put("type", true).put("fs_article_num", chosen.size())
				.put("is_chengyuan", set(members, fsId).contains(me) ? 1 : 0);
		return page(rows, page, "artArr", answer);
	}

	/** Moments (the same posts, as the moment screens read them): a moment, comment, like, delete, the feeds. */
	private static synchronized Object moments(String action, Backend.Req req) throws Exception {
		long me = uid(req);
		int art = num(req, "fs_art_id", 0);
		JSONObject post = posts.get(art);
		int page = Math.max(1, num(req, "pages", 1));
		switch (action) {
		case "sterUserAtten": {
			List<JSONObject> chosen = new ArrayList<>();
			Set<Long> followed = follows.getOrDefault(me, new LinkedHashSet<>());
			for (JSONObject p : posts.values())
				if (followed.contains(p.getLong("mem_userid")))
					chosen.add(p);
			return page(rows(chosen, me), page, "artArr", new JSONObject().put("type", true));
		}
		case "getFriendSter": {
			int fsId = num(req, "fs_id", 0);
			List<JSONObject> chosen = new ArrayList<>();
			for (JSONObject p : posts.values())
				if (p.getInt("fs_id") == fsId)
					chosen.add(p);
			JSONObject circle = circles.get(fsId);
			return page(rows(chosen, me), page, "artArr", new JSONObject().put("type", true)
					.put("fs_name", circle == null ? "" : circle.getString("fs_name")));
		}
		case "getsteruser":
		case "sterfrienduser": {
			// A user's profile: their moments, counts, and whether the viewer follows them (1) or both follow each other (2).
			long friend = Long.parseLong(req.get("friend_userid", String.valueOf(me)));
			if (!Store.users.containsKey(friend))
				return new JSONObject().put("type", false).put("msg", "用户不存在");
			List<JSONObject> chosen = new ArrayList<>();
			int commented = 0;
			for (JSONObject p : posts.values()) {
				if (p.getLong("mem_userid") == friend)
					chosen.add(p);
				for (JSONObject c : comments.getOrDefault(p.getInt("fs_art_id"), new ArrayList<>()))
					commented += c.getLong("mem_userid") == friend ? 1 : 0;
			}
			int fans = 0;
			for (Set<Long> followed : follows.values())
				fans += followed.contains(friend) ? 1 : 0;
			boolean iFollow = follows.getOrDefault(me, new LinkedHashSet<>()).contains(friend);
			boolean theyFollow = follows.getOrDefault(friend, new LinkedHashSet<>()).contains(me);
			JSONObject u = user(friend);
			return page(rows(chosen, me), page, "artArr", new JSONObject().put("type", true).put("mem_name", name(friend))
					.put("mem_headpic", u.optString("headpic")).put("mem_age", u.optInt("age", 0)).put("mem_sex", u.optInt("sex", 0))
					.put("friendster_comment_num", commented).put("friend_fans_num", fans)
					.put("friend_atten_num", follows.getOrDefault(friend, new LinkedHashSet<>()).size())
					.put("atten", iFollow ? (theyFollow ? 2 : 1) : 0));
		}
		case "getartdetail": {
			if (post == null)
				return new JSONObject().put("type", false).put("msg", "动态不存在或已被删除");
			JSONObject answer = row(post, me).put("type", true).put("msg", "");
			JSONArray lovers = new JSONArray(), all = new JSONArray();
			for (long lover : set(likes, art))
				lovers.put(new JSONObject().put("mem_headpic", user(lover).optString("headpic")));
			for (JSONObject c : comments.getOrDefault(art, new ArrayList<>()))
				all.put(new JSONObject().put("mem_headpic", user(c.getLong("mem_userid")).optString("headpic"))
						.put("mem_name", name(c.getLong("mem_userid"))).put("create_time", time(c.getLong("created")))
						.put("content", c.getString("content")));
			return answer.put("loveArr", lovers).put("comArr", all).put("refresh_time", System.currentTimeMillis() / 1000);
		}
		default:
			break;
		}
		if (!Store.users.containsKey(me))
			return Backend.type(false, "请先登录");
		if (post == null)
			return Backend.type(false, "动态不存在");
		switch (action) {
		case "addarticlecomm": {
			String content = req.get("content", "").trim();
			if (content.isEmpty())
				return Backend.type(false, "评论内容不能为空");
			List<JSONObject> list = comments.computeIfAbsent(art, k -> new ArrayList<>());
			list.add(new JSONObject().put("id", nextComment++).put("mem_userid", me).put("content", content).put("reply_id", 0)
					.put("created", System.currentTimeMillis())
					.put("order_num", list.isEmpty() ? 1 : list.get(list.size() - 1).getInt("order_num") + 1));
			notice(post, me, 0, "有了新的评论", content);
			return Backend.type(true, "评论成功").put("artJson", row(post, me));
		}
		case "addarticleclove":
			if (!set(likes, art).add(me))
				return Backend.type(false, "你已经赞过了");
			notice(post, me, 1, "有人赞了我", post.getString("content"));
			return Backend.type(true, "点赞成功").put("artJson", row(post, me));
		case "delart":
			if (post.getLong("mem_userid") != me)
				return Backend.type(false, "只能删除自己的动态");
			posts.remove(art);
			return Backend.type(true, "删除成功");
		default:
			return Backend.type(false, "未知操作");
		}
	}

	/** Tells the author of a post that someone else liked it (type 1) or commented on it (type 0). */
	private static void notice(JSONObject post, long from, int type, String title, String content) throws Exception {
		long author = post.getLong("mem_userid");
		if (author == from)
			return;
		notices.computeIfAbsent(author, k -> new ArrayList<>()).add(0, new JSONObject().put("id", nextNotice++).put("is_look", 0)
				.put("title", title).put("status", 0).put("pushtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("content", content).put("mem_name", name(from)).put("headpic", user(from).optString("headpic")).put("type", type)
				.put("familycreatetime", "").put("member_count", 0).put("mem_mobile", "")
				.put("extras", new JSONObject().put("extension1", String.valueOf(post.getInt("fs_art_id"))).put("extension2", "")));
	}

	private static int unread(long user) {
		int n = 0;
		for (JSONObject notice : notices.getOrDefault(user, new ArrayList<>()))
			n += notice.optInt("is_look") == 0 ? 1 : 0;
		return n;
	}

	/** My circle notices (msg_type 2), all on one page. */
	private static synchronized Object myMessages(Backend.Req req) throws Exception {
		long me = uid(req);
		if (!Store.users.containsKey(me))
			return new JSONObject().put("type", false).put("msg", "用户不存在");
		JSONArray rows = new JSONArray();
		for (JSONObject notice : notices.getOrDefault(me, new ArrayList<>()))
			rows.put(notice);
		return new JSONObject().put("type", true).put("pagesize", 1).put("jsonarray", rows);
	}

	/** Deletes one of my notices or one of my system messages (those kept by the profile routes). */
	private static synchronized Object deleteMessage(Backend.Req req) throws Exception {
		long me = uid(req);
		int mid = num(req, "mid", 0);
		for (List<JSONObject> list : java.util.Arrays.asList(notices.get(me), ProfileRoutes.messages.get(me)))
			if (list != null)
				for (JSONObject message : list)
					if (message.optInt("id") == mid) {
						list.remove(message);
						return Backend.type(true, "删除成功");
					}
		return Backend.type(false, "消息不存在");
	}

	/** Hot posts: the most liked and commented first; the top three also make the carousel. */
	private static synchronized Object hot(Backend.Req req) throws Exception {
		List<JSONObject> rows = rows(posts.values(), 0);
		rows.sort((a, b) -> (b.optInt("love_num") + b.optInt("comment_num")) - (a.optInt("love_num") + a.optInt("comment_num")));
		JSONArray carousel = new JSONArray();
		for (int i = 0; i < Math.min(3, rows.size()); i++)
			carousel.put(new JSONObject().put("c_pic_file", "").put("title", rows.get(i).getString("title"))
					.put("fs_art_id", rows.get(i).getInt("fs_art_id")).put("fs_type", 0).put("urladdress", ""));
		return page(rows, Math.max(1, num(req, "pages", 1)), "artArr", new JSONObject().put("type", true).put("lunboArr", carousel));
	}

	/** Health topics: the circles with their labels (a topic's label is searched by SearchArticle). */
	private static synchronized Object topics(Backend.Req req) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject circle : circles.values())
			rows.add(circle);
		return page(rows, Math.max(1, num(req, "pages", 1)), "jsondata", new JSONObject().put("type", true));
	}

	/** A circle as a row of the circle lists, for this viewer: its members (fs_num) and whether the viewer is one (is_chengyuan). */
	private static JSONObject circleRow(JSONObject circle, long viewer) throws Exception {
		Set<Long> in = set(members, circle.getInt("fs_id"));
		return new JSONObject(circle.toString()).put("fs_num", in.size()).put("is_chengyuan", in.contains(viewer) ? 1 : 0);
	}

	/** Every circle, the most members first (then the most posts); the first two are also the featured ones. */
	private static synchronized Object hotCircles(Backend.Req req) throws Exception {
		long me = uid(req);
		Map<Integer, Integer> postCount = new LinkedHashMap<>();
		for (JSONObject post : posts.values())
			postCount.merge(post.getInt("fs_id"), 1, Integer::sum);
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject circle : circles.values())
			rows.add(circleRow(circle, me).put("fs_article_num", postCount.getOrDefault(circle.getInt("fs_id"), 0)));
		rows.sort((a, b) -> a.optInt("fs_num") != b.optInt("fs_num") ? b.optInt("fs_num") - a.optInt("fs_num")
				: b.optInt("fs_article_num") - a.optInt("fs_article_num"));
		JSONArray featured = new JSONArray();
		for (int i = 0; i < Math.min(2, rows.size()); i++)
			featured.put(rows.get(i));
		return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000)
				.put("recomHotArr", featured).put("fsArr", new JSONArray(rows));
	}

	/** The circles a user joined. */
	private static synchronized Object joinedCircles(Backend.Req req) throws Exception {
		long me = uid(req);
		if (!Store.users.containsKey(me))
			return Backend.type(false, "请先登录");
		JSONArray rows = new JSONArray();
		for (JSONObject circle : circles.values())
			if (set(members, circle.getInt("fs_id")).contains(me))
				rows.put(circleRow(circle, me));
		return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000).put("fsArr", rows);
	}

	/** The circles' categories (circles opened without one are in none), each with how many circles it has. */
	private static synchronized Object circleTypes(Backend.Req req) throws Exception {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject circle : circles.values())
			if (!circle.optString("fs_leibie").isEmpty())
				counts.merge(circle.getString("fs_leibie"), 1, Integer::sum);
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet())
			rows.put(new JSONObject().put("fs_leibie", e.getKey()).put("fs_num", e.getValue()));
		return new JSONObject().put("type", true).put("refresh_time", System.currentTimeMillis() / 1000).put("typeArr", rows);
	}

	/** Circles found: type 1 those of the category keyword, type 2 those whose name, note or labels hold the keyword; a page at a time. */
	private static synchronized Object searchCircles(Backend.Req req) throws Exception {
		long me = uid(req);
		String keyword = req.get("keyword", "").trim();
		int type = num(req, "type", 2);
		if (keyword.isEmpty())
			return Backend.type(false, "请输入要搜索的圈子");
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject circle : circles.values())
			if (type == 1 ? circle.optString("fs_leibie").equals(keyword)
					: (circle.optString("fs_name") + circle.optString("fs_note") + circle.optString("fs_tag")).contains(keyword))
				rows.add(circleRow(circle, me));
		return page(rows, Math.max(1, num(req, "pages", 1)), "fsArr", new JSONObject().put("type", true));
	}

	private static synchronized Object join(Backend.Req req) throws Exception {
		long me = uid(req);
		int fsId = num(req, "fs_id", 0);
		if (!Store.users.containsKey(me))
			return Backend.type(false, "请先登录");
		if (!circles.containsKey(fsId))
			return Backend.type(false, "圈子不存在");
		if (!set(members, fsId).add(me))
			return Backend.type(false, "你已经是圈子成员了");
		return Backend.type(true, "已加入" + circles.get(fsId).getString("fs_name"));
	}

	/** A post in a circle (setArticleAdd: title and text) or a moment / a share of another post (addsterarticleshare). */
	private static synchronized Object addPost(Backend.Req req) throws Exception {
		long me = uid(req);
		if (!Store.users.containsKey(me))
			return Backend.type(false, "请先登录");
		int shared = num(req, "share_art_id", 0);
		boolean share = num(req, "is_share", 0) == 1;
		JSONObject original = posts.get(shared);
		if (share && original == null)
			return Backend.type(false, "分享的内容不存在");
		int fsId = share ? original.getInt("fs_id") : num(req, "fs_id", 0);
		if (!circles.containsKey(fsId))
			return Backend.type(false, "圈子不存在");
		String content = req.get("content", "").trim();
		if (share)
			content = (content.isEmpty() ? "分享" : content) + "//@" + name(original.getLong("mem_userid")) + "：" + original.getString("content");
		if (content.isEmpty())
			return Backend.type(false, "内容不能为空");
		String title = req.get("title", "").trim();
		if (title.isEmpty())
			title = content.length() > 20 ? content.substring(0, 20) : content;
		if (share)
			original.put("share_num", original.getInt("share_num") + 1);
		int id = post(me, fsId, title, content);
		return Backend.type(true, share ? "分享成功" : "发表成功").put("fs_art_id", id);
	}

	/** Stores a post: fs_art_id, fs_id, fs_type 0, mem_userid, title, content, created, is_top, is_jing, share_num. */
	static int post(long author, int fsId, String title, String content) throws Exception {
		int id = ++nextPost;
		posts.put(id, new JSONObject().put("fs_art_id", id).put("fs_id", fsId).put("fs_type", 0).put("mem_userid", author)
				.put("title", title).put("content", content).put("created", System.currentTimeMillis())
				.put("is_top", 0).put("is_jing", 0).put("share_num", 0));
		return id;
	}

	private static synchronized Object follow(Backend.Req req) throws Exception {
		long me = uid(req);
		long other = Long.parseLong(req.get("fu_id", "0"));
		if (!Store.users.containsKey(me) || !Store.users.containsKey(other))
			return Backend.type(false, "用户不存在");
		if (me == other)
			return Backend.type(false, "不能关注自己");
		if (!follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(other))
			return Backend.type(false, "已经关注过了");
		return Backend.type(true, "关注成功");
	}

	private static synchronized Object unfollow(Backend.Req req) throws Exception {
		long me = uid(req);
		long other = Long.parseLong(req.get("fu_id", "0"));
		if (!follows.computeIfAbsent(me, k -> new LinkedHashSet<>()).remove(other))
			return Backend.type(false, "还没有关注该用户");
		return Backend.type(true, "已取消关注");
	}

	/** Whom a user follows, a page at a time. */
	private static synchronized Object followed(Backend.Req req) throws Exception {
		long me = uid(req);
		if (!Store.users.containsKey(me))
			return new JSONObject().put("type", false).put("msg", "用户不存在");
		List<JSONObject> rows = new ArrayList<>();
		for (long other : follows.getOrDefault(me, new LinkedHashSet<>())) {
			JSONObject u = user(other);
			int sex = u.optInt("sex", 0);
			rows.add(new JSONObject().put("mem_userid", other).put("id", other).put("mem_name", name(other))
					.put("mem_sex", sex == 1 ? "男" : sex == 2 ? "女" : "").put("mem_age", u.optInt("age", 0))
					.put("mem_headpic", u.optString("headpic")));
		}
		return page(rows, Math.max(1, num(req, "pages", 1)), "friArr", new JSONObject().put("type", true));
	}
}
