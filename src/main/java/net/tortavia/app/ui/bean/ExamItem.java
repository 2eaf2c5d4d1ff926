package net.tortavia.app.ui.bean;

import java.io.Serializable;

/**
 * 体检报告：getHealthRecord 返回的 healthJson 的一项（由 Gson 按字段名读写）
 */
public class ExamItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;// 报告页面地址
	private String upTime;// 体检日期
	private String type;// 报告图标类型

	public String getUrl() {
		return url;
	}

	public String getUpTime() {
		return upTime;
	}

	public String getType() {
		return type;
	}
}
