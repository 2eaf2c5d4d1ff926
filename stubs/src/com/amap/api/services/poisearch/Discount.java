// Stand-in for the AMap search SDK, which can't be had here: a place's discount offer.
package com.amap.api.services.poisearch;

public class Discount {
	private String detail;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
