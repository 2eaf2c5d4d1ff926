/*
 * Turns a JSON array of help-request history records into beans holding time, address, voice link,
 * voice length, id and data type. getSosDistorys is an instance method that reads none of the
 * instance's own fields, so any instance, even one from the empty constructor, can serve as the
 * parser.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SosDistoryRecordBean {
	private String sostime;//开始时间
	private String sosaddress;//求助地址
	private String sosvoice;//求助语音
	private String  id;
	private int data_type;
	private String voicetime;
	public SosDistoryRecordBean() {}
	
	public SosDistoryRecordBean(String sostime, String sosaddress,
			String sosvoice) {
		super();
		this.sostime = sostime;
		this.sosaddress = sosaddress;
		this.sosvoice = sosvoice;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSostime() {
		return sostime;
	}
	public void setSostime(String sostime) {
		this.sostime = sostime;
	}
	public String getSosaddress() {
		return sosaddress;
	}
	public void setSosaddress(String sosaddress) {
		this.sosaddress = sosaddress;
	}
	public String getSosvoice() {
		return sosvoice;
	}
	public void setSosvoice(String sosvoice) {
		this.sosvoice = sosvoice;
	}
	public String getVoicetime() {
		return voicetime;
	}

	public void setVoicetime(String voicetime) {
		this.voicetime = voicetime;
	}
	public int getData_type() {
		return data_type;
	}

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	/**
	 * Elements that are not JSON objects are skipped. An object missing any key read below throws
	 * JSONException inside the try, so that record is logged and left out. The list therefore
	 * holds only fully parsed records, possibly none.
	 */
	public List<SosDistoryRecordBean> getSosDistorys(JSONArray mJsonArray) {
		List<SosDistoryRecordBean> mSosDistoryRecordBeans = new ArrayList<SosDistoryRecordBean>();
		for (int i = 0; i < mJsonArray.length(); i++) {
			JSONObject mObject = mJsonArray.optJSONObject(i);
			if(mObject != null){
				SosDistoryRecordBean mSosDistoryRecordBean = new SosDistoryRecordBean();
				try {
					mSosDistoryRecordBean.setId(mObject.getString("id"));
					mSosDistoryRecordBean.setData_type(mObject.getInt("data_type"));
					mSosDistoryRecordBean.setSostime(mObject.getString("addtime"));
					mSosDistoryRecordBean.setSosaddress(mObject.getString("address"));
					mSosDistoryRecordBean.setVoicetime(mObject.getString("voicetime"));
					// A voice path that is non-blank after trimming is prefixed with the fixed
					// media host to form a full link, e.g. " /a.amr " becomes host + "/a.amr". A
					// blank one is stored as "", so callers can test for no recording with an
					// empty check.
					String sosvoice = mObject.getString("voice").trim();
					if(sosvoice != null && sosvoice.length() >0){
						sosvoice = "http://media.example"+sosvoice;
					}else {
						sosvoice="";
					}
					mSosDistoryRecordBean.setSosvoice(sosvoice);
					mSosDistoryRecordBeans.add(mSosDistoryRecordBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return mSosDistoryRecordBeans;
	}
}
