/*
 * Turns a server reply into a list of circles, each holding an id and a name.
 */
package net.velsaro.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子（jigou.jsp getsterlist 的 sterArr 条目）
 */
public class Friendster implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;// fs_name

	/**
	 * type 为 false 时返回空列表；不是 JSON 时抛出 AppException
	 */
	public static List<Friendster> fromJSON(String json) throws AppException {
		List<Friendster> list = new ArrayList<Friendster>();
		try {
			JSONObject obj = new JSONObject(json);
			// A missing or false type gives an empty list, not an error, so a failed query looks
			// the same as an empty one.
			if (obj.optBoolean("type", false)) {
				JSONArray array = obj.optJSONArray("sterArr");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject ster = array.optJSONObject(i);
						// Entries in sterArr that are not objects are skipped.
						if (ster == null)
							continue;
						Friendster f = new Friendster();
						// A missing id becomes 0 and a missing fs_name the empty string, through
						// optInt and optString.
						f.id = ster.optInt("id");
						f.name = ster.optString("fs_name");
						list.add(f);
					}
				}
			}
		} catch (JSONException e) {
			// Only malformed JSON gets here, wrapped by AppException.xml.
			throw AppException.xml(e);
		}
		return list;
	}
}
