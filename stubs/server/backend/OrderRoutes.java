package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data plan top-ups of the family's SIM devices and their orders (old .jsp API recharge.jsp): the
 * devices to top up, placing an order, the order lists by state, an order's details, deleting an
 * order and paying it through the payment stand-in (WxPay).
 */
final class OrderRoutes {
	static final String RECHARGE = "/app_api/v2.4.1/json_201411/recharge.jsp";
	/** The one product: a year of data for one device. */
	static final int PRODUCT_ID = 1;
	static final double PRICE = 60.0;
	static final int PAGE_SIZE = 10;
	static final String UNPAID = "未付款";
	static final String PAID = "已付款";
	/** A paid order whose top-up the carrier has not finished; top-ups here finish on payment. */
	static final String TOPPING_UP = "充值中";

	/** SIM devices by owner's user id, as the devices report themselves. */
	private static final Map<Long, List<JSONObject>> sims = new LinkedHashMap<>();
	/** Orders by number, oldest first. */
	private static final Map<String, JSONObject> orders = new LinkedHashMap<>();
	private static int serial;

	private OrderRoutes() {
	}

	static void register() {
		Backend.route("/device/sim/report", OrderRoutes::simReport);
		Backend.route(RECHARGE + "?action=getRechargeList", OrderRoutes::rechargeList);
		Backend.route(RECHARGE + "?action=postOrder", OrderRoutes::postOrder);
		Backend.route(RECHARGE + "?action=getOrderList", OrderRoutes::orderList);
		Backend.route(RECHARGE + "?action=getOrderDetail", OrderRoutes::orderDetail);
		Backend.route(RECHARGE + "?action=delOrder", OrderRoutes::deleteOrder);
		Backend.route(RECHARGE + "?action=payOrder", OrderRoutes::payOrder);
		WxPay.register();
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
		return new JSONObject().put("type", false).put("msg", "非法请求，请重新登录");
	}

