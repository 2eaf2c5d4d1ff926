/*
 * Describes an order and, on one instance, a list of order lines parsed from JSON.
 * OrderInfoJsonResolve builds a new OrderInfoBean per array element and stores them in this
 * instance's orderInfoBeans, which getOrderInfoBeans then exposes. The parse fills only the order
 * fields; device, member and card fields are left for their setters.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoBean {
	private String mem_Headpic,dev_Pic,nickName,deveiceId,order_Headpic;
	private String iccid,expiredate;
	private String deveiceName,equipment_name;
	/**
	 * Order values, including amounts and counts, are kept as the strings the JSON holds; nothing
	 * here parses or checks them.
	 */
	private String orderno,num,price,status,totalprice,addtime;
	/**
	 * Null until the first non-empty parse; after that the same list object is usually reused and
	 * refilled.
	 */
	private List<OrderInfoBean> orderInfoBeans;
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public List<OrderInfoBean> getOrderInfoBeans() {
		return orderInfoBeans;
	}
	public void setOrderInfoBeans(List<OrderInfoBean> orderInfoBeans) {
		this.orderInfoBeans = orderInfoBeans;
	}
	
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMem_Headpic() {
		return mem_Headpic;
	}
	public void setMem_Headpic(String mem_Headpic) {
		this.mem_Headpic = mem_Headpic;
	}
	public String getDev_Pic() {
		return dev_Pic;
	}
	public void setDev_Pic(String dev_Pic) {
		this.dev_Pic = dev_Pic;
	}
	public String getDeveiceId() {
		return deveiceId;
	}
	public void setDeveiceId(String deveiceId) {
		this.deveiceId = deveiceId;
	}
	
	public String getIccid() {
		return iccid;
	}
	public void setIccid(String iccid) {
		this.iccid = iccid;
	}
	public String getDeveiceName() {
		return deveiceName;
	}
	public void setDeveiceName(String deveiceName) {
		this.deveiceName = deveiceName;
	}
	public String getExpiredate() {
		return expiredate;
	}
	public void setExpiredate(String expiredate) {
		this.expiredate = expiredate;
	}
	public String getEquipment_name() {
		return equipment_name;
	}
	public void setEquipment_name(String equipment_name) {
		this.equipment_name = equipment_name;
	}
	
	
	public String getOrder_Headpic() {
		return order_Headpic;
	}
	public void setOrder_Headpic(String order_Headpic) {
		this.order_Headpic = order_Headpic;
	}
	/**
	 * A null or empty array returns without touching orderInfoBeans, so earlier results stay in
	 * place.
	 */
	public void OrderInfoJsonResolve(JSONArray jsonOrderArray){
		if (jsonOrderArray != null && jsonOrderArray.length() > 0) {
			// Clearing in place means a list obtained earlier from getOrderInfoBeans also loses
			// its old entries and then sees the new ones. A list that exists but is empty is
			// replaced by a fresh one instead.
			if (orderInfoBeans != null && orderInfoBeans.size() > 0) {
				orderInfoBeans.clear();
			}else {
				orderInfoBeans  = new ArrayList<OrderInfoBean>();
			}
			for (int i = 0; i < jsonOrderArray.length(); i++) {
				// Each array element is expected to be a JSON object, since optJSONObject yields
				// null for anything else.
				JSONObject jsonOrderObject = jsonOrderArray.optJSONObject(i);
				OrderInfoBean orderInfoBean = new OrderInfoBean();
				orderInfoBean.setOrderno(jsonOrderObject.optString("orderno"));
				orderInfoBean.setNum(jsonOrderObject.optString("num"));
				orderInfoBean.setTotalprice(jsonOrderObject.optString("totalprice"));
				orderInfoBean.setPrice(jsonOrderObject.optString("price"));
				orderInfoBean.setEquipment_name(jsonOrderObject.optString("equipment_name"));
				orderInfoBean.setStatus(jsonOrderObject.optString("status"));
				orderInfoBean.setAddtime(jsonOrderObject.optString("addtime"));
				// orderpic is treated as a path and prefixed with a fixed host; a missing orderpic
				// yields just the host.
				orderInfoBean.setOrder_Headpic("http://app.health.example" + jsonOrderObject.optString("orderpic"));
				orderInfoBeans.add(orderInfoBean);
			}
		}
	}
}
