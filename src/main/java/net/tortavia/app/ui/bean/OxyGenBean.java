/*
 * Holds one oximetry or temperature reading as display strings plus numeric level codes, and
 * parses readings from JSON. getOxyGenBeans turns an array into a list, sorting each value into
 * oxileve and temperleve bands and appending unit signs. getOxyGenBean parses a single object as
 * it is, without levels or a tip link. In both methods the flag picks which state text is copied:
 * oximetry_state for 0, temperature_state otherwise.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OxyGenBean {
	/**
	 * temperleve rises from 0 to 5 as temperature increases. A value outside every band leaves the
	 * default 0, which matches the lowest band of each code.
	 */
	private int oxileve,temperleve;
	private String oximetry,temperature,measure_time,temperature_state,oximetry_state,tipsUrl;
	public   String  getOximetry() {
		return oximetry;
	}

	public  void  setOximetry(String oximetry) {
		this.oximetry = oximetry;
	}

	public  String  getTemperature() {
		return temperature;
	}

	public  void  setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public  String  getMeasure_time() {
		return measure_time;
	}

	public  void  setMeasure_time(String measure_time) {
		this.measure_time = measure_time;
	}

	public  String  getTemperature_state() {
		return temperature_state;
	}

	public  void  setTemperature_state(String temperature_state) {
		this.temperature_state = temperature_state;
	}

	public  String  getOximetry_state() {
		return oximetry_state;
	}

	public  void  setOximetry_state(String oximetry_state) {
		this.oximetry_state = oximetry_state;
	}
	
	public String getTipsUrl() {
		return tipsUrl;
	}

	public void setTipsUrl(String tipsUrl) {
		this.tipsUrl = tipsUrl;
	}

	public int getOxileve() {
		return oxileve;
	}

	public void setOxileve(int oxileve) {
		this.oxileve = oxileve;
	}

	public int getTemperleve() {
		return temperleve;
	}

	public void setTemperleve(int temperleve) {
		this.temperleve = temperleve;
	}

	public List<OxyGenBean> getOxyGenBeans(JSONArray oxyGenJsonArray, int oxyGenFlag) {//0表示血氧信息，其他表示体温信息
		// Returns null for a null array; elements that are not JSON objects are skipped.
		List<OxyGenBean>  oxyGenBeans = null;
		if (oxyGenJsonArray != null) {
			oxyGenBeans = new ArrayList<OxyGenBean>();
			for (int i = 0; i < oxyGenJsonArray.length(); i++) {
				JSONObject oxyGenObject = oxyGenJsonArray.optJSONObject(i);
				if (oxyGenObject != null) {
					OxyGenBean oxyGenBean = new OxyGenBean();
					// optDouble returns NaN for a missing or non-numeric value. NaN fails every
					// comparison below, so both levels stay 0 and the text becomes NaN followed by
					// the unit sign.
					double oximetry = oxyGenObject.optDouble("oximetry");
					double temperature = oxyGenObject.optDouble("temperature");
					String measure_time = oxyGenObject.optString("measure_time");
					if (oxyGenFlag == 0) {
						oxyGenBean.setOximetry_state(oxyGenObject.optString("oximetry_state"));
					}else {
						oxyGenBean.setTemperature_state(oxyGenObject.optString("temperature_state"));
					}
					// Above 93 up to 100 is the normal band (1), above 0 up to 93 the low band (0).
					if (oximetry > 93.0 && oximetry <= 100.0) {
						oxyGenBean.setOxileve(1);
					}else if (oximetry > 0.0 && oximetry <= 93.0) {
						oxyGenBean.setOxileve(0);
					}
					
					// Example: 37.5 is above 37 and at most 38, so temperleve is 2. Exactly 36.0
					// lands in band 1, and exactly 41.0 in band 4.
					if (temperature > 0.0 && temperature < 36.0) {
						oxyGenBean.setTemperleve(0);
					}else if (temperature >= 36.0 && temperature <= 37.0) {
						oxyGenBean.setTemperleve(1);
					}else if (temperature > 37.0 && temperature <= 38.0) {
						oxyGenBean.setTemperleve(2);
					}else if (temperature > 38.0 && temperature <= 39.0) {
						oxyGenBean.setTemperleve(3);
					}else if (temperature > 39.0 && temperature <= 41.0) {
						oxyGenBean.setTemperleve(4);
					}else if (temperature > 41.0) {
						oxyGenBean.setTemperleve(5);
					}
					
					// Concatenating a double always prints a decimal part, so 98 becomes 98.0% and
					// 36.5 gets the degree Celsius sign appended.
					oxyGenBean.setOximetry(oximetry + "%");
					oxyGenBean.setTemperature(temperature + "\u2103");
					oxyGenBean.setMeasure_time(measure_time);
					oxyGenBean.setTipsUrl(oxyGenObject.optString("report_url"));
					oxyGenBeans.add(oxyGenBean);
				}
				
			}
		}
		return oxyGenBeans;
	}
	
	public OxyGenBean getOxyGenBean(JSONObject oxyGenObject,int flag) {//0表示血氧信息，其他表示体温信息
		OxyGenBean  oxyGenBean = null;
		if (oxyGenObject != null) {
			oxyGenBean = new OxyGenBean();
			// Here the values stay as the raw strings from the JSON, so a missing key gives just
			// the unit sign. oxileve, temperleve and tipsUrl are never set by this method.
			String oximetry = oxyGenObject.optString("oximetry");
			String temperature = oxyGenObject.optString("temperature");
			String measure_time = oxyGenObject.optString("measure_time");
			
			if (flag == 0) {
				oxyGenBean.setOximetry_state(oxyGenObject.optString("oximetry_state"));
			}else {
				oxyGenBean.setTemperature_state(oxyGenObject.optString("temperature_state"));
			}
			oxyGenBean.setOximetry(oximetry + "%");
			oxyGenBean.setTemperature(temperature + "\u2103");
			oxyGenBean.setMeasure_time(measure_time);
		}
		return oxyGenBean;
	}
}
