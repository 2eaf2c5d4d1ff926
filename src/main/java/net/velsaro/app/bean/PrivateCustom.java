/*
 * Holds one private-custom entry, used both for care tips and for service orders: title or shop
 * name, time, picture, introduction, price, supplier, order status, order number and a boss name.
 * Every field has a setter, and six of them can be read back.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

/**
 * 私人定制（关爱小贴士 / 我的服务订单）条目
 */
public class PrivateCustom implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is 0 until setId is called, and getId returns that 0.
	 */
	private int id;
	private String shopname;// 标题或店名
	private String paytime;// 时间
	private String appfile;// 图片地址
	private String js;// 介绍
	/**
	 * The price is a whole int, so it cannot hold fractional amounts.
	 */
	private int saleprice;// 价格
	private String gys;// 供应商
	private String orderstatus;// 订单状态
	private String orderno;// 订单号
	private String bossname;

	public void setId(int id) {
		this.id = id;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public void setAppfile(String appfile) {
		this.appfile = appfile;
	}

	public void setJs(String js) {
		this.js = js;
	}

	public void setSaleprice(int saleprice) {
		this.saleprice = saleprice;
	}

	public void setGys(String gys) {
		this.gys = gys;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public void setBossname(String bossname) {
		this.bossname = bossname;
	}

	public String getShopname() {
		return shopname;
	}

	public String getPaytime() {
		return paytime;
	}

	public String getAppfile() {
		return appfile;
	}

	public String getJs() {
		return js;
	}

	public int getId() {
		return id;
	}

	public String getGys() {
		return gys;
	}
}
