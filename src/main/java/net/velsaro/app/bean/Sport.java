/*
 * Holds one member's weekly sport entry (name, head picture, sport data, distance text and week)
 * and builds a list of them from a server reply. SportfromJSON gates on a login field rather than
 * a type flag, then maps each element of jsonarray to a new Sport.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sport {
	private String mem_name="";//会员名称
	private String mem_headpic="";//会员头像
	/**
	 * SportfromJSON never fills id, so it stays empty unless setId is called.
	 */
	private String id="";//id
	private String sportdata="";
	private String licheng="";
	private String week="";//周
	
	public String getMem_name() {
		return mem_name;
	}
	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}
	public String getMem_headpic() {
		return mem_headpic;
	}
	public void setMem_headpic(String mem_headpic) {
		this.mem_headpic = mem_headpic;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSportdata() {
		return sportdata;
	}
	public void setSportdata(String sportdata) {
		this.sportdata = sportdata;
	}
	public String getLicheng() {
		return licheng;
	}
	public void setLicheng(String licheng) {
		this.licheng = licheng;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	public static List<Sport> SportfromJSON(String result) throws AppException{
		try {
			List<Sport> sportlist=new ArrayList<Sport>();
			JSONObject jsonObject = new JSONObject(result);
			// Only the exact string ok enables parsing; any other value yields an empty list,
			// while a missing login key throws JSONException, rethrown as AppException.
			if(jsonObject.getString("login").equals("ok")){
				JSONArray jsonArray=jsonObject.getJSONArray("jsonarray");
				for(int i=0;i<jsonArray.length();i++){
					JSONObject object=jsonArray.getJSONObject(i);
					Sport sport=new Sport();
					sport.setMem_name(object.getString("mem_name"));
					sport.setSportdata(object.getString("sportdata"));
					sport.setLicheng(object.getString("licheng"));
					sport.setWeek(object.getString("week"));
					// The head picture path is relative, so the fixed host prefix is prepended.
					sport.setMem_headpic("http://api.sample-host.example:80"+object.getString("mem_headpic"));
					sportlist.add(sport);
				}
			}
			return sportlist;
		} catch (JSONException e) {  
	        e.printStackTrace();  
	        throw AppException.xml(e);  
	    } 
	}
}
