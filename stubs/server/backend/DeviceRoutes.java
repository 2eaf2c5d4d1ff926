package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Devices: the family's device list, binding a bluetooth bracelet, unbinding, and the old .jsp
 * settings of the 801 and 801D devices. (The bracelet's uploads go to HealthRoutes, which the Health
 * tab reads.)
 */
public final class DeviceRoutes {
	static final String DEVICE_JSP = "/act/json/deveice.jsp";
	static final String JSP_801 = "/act/newjson/801.jsp";

	/** Bound devices by id: id, deviceId, name, image, type, userId. */
	static final Map<Long, JSONObject> devices = Collections.synchronizedMap(new LinkedHashMap<>());
	/** The device types the server knows, by number (the numbers and names the app's DeviceType holds). */
	static final Map<Integer, String> TYPES = new LinkedHashMap<>();
	static {
		String[] names = { "血压卫士A18G", "血糖仪", "伴恩手环801D", "伴恩手表601A", "移动健康伴侣801", "血压卫士A18C",
				"多功能分析仪", null, "多功能体征采集仪", "老人手表", "老人手表", "念加NB-201蓝牙手环", "念加NB-202蓝牙手环" };
		for (int i = 0; i < names.length; i++)
			if (names[i] != null)
				TYPES.put(i + 1, names[i]);
	}
	/** The settings saved for a device, by its id as the settings screens send it (deviceID). */
	static final Map<String, JSONObject> settings = new LinkedHashMap<>();

	private DeviceRoutes() {
	}

	static void register() {
		Backend.route("/app/device/getFamilyDevices", DeviceRoutes::familyDevices);
		Backend.route("/app/device/bindBleBracelet", DeviceRoutes::bindBleBracelet);
		Backend.route("/app/device/unbindDevice", DeviceRoutes::unbind);
		Backend.route(DEVICE_JSP + "?action=getdeveiceMemnager", DeviceRoutes::deviceSettings);
		Backend.route(DEVICE_JSP + "?action=adddeveice", DeviceRoutes::addDevice);
		Backend.route("/act/json/yishihu.jsp?action=getUserFamilySelf", DeviceRoutes::familySelf);
		Backend.route(JSP_801 + "?action=set801", req -> saveSettings(req, "startSleepTime", "endSleepTime", "height", "weight", "target", "steplength"));
		Backend.route(JSP_801 + "?action=set801D", req -> saveSettings(req, "startSleepTime", "endSleepTime", "target",
				"remind1", "remind2", "remind3", "remindOn1", "remindOn2", "remindOn3"));
	}

	/** Binds a device to a user (as a bind by the device's owner or a scan of its code does). */
	public static synchronized JSONObject bind(long userId, String deviceId, String name, int type) throws Exception {
		JSONObject device = new JSONObject().put("id", Store.nextId()).put("deviceId", deviceId).put("name", name)
				.put("image", "").put("type", type).put("userId", userId);
		devices.put(device.getLong("id"), device);
		return device;
	}

	/**
	 * A copy of a person's account with the devices bound to them, as the profile answers carry them: devices [{name}].
	 * It locks the map alone, as FamilyRoutes calls it holding its own lock.
	 */
	static JSONObject withDevices(JSONObject user) throws Exception {
		JSONArray list = new JSONArray();
		synchronized (devices) {
			for (JSONObject device : devices.values())
				if (device.getLong("userId") == user.getLong("id"))
					list.put(new JSONObject().put("name", device.getString("name")));
		}
		return new JSONObject(user.toString()).put("devices", list);
	}

	/** The bound devices, for the tests. */
	public static synchronized Map<Long, JSONObject> devices() {
		return new LinkedHashMap<>(devices);
	}

	/** The settings saved for a device (null if none), for the tests. */
	public static synchronized JSONObject settings(String deviceId) {
		return settings.get(deviceId);
	}

