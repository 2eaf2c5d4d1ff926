/*
 * Holds one device bound to a family member. The trailing comments name the server field each
 * value comes from, and values are put in through setters only.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

/**
 * 家庭成员绑定的设备
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is kept apart from deviceID, the device number; every field stays 0 or null until its
	 * setter runs.
	 */
	private int id;
	private int deviceID;// 设备编号 deve_id
	private int userID;
	private String addTime;// 绑定时间 sb_addtime
	private String name;// 设备名称 sb_name
	private String picUrl;// 设备图片 sb_pic
	private String memName;// 成员名称 mem_name

	public void setId(int id) {
		this.id = id;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setMemName(String memName) {
		this.memName = memName;
	}
}
