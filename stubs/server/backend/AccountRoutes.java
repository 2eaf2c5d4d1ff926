package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

/** Accounts: the new API's login and the old .jsp API's codes, registration, profile and password reset. */
final class AccountRoutes {
	static final String LOGIN_JSP = "/app_api/v2.4.1/json_201411/login.jsp";
	private static final String TOKEN_KEY = "TOKEN_KEY_PLACEHOLDER";

	private AccountRoutes() {
	}

	static void register() {
		Backend.route("/app/user/login", AccountRoutes::login);
		Backend.route(LOGIN_JSP + "?action=getverify", AccountRoutes::sendCode);
		Backend.route(LOGIN_JSP + "?action=mobilereg", AccountRoutes::mobileRegister);
		Backend.route(LOGIN_JSP + "?action=reg", AccountRoutes::nameRegister);
		Backend.route(LOGIN_JSP + "?action=getpwd", AccountRoutes::resetPassword);
		Backend.route("/act/newjson/user.jsp?action=memberinfoedits", AccountRoutes::perfectInfo);
	}

	/** The new API's signature: MD5 of the other parameters' values in the order of their names, then the key. */
	static boolean tokenOk(Backend.Req req) throws Exception {
		StringBuilder values = new StringBuilder();
		for (String value : new TreeMap<>(req.params).entrySet().stream()
				.filter(e -> !"token".equals(e.getKey())).map(e -> e.getValue()).toArray(String[]::new))
			values.append(value);
		values.append(TOKEN_KEY);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(values.toString().getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b));
		return hex.toString().equals(req.get("token"));
	}

	private static Object login(Backend.Req req) throws Exception {
		if (!tokenOk(req))
			return Backend.code(-2, null);
		JSONObject user = Store.userByAccount(req.get("account", ""));
		if (user == null)
			return Backend.code(-103, null);
		if (!Store.passwords.get(user.getLong("id")).equals(req.get("password")))
			return Backend.code(-101, null);
		user.put("jpushRegistrationId", req.get("jpushRegistrationId"));
		return Backend.code(0, DeviceRoutes.withDevices(user));
	}

	/** opt 1 asks a code to register a new number, opt 2 one to reset the password of a known one. */
	private static Object sendCode(Backend.Req req) throws Exception {
		String mobile = req.get("mobile", "");
		if (!mobile.matches("1\\d{10}"))
			return Backend.type(false, "手机号码格式不正确");
		boolean known = Store.userByAccount(mobile) != null;
		if ("2".equals(req.get("opt")) ? !known : known)
			return Backend.type(false, known ? "该手机号已注册" : "该手机号未注册");
		Store.sendSms(mobile);
		return Backend.type(true, "验证码已发送");
	}

	private static Object mobileRegister(Backend.Req req) throws Exception {
		String mobile = req.get("mobile", "");
		if (Store.userByAccount(mobile) != null)
			return Backend.type(false, "该手机号已注册");
		if (!Store.checkSms(mobile, req.get("verify")))
			return Backend.type(false, "验证码错误");
		JSONObject user = Store.createUser(mobile, mobile, req.get("password"));
		return Backend.type(true, "注册成功").put("userid", String.valueOf(user.getLong("id")));
	}

	private static Object nameRegister(Backend.Req req) throws Exception {
		String name = req.get("username", "");
		if (Store.userByAccount(name) != null)
			return Backend.type(false, "该用户名已注册");
		JSONObject user = Store.createUser(name, null, req.get("password"));
		return Backend.type(true, "注册成功").put("userid", String.valueOf(user.getLong("id")));
	}

	private static Object resetPassword(Backend.Req req) throws Exception {
		String mobile = req.get("mobile", "");
		JSONObject user = Store.userByAccount(mobile);
		if (user == null)
			return Backend.type(false, "该手机号未注册");
		if (!Store.checkSms(mobile, req.get("verify")))
			return Backend.type(false, "验证码错误");
		Store.passwords.put(user.getLong("id"), req.get("newpassword"));
		return Backend.type(true, "密码修改成功");
	}

	/** Full years from a birthday (y-M-d) to today, as the edit screen reckons it; 0 if none is given. */
	private static int age(String birthday) {
		String[] ymd = birthday.split("-");
		return ymd.length < 3 ? 0 : java.time.Period.between(java.time.LocalDate.of(Integer.parseInt(ymd[0]),
				Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])), java.time.LocalDate.now()).getYears();
	}

	/** The profile given after registering; name and contact come URL-encoded twice. */
	private static Object perfectInfo(Backend.Req req) throws Exception {
		JSONObject user = Store.users.get(Long.valueOf(req.get("userid", "0")));
		if (user == null || !Store.passwords.get(user.getLong("id")).equals(req.get("password")))
			return Backend.type(false, "用户不存在");
		user.put("nickname", Backend.decode(req.get("mem_name", ""), StandardCharsets.UTF_8))
				.put("birthday", req.get("mem_birth"))
				.put("age", age(req.get("mem_birth", "")))
				.put("sex", Integer.parseInt(req.get("mem_sex", "1")))
				.put("height", req.get("men_shengao"))
				.put("weight", req.get("men_tizhong"));
		JSONObject contact = new JSONObject().put("id", Store.nextId())
				.put("name", Backend.decode(req.get("linkmantel", ""), StandardCharsets.UTF_8))
				.put("mobile", req.get("sostel"));
		user.put("sosContacts", new JSONArray().put(contact));
		return Backend.type(true, "保存成功");
	}
}
