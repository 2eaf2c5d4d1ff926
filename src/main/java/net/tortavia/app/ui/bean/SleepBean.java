/*
 * Holds one night's sleep record as display strings and parses a JSON array of such records.
 * getSleepBeans reads the raw values and sums three stage durations into the effective total. It
 * formats the numbers to at most two decimals and trims date strings to their first ten
 * characters, while timing and report fields are copied unchanged.
 */
package net.tortavia.app.ui.bean;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepBean {

	private int sleep_id;
	private String sleep_youxiao;//有效睡眠
	private String sleep_zhiliang;//睡眠质量
	private String sleep_zong;//睡眠总计
	private String createtime;//创建时间
	private String s_sleeptime;//开始时间
	private String e_sleeptime;//结束时间
	private String uploadtime;//日期
	private String report_url;
	private String shallow_sleep,moderate_sleep,disparity_sleep,depth_sleep;//浅，中，深睡眠
	/**
	 * Copied from the JSON integer; it stays 0 whenever any of the five numeric keys read with it
	 * is missing.
	 */
	private int sleep_zhiliang_flag;//睡眠质量标志

	public int getSleep_id() {
		return sleep_id;
	}
	public void setSleep_id(int sleep_id) {
		this.sleep_id = sleep_id;
	}
	public String getSleep_youxiao() {
		return sleep_youxiao;
	}
	public void setSleep_youxiao(String sleep_youxiao) {
		this.sleep_youxiao = sleep_youxiao;
	}
	public String getSleep_zhiliang() {
		return sleep_zhiliang;
	}
	public void setSleep_zhiliang(String sleep_zhiliang) {
		this.sleep_zhiliang = sleep_zhiliang;
	}
	public String getSleep_zong() {
		return sleep_zong;
	}
	public void setSleep_zong(String sleep_zong) {
		this.sleep_zong = sleep_zong;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getS_sleeptime() {
		return s_sleeptime;
	}
	public void setS_sleeptime(String s_sleeptime) {
		this.s_sleeptime = s_sleeptime;
	}
	public String getE_sleeptime() {
		return e_sleeptime;
	}
	public void setE_sleeptime(String e_sleeptime) {
		this.e_sleeptime = e_sleeptime;
	}
	public String getReport_url() {
		return report_url;
	}
	public void setReport_url(String report_url) {
		this.report_url = report_url;
	}
	
	public String getUploadtime() {
		return uploadtime;
	}
	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}
	public String getModerate_sleep() {
		return moderate_sleep;
	}
	public void setModerate_sleep(String moderate_sleep) {
		this.moderate_sleep = moderate_sleep;
	}
	public String getShallow_sleep() {
		return shallow_sleep;
	}
	public void setShallow_sleep(String shallow_sleep) {
		this.shallow_sleep = shallow_sleep;
	}
	public String getDisparity_sleep() {
		return disparity_sleep;
	}
	public void setDisparity_sleep(String disparity_sleep) {
		this.disparity_sleep = disparity_sleep;
	}
	public String getDepth_sleep() {
		return depth_sleep;
	}
	public void setDepth_sleep(String depth_sleep) {
		this.depth_sleep = depth_sleep;
	}
	
	public int getSleep_zhiliang_flag() {
		return sleep_zhiliang_flag;
	}
	public void setSleep_zhiliang_flag(int sleep_zhiliang_flag) {
		this.sleep_zhiliang_flag = sleep_zhiliang_flag;
	}
	
	/**
	 * Returns null for a null array. Otherwise it returns a list with one bean per element that is
	 * a JSON object; other elements are skipped.
	 */
	public List<SleepBean> getSleepBeans(JSONArray sleepJsonArray) {
		List<SleepBean>  sleepBeans = null;
		if (sleepJsonArray != null) {
			sleepBeans = new ArrayList<SleepBean>();
			for (int i = 0; i < sleepJsonArray.length(); i++) {
				JSONObject sleepObject = sleepJsonArray.optJSONObject(i);
				if (sleepObject != null) {
					SleepBean sleepBean = new SleepBean();
					// Missing string keys default to the text "0" rather than an empty string,
					// except report_url, which defaults to empty.
					String sleep_zhiliang = sleepObject.optString("sleep_zhiliang","0");
					String sleep_zong = sleepObject.optString("sleep_zong","0");
					String createtime = sleepObject.optString("createtime","0");
					String uploadtime = sleepObject.optString("uploadtime","0");
					// Keeps only the first ten characters; strings of ten characters or fewer are
					// kept whole.
					if (uploadtime != null && uploadtime.length() > 10) {
						uploadtime = uploadtime.substring(0, 10);
					}
					String s_sleeptime = sleepObject.optString("s_sleeptime", "0");
					String e_sleeptime = sleepObject.optString("e_sleeptime","0");
					String report_url = sleepObject.optString("report_url");
					//浅睡眠，中等深度睡眠，深睡眠
					try {
						// Number formatting follows the default locale, so decimal and grouping
						// separators can differ by region. Values round to at most two decimals
						// using the format's default half-even rule.
						NumberFormat nf = java.text.NumberFormat.getNumberInstance();
			            nf.setMaximumFractionDigits(2);
						// These calls use the throwing getters. If any key is missing or not
						// numeric, the catch skips the four stage strings, the effective total and
						// the flag, because every set call comes after the reads; the rest of the
						// bean is still filled.
						int sleep_zhiliang_flag = sleepObject.getInt("sleep_zhiliang_flag");
						double depth_sleep = sleepObject.getDouble("sleep_youxiao");
						double moderate_sleep = sleepObject.getDouble("sleep_zhongdu");
						double shallow_sleep = sleepObject.getDouble("sleep_qiandu");
						double disparity_sleep = sleepObject.getDouble("sleep_cha");
						
						// The effective total is the sum of the three stages. For example, 1.5 +
						// 2.25 + 3.125 = 6.875, which is formatted as 6.88. The depth value itself
						// is read from the sleep_youxiao key.
						sleepBean.setSleep_youxiao(nf.format(depth_sleep + moderate_sleep + shallow_sleep));
						sleepBean.setDepth_sleep(nf.format(depth_sleep));
						sleepBean.setModerate_sleep(nf.format(moderate_sleep));
						sleepBean.setShallow_sleep(nf.format(shallow_sleep));
						
						sleepBean.setSleep_zhiliang_flag(sleep_zhiliang_flag);
						// The sleep_cha value is formatted the same way but is not included in the
						// total.
						sleepBean.setDisparity_sleep(nf.format(disparity_sleep));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Same ten-character cut as uploadtime. optString with a default returns a
					// string rather than null, so length() can be called directly.
					if (createtime.length() > 10) {
						createtime = createtime.substring(0, 10);
						sleepBean.setCreatetime(createtime);
					}else {
						sleepBean.setCreatetime(createtime);
					}
					sleepBean.setUploadtime(uploadtime);
					sleepBean.setSleep_zhiliang(sleep_zhiliang);
					sleepBean.setSleep_zong(sleep_zong);
					sleepBean.setS_sleeptime(s_sleeptime);
					sleepBean.setE_sleeptime(e_sleeptime);
					sleepBean.setReport_url(report_url);
					sleepBeans.add(sleepBean);
				}
			}
		}
		return sleepBeans;
	}
}
