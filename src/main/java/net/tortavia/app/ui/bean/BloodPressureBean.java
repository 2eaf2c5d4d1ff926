/*
 * Holds one blood-pressure reading and turns server JSON into readings. The two list parsers read
 * keys such as bp_sbp, bp_dbp and bp_measuretime from an array, and the two single-object parsers
 * read the data_-prefixed keys of one object. The parsers are instance methods that never read or
 * change the instance they are called on, so a throwaway instance can serve, for example new
 * BloodPressureBean().getBloodPressures(array). Each parser fills only some fields, and the fields
 * it does not set stay null or 0.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血压
 */
public class BloodPressureBean {
	/**
	 * Combined systolic/diastolic text that the parsers build as sbp + "/" + dbp. With bp_sbp
	 * "120" and bp_dbp "80" it holds "120/80", and with both keys absent it holds "/".
	 */
	private String bp;//血压
	private String status;
	private String xinlvstatus;//心率状态
	private String pulse;//心率
	private String time;//测量时间
	/**
	 * Set, together with xueya_status and data_type, only by the two single-object parsers; the
	 * list parsers leave all three at 0.
	 */
	private int task_status;
	private int xueya_status;
	private int data_type;
	/**
	 * Set only by getCircleHeadBloodPressures, from the "deveice" key.
	 */
	private String deveice;//设备id
	/**
	 * Set by both list parsers; the single-object parsers leave it at 0.
	 */
	private int bp_id;
	/**
	 * Set only by getTsBloodPressures.
	 */
	private String report_url;
	public int getBp_id() {
		return bp_id;
	}
	public void setBp_id(int bp_id) {
		this.bp_id = bp_id;
	}
	public String getReport_url() {
		return report_url;
	}
	public void setReport_url(String report_url) {
		this.report_url = report_url;
	}
	public String getBp() {
		return bp;
	}
	public void setBp(String bp) {
		this.bp = bp;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getXinlvstatus() {
		return xinlvstatus;
	}
	public void setXinlvstatus(String xinlvstatus) {
		this.xinlvstatus = xinlvstatus;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPulse() {
		return pulse;
	}
	public void setPulse(String pulse) {
		this.pulse = pulse;
	}
	public int getTask_status() {
		return task_status;
	}
	public void setTask_status(int task_status) {
		this.task_status = task_status;
	}
	public int getData_type() {
		return data_type;
	}
	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public int getXueya_status() {
		return xueya_status;
	}
	public void setXueya_status(int xueya_status) {
		this.xueya_status = xueya_status;
	}
	public String getDeveice() {
		return deveice;
	}
	public void setDeveice(String deveice) {
		this.deveice = deveice;
	}
	/**
	 * Returns null for a null array, otherwise one bean per array slot in array order. A slot that
	 * is not a JSON object still adds a bean with every field unset, so the list size always
	 * equals jsonArray.length(). Missing string keys read as empty strings and a missing bp_id
	 * reads as 0. The exception is bp_pulse, which falls back to the placeholder "----/--/--".
	 */
	public List<BloodPressureBean> getBloodPressures(JSONArray jsonArray) {
		List<BloodPressureBean> lstBuyProductSale = null;
		if (jsonArray != null) {
			lstBuyProductSale = new ArrayList<BloodPressureBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				BloodPressureBean productsale = new BloodPressureBean();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					int bp_id = jsonObject.optInt("bp_id");
					String bp= jsonObject.optString("bp_sbp")+"/"+jsonObject.optString("bp_dbp");
					String status =jsonObject.optString("zhuangtai");
					String xinlvstatus =jsonObject.optString("xinlv_zhuangtai");
					String time ="" + jsonObject.optString("bp_measuretime");
					String pulse =jsonObject.optString("bp_pulse","----/--/--");

					productsale.setBp_id(bp_id);
					productsale.setBp(bp);
					productsale.setStatus(status);
					productsale.setXinlvstatus(xinlvstatus);
					productsale.setPulse(pulse);
					productsale.setTime(time);
				}
				lstBuyProductSale.add(productsale);
			}
		}
		return lstBuyProductSale;
	}
	
