package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The older version's own screens around the host: a member's profile as the old profile screen
 * (EditMyProfile) reads it.
 */
public final class OldhostRoutes {
	static final String USERDATA_JSP = "/app_api/v2.4.1/json_201411/userdata.jsp";

	private OldhostRoutes() {
	}

	static void register() {
		Backend.route(USERDATA_JSP + "?action=getMemberInfo", OldhostRoutes::memberInfo);
	}

	private static JSONObject user(String id) {
		try {
			return Store.users.get(Long.valueOf(id));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}

	/** A member's profile from the stored user: emjson with the old field names and the emergency contacts. */
	private static synchronized Object memberInfo(Backend.Req req) throws Exception {
		JSONObject user = user(req.get("userid"));
		if (user == null)
			return Backend.type(false, "用户不存在");
		JSONArray contacts = new JSONArray();
		JSONArray stored = user.optJSONArray("sosContacts");
		for (int i = 0; stored != null && i < stored.length(); i++) {
			JSONObject contact = stored.getJSONObject(i);
			contacts.put(new JSONObject().put("id", contact.getLong("id")).put("relationship", contact.optString("relation"))
					.put("name", contact.optString("name")).put("mobile", contact.optString("mobile")));
		}
		JSONObject emjson = new JSONObject().put("mem_headpic", user.optString("headImg"))
				.put("mem_name", user.optString("nickname")).put("mem_username", user.optString("account"))
				.put("men_shengao", user.optInt("height")).put("men_tizhong", user.optInt("weight"))
				.put("mem_cardId", user.optString("cardId")).put("mem_birth", user.optString("birthday"))
				.put("mem_province", user.optInt("provinceId", 10128)).put("mem_city", user.optInt("cityId", 1))
				.put("mem_area", user.optInt("areaId", 0)).put("mem_sex", user.optInt("sex"))
				.put("mem_mobile", user.optString("phone")).put("blood_type", user.optString("bloodType"))
				.put("critical_illness", user.optString("criticalIllness")).put("drug_allergy", user.optString("drugAllergy"))
				.put("fs_name", user.optString("familyRemark")).put("contactsArr", contacts);
		return new JSONObject().put("type", true).put("msg", "").put("emjson", emjson);
	}
}
