/*
 * Holds one blood-glucose reading and parses a JSON array of readings into a list kept on the
 * instance itself. getBloodSugars(JSONArray) appends to the bloodSugars field and returns that
 * same list. Two calls on one instance therefore return both batches together, and the no-argument
 * getter returns whatever has been gathered so far.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血糖
 */
public class BloodSugarBean {
	/**
	 * Indexed by timetype - 1, so timetype 1 picks the first label and 7 picks the last.
	 */
	private String[] timeSlots = { "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前",
			"晚餐后", "睡前" };
	private String bg;// 血糖值
	private String status;
	private String time;// 测量时间
	private String shiduan;
	private String report_url;
	public String getReport_url() {
		return report_url;
	}
	public void setReport_url(String report_url) {
		this.report_url = report_url;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getShiduan() {
		return shiduan;
	}
	public void setShiduan(String shiduan) {
		this.shiduan = shiduan;
	}
	public String getBg() {
		return bg;
	}
	public void setBg(String bg) {
		this.bg = bg;
	}
	private List<BloodSugarBean> bloodSugars =new ArrayList<BloodSugarBean>();
	public List<BloodSugarBean> getBloodSugars() {
		return bloodSugars;
	}
	public void setBloodSugars(List<BloodSugarBean> bloodSugars) {
		this.bloodSugars = bloodSugars;
	}
	/**
	 * Never returns null: a null array returns the current list unchanged. A slot that is not a
	 * JSON object still appends a bean with null fields, which keeps positions aligned with the
	 * array.
	 */
	public List<BloodSugarBean> getBloodSugars(JSONArray jsonArray) {
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				BloodSugarBean productsale = new BloodSugarBean();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					String status = jsonObject.optString("zhuangtai");
					String time ="" + jsonObject.optString("bg_measure_time");
					// A missing or non-numeric timetype reads as 0, and a value outside 1 to 7
					// keeps the plain label.
					int timetype = jsonObject.optInt("timetype", 0);
					String shiduan = "血糖值[mmol/L]";
					// For timetype 3 the label becomes timeSlots[2] with the unit text appended
					// after it.
					if (timetype > 0 && timetype <= timeSlots.length) {
						shiduan = timeSlots[timetype - 1] + "血糖值[mmol/L]";
					}
					String bg = "" + jsonObject.optString("bloodglucose");
					String report_url = jsonObject.optString("report_url");
					productsale.setBg(bg);
					productsale.setStatus(status);
					productsale.setTime(time);
					productsale.setReport_url(report_url);
					productsale.setShiduan(shiduan);
				}
				bloodSugars.add(productsale);
			}
		}
		return bloodSugars;
	}
}
