/*
 * Check-up bookings, institution subscriptions and their messages, the hub and service-grid ads, a
 * paged shop index and members' health reports are all served from static in-memory collections,
 * which register fills with fixed ads, two shop categories, five commodities and two check-up
 * packages, so it has to run before these routes answer. Most handlers and the public feeder
 * methods synchronize on this class to share that state; myCircles instead locks CirclesRoutes,
 * whose circles also serve as the institutions here. A booking starts submitted, becomes booked at
 * the hospital's first reply and can be cancelled only while still submitted. A subscription
 * stores how many of the institution's messages the user has read, so the unread count is the
 * list's size minus that number, and both subscribing and reading set it to the current size.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The older version's services: check-up packages and their bookings (tijian.jsp; the list and the
 * details are asked over https); subscriptions to institutions (机构, kept as circles in CirclesRoutes)
 * and the institutions' messages (my institutions: getfuwu); the service hub (my circles, the operator's ads), the health service
 * grid (its ads and page, the shop's categories at the fixed address), a member's health reports.
 */
public final class ServicesRoutes {
	static final String TIJIAN_JSP = "/act/json/tijian.jsp";
	static final String APPPUSH_JSP = "/app_api/v2.4.1/json_201411/apppush.jsp";
	static final String JIGOU_JSP = "/app_api/v2.4.1/json_201411/jigou.jsp";
	static final String YISHIHU_JSP = "/wap/yishihu.jsp";
	static final String HEALTHSERVER_JSP = "/app_api/v2.4.1/json_201411/healthserver.jsp";
	static final String GUANAI_JSP = "/app_api/v2.4.1/json_201411/guanai.jsp";

	/** Booking states (TijianIntro's STATE_*) and the words the booking list shows for them. */
	static final int SUBMITTED = 0, BOOKED = 1, CANCELLED = 5;

	/** The operator's check-up packages: pro_id, taocan, dizhi (the items), tupian, yiyuan_id, yiyuan_name. */
	static final List<JSONObject> packages = new ArrayList<>();
	/** Bookings by yuyue_id: userid, pro_id, yuyue_state and the booking form's fields. */
	static final Map<Integer, JSONObject> bookings = new LinkedHashMap<>();
	private static final AtomicInteger bookingIds = new AtomicInteger(300);

	/** Each user's subscriptions in order: institution fs_id -> how many of its messages the user has read. */
	static final Map<Long, Map<Integer, Integer>> subscriptions = new LinkedHashMap<>();
	/** Each institution's messages, oldest first (xiaoxiArr rows), and the time of each (ms). */
	static final Map<Integer, List<JSONObject>> messages = new LinkedHashMap<>();
	/** Each institution's menu (menu_daohang.button). */
	static final Map<Integer, JSONArray> menus = new LinkedHashMap<>();

	/** The operator's ads of the service hub (appsyList rows) and of the health service grid (adArray rows). */
	static final JSONArray hubAds = new JSONArray(), serviceAds = new JSONArray();
	/** The shop's categories (categoryList rows). */
	static final JSONArray shopCategories = new JSONArray();
	/** The shop's commodities (productList rows: autoID, classID the category, productName, jumpURL, currentPrice, summary, price ...). */
	static final List<JSONObject> commodities = new ArrayList<>();
	/** Each member's health reports, oldest first (jsonArray rows). */
	static final Map<Long, List<JSONObject>> reports = new LinkedHashMap<>();

	private ServicesRoutes() {
	}

