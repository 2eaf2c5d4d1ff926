// Stand-in for the AMap search SDK, which can't be had here: a place's group-buy offer.
package com.amap.api.services.poisearch;

public class Groupbuy {
	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
