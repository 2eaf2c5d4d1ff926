/*
 * Holds one device's order details and fills itself from a JSON object through
 * OrderInfoJsonResolve.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;

public class OrderDevListBean {
	private String iccid,expiredate,deveicid,dev_pic,name;
	private boolean isRecharge;
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
	public String getDeveicid() {
		return deveicid;
	}
	public void setDeveicid(String deveicid) {
		this.deveicid = deveicid;
	}
	public String getDev_pic() {
		return dev_pic;
	}
	public void setDev_pic(String dev_pic) {
		this.dev_pic = dev_pic;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isRecharge() {
		return isRecharge;
	}
	public void setIsRecharge(boolean isRecharge) {
		this.isRecharge = isRecharge;
	}
	
	/**
	 * Overwrites all six fields on this instance, while a null object leaves them unchanged.
	 * Following org.json's opt methods, missing string keys become empty strings and a missing
	 * isRecharge becomes false.
	 */
	public void OrderInfoJsonResolve(JSONObject jsonObject){
		if (jsonObject != null) {
			iccid = jsonObject.optString("iccid");
			expiredate = jsonObject.optString("expiredate");
			deveicid = jsonObject.optString("deveicid");
			dev_pic = jsonObject.optString("dev_pic");
			name = jsonObject.optString("name");
			isRecharge = jsonObject.optBoolean("isRecharge");
		}
	}
}
