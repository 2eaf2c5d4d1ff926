/*
 * Holds one alarm event from a device: position, city, address, contact phones, voice clip link
 * and duration, time, data type and a flag. The instance method getSosEntitys reads none of the
 * instance's fields and builds a new entity for each element of a JSON array, so any instance can
 * act as the parser. Fields are plain mutable state with getters and setters. The five-argument
 * constructor fills only the alarm id, device id, coordinates and voice.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SosEntitiy {
	private int flag ;
	private String city;//城市
	private int sos_Id;//报警id
	private String device_Id;//设备id
	private double lat ;//纬度
	private double lng ;//经度
	private String voice ;//语音
	private String user_id;//用户id
	private String voicetime;//语音时长
	private String address;//地址
	private String mobilephone;
	private String sosphone;
	private String soslinkman;
	private int data_type ;//数据类型
	private String addtime;//时间
	public SosEntitiy() {
	}
	
	
	public int getFlag() {
		return flag;
	}


	public void setFlag(int flag) {
		this.flag = flag;
	}


	public String getMobilephone() {
		return mobilephone;
	}


	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}





	public String getSosphone() {
		return sosphone;
	}


	public void setSosphone(String sosphone) {
		this.sosphone = sosphone;
	}


	public SosEntitiy(int sos_Id, String device_Id, double lat, double lng,
			String voice) {
		super();
		this.sos_Id = sos_Id;
		this.device_Id = device_Id;
		this.lat = lat;
		this.lng = lng;
		this.voice = voice;
	}

	public int getSos_Id() {
		return sos_Id;
	}

	public void setSos_Id(int sos_Id) {
		this.sos_Id = sos_Id;
	}

	public String getDevice_Id() {
		return device_Id;
	}

	public void setDevice_Id(String device_Id) {
		this.device_Id = device_Id;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getVoicetime() {
		return voicetime;
	}

	public void setVoicetime(String voicetime) {
		this.voicetime = voicetime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getSoslinkman() {
		return soslinkman;
	}

	public void setSoslinkman(String soslinkman) {
		this.soslinkman = soslinkman;
	}

	/**
	 * The returned list has one entry per input element. A non-object element yields an
	 * all-default entity (zero coordinates, null strings, flag 0). A JSONException part-way stops
	 * filling at the failing key, but the partly filled entity is still added, so callers must
	 * tolerate null fields.
	 */
	public List<SosEntitiy> getSosEntitys(JSONArray mJsonArray) {
		List<SosEntitiy> mSosEntitys = new ArrayList<SosEntitiy>();
		for (int i = 0; i < mJsonArray.length(); i++) {
			JSONObject mObject = mJsonArray.optJSONObject(i);
			SosEntitiy mSosEntitiy = new SosEntitiy();
			if (mObject == null) {
				mSosEntitys.add(mSosEntitiy);
				continue;
			}
			try {
				// The record's "id" value is stored through setUser_id; sos_Id is not set by this
				// parser and stays 0.
				mSosEntitiy.setUser_id(mObject.getString("id"));
				mSosEntitiy.setDevice_Id(mObject.getString("deve_id"));
				mSosEntitiy.setAddtime(mObject.getString("addtime"));
				mSosEntitiy.setLat(mObject.getDouble("lat"));
				mSosEntitiy.setLng(mObject.getDouble("lng"));
				mSosEntitiy.setData_type(mObject.getInt("data_type"));
				mSosEntitiy.setCity(mObject.getString("city"));
				mSosEntitiy.setMobilephone(mObject.getString("mobile"));
				mSosEntitiy.setSoslinkman(mObject.getString("soslinkman"));
				mSosEntitiy.setSosphone(mObject.getString("sostel"));
				mSosEntitiy.setAddress(mObject.getString("address"));
				// The media host is prepended with no blank check, so an empty voice value still
				// yields the bare host prefix.
				mSosEntitiy.setVoice("http://media.example"+mObject.getString("voice"));
				mSosEntitiy.setVoicetime(mObject.getString("voicetime"));
				// A non-empty flag string is parsed as an int, e.g. "2" gives 2; an empty one
				// falls back to 1.
				String flag = mObject.getString("flag");
				if(flag != "" && flag.length() > 0){
					mSosEntitiy.setFlag(Integer.parseInt(flag));
				}else {
					mSosEntitiy.setFlag(1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mSosEntitys.add(mSosEntitiy);
		}
		return mSosEntitys;
	}
}
