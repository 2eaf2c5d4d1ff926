/*
 * Holds exercise data for a sport view: time, duration or step count, calories, distance, status
 * strings, a report link and band state. Three instance parsers, which read none of the instance's
 * fields, build fresh beans from server JSON. getSportPressures turns an array of session records
 * into a list, while getCircleSports and getCircleHeadSports each map one flat object whose keys
 * carry a data_ prefix. All of them read with opt methods, so missing keys give "" or 0 instead of
 * exceptions. The minite field is reused: it holds a step count when tv_step_state is true and in
 * the two single-object parsers, and a duration otherwise.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//运动
public class SportBean {
	private String time;//上传时间
	private String minite;//时长
	private String kcal;//卡路里
	private String distance;//距离
	private String status;//状态
	private String sport_url;//运动url
	private int data_type;//数据类型
	private int sports_status;//手环状态
	private String yd_zhuangtai;//运动状态
	private String eva;
	private String tv_step_hint ;//步数 提示用语
	/**
	 * Set by getSportPressures to true when sport_item is "0", meaning minite then carries a step
	 * total instead of a duration.
	 */
	private boolean tv_step_state ;//是否显示为步数
	private String deveice;
	private String sport_item;
	public SportBean() {
	}

	public boolean isTv_step_state() {
		return tv_step_state;
	}

	public void setTv_step_state(boolean tv_step_state) {
		this.tv_step_state = tv_step_state;
	}

	public String getSport_item() {
		return sport_item;
	}

	public void setSport_item(String sport_item) {
		this.sport_item = sport_item;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMinite() {
		return minite;
	}

	public void setMinite(String minite) {
		this.minite = minite;
	}

	public String getKcal() {
		return kcal;
	}

	public void setKcal(String kcal) {
		this.kcal = kcal;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTv_step_hint() {
		return tv_step_hint;
	}

	public void setTv_step_hint(String tv_step_hint) {
		this.tv_step_hint = tv_step_hint;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getSport_url() {
		return sport_url;
	}

	public void setSport_url(String sport_url) {
		this.sport_url = sport_url;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public int getSports_status() {
		return sports_status;
	}

	public void setSports_status(int sports_status) {
		this.sports_status = sports_status;
	}

	public String getYd_zhuangtai() {
		return yd_zhuangtai;
	}

	public void setYd_zhuangtai(String yd_zhuangtai) {
		this.yd_zhuangtai = yd_zhuangtai;
	}

	public String getEva() {
		return eva;
	}

	public void setEva(String eva) {
		this.eva = eva;
	}
	
	public String getDeveice() {
		return deveice;
	}

	public void setDeveice(String deveice) {
		this.deveice = deveice;
	}

	/**
	 * Returns null for a null array, otherwise a list with one bean per element. An element that
	 * is not a JSON object still adds an empty bean, with all fields null and tv_step_state false,
	 * which keeps positions aligned with the input.
	 */
	public List<SportBean> getSportPressures(JSONArray data) {
		List<SportBean> list = null;
		if(data!=null){
			list=new ArrayList<SportBean>();
			for (int i = 0; i < data.length(); i++) {
				SportBean mSportBean=new SportBean();
				JSONObject mObject = data.optJSONObject(i);
				if (mObject != null) {
				   String  uploadtime=""+mObject.optString("uploadtime");
				   String kcal = mObject.optString("kcal");
				   String sport_item = mObject.optString("sport_item");
				   String status = mObject.optString("status");
				   String distance = mObject.optString("distance");
				   // The bean's sport_url comes from the "report_url" key, not from a key of the
				   // same name.
				   String sport_url = mObject.optString("report_url");
				   String minite ;
				   //sport_item 为 "0" 时显示步数
					if(sport_item.equals("0")){
						// The step count is the sum of the two halves of the day, e.g. am_data
						// 1200 and pm_data 800 give "2000". A missing half counts as 0 through
						// optInt.
						minite = ""+ (mObject.optInt("am_data")+mObject.optInt("pm_data")) ;
						mSportBean.setTv_step_state(true);
					}else{
						 minite = mObject
								 .optString("minite");
						mSportBean.setTv_step_state(false);
					}
				   mSportBean.setTime(uploadtime);
				   mSportBean.setKcal(kcal);
				   mSportBean.setSport_item(sport_item);
				   mSportBean.setStatus(status);
				   mSportBean.setDistance(distance);
				   mSportBean.setMinite(minite);
				   mSportBean.setSport_url(sport_url);
				}
				list.add(mSportBean);
			}
		}
		return list;
	}

	/**
	 * Null input gives null. Otherwise every key read below is copied, with data_step landing in
	 * minite, while sport_item, sport_url, deveice and tv_step_state are left unset.
	 */
	public SportBean getCircleSports(JSONObject JsonObject) {
		SportBean mSportBean =null;
		if(JsonObject!=null){
			mSportBean = new SportBean();
			int data_type = JsonObject.optInt("data_type");
			int data_sports_status = JsonObject.optInt("data_sports_status");
			String data_kcal = JsonObject.optString("data_kcal");
			String data_eva = JsonObject.optString("data_eva");
			String data_dis = JsonObject.optString("data_dis");
			String data_yd_zhuangtai = JsonObject.optString("data_yd_zhuangtai");
			String data_status= JsonObject.optString("data_status");
			String data_addtime = JsonObject.optString("data_addtime");
			String data_step = JsonObject.optString("data_step");
			mSportBean.setData_type(data_type);//数据类型
			mSportBean.setSports_status(data_sports_status);//当前手环是否在或记录在运动状态
			mSportBean.setKcal(data_kcal);//当前运动卡路里
			mSportBean.setEva(data_eva);
			mSportBean.setDistance(data_dis);//当前距离
			mSportBean.setYd_zhuangtai(data_yd_zhuangtai);//当前运动状态（运动，休眠等）
			mSportBean.setStatus(data_status);//当前运动类型或状态
			mSportBean.setTime(data_addtime);//当前时间
			mSportBean.setMinite(data_step);//当前步数
		}
		return mSportBean;
	}
	/**
	 * Handles null the same way as getCircleSports but reads a different key set. Distance comes
	 * from data_juli and steps from data_bushu into minite, and deveice and sport_item are filled,
	 * while sports_status and eva stay at their defaults.
	 */
	public SportBean getCircleHeadSports(JSONObject JsonObject) {
		SportBean mSportBean =null;
		if(JsonObject!=null){
			mSportBean = new SportBean();
			int data_type = JsonObject.optInt("data_type");
			String data_kcal = JsonObject.optString("data_kcal");
			String data_sport_item = JsonObject.optString("data_sport_item");
			String data_juli = JsonObject.optString("data_juli");
			String data_yd_zhuangtai = JsonObject.optString("data_yd_zhuangtai");
			String data_status= JsonObject.optString("data_status");
			String data_addtime = JsonObject.optString("data_addtime");
			String data_bushu = JsonObject.optString("data_bushu");
			String deveice = JsonObject.optString("deveice");
			mSportBean.setData_type(data_type);//数据类型
			mSportBean.setKcal(data_kcal);//当前运动卡路里
			mSportBean.setSport_item(data_sport_item);//当前运动项目
			mSportBean.setDistance(data_juli);//当前距离
			mSportBean.setYd_zhuangtai(data_yd_zhuangtai);//当前运动状态（运动，休眠等）
			mSportBean.setStatus(data_status);//当前运动类型或状态
			mSportBean.setTime(data_addtime);//当前时间
			mSportBean.setMinite(data_bushu);//当前步数
			mSportBean.setDeveice(deveice);//设备串号
		}
		return mSportBean;
	}
}
