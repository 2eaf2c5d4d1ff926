/*
 * Holds one heart or ECG record and parses three JSON shapes into lists of records. getEcgBeans
 * reads the "sos" array and fills id, addtime and a full ecg_path. getHeartBeans and
 * getHeartHiostyBeans read heart-rate entries from "dataArr" or "jsonarray" and fill id, time,
 * value and state, but only when the object's "type" flag is true. Parsing uses the throwing get*
 * accessors, so a missing key ends the walk inside a try block.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心率
 *
 */
public class EcgBean {
	private int id;// 心率ID
	private String addtime;// 测量时间
	private String ecg_path;// 心率文件路径
	private String ecg_value;// 心率值
	private String ecg_state;// 心率状态
    /**
     * No parser here assigns this field; getHeartBeans and getHeartHiostyBeans put the
     * heart_rate_desc key into ecg_state instead.
     */
    private String heart_rate_desc;
	public EcgBean() {
		super();
	}

	public EcgBean(int id, String addtime, String ecg_path) {
		super();
		this.id = id;
		this.addtime = addtime;
		this.ecg_path = ecg_path;
	}

	public EcgBean(int id, String addtime, String ecg_path, String ecg_value,
				   String ecg_state) {
		super();
		this.id = id;
		this.addtime = addtime;
		this.ecg_path = ecg_path;
		this.ecg_value = ecg_value;
		this.ecg_state = ecg_state;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEcg_state() {
		return ecg_state;
	}

	public void setEcg_state(String ecg_state) {
		this.ecg_state = ecg_state;
	}

	public String getEcg_value() {
		return ecg_value;
	}

	public void setEcg_value(String ecg_value) {
		this.ecg_value = ecg_value;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getEcg_path() {
		return ecg_path;
	}

	public void setEcg_path(String ecg_path) {
		this.ecg_path = ecg_path;
	}

	public String getHeart_rate_desc() {
		return heart_rate_desc;
	}

	public void setHeart_rate_desc(String heart_rate_desc) {
		this.heart_rate_desc = heart_rate_desc;
	}

	/**
	 * Returns null only for a null object. Otherwise the list is created before parsing. A
	 * JSONException from a missing "sos" key or field is caught and printed, so the caller gets
	 * the records added before the failure, which may be an empty list.
	 */
	public List<EcgBean> getEcgBeans(JSONObject jsonObject) {
		List<EcgBean> lstBuyProductSale = null;
		if (jsonObject != null) {
			lstBuyProductSale = new ArrayList<EcgBean>();
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("sos");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonobj = jsonArray.optJSONObject(i);
						EcgBean ecgBean = new EcgBean();
						ecgBean.setId(jsonobj.getInt("id"));
						ecgBean.setAddtime(jsonobj.getString("addtime"));
						String str = jsonobj.getString("ecg_path");
						// An empty ecg_path is stored as null rather than as the bare base
						// address, so callers can test for null to see that a record has no file.
						if (str != null && str.length() > 0) {
							ecgBean.setEcg_path("https://app.vendor.example/"
									+ jsonobj.getString("ecg_path"));
						} else {
							ecgBean.setEcg_path(null);
						}
						lstBuyProductSale.add(ecgBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lstBuyProductSale;
	}

	/**
	 * Returns null for a null object, and also when "type" is absent or false, so callers can tell
	 * a rejected response from an empty one. On a JSONException it returns the partly filled list,
	 * as getEcgBeans does.
	 */
	public List<EcgBean> getHeartBeans(JSONObject jsonObject) {
		List<EcgBean> ecgBeans = null;
		if (jsonObject != null) {
			boolean isType = jsonObject.optBoolean("type", false);
			if (isType) {
				ecgBeans = new ArrayList<EcgBean>();
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("dataArr");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.optJSONObject(i);
							EcgBean ecgBean = new EcgBean();
							ecgBean.setId(jsonobj.getInt("id"));
							ecgBean.setAddtime(jsonobj.getString("createtime"));
                            ecgBean.setEcg_value(jsonobj.getString("heart_rate"));
                            ecgBean.setEcg_state( jsonobj.getString("heart_rate_desc"));
							ecgBeans.add(ecgBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ecgBeans;
			} else {
				return null;
			}
		}
		return ecgBeans;
	}
	/**
	 * Works like getHeartBeans, except that the array key is "jsonarray" and the time comes from
	 * "addtime" instead of "createtime".
	 */
	public List<EcgBean> getHeartHiostyBeans(JSONObject jsonObject) {
		List<EcgBean> ecgBeans = null;
		if (jsonObject != null) {
			boolean isType = jsonObject.optBoolean("type", false);
			if (isType) {
				ecgBeans = new ArrayList<EcgBean>();
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("jsonarray");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonobj = jsonArray.optJSONObject(i);
							EcgBean ecgBean = new EcgBean();
							ecgBean.setId(jsonobj.getInt("id"));
							ecgBean.setAddtime(jsonobj.getString("addtime"));
							ecgBean.setEcg_value(jsonobj.getString("heart_rate"));
							ecgBean.setEcg_state( jsonobj.getString("heart_rate_desc"));
							ecgBeans.add(ecgBean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return ecgBeans;
			} else {
				return null;
			}
		}
		return ecgBeans;
	}
}
