/*
 * Describes one member of a user's circle for a map view: id, name, avatar path and marker bitmap,
 * unread count, a list of location points and two date strings. getUserCircleBeans parses the
 * server's "jsonarray" list into these beans. It hands each member's "gpsarr" to a
 * UserLocationBean parser to fill locations.
 */
package net.tortavia.app.ui.bean;

import com.amap.api.maps.model.BitmapDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCircleBean {
	private String userid;
	private String fs_name;
	private int key_msgnum;//未读条数
	/**
	 * Not read from JSON by this class; it stays null until setHeadbitmap is called.
	 */
	private BitmapDescriptor headbitmap;
	private String headpic;
	private List<UserLocationBean> locations;
	private String prvdate;
	private String nextdate;

	public int getKey_msgnum() {
		return key_msgnum;
	}

	public void setKey_msgnum(int key_msgnum) {
		this.key_msgnum = key_msgnum;
	}

	public BitmapDescriptor getHeadbitmap() {
		return headbitmap;
	}

	public void setHeadbitmap(BitmapDescriptor headbitmap) {
		this.headbitmap = headbitmap;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFs_name() {
		return fs_name;
	}

	public void setFs_name(String fs_name) {
		this.fs_name = fs_name;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public List<UserLocationBean> getLocations() {
		return locations;
	}

	public void setLocations(List<UserLocationBean> locations) {
		this.locations = locations;
	}

	public String getPrvdate() {
		return prvdate;
	}

	public void setPrvdate(String prvdate) {
		this.prvdate = prvdate;
	}

	public String getNextdate() {
		return nextdate;
	}

	public void setNextdate(String nextdate) {
		this.nextdate = nextdate;
	}
	
	/**
	 * JsonObject must be non-null, and the method returns null when it has no "jsonarray" array.
	 * An element that is not an object, or that lacks userid, fs_name or mem_headpic, throws
	 * JSONException; that is logged and the member is skipped.
	 */
	public List<UserCircleBean> getUserCircleBeans(JSONObject JsonObject) {
		JSONArray jsonarrays = JsonObject.optJSONArray("jsonarray");
		List<UserCircleBean> list = null;
		if(jsonarrays!=null){
			list= new ArrayList<UserCircleBean>();
			// One UserLocationBean is created before the loop and reused as the parser for every
			// member's points.
			UserLocationBean  mUserLocationBeanTemp=new UserLocationBean();
			for (int i = 0; i < jsonarrays.length(); i++) {
				UserCircleBean  mUserCircleBean=new UserCircleBean();
					JSONObject jsonObject;
					try {
						jsonObject = jsonarrays.getJSONObject(i);
						if(jsonObject != null){
							mUserCircleBean.setUserid(jsonObject.getString("userid"));
							mUserCircleBean.setFs_name(jsonObject.getString("fs_name"));
							mUserCircleBean.setHeadpic(jsonObject.getString("mem_headpic"));
							// The unread count always starts at 0 here, whatever the server sent.
							mUserCircleBean.setKey_msgnum(0);
							JSONArray gpsarr = jsonObject.optJSONArray("gpsarr");
							// Without a "gpsarr" array, locations stays null, not an empty list.
							if(gpsarr!=null)
							mUserCircleBean.setLocations(mUserLocationBeanTemp.getUserLocationBeans(gpsarr));
							list.add(mUserCircleBean);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}
		return list;
		
	}

}
