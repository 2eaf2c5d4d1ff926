/*
 * Data holder for one device record tied to a user, with a picture address, a display name, a type
 * code and an added-time string. It has no parsing logic, and every field stays null or 0 until
 * its setter is called.
 */
package net.tortavia.app.ui.bean;

/**
 * 用户设备
 * 
 */
public class DeviceBean {

	private int id;
	private String deve_id;
	private String sb_picUrl;// 设备图片
	private String sb_name;// 设备名称
	private String mem_name;
	private int sb_type;
	private String userId;
	private String add_Time;

	/**
	 * Leaves every field at its default, so callers fill the bean through the setters.
	 */
	public DeviceBean() {
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSb_picUrl() {
		return sb_picUrl;
	}

	public void setSb_picUrl(String sb_picUrl) {
		this.sb_picUrl = sb_picUrl;
	}

	public String getSb_name() {
		return sb_name;
	}

	public void setSb_name(String sb_name) {
		this.sb_name = sb_name;
	}

	public String getDeve_id() {
		return deve_id;
	}

	public void setDeve_id(String deve_id) {
		this.deve_id = deve_id;
	}

	public String getMem_name() {
		return mem_name;
	}

	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}

	public int getSb_type() {
		return sb_type;
	}

	public void setSb_type(int sb_type) {
		this.sb_type = sb_type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAdd_Time() {
		return add_Time;
	}

	public void setAdd_Time(String add_Time) {
		this.add_Time = add_Time;
	}

}
