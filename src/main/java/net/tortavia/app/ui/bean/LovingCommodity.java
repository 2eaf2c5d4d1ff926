/*
 * Data holder for a commodity entry with id, price and timestamp fields. It declares no
 * constructor or setters, and only productName, jumpURL, currentPrice and summary can be read.
 */
package net.tortavia.app.ui.bean;

public class LovingCommodity {
	private int autoID;// 编号
	private int classID;// 所属类别
	private int fileID;// 文件编号
	private int isEnable;
	private String productName;
	private String jumpURL;
	private String currentPrice;
	private String summary;
	private int price;
	private String addTime;
	private String updateTime;

	public String getProductName() {
		return productName;
	}

	public String getJumpURL() {
		return jumpURL;
	}

	public String getCurrentPrice() {
		return currentPrice;
	}

	public String getSummary() {
		return summary;
	}
}
