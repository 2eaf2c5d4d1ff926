/*
 * Holds the state of a two-member pairing: each member's gender, head picture and total and today
 * distances, plus a shared picture, note, day count, total distance and partner user id. fromJSON
 * turns one server reply into one instance, reading the numbers with optInt defaults and the note
 * and three picture paths with getString, and fills the id inherited from Entity from fs_id.
 */
package net.velsaro.app.bean;

import net.tortavia.app.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class Ipartment extends Entity {
	
	private int genderOne;
	private int genderTwo;
	
	private String headPicOne;//用户一头像
	private String headPicTwo;//用户二头像
	private String headPicFs;
	private String note;
	
	private int dayNum;
	
	private int allDisOne;
	private int todayDisOne;
	
	private int allDisTwo;
	private int todayDisTwo;
	 
	/**
	 * Read from its own totalDistance key; it is not computed from the per-member distances.
	 */
	private int totalDis;
	private int loverId; 
	
	
	public String getHeadPicOne() {
		return headPicOne;
	}

	public void setHeadPicOne(String headPicOne) {
		this.headPicOne = headPicOne;
	}

	public String getHeadPicTwo() {
		return headPicTwo;
	}

	public void setHeadPicTwo(String headPicTwo) {
		this.headPicTwo = headPicTwo;
	}

	public int getGenderOne() {
		return genderOne;
	}

	public void setGenderOne(int genderOne) {
		this.genderOne = genderOne;
	}

	public int getGenderTwo() {
		return genderTwo;
	}

	public void setGenderTwo(int genderTwo) {
		this.genderTwo = genderTwo;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getHeadPicFs() {
		return headPicFs;
	}

	public void setHeadPicFs(String headPicFs) {
		this.headPicFs = headPicFs;
	}

	public int getDayNum() {
		return dayNum;
	}

	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	} 
	
	public int getAllDisOne() {
		return allDisOne;
	}

	public void setAllDisOne(int allDisOne) {
		this.allDisOne = allDisOne;
	}

	public int getTodayDisOne() {
		return todayDisOne;
	}

	public void setTodayDisOne(int todayDisOne) {
		this.todayDisOne = todayDisOne;
	}

	public int getAllDisTwo() {
		return allDisTwo;
	}

	public void setAllDisTwo(int allDisTwo) {
		this.allDisTwo = allDisTwo;
	}

	public int getTodayDisTwo() {
		return todayDisTwo;
	}

	public void setTodayDisTwo(int todayDisTwo) {
		this.todayDisTwo = todayDisTwo;
	}

	public int getTotalDis() {
		return totalDis;
	}

	public void setTotalDis(int totalDis) {
		this.totalDis = totalDis;
	}
	public int getLoverId() {
		return loverId;
	}

	public void setLoverId(int loverId) {
		this.loverId = loverId;
	}

	/**
	 * Returns null, not an empty object, when type is false, so callers must check the result; a
	 * malformed reply or a missing type, note or picture key throws JSONException, rethrown as
	 * AppException.
	 */
	public static Ipartment fromJSON(String result) throws AppException {  
	    try {  
	    	 Ipartment ipartment = null;
	    	 JSONObject jsonObject = new JSONObject(result);
		        boolean type = jsonObject.getBoolean("type");  
		        if (type) {  
		         ipartment = new Ipartment();
		         	// optInt yields 0 when a key is absent or not numeric, so missing distances or
		         	// genders never fail the parse; a reply without oneAll gives allDisOne 0.
		         	ipartment.setAllDisOne(jsonObject.optInt("oneAll",0));
		        	ipartment.setAllDisTwo(jsonObject.optInt("twoAll",0));
		            ipartment.setDayNum(jsonObject.optInt("day_num",0));
		            ipartment.setGenderOne(jsonObject.optInt("one_mem_sex",0));
		            ipartment.setGenderTwo(jsonObject.optInt("two_mem_sex",0));
		            // Picture keys use getString, so each must be present; their relative paths
		            // get the fixed host prefix, as in the other beans.
		            ipartment.setHeadPicFs("http://api.sample-host.example:80"+jsonObject.getString("fs_headpic"));
		            ipartment.setHeadPicOne("http://api.sample-host.example:80"+jsonObject.getString("one_mem_headpic"));
		            ipartment.setHeadPicTwo("http://api.sample-host.example:80"+jsonObject.getString("two_mem_headpic"));
		            // setId comes from Entity; the record id is taken from fs_id, not from an id
		            // key, and defaults to 0 when absent.
		            ipartment.setId(jsonObject.optInt("fs_id",0));
		            ipartment.setNote(jsonObject.getString("fs_note"));
		            ipartment.setTodayDisOne(jsonObject.optInt("oneToday",0));
		            ipartment.setTodayDisTwo(jsonObject.optInt("twoToday",0));
		            ipartment.setTotalDis(jsonObject.optInt("totalDistance",0));
		            ipartment.setLoverId(jsonObject.optInt("love_userid",0));
		        }
	    	return ipartment;
	    } catch (JSONException e) {   
	        throw AppException.xml(e);  
	    }  
	}
	   
}
