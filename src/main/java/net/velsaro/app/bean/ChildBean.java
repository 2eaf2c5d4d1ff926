/*
 * Holds one device entry of a two-level list used together with GroupBean. The two helper methods
 * turn server JSON objects into a ChildBean, or into a GroupBean that owns a list of ChildBeans,
 * and they prefix relative picture paths with a fixed host string. The fields are plain values
 * with no validation. The two full constructors set the same fields and differ only in argument
 * order.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChildBean {
	private String childExpiredate;
	private int childNum;
	private String childNickName;
	private String childImgurl;
	private String childIccid;
	private boolean childIsRecharge;
	private String childDeve_id;
	private String childPrice;
	private int childProductid;

	public ChildBean() {

	}

	/**
	 * Takes the expiry date first and childNum last, unlike the constructor below; childJSONObject
	 * relies on this order.
	 */
	public ChildBean(String childExpiredate, String childNickName,
			String childImgurl, String childIccid, boolean childIsRecharge,
			String childDeve_id, String childPrice, int childProductid,int childNum) {
		super();
		this.childExpiredate = childExpiredate;
		this.childNickName = childNickName;
		this.childImgurl = childImgurl;
		this.childIccid = childIccid;
		this.childIsRecharge = childIsRecharge;
		this.childDeve_id = childDeve_id;
		this.childPrice = childPrice;
		this.childProductid = childProductid;
		this.childNum=childNum;
	}

	/**
	 * Sets the same fields as the constructor above, but with childNum first and the expiry date
	 * sixth; Java picks between the two by the type of the first argument, int here and String
	 * above.
	 */
	public ChildBean(int childNum, String childNickName, String childImgurl,
			String childIccid, boolean childIsRecharge,
			String childExpiredate, String childDeve_id, String childPrice,
			int childProductid) {
		super();
		this.childNum = childNum;
		this.childNickName = childNickName;
		this.childImgurl = childImgurl;
		this.childIccid = childIccid;
		this.childIsRecharge = childIsRecharge;
		this.childExpiredate = childExpiredate;
		this.childDeve_id = childDeve_id;
		this.childPrice = childPrice;
		this.childProductid = childProductid;
	}

	/**
	 * @return the childNum
	 */
	public int getChildNum() {
		return childNum;
	}

	/**
	 * @param childNum
	 *            the childNum to set
	 */
	public void setChildNum(int childNum) {
		this.childNum = childNum;
	}

	/**
	 * @return the childImgurl
	 */
	public String getChildImgurl() {
		return childImgurl;
	}

	/**
	 * @param childImgurl
	 *            the childImgurl to set
	 */
	public void setChildImgurl(String childImgurl) {
		this.childImgurl = childImgurl;
	}

	/**
	 * @return the childIccid
	 */
	public String getChildIccid() {
		return childIccid;
	}

	/**
	 * @param childIccid
	 *            the childIccid to set
	 */
	public void setChildIccid(String childIccid) {
		this.childIccid = childIccid;
	}

	/**
	 * @return the childIsRecharge
	 */
	public boolean isChildIsRecharge() {
		return childIsRecharge;
	}

	/**
	 * @param childIsRecharge
	 *            the childIsRecharge to set
	 */
	public void setChildIsRecharge(boolean childIsRecharge) {
		this.childIsRecharge = childIsRecharge;
	}

	/**
	 * @return the childExpiredate
	 */
	public String getChildExpiredate() {
		return childExpiredate;
	}

	/**
	 * @param childExpiredate
	 *            the childExpiredate to set
	 */
	public void setChildExpiredate(String childExpiredate) {
		this.childExpiredate = childExpiredate;
	}

	/**
	 * @return the childDeve_id
	 */
	public String getChildDeve_id() {
		return childDeve_id;
	}

	/**
	 * @param childDeve_id
	 *            the childDeve_id to set
	 */
	public void setChildDeve_id(String childDeve_id) {
		this.childDeve_id = childDeve_id;
	}

	/**
	 * @return the childPrice
	 */
	public String getChildPrice() {
		return childPrice;
	}

	/**
	 * @param childPrice
	 *            the childPrice to set
	 */
	public void setChildPrice(String childPrice) {
		this.childPrice = childPrice;
	}

	/**
	 * @return the childProductid
	 */
	public int getChildProductid() {
		return childProductid;
	}

	/**
	 * @param childProductid
	 *            the childProductid to set
	 */
	public void setChildProductid(int childProductid) {
		this.childProductid = childProductid;
	}

	/**
	 * @return the childNickName
	 */
	public String getChildNickName() {
		return childNickName;
	}

	/**
	 * @param childNickName the childNickName to set
	 */
	public void setChildNickName(String childNickName) {
		this.childNickName = childNickName;
	}
	/**
	 * Builds a GroupBean from the object's nickname and headpic and reads no state of this
	 * instance. The children list is stored by reference, so later changes to it show in the
	 * group. A missing headpic gives just the host string as the URL.
	 */
	public GroupBean groupJSONObject(JSONObject group_json , ArrayList<ChildBean> children){
		return new GroupBean(group_json.optString("nickname").toString(), "http://app.sample.example" + group_json.optString("headpic").toString(), children);
	}
	/**
	 * Goes through the first constructor, so child_price lands in childPrice, the ChildNum
	 * argument is stored as childProductid, and childNum is set to 0. Example:
	 * childJSONObject(json, "9.9", 3) gives getChildProductid() 3 and getChildNum() 0. Missing
	 * string keys yield empty strings and a missing isRecharge yields false, by the opt defaults.
	 * The device id is read from the key deveicid.
	 */
	public ChildBean childJSONObject(JSONObject child_json,String child_price,int ChildNum){
		return new ChildBean(child_json.optString("expiredate").toString(), child_json.optString("name").toString(), "http://app.sample.example" + child_json.optString("dev_pic").toString(), child_json.optString("iccid").toString(), child_json.optBoolean("isRecharge"),  child_json.optString("deveicid").toString(), child_price, ChildNum, 0);
	}
}
