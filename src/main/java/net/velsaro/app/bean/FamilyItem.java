/*
 * Models one family member returned by the server, with health readings, location, region codes
 * and an optional list of bound devices. The static myServicefromJSON is the entry point: for a
 * response whose type flag is true, it fills one FamilyItem per element of memArray through the
 * setters. It also applies defaults for the picture and region fields, and it attaches Device
 * objects when a device list is present. getCityCode later folds the three region numbers into one
 * int.
 */
package net.velsaro.app.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyItem  extends Entity{
	private int area;
	private int city;
	private int provice;
	private double latitude;
	private double longitude;
	/**
	 * List display flag, false until setShow is called; nothing in this class reads it.
	 */
	private boolean isShow = false;
	private int health;
	private String healthstatus;
	private String healthdate;
	private int fsmemid;
	private int memuseid;
	private String fsname;
	private int fsid;
	private String memheadpic;
	private String careRemind;
	private String mobile;

	public int getProvice() {
		return provice;
	}

	public void setProvice(int provice) {
		this.provice = provice;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public String getHealthstatus() {
		return healthstatus;
	}

	public void setHealthstatus(String health_status) {
		this.healthstatus = health_status;
	}

	public String getHealthdate() {
		return healthdate;
	}

	public void setHealthdate(String health_date) {
		this.healthdate = health_date;
	}

	public int getFsmemid() {
		return fsmemid;
	}

	public void setFsmemid(int fs_mem_id) {
		this.fsmemid = fs_mem_id;
	}

	public int getMemuseid() {
		return memuseid;
	}

	public void setMemuseid(int mem_userid) {
		this.memuseid = mem_userid;
	}

	public String getFsname() {
		return fsname;
	}

	public void setFsname(String fs_name) {
		this.fsname = fs_name;
	}

	public int getFsid() {
		return fsid;
	}

	public void setFsid(int fs_id) {
		this.fsid = fs_id;
	}

	public String getMemheadpic() {
		return memheadpic;
	}

	public void setMemheadpic(String mem_headpic) {
		this.memheadpic = mem_headpic;
	}

	public int getBushu() {
		return bushu;
	}

	public void setBushu(int bushu) {
		this.bushu = bushu;
	}

	public int getShuimian() {
		return shuimian;
	}

	public void setShuimian(int shuimian) {
		this.shuimian = shuimian;
	}

	public int getBpsbp() {
		return bpsbp;
	}

	public void setBpsbp(int bpsbp) {
		this.bpsbp = bpsbp;
	}

	public int getBpdbp() {
		return bpdbp;
	}

	public void setBpdbp(int bpdbp) {
		this.bpdbp = bpdbp;
	}

	public int getBppulse() {
		return bppulse;
	}

	public void setBppulse(int bppulse) {
		this.bppulse = bppulse;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * Packs the codes as province*10000 + city*100 + area, so city and area stay separable only
	 * while each is below 100. Example with the parser defaults province 10101, city 1, area 0:
	 * 101010000 + 100 + 0 = 101010100. A province from about 214748 upward overflows int and
	 * wraps.
	 */
	public int getCityCode() {
		return this.getProvice() * 10000 + this.getCity() * 100
				+ this.getArea();
	}

	private int bushu;
	private int shuimian;
	private int bpsbp;
	private int bpdbp;
	private int bppulse;
	private int height;
	private int weight;

	private String name;

	public Bitmap iconBitmap;
	private Drawable familylisticon;
	/**
	 * @return the familylisticon
	 */
	public Drawable getFamilylisticon() {
		return familylisticon;
	}

	/**
	 * @param familylisticon
	 *            the familylisticon to set
	 */
	public void setFamilylisticon(Drawable familylisticon) {
		this.familylisticon = familylisticon;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the isShow
	 */
	public boolean isShow() {
		return isShow;
	}

	/**
	 * @param show the isShow to set
	 */
	public void setShow(boolean show) {
		this.isShow = show;
	}
	/**
	 * Stays null unless the parsed member had a deveiceList key, so check it before iterating.
	 */
	public List<Device> devices;
	
	/**
	 * Starts every health and id number at 0 and these text fields at empty strings, so an item
	 * not yet filled has no null in them; name, careRemind and mobile are left unset.
	 */
	public FamilyItem() {
		super();
		health = 0;
		healthstatus = "";
		healthdate = "";
		fsmemid = 0;
		memuseid = 0;
		fsname = "";
		fsid = 0;
		memheadpic = "";
		bushu = 0;
		shuimian = 0;
		bpsbp = 0;
		bpdbp = 0;
		bppulse = 0;
		height = 0;
		weight = 0;
	}

	/**
	 * Only the name and icon are set, so the string fields that the no-argument constructor fills
	 * with empty strings stay null here.
	 */
	public FamilyItem(String name,Drawable _familylisticon) {
		super();
		this.name = name;
		this.familylisticon = _familylisticon;
	}
	/**
	 * Returns an empty list when type is false. Any JSONException, whether from the top-level
	 * parse or from a required key of any member, discards the whole list and is rethrown as
	 * AppException.xml, so one bad member fails the whole call.
	 */
	public static List<FamilyItem> myServicefromJSON(String JSON_data)
			throws AppException {
		final List<FamilyItem> list = new ArrayList();
		try {
			JSONObject all_json = new JSONObject(JSON_data);
			// getBoolean throws when type is missing, which ends in the AppException below.
			boolean type=all_json.getBoolean("type");
			if(type){
				JSONArray jjArray = all_json.getJSONArray("memArray");
			   for (int i = 0; i < jjArray.length(); i++) {
				JSONObject material = jjArray.getJSONObject(i);
				FamilyItem my_material = new FamilyItem();
				// These keys are read with get methods, so each is required; the keys from the
				// picture onward use opt methods and fall back to defaults.
				my_material.setHealth(material.getInt("health"));
				my_material.setHealthstatus(material.getString("healthstatus"));
				my_material.setHealthdate(material.getString("health_date"));
				my_material.setFsmemid(material.getInt("fs_mem_id"));
				my_material.setMemuseid(material.getInt("mem_userid"));
				my_material.setFsname(material.getString("fs_name"));
				my_material.setMobile(material.getString("mem_mobile"));
				String imgUrl = material.optString("mem_headpic");
				
				if (imgUrl == null||imgUrl.equals("") || imgUrl.length()<7 || !imgUrl.startsWith("http://")) {
					my_material.setMemheadpic("http://app.sample.example");
				} else {
					my_material.setMemheadpic(imgUrl);
				}
				my_material.setCareRemind(material.optString("guanai_remind"));
				// optDouble yields NaN when a coordinate is absent, so map code sees NaN rather
				// than 0; the y value goes to latitude and x to longitude.
				my_material.setLatitude(material.optDouble("mem_now_y"));
				my_material.setLongitude(material.optDouble("mem_now_x"));
				my_material.setProvice(material.optInt("mem_province"));
				// A missing or zero province becomes 10101 and a missing or zero city becomes 1,
				// while area keeps 0, which getCityCode adds as is.
				if (my_material.getProvice() == 0) {
					my_material.setProvice(10101);
				}
				my_material.setCity(material.optInt("mem_city"));
				if (my_material.getCity() == 0) {
					my_material.setCity(1);
				}
				my_material.setArea(material.optInt("mem_area"));
				if(material.has("deveiceList")){
					JSONArray devicesArray=material.getJSONArray("deveiceList");
					List<Device> devices=new ArrayList<Device>();
					for(int j=0;j<devicesArray.length();j++){
						JSONObject jd=devicesArray.getJSONObject(j);
						Device d=new Device();
						d.setId(jd.optInt("id",0));
						d.setDeviceID(jd.optInt("deve_id", 0));
						d.setUserID(jd.optInt("userid",0));
						d.setAddTime(jd.optString("sb_addtime",""));
						d.setName(jd.optString("sb_name",""));
						// sb_pic is read with getString and is therefore required, so one device
						// without it fails the whole parse; the other device keys default to 0 or
						// an empty string.
						d.setPicUrl(jd.getString("sb_pic"));
						d.setMemName(jd.optString("mem_name"));
						devices.add(d);
					}
					my_material.devices=devices;
				}
				list.add(my_material);
			}
		  }
		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		}

		return list;
	}

	public String getCareRemind() {
		return careRemind;
	}

	public void setCareRemind(String careRemind) {
		this.careRemind = careRemind;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
