package net.tortavia.app.ui.bean;

public class LovingCommodity {
	/**
	 * No method in this class reads or writes these private fields.
	 */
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
}
