/*
 * Serializable base that carries one Notice of unread counts, which subclasses and callers set and
 * read.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

/**
 * 实体基类：带有消息通知
 */
public abstract class Base implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Notice notice;

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}
}
