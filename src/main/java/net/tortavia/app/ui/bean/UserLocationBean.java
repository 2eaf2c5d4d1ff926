package net.tortavia.app.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成员的一个位置点：gpsarr 的一项 {lat, lng, city}
 */
public class UserLocationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private double lat;// 纬度
	private double lng;// 经度
	private String city;

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getCity() {
		return city;
	}

	/**
	 * gpsarr 的每一项转为位置点，数组为空时返回空列表
	 */
	public List<UserLocationBean> getUserLocationBeans(JSONArray gpsarr) {
		List<UserLocationBean> list = new ArrayList<UserLocationBean>();
		for (int i = 0; gpsarr != null && i < gpsarr.length(); i++) {
			JSONObject item = gpsarr.optJSONObject(i);
			UserLocationBean bean = new UserLocationBean();
			bean.lat = item.optDouble("lat");
			bean.lng = item.optDouble("lng");
			bean.city = item.optString("city");
			list.add(bean);
		}
		return list;
	}
}
