/*
 * Holds one device application record with its id, name, note, match string, logo URL, installed
 * flag, package name and sb file, and builds a list of them from a server JSON reply.
 * DeviceAppfromJSON reads the sbArr array only when the reply's type flag is true and fills note,
 * match, id, name and logo on a new bean per element; the installed flag, sb file and package name
 * keep their defaults until callers set them.
 */
package net.velsaro.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApplication implements Serializable {

	private static final long serialVersionUID = 5314425246482221609L;
	// app表id
	private int appid=0;
	// app名称
	private String appname="";
	/**
	 * Starts false, and DeviceAppfromJSON never touches it, so it changes only through
	 * setInstalled.
	 */
	private boolean bInstalled = false;
	// app图标
	private String applogo="";
	private String appnote="";
	// 匹配字符串
	private String appmatch="";

	private String appSbfile;
	
	private String appPackageName;
	
	public boolean isInstalled() {
		return bInstalled;
	}
	public void setInstalled(boolean bInstalled) {
		this.bInstalled = bInstalled;
	}
	
	public String getPackageName() {
		return appPackageName;
	}
	public void setPackageName(String name) {
		this.appPackageName = name;
	}
	
	public String getAppmatch() {
		return appmatch;
	}
	public void setAppmatch(String appmatch) {
		this.appmatch = appmatch;
	}
	public int getAppid() {
		return appid;
	}
	public void setAppid(int appid) {
		this.appid = appid;
	}
	public String getAppname() {
		return appname;
	}
	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getAppSbfile() {
		return appSbfile;
	}
	public void setAppSbfile(String appSbfile) {
		this.appSbfile = appSbfile;
	}
	
	public String getApplogo() {
		return applogo;
	}
	public void setApplogo(String applogo) {
		this.applogo = applogo;
	}
	public String getAppnote() {
		return appnote;
	}
	public void setAppnote(String appnote) {
		this.appnote = appnote;
	}
	
	/**
	 * Returns an empty list, not null, when type is false; a malformed reply or a missing or
	 * wrongly typed key raises JSONException, which is printed and rethrown as AppException.
	 */
	public static List<DeviceApplication> DeviceAppfromJSON(String result) throws AppException {  
	    try {  
	    	List<DeviceApplication> applist=new ArrayList<DeviceApplication>();
	        JSONObject jsonObject = new JSONObject(result);  
	        //判断请求是否成功  
	        boolean type = jsonObject.getBoolean("type");  
	        if (type) {  
	        	JSONArray jsonArray=jsonObject.getJSONArray("sbArr");
	        	for(int i=0;i<jsonArray.length();i++)
	        	{
	        		JSONObject b_json=jsonArray.getJSONObject(i);
	        		DeviceApplication bean=new DeviceApplication();
	        		bean.setAppnote(b_json.getString("sb_note"));
	    	    	bean.setAppmatch(b_json.getString("sb_match"));
	    	    	// The id arrives as a string, so "42" becomes 42; a non-numeric value throws
	    	    	// NumberFormatException, which the JSONException handler does not catch.
	    	    	bean.setAppid(Integer.parseInt(b_json.getString("id")));
	    	    	bean.setAppname(b_json.getString("sb_name"));
	    	    	// The server sends a relative path, so the fixed host prefix is prepended,
	    	    	// e.g. /logo/a.png becomes the host URL followed by /logo/a.png.
	    	    	bean.setApplogo("http://api.sample-host.example:80"+b_json.getString("sb_logo_small"));
	    	    	Util.i("", "Logo:"+bean.getApplogo());
	    	    	applist.add(bean);
	        	}
	        }  
	        
	        return applist;
	    } catch (JSONException e) {  
	        e.printStackTrace();  
	        throw AppException.xml(e);  
	    }  
	}  
	
}
