/*
 * Carries unread counts for mentions, messages, reviews, new fans and three archive sections. Each
 * count starts at 0 and changes only through its setter.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

/**
 * 通知信息实体：各类未读数
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	private int atmeCount;
	private int msgCount;
	private int reviewCount;
	private int newFansCount;
	private int wodefenxiang;// 我的分享
	private int chengzhangdangan;// 成长档案
	private int jiankangdangan;// 健康档案

	public void setAtmeCount(int atmeCount) {
		this.atmeCount = atmeCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}

	/**
	 * These three setters keep the lower-case field name after "set", unlike the camel-case
	 * setters above, so callers must use these exact spellings.
	 */
	public void setwodefenxiang(int wodefenxiang) {
		this.wodefenxiang = wodefenxiang;
	}

	public void setchengzhangdangan(int chengzhangdangan) {
		this.chengzhangdangan = chengzhangdangan;
	}

	public void setjiankangdangan(int jiankangdangan) {
		this.jiankangdangan = jiankangdangan;
	}
}
