package backend;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/** What the app posts, kept in memory for the life of the process. */
public final class Store {
	private static final AtomicLong ids = new AtomicLong(10000);
	private static final Random random = new Random();

	/** Accounts by user id: the UserModel fields as the app reads them. */
	static final Map<Long, JSONObject> users = new LinkedHashMap<>();
	/** Passwords by user id, kept out of the answers. */
	static final Map<Long, String> passwords = new LinkedHashMap<>();
	/** The last SMS code sent to each mobile number. */
	static final Map<String, String> smsCodes = new LinkedHashMap<>();

	private Store() {
	}

	static long nextId() {
		return ids.incrementAndGet();
	}

	public static synchronized JSONObject userByAccount(String account) {
		for (JSONObject user : users.values())
			if (account.equals(user.optString("account")) || account.equals(user.optString("phone")))
				return user;
		return null;
	}

	public static synchronized JSONObject createUser(String account, String phone, String password) throws Exception {
		long id = nextId();
		JSONObject user = new JSONObject().put("id", id).put("account", account).put("nickname", account);
		if (phone != null)
			user.put("phone", phone);
		users.put(id, user);
		passwords.put(id, password);
		return user;
	}

	/** Sends a code "by SMS": it goes to the server's log. */
	static synchronized String sendSms(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		System.out.println("[sms] to " + mobile + ": 验证码 " + code);
		return code;
	}

	/** A code is good once. */
	static synchronized boolean checkSms(String mobile, String code) {
		if (code == null || !code.equals(smsCodes.get(mobile)))
			return false;
		smsCodes.remove(mobile);
		return true;
	}

	/** The last code sent to a number, for the start tool's step that types it in. */
	public static synchronized String lastSms(String mobile) {
		return smsCodes.get(mobile);
	}

	public static synchronized String lastSms() {
		String last = null;
		for (String code : smsCodes.values())
			last = code;
		return last;
	}
}