	static void register() {
		Backend.route(TIJIAN_JSP + "?action=getYuyueList", ServicesRoutes::bookingList);
		Backend.route(TIJIAN_JSP + "?action=addYuyue", ServicesRoutes::book);
		Backend.route(TIJIAN_JSP + "?action=getYuyueDetail", ServicesRoutes::bookingDetail);
		Backend.route(TIJIAN_JSP + "?action=quxiaoYuyue", ServicesRoutes::cancel);
		Backend.route(APPPUSH_JSP + "?action=getDingyuList", ServicesRoutes::subscriptionList);
		Backend.route(APPPUSH_JSP + "?action=showjigou", ServicesRoutes::institutionMenu);
		Backend.route(APPPUSH_JSP + "?action=getfuwu", ServicesRoutes::myInstitutions);
		Backend.route(APPPUSH_JSP + "?action=getDingyuXiaoxiList", ServicesRoutes::institutionMessages);
		Backend.route(JIGOU_JSP + "?action=showjigou", ServicesRoutes::institution);
		Backend.route(YISHIHU_JSP + "?action=jigou_fuwu", ServicesRoutes::subscribe);
		Backend.route(YISHIHU_JSP + "?action=jigou_fuwu_jb", ServicesRoutes::unsubscribe);
		Backend.route(JIGOU_JSP + "?action=getsterlist", ServicesRoutes::myCircles);
		Backend.route("/act/json/sysapp.jsp?action=getAPPImg", ServicesRoutes::hubAds);
		Backend.route(HEALTHSERVER_JSP + "?action=getHealthIndex", ServicesRoutes::healthIndex);
		Backend.route("/v1/shop.vhtml", ServicesRoutes::shopIndex);
		Backend.route("/api/v1/shop.vhtml", ServicesRoutes::shopIndex);
		Backend.route(GUANAI_JSP + "?action=getReport", ServicesRoutes::healthReports);
		try {
			hubAds.put(new JSONObject().put("c_pic_file", "").put("title", "冬季养生讲座报名中").put("fs_art_id", 0).put("fs_type", 0)
					.put("urladdress", "http://app.example/html/conncern/jiangzuo.html"));
			hubAds.put(new JSONObject().put("c_pic_file", "").put("title", "家庭医生签约服务").put("fs_art_id", 0).put("fs_type", 0)
					.put("urladdress", "http://app.example/html/conncern/qianyue.html"));
			serviceAds.put(new JSONObject().put("smallfile", "").put("newstitle", "老年人免费体检季")
					.put("urladdress", "http://app.vendor.example/html/conncern/tijian_ad.html"));
			serviceAds.put(new JSONObject().put("smallfile", "").put("newstitle", "三甲医院专家在线")
					.put("urladdress", "http://app.vendor.example/html/conncern/zhuanjia_ad.html"));
			shopCategories.put(new JSONObject().put("icon", "").put("categoryName", "健康器械").put("categoryId", 1));
			shopCategories.put(new JSONObject().put("icon", "").put("categoryName", "营养保健").put("categoryId", 2));
			commodity(1, "电子血压计", "上臂式，一键测量，语音播报", "199.00", 268);
			commodity(1, "血糖仪套装", "含50支试纸和采血针", "159.00", 199);
			commodity(1, "老人定位手环", "实时定位、一键呼救、计步", "299.00", 399);
			commodity(2, "深海鱼油软胶囊", "100粒装，每日两粒", "128.00", 168);
			commodity(2, "钙维生素D片", "60片装，中老年适用", "69.00", 89);
			checkupPackage(11, "老年人基础体检套餐", "血常规、尿常规、肝功能、心电图", 21, "市第一人民医院体检中心");
			checkupPackage(12, "心脑血管专项体检", "血脂、颈动脉彩超、头颅CT", 22, "市中心医院健康管理中心");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void checkupPackage(int id, String name, String items, int hospitalId, String hospital) throws Exception {
		packages.add(new JSONObject().put("pro_id", id).put("taocan", name).put("dizhi", items).put("tupian", "")
				.put("yiyuan_id", hospitalId).put("yiyuan_name", hospital));
	}

	private static void commodity(int category, String name, String summary, String currentPrice, int price) throws Exception {
		int id = commodities.size() + 1;
		String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		commodities.add(new JSONObject().put("autoID", id).put("classID", category).put("fileID", 0).put("isEnable", 1)
				.put("productName", name).put("jumpURL", "http://www.shop.example/product.vhtml?id=" + id)
				.put("currentPrice", currentPrice).put("summary", summary).put("price", price)
				.put("addTime", day).put("updateTime", day));
	}

	private static JSONObject checkupPackage(String id) {
		for (JSONObject p : packages)
			if (p.optString("pro_id").equals(id))
				return p;
		return null;
	}

	private static String state(int state) {
		switch (state) {
		case SUBMITTED:
			return "已提交";
		case BOOKED:
			return "已预约";
		case CANCELLED:
			return "已取消";
		default:
			return "";
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** The user's bookings (newest first), then every package the user has no open booking of. */
	private static synchronized Object bookingList(Backend.Req req) throws Exception {
		long userId = Long.parseLong(req.get("userid", "0"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		JSONArray rows = new JSONArray();
		List<String> open = new ArrayList<>();
		List<Integer> ids = new ArrayList<>(bookings.keySet());
		for (int i = ids.size() - 1; i >= 0; i--) {
			JSONObject b = bookings.get(ids.get(i));
			if (b.getLong("userid") != userId)
				continue;
			JSONObject p = checkupPackage(b.getString("pro_id"));
			int state = b.getInt("yuyue_state");
			if (state != CANCELLED)
				open.add(b.getString("pro_id"));
			rows.put(new JSONObject().put("yuyue", 1).put("pro_id", p.get("pro_id")).put("yuyue_id", ids.get(i))
					.put("taocan", p.get("taocan")).put("yuyue_state", state).put("tupian", p.get("tupian"))
					.put("dizhi", p.get("dizhi")).put("zhuangtai", state(state)).put("tijian_shijian", b.get("tijian_date")));
		}
		for (JSONObject p : packages)
			if (!open.contains(p.getString("pro_id")))
				rows.put(new JSONObject().put("yuyue", 0).put("pro_id", p.get("pro_id")).put("yuyue_id", 0)
						.put("taocan", p.get("taocan")).put("yuyue_state", -1).put("tupian", p.get("tupian"))
						.put("dizhi", p.get("dizhi")).put("zhuangtai", "未预约").put("tijian_shijian", "")
						.put("yiyuan_id", p.get("yiyuan_id")).put("yiyuan_name", p.get("yiyuan_name")));
		return new JSONObject().put("type", true).put("msg", "").put("refresh_time", System.currentTimeMillis() / 1000)
				.put("dataArr", rows);
	}

	private static synchronized Object book(Backend.Req req) throws Exception {
		long userId = Long.parseLong(req.get("userid", "0"));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "用户不存在");
		JSONObject p = checkupPackage(req.get("pro_id", ""));
		if (p == null)
			return Backend.type(false, "体检套餐不存在");
		if (!p.getString("yiyuan_id").equals(req.get("yiyuan_id")))
			return Backend.type(false, "该体检机构没有这个套餐");
		for (JSONObject b : bookings.values())
			if (b.getLong("userid") == userId && b.getString("pro_id").equals(p.getString("pro_id"))
					&& b.getInt("yuyue_state") != CANCELLED)
				return Backend.type(false, "这个套餐已经预约过了");
		int id = bookingIds.incrementAndGet();
		JSONObject b = new JSONObject().put("userid", userId).put("pro_id", p.getString("pro_id")).put("yuyue_state", SUBMITTED)
				.put("add_time", now()).put("huifu1", "").put("huifu1_time", "").put("huifu2", "").put("huifu2_time", "");
		for (String field : new String[] { "tijian_name", "tijian_mobile", "tijian_date", "sex", "age", "idcard", "fapiao",
				"fapiao_leixing", "fapiao_taitou", "fapiao_neirong", "fapiao_ren", "fapiao_dianhua", "fapiao_dizhi" })
			b.put(field, req.get(field, ""));
		bookings.put(id, b);
		return Backend.type(true, "预约已提交，等待医院确认").put("yuyue_id", String.valueOf(id));
	}

	private static JSONObject booking(Backend.Req req) {
		JSONObject b = bookings.get(Integer.parseInt(req.get("yuyue_id", "0").replaceAll("\\D", "0")));
		return b != null && b.optString("userid").equals(req.get("userid")) ? b : null;
	}

	private static synchronized Object bookingDetail(Backend.Req req) throws Exception {
		JSONObject b = booking(req);
		if (b == null)
			return Backend.type(false, "预约不存在");
		JSONObject p = checkupPackage(b.getString("pro_id"));
		return Backend.type(true, "").put("tijian_name", b.get("tijian_name")).put("tijian_idcard", b.get("idcard"))
				.put("tijian_mobile", b.get("tijian_mobile")).put("tijian_date", b.get("tijian_date"))
				.put("yiyuan_name", p.get("yiyuan_name")).put("add_time", b.get("add_time"))
				.put("huifu1", b.get("huifu1")).put("huifu1_time", b.get("huifu1_time"))
				.put("huifu2", b.get("huifu2")).put("huifu2_time", b.get("huifu2_time")).put("taocan_name", p.get("taocan"));
	}

	private static synchronized Object cancel(Backend.Req req) throws Exception {
		JSONObject b = booking(req);
		if (b == null)
			return Backend.type(false, "预约不存在");
		if (b.getInt("yuyue_state") != SUBMITTED)
			return Backend.type(false, "该预约已不能取消");
		b.put("yuyue_state", CANCELLED);
		return Backend.type(true, "预约已取消");
	}

	/** What a user has booked, oldest first. */
	public static synchronized List<JSONObject> bookingsOf(long userId) throws Exception {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject b : bookings.values())
			if (b.getLong("userid") == userId)
				mine.add(b);
		return mine;
	}

	/** The check-up institution's stand-in: it answers a booking (the first answer confirms it). */
	public static synchronized void hospitalReply(int bookingId, String text) throws Exception {
		JSONObject b = bookings.get(bookingId);
		String slot = b.getString("huifu1").isEmpty() ? "huifu1" : "huifu2";
		b.put(slot, text).put(slot + "_time", now());
		if (b.getInt("yuyue_state") == SUBMITTED)
			b.put("yuyue_state", BOOKED);
	}

	private static long user(Backend.Req req) {
		try {
			return Long.parseLong(req.get("userid", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JSONObject institution(String fsId) {
		try {
			return CirclesRoutes.circles.get(Integer.parseInt(fsId));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Map<Integer, Integer> subscriptions(long userId) {
		return subscriptions.computeIfAbsent(userId, id -> new LinkedHashMap<>());
	}

	private static List<JSONObject> messages(int fsId) {
		return messages.computeIfAbsent(fsId, id -> new ArrayList<>());
	}

	/** My subscriptions: each institution with its last message and the number I have not read. */
	private static synchronized Object subscriptionList(Backend.Req req) throws Exception {
		long userId = user(req);
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		JSONArray rows = new JSONArray();
		for (Map.Entry<Integer, Integer> sub : subscriptions(userId).entrySet()) {
			JSONObject circle = CirclesRoutes.circles.get(sub.getKey());
			List<JSONObject> all = messages(sub.getKey());
			JSONObject last = all.isEmpty() ? null : all.get(all.size() - 1);
			rows.put(new JSONObject().put("fs_id", String.valueOf(sub.getKey())).put("fs_name", circle.get("fs_name"))
					.put("fs_headpic", circle.get("fs_headpic"))
					.put("refresh_time", last == null ? 0 : last.getLong("time"))
					.put("last_post", last == null ? "" : last.getJSONArray("sucaiArr").getJSONObject(0).getString("title"))
					.put("xiaoxi_size", all.size() - sub.getValue()));
		}
		return new JSONObject().put("type", true).put("dingyuArr", rows);
	}

	/** The institutions I follow (我的服务), each with its last message and that message's time. */
	private static synchronized Object myInstitutions(Backend.Req req) throws Exception {
		long userId = user(req);
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		JSONArray rows = new JSONArray();
		for (int fsId : subscriptions(userId).keySet()) {
			JSONObject circle = CirclesRoutes.circles.get(fsId);
			List<JSONObject> all = messages(fsId);
			JSONObject last = all.isEmpty() ? null : all.get(all.size() - 1);
			rows.put(new JSONObject().put("fs_id", fsId).put("fs_headpic", circle.get("fs_headpic")).put("name", circle.get("fs_name"))
					.put("last_comment_time", last == null ? "" : new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getLong("time"))))
					.put("last_post", last == null ? "" : last.getJSONArray("sucaiArr").getJSONObject(0).getString("title")));
		}
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("fuwuArr", rows);
	}

	private static synchronized Object institutionMenu(Backend.Req req) throws Exception {
		JSONObject circle = institution(req.get("fs_id", ""));
		if (circle == null)
			return Backend.type(false, "机构不存在");
		return Backend.type(true, "").put("menu_daohang",
				new JSONObject().put("button", menus.getOrDefault(circle.getInt("fs_id"), new JSONArray())));
	}

	/** An institution's messages; reading them leaves none unread. */
	private static synchronized Object institutionMessages(Backend.Req req) throws Exception {
		long userId = user(req);
		JSONObject circle = institution(req.get("fs_id", ""));
		if (circle == null)
			return Backend.type(false, "机构不存在");
		int fsId = circle.getInt("fs_id");
		if (!subscriptions(userId).containsKey(fsId))
			return Backend.type(false, "请先关注该机构");
		subscriptions(userId).put(fsId, messages(fsId).size());
		JSONArray rows = new JSONArray();
		for (JSONObject m : messages(fsId))
			rows.put(m);
		return Backend.type(true, "").put("fs_headpic", circle.get("fs_headpic")).put("xiaoxiArr", rows);
	}

	/** An institution's details and whether I follow it. */
	private static synchronized Object institution(Backend.Req req) throws Exception {
		JSONObject circle = institution(req.get("fs_id", ""));
		if (circle == null)
			return Backend.type(false, "机构不存在");
		return Backend.type(true, "").put("id", String.valueOf(circle.get("fs_id"))).put("name", circle.get("fs_name"))
				.put("beizhu", circle.get("fs_note")).put("logo", circle.get("fs_headpic")).put("company", circle.optString("company"))
				.put("is_guanzhu", subscriptions(user(req)).containsKey(circle.getInt("fs_id")) ? 1 : 0);
	}

	private static synchronized Object subscribe(Backend.Req req) throws Exception {
		long userId = user(req);
		JSONObject circle = institution(req.get("jg_id", ""));
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		if (circle == null)
			return Backend.type(false, "机构不存在");
		int fsId = circle.getInt("fs_id");
		if (subscriptions(userId).containsKey(fsId))
			return Backend.type(false, "已经关注过了").put("fs_id", String.valueOf(fsId));
		// the messages sent before the subscription count as read
		subscriptions(userId).put(fsId, messages(fsId).size());
		return Backend.type(true, "关注成功").put("fs_id", String.valueOf(fsId));
	}

	private static synchronized Object unsubscribe(Backend.Req req) throws Exception {
		long userId = user(req);
		JSONObject circle = institution(req.get("jg_id", ""));
		if (circle == null)
			return Backend.type(false, "机构不存在");
		int fsId = circle.getInt("fs_id");
		if (subscriptions(userId).remove(fsId) == null)
			return Backend.type(false, "还没有关注该机构").put("fs_id", String.valueOf(fsId));
		return Backend.type(true, "已取消关注").put("fs_id", String.valueOf(fsId));
	}

	/** An institution (its own side): registers itself with its menu of web pages (name, url, ...); its fs_id. */
	public static synchronized int institution(String name, String note, String company, String... menu) throws Exception {
		int fsId = CircleMembersRoutes.circle(name, note, "");
		CirclesRoutes.circles.get(fsId).put("company", company);
		JSONArray buttons = new JSONArray();
		for (int i = 0; i + 1 < menu.length; i += 2)
			buttons.put(new JSONObject().put("name", menu[i]).put("type", "view").put("url", menu[i + 1]));
		menus.put(fsId, buttons);
		return fsId;
	}

	/** An institution (its own side) sends its subscribers an article. */
	public static synchronized void article(int fsId, String title, String content, String url) throws Exception {
		JSONArray sucai = new JSONArray().put(new JSONObject().put("title", title).put("title_content", content)
				.put("title_pic", "").put("title_url", url));
		messages(fsId).add(new JSONObject().put("xinxi_type", 1).put("mem_userid", 0).put("sucaiArr", sucai)
				.put("time", System.currentTimeMillis()));
	}

	/** The circles I am a member of (the service hub's list). */
	private static Object myCircles(Backend.Req req) throws Exception {
		long userId = user(req);
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		JSONArray rows = new JSONArray();
		synchronized (CirclesRoutes.class) {
			for (JSONObject circle : CirclesRoutes.circles.values())
				if (CircleMembersRoutes.members(circle.getInt("fs_id")).contains(userId))
					rows.put(new JSONObject().put("id", circle.getInt("fs_id")).put("fs_name", circle.get("fs_name")));
		}
		return Backend.type(true, "").put("refresh_time", System.currentTimeMillis() / 1000).put("sterArr", rows);
	}

	private static synchronized Object hubAds(Backend.Req req) throws Exception {
		return Backend.type(true, "").put("appsyList", hubAds);
	}

	/** The health service grid's ads and the page of its first service (the user's own). */
	private static synchronized Object healthIndex(Backend.Req req) throws Exception {
		long userId = user(req);
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		return Backend.type(true, "").put("adArray", serviceAds)
				.put("newurl", "http://app.vendor.example:80/html/conncern/guanai_index.html?userid=" + userId);
	}

	/**
	 * The shop's index (asked at the fixed address and at the shop's host): its categories, and the
	 * page pageNum (from 1, rowsPerPage rows) of the enabled commodities of category classID (all
	 * when none is named) with their total.
	 */
	private static synchronized Object shopIndex(Backend.Req req) throws Exception {
		String category = req.get("classID", "");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject c : commodities)
			if (c.getInt("isEnable") == 1 && (category.isEmpty() || c.getString("classID").equals(category)))
				found.add(c);
		int page, rows;
		try {
			page = Math.max(1, Integer.parseInt(req.get("pageNum", "1")));
			rows = Math.max(1, Integer.parseInt(req.get("rowsPerPage", "10")));
		} catch (NumberFormatException e) {
			return Backend.type(false, "参数错误");
		}
		JSONArray list = new JSONArray();
		for (int i = (page - 1) * rows; i < Math.min(found.size(), page * rows); i++)
			list.put(found.get(i));
		return new JSONObject().put("categoryList", shopCategories).put("productList", list).put("total", found.size());
	}

	/** A member's health reports, newest first: mine, or a relative's. */
	private static synchronized Object healthReports(Backend.Req req) throws Exception {
		long userId = user(req);
		long member;
		try {
			member = Long.parseLong(req.get("foruserid", ""));
		} catch (NumberFormatException e) {
			return Backend.type(false, "请选择家人");
		}
		if (!Store.users.containsKey(userId))
			return Backend.type(false, "请先登录");
		if (member != userId && !FamilyRoutes.relatives(userId).contains(member))
			return Backend.type(false, "只能查看家人的健康报告");
		JSONArray rows = new JSONArray();
		List<JSONObject> all = reports.getOrDefault(member, new ArrayList<>());
		for (int i = all.size() - 1; i >= 0; i--)
			rows.put(all.get(i));
		return Backend.type(true, "").put("jsonArray", rows);
	}

	/** The health-report service (its own side): writes a member a report of one kind (report_type 1 BP ... 8). */
	public static synchronized void report(long member, int type, String title, String data, String status) throws Exception {
		List<JSONObject> all = reports.computeIfAbsent(member, id -> new ArrayList<>());
		all.add(new JSONObject().put("title", title).put("report_type", type).put("data", data).put("status", status)
				.put("addtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("laiyuan", "健康管理中心")
				.put("report_url", "http://app.vendor.example/html/report/" + member + "_" + all.size() + ".html"));
	}
}