	/**
	 * Walks the array with the same steps and fallbacks as getBloodPressures, and also copies
	 * report_url into each bean that came from a JSON object.
	 */
	public List<BloodPressureBean> getTsBloodPressures(JSONArray jsonArray) {
		List<BloodPressureBean> lstBuyProductSale = null;
		if (jsonArray != null) {
			lstBuyProductSale = new ArrayList<BloodPressureBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				BloodPressureBean productsale = new BloodPressureBean();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					int bp_id = jsonObject.optInt("bp_id");
					String bp= jsonObject.optString("bp_sbp")+"/"+jsonObject.optString("bp_dbp");
					String status =jsonObject.optString("zhuangtai");
					String xinlvstatus =jsonObject.optString("xinlv_zhuangtai");
					String time ="" + jsonObject.optString("bp_measuretime");
					String pulse =jsonObject.optString("bp_pulse","----/--/--");
					String report_url = jsonObject.optString("report_url");
					productsale.setBp_id(bp_id);
					productsale.setBp(bp);
					productsale.setStatus(status);
					productsale.setXinlvstatus(xinlvstatus);
					productsale.setPulse(pulse);
					productsale.setTime(time);
					productsale.setReport_url(report_url);
				}
				lstBuyProductSale.add(productsale);
			}
		}
		return lstBuyProductSale;
	}
	/**
	 * Returns null for a null object. Otherwise it builds one bean from the data_-prefixed keys,
	 * reading missing ints as 0 and missing strings as empty. It does not set bp_id or report_url.
	 */
	public BloodPressureBean getCircleBloodPressures(JSONObject jsonObject) {
		BloodPressureBean productsale =null;
		if (jsonObject != null) {
		
			productsale = new BloodPressureBean();
			int task_status = jsonObject.optInt("data_task_status");
			int data_type = jsonObject.optInt("data_type");
			int xueya_status = jsonObject.optInt("data_xueya_status");
			String bp= jsonObject.optString("data_bp_sbp")+"/"+jsonObject.optString("data_bp_dbp");
			String status =jsonObject.optString("data_bp_zhuangtai");
			String time =jsonObject.optString("data_addtime");
			String pulse =jsonObject.optString("data_bp_pulse");
			String xinlvstatus =jsonObject.optString("data_xl_zhuangtai");
			productsale.setTask_status(task_status);
			productsale.setData_type(data_type);
			productsale.setXueya_status(xueya_status);
			productsale.setBp(bp);
			productsale.setStatus(status);
			productsale.setXinlvstatus(xinlvstatus);
			productsale.setPulse(pulse);
			productsale.setTime(time);
		}
		return productsale;
	}
	/**
	 * Reads the same keys as getCircleBloodPressures and also copies the "deveice" key into the
	 * bean; returns null for a null object.
	 */
	public BloodPressureBean getCircleHeadBloodPressures(JSONObject jsonObject) {
		BloodPressureBean productsale =null;
		if (jsonObject != null) {
		
			productsale = new BloodPressureBean();
			int task_status = jsonObject.optInt("data_task_status");
			int data_type = jsonObject.optInt("data_type");
			int xueya_status = jsonObject.optInt("data_xueya_status");
			String bp= jsonObject.optString("data_bp_sbp")+"/"+jsonObject.optString("data_bp_dbp");
			String status =jsonObject.optString("data_bp_zhuangtai");
			String time =jsonObject.optString("data_addtime");
			String pulse =jsonObject.optString("data_bp_pulse");
			String xinlvstatus =jsonObject.optString("data_xl_zhuangtai");
			
			
			String deveice =jsonObject.optString("deveice");
			
			
			productsale.setTask_status(task_status);
			productsale.setData_type(data_type);
			productsale.setXueya_status(xueya_status);
			productsale.setBp(bp);
			productsale.setStatus(status);
			productsale.setXinlvstatus(xinlvstatus);
			productsale.setPulse(pulse);
			productsale.setTime(time);
			
			
			productsale.setDeveice(deveice);
		}
		return productsale;
	}
}
