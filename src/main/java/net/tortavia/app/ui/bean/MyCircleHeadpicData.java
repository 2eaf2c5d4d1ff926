/*
 * Holds one member entry for a circle header and turns a JSON array into a list of such entries.
 * getCircleHeadpicDatas reads each object's common fields. Depending on data_type, it then either
 * copies a message or hands the nested mem_healthjson object to BloodPressureBean or SportBean,
 * and keeps their result in the untyped object field. The method does not touch the instance it is
 * called on, so any instance can serve as the parser.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCircleHeadpicData {
	private int data_type,jiankangshu,ly_mem_userid;
	private String mem_userid,fs_name,mem_headpic,data_msg;
	/**
	 * Untyped payload chosen by data_type: the blood-pressure result for 1, the sport result for
	 * 3, and null for every other type.
	 */
	private Object object;
	public String getMem_userid() {
		return mem_userid;
	}
	public void setMem_userid(String mem_userid) {
		this.mem_userid = mem_userid;
	}
	public String getFs_name() {
		return fs_name;
	}
	public void setFs_name(String fs_name) {
		this.fs_name = fs_name;
	}
	public String getMem_headpic() {
		return mem_headpic;
	}
	public void setMem_headpic(String mem_headpic) {
		this.mem_headpic = mem_headpic;
	}
	public int getJiankangshu() {
		return jiankangshu;
	}
	public void setJiankangshu(int jiankangshu) {
		this.jiankangshu = jiankangshu;
	}
	public int getLy_mem_userid() {
		return ly_mem_userid;
	}
	public void setLy_mem_userid(int ly_mem_userid) {
		this.ly_mem_userid = ly_mem_userid;
	}
	public int getData_type() {
		return data_type;
	}
	public void setData_type(int data_type) {
		this.data_type = data_type;
	}
	public Object getObject() {
		return object;
	}
	public void setObject(Object object) {
		this.object = object;
	}
	public String getData_msg() {
		return data_msg;
	}
	public void setData_msg(String data_msg) {
		this.data_msg = data_msg;
	}
	
	/**
	 * Returns null for a null array. Otherwise it returns a new list with one entry per element
	 * that is a JSON object; other elements are skipped, so the list can be shorter than the
	 * array.
	 */
	public List<MyCircleHeadpicData> getCircleHeadpicDatas(JSONArray dataJsonArray) {
		List<MyCircleHeadpicData> childMyCircleHeadpicDatas = null;
		if (dataJsonArray != null) {
			childMyCircleHeadpicDatas = new ArrayList<MyCircleHeadpicData>();
			for (int i = 0; i < dataJsonArray.length(); i++) {
				MyCircleHeadpicData myCircleHeadpicData  = new  MyCircleHeadpicData();
				JSONObject dataObject = dataJsonArray.optJSONObject(i);
				if (dataObject != null) {
					String fs_name = "";
					Object object = null;
					String mem_userid = dataObject.optString("mem_userid");
					fs_name = dataObject.optString("fs_name","");
					String mem_headpic = dataObject.optString("mem_headpic","");
					// Missing or non-numeric numbers read as 0. A data_type of 0 falls to the
					// default branch and leaves object null.
					int jiankangshu = dataObject.optInt("jiankangshu");
					int data_type = dataObject.optInt("data_type");
					JSONObject dataMemObject = dataObject.optJSONObject("mem_healthjson");
					switch (data_type) {
					case -2:
					case -1:
						// Types -2 and -1 carry only a message; when mem_healthjson is absent,
						// data_msg becomes null.
						myCircleHeadpicData.setData_msg(dataMemObject != null ? dataMemObject.optString("data_msg") : null);
						break;
					case 1:
						BloodPressureBean bloodPressureBean = new BloodPressureBean();
						object = bloodPressureBean.getCircleHeadBloodPressures(dataMemObject);
						break;
					case 2:
						break;
					case 3:
						SportBean sportBean = new SportBean();
						object = sportBean.getCircleHeadSports(dataMemObject);
						break;
					default:
						break;
					}
					myCircleHeadpicData.setMem_userid(mem_userid);
					myCircleHeadpicData.setFs_name(fs_name);
					myCircleHeadpicData.setMem_headpic(mem_headpic);
					myCircleHeadpicData.setData_type(data_type);
					myCircleHeadpicData.setJiankangshu(jiankangshu);
					myCircleHeadpicData.setObject(object);
					childMyCircleHeadpicDatas.add(myCircleHeadpicData);
				}
			}
		}
		return childMyCircleHeadpicDatas;
	}
}