	private static String today(int yearsLater) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, yearsLater);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/** A device with a SIM reports itself when it joins the network: its id, name, ICCID and owner. */
	private static synchronized Object simReport(Backend.Req req) throws Exception {
		long owner = Long.parseLong(req.get("userid", "0"));
		if (!Store.users.containsKey(owner) || req.get("iccid") == null || req.get("deviceid") == null)
			return new JSONObject().put("type", false).put("msg", "参数错误");
		List<JSONObject> devices = sims.computeIfAbsent(owner, k -> new ArrayList<>());
		for (JSONObject device : devices)
			if (device.getString("deviceid").equals(req.get("deviceid")))
				return new JSONObject().put("type", true);
		devices.add(new JSONObject().put("deviceid", req.get("deviceid")).put("name", req.get("name", "设备"))
				.put("iccid", req.get("iccid")).put("dev_pic", "/upload/device/sim.png")
				.put("expiredate", today(1)));
		return new JSONObject().put("type", true);
	}

	/** A SIM device of the user or of someone in the user's family groups. */
	private static JSONObject sim(long userId, String deviceId) {
		for (long member : FamilyRoutes.family(userId))
			for (JSONObject device : sims.getOrDefault(member, new ArrayList<>()))
				if (device.optString("deviceid").equals(deviceId))
					return device;
		return null;
	}

	/** The user and the family group members, each with their SIM devices (an empty list for none). */
	private static synchronized Object rechargeList(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		JSONArray members = new JSONArray();
		for (long id : FamilyRoutes.family(user.getLong("id"))) {
			JSONArray devArr = new JSONArray();
			for (JSONObject device : sims.getOrDefault(id, new ArrayList<>()))
				devArr.put(new JSONObject().put("expiredate", device.get("expiredate")).put("name", device.get("name"))
						.put("dev_pic", device.get("dev_pic")).put("iccid", device.get("iccid"))
						.put("isRecharge", true).put("deveicid", device.get("deviceid")));
			members.put(new JSONObject().put("nickname", Store.users.get(id).optString("nickname"))
					.put("headpic", "/upload/head/" + id + ".png").put("devArr", devArr));
		}
		return new JSONObject().put("type", true).put("price", String.valueOf(PRICE)).put("productid", PRODUCT_ID)
				.put("memArr", members);
	}

	/** An order of years of data for the family's devices; the total is worked out here, not taken from the app. */
	private static synchronized Object postOrder(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		long id = user.getLong("id");
		JSONObject order = new JSONObject(req.get("orderjson", "{}"));
		JSONArray items = order.optJSONArray("items");
		if (items == null || items.length() == 0)
			return new JSONObject().put("type", false).put("msg", "请选择要充值的设备");
		if (order.optInt("productid") != PRODUCT_ID)
			return new JSONObject().put("type", false).put("msg", "商品不存在");
		JSONArray lines = new JSONArray();
		int years = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject device = sim(id, item.optString("deveiceid"));
			if (device == null || !device.getString("iccid").equals(item.optString("iccid")) || item.optInt("num") < 1)
				return new JSONObject().put("type", false).put("msg", "设备不可充值");
			years += item.getInt("num");
			lines.put(new JSONObject().put("deveiceid", device.get("deviceid")).put("deveicename", device.get("name"))
					.put("iccid", device.get("iccid")).put("dev_pic", device.get("dev_pic"))
					.put("num", String.valueOf(item.getInt("num"))).put("price", String.valueOf(PRICE)));
		}
		String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++serial);
		orders.put(orderNo, new JSONObject().put("orderno", orderNo).put("userid", id).put("items", lines)
				.put("num", String.valueOf(years)).put("price", String.valueOf(PRICE))
				.put("totalprice", String.valueOf(PRICE * years)).put("equipment_name", "设备流量充值")
				.put("status", UNPAID).put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("orderpic", "/upload/order/recharge.png"));
		return new JSONObject().put("type", true).put("msg", "下单成功").put("orderno", orderNo);
	}

	/** The user's orders of one state (all, nopay, inbound, pay), newest first, a page at a time. */
	private static synchronized Object orderList(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		String type = req.get("ordertype", "all");
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject order : orders.values()) {
			String status = order.getString("status");
			if (order.getLong("userid") == user.getLong("id") && ("all".equals(type)
					|| "nopay".equals(type) && UNPAID.equals(status) || "pay".equals(type) && PAID.equals(status)
					|| "inbound".equals(type) && TOPPING_UP.equals(status)))
				mine.add(0, order);
		}
		int page = Math.max(1, Integer.parseInt(req.get("pages", "1")));
		JSONArray orderArr = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
			JSONObject order = mine.get(i);
			orderArr.put(new JSONObject().put("orderno", order.get("orderno")).put("num", order.get("num"))
					.put("totalprice", order.get("totalprice")).put("price", order.get("price"))
					.put("equipment_name", order.get("equipment_name")).put("status", order.get("status"))
					.put("addtime", order.get("addtime")).put("orderpic", order.get("orderpic")));
		}
		return new JSONObject().put("type", true).put("pagesize", (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE)
				.put("counts", mine.size()).put("orderArr", orderArr);
	}

	private static JSONObject ownOrder(JSONObject user, Backend.Req req) throws Exception {
		JSONObject order = orders.get(req.get("orderno", ""));
		return order != null && order.getLong("userid") == user.getLong("id") ? order : null;
	}

	private static synchronized Object orderDetail(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		JSONObject order = ownOrder(user, req);
		if (order == null)
			return new JSONObject().put("type", false).put("msg", "订单不存在");
		JSONArray itemArr = new JSONArray();
		JSONArray lines = order.getJSONArray("items");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = new JSONObject(lines.getJSONObject(i).toString());
			JSONObject device = sim(user.getLong("id"), line.getString("deveiceid"));
			line.put("expiredate", device == null ? "" : device.getString("expiredate")).put("addtime", order.get("addtime"));
			itemArr.put(line);
		}
		return new JSONObject().put("type", true).put("nickname", user.optString("nickname"))
				.put("mem_headpic", "/upload/head/" + user.getLong("id") + ".png").put("itemArr", itemArr);
	}

	private static synchronized Object deleteOrder(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		JSONObject order = ownOrder(user, req);
		if (order == null)
			return new JSONObject().put("type", false).put("msg", "订单不存在");
		orders.remove(order.getString("orderno"));
		return new JSONObject().put("type", true).put("msg", "订单已删除");
	}

	/**
	 * Pays an unpaid order: the payment service is asked about the trade; only when it answers paid
	 * does the order become paid and each device's plan run the bought years longer.
	 */
	private static synchronized Object payOrder(Backend.Req req) throws Exception {
		JSONObject user = user(req);
		if (user == null)
			return illegal();
		JSONObject order = ownOrder(user, req);
		if (order == null)
			return new JSONObject().put("type", false).put("msg", "订单不存在");
		if (!UNPAID.equals(order.getString("status")))
			return new JSONObject().put("type", false).put("msg", "订单已支付");
		if (!"SUCCESS".equals(WxPay.query(order.getString("orderno"))))
			return new JSONObject().put("type", false).put("msg", "订单未支付");
		order.put("status", PAID);
		JSONArray lines = order.getJSONArray("items");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject device = sim(user.getLong("id"), lines.getJSONObject(i).getString("deveiceid"));
			if (device != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(device.getString("expiredate")));
				calendar.add(Calendar.YEAR, Integer.parseInt(lines.getJSONObject(i).getString("num")));
				device.put("expiredate", new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
			}
		}
		return new JSONObject().put("type", true).put("msg", "支付成功");
	}
}