	private static synchronized Object familyDevices(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long userId = Long.parseLong(req.get("userId"));
		Collection<Long> family = FamilyRoutes.family(userId);
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject device : devices.values())
			if (family.contains(device.getLong("userId")))
				list.add(device);
		list.sort((a, b) -> Long.compare(a.optLong("userId"), b.optLong("userId")));
		JSONArray data = new JSONArray();
		for (JSONObject device : list) {
			JSONObject owner = Store.users.get(device.getLong("userId"));
			JSONObject row = new JSONObject(device.toString());
			row.put("userNickname", owner == null ? "" : owner.optString("nickname"));
			row.put("userHeadImg", owner == null ? "" : owner.optString("headImg"));
			data.put(row);
		}
		return Backend.code(0, data);
	}

	/** The type is read off the bracelet's name (the app sends none): NB-201 is 12, NB-202 is 13. */
	private static synchronized Object bindBleBracelet(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long userId = Long.parseLong(req.get("userId"));
		String name = req.get("name", "");
		String mac = req.get("macAddress", "");
		int type = name.contains("NB-201") ? 12 : name.contains("NB-202") ? 13 : 0;
		if (type == 0)
			return Backend.code(-302, null);
		for (JSONObject device : devices.values())
			if (mac.equalsIgnoreCase(device.getString("deviceId")))
				return Backend.code(device.getLong("userId") == userId ? -307 : -301, null);
		bind(userId, mac, name, type);
		return Backend.code(0, null);
	}

	/** A device whose code was scanned, or whose ID was typed, is bound to a member of the user's family; it is named by its type. */
	private static synchronized Object addDevice(Backend.Req req) throws Exception {
		long member = Long.parseLong(req.get("add_userid"));
		if (!FamilyRoutes.family(Long.parseLong(req.get("userid"))).contains(member))
			return Backend.type(false, "该用户不是你的家人");
		String deviceId = req.get("deveiceid");
		for (JSONObject device : devices.values())
			if (deviceId.equalsIgnoreCase(device.getString("deviceId")))
				return Backend.type(false, "该设备已被绑定");
		int type = Integer.parseInt(req.get("deveicetype"));
		if (!TYPES.containsKey(type))
			return Backend.type(false, "请选择设备类型");
		bind(member, deviceId, TYPES.get(type), type);
		return Backend.type(true, "绑定成功");
	}

	/** A member of the family may unbind a family device. */
	private static synchronized Object unbind(Backend.Req req) throws Exception {
		if (!AccountRoutes.tokenOk(req))
			return Backend.code(-2, null);
		long userId = Long.parseLong(req.get("userId"));
		JSONObject device = devices.get(Long.parseLong(req.get("id")));
		if (device == null || !FamilyRoutes.family(userId).contains(device.getLong("userId")))
			return Backend.code(-3, null);
		devices.remove(device.getLong("id"));
		return Backend.code(0, null);
	}

	/** The user and the family, as the device settings screens list who may use a device: {fs_name, mem_userid}. */
	private static Object familySelf(Backend.Req req) throws Exception {
		JSONArray members = new JSONArray();
		for (long id : FamilyRoutes.family(Long.parseLong(req.get("userid"))))
			synchronized (Store.class) {
				JSONObject user = Store.users.get(id);
				if (user != null)
					members.put(new JSONObject().put("fs_name", user.optString("nickname")).put("mem_userid", id));
			}
		return Backend.type(true, "").put("memArray", members);
	}

	/** Times are kept as the app sends them ("HH:mm") and read back as "HHmm". */
	private static synchronized Object deviceSettings(Backend.Req req) throws Exception {
		JSONObject saved = settings.get(req.get("deviceID", ""));
		JSONObject data = new JSONObject();
		if (saved != null) {
			data.put("mubiao", saved.optInt("target"));
			data.put("bufu", saved.optInt("steplength"));
			data.put("tizhong", saved.optInt("weight"));
			data.put("shengao", saved.optInt("height"));
			data.put("startsleeptime", saved.optString("startSleepTime").replace(":", ""));
			data.put("endsleeptime", saved.optString("endSleepTime").replace(":", ""));
			for (int i = 1; i <= 3; i++) {
				data.put("remind" + i, saved.optString("remind" + i).replace(":", ""));
				data.put("remindOn" + i, saved.optInt("remindOn" + i));
			}
		}
		return new JSONObject().put("type", true).put("dataJson", data);
	}

	private static synchronized Object saveSettings(Backend.Req req, String... fields) throws Exception {
		String deviceId = req.get("deviceID");
		if (deviceId == null || deviceId.isEmpty())
			return Backend.type(false, "设备不存在");
		JSONObject saved = new JSONObject().put("foruserid", req.get("foruserid"));
		for (String field : fields)
			if (req.get(field) != null)
				saved.put(field, req.get(field));
		settings.put(deviceId, saved);
		return Backend.type(true, "保存成功");
	}
}
