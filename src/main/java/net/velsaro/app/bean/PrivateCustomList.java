/*
 * Holds a page of PrivateCustom items and parses server JSON responses into lists of them. Both
 * static parsers read a required boolean "type": when it is false they return an empty list, and
 * when it is true they map each object of a named array onto a new PrivateCustom. Any
 * JSONException, such as a missing required key or malformed text, is printed and rethrown wrapped
 * by AppException.xml.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateCustomList extends Entity {

    public final static int CATALOG_LASTEST = 0;
    public final static int CATALOG_HOT = -1;
    
	private int privatecustomCount;
	private int pageSize;
	private List<PrivateCustom> privatecustomlist = new ArrayList<PrivateCustom>();
	
	public int getPrivatecustomCount() {
		return privatecustomCount;
	}

	public void setPrivatecustomCount(int privatecustomCount) {
		this.privatecustomCount = privatecustomCount;
	}

	public List<PrivateCustom> getPrivatecustomlist() {
		return privatecustomlist;
	}

	public void setPrivatecustomlist(List<PrivateCustom> privatecustomlist) {
		this.privatecustomlist = privatecustomlist;
	}

	public int getPageSize()
	{
	  return pageSize;
	}
	

	/**
	 * Reads the "sterArr" array. Each element must have "id", "newstitle" and "addtime", while
	 * "smallfile" and "classnavicontent" are optional.
	 */
	public static List<PrivateCustom> fromJSON(String jsonStr) throws AppException {

		List<PrivateCustom> subList = new ArrayList<PrivateCustom>();
		try {

			JSONObject jsonObject = new JSONObject(jsonStr);
			// getBoolean throws when the key is missing or is not a boolean, so a response without
			// "type" fails instead of yielding an empty list.
			Boolean type = jsonObject.getBoolean("type");			
			JSONObject root = jsonObject;
		
            if (type == true)
            {
				JSONArray sterArr = root.getJSONArray("sterArr");
				for (int i = 0; i < sterArr.length(); i++) 
				{
					JSONObject jsonSter = sterArr.getJSONObject(i);
					PrivateCustom dtsPrivateCustom = new PrivateCustom();
					dtsPrivateCustom.setId(jsonSter.getInt("id"));
					dtsPrivateCustom.setShopname(jsonSter.getString("newstitle"));
					dtsPrivateCustom.setPaytime(jsonSter.getString("addtime"));
					String str=jsonSter.optString("smallfile");
					if(str==null || str.equals("") || str.length()<7 || !(str.startsWith("http://") || str.startsWith("https://")))
						dtsPrivateCustom.setAppfile("http://app.vendor.example");
					else
						dtsPrivateCustom.setAppfile(str);
					dtsPrivateCustom.setJs(jsonSter.optString("classnavicontent"));
					subList.add(dtsPrivateCustom);
				
				}

            }
            
			return subList;

		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} 
	}
	
	/**
	 * Reads the "myArr" array. "order_status", "appfile" and "saleprice" are required; the other
	 * keys are optional and become "" when absent.
	 */
	public static List<PrivateCustom> myServicefromJSON(String jsonStr) throws AppException {

		List<PrivateCustom> subList = new ArrayList<PrivateCustom>();
		try {

			JSONObject jsonObject = new JSONObject(jsonStr);
			Boolean type = jsonObject.getBoolean("type");			
			JSONObject root = jsonObject;
		
            if (type == true)
            {
				JSONArray sterArr = root.getJSONArray("myArr");
				for (int i = 0; i < sterArr.length(); i++) 
				{
					JSONObject jsonSter = sterArr.getJSONObject(i);
					PrivateCustom dtsPrivateCustom = new PrivateCustom();
					dtsPrivateCustom.setShopname(jsonSter.getString("order_status"));
					// The appfile value is appended to a fixed base URL, whereas fromJSON keeps
					// full URLs as they are.
					dtsPrivateCustom.setAppfile("http://app.vendor.example"+jsonSter.getString("appfile"));
					dtsPrivateCustom.setSaleprice(jsonSter.getInt("saleprice"));
					dtsPrivateCustom.setGys(jsonSter.optString("gys"));
					dtsPrivateCustom.setOrderstatus(jsonSter.optString("order_status"));
					dtsPrivateCustom.setOrderno(jsonSter.optString("order_no"));
					dtsPrivateCustom.setPaytime(jsonSter.optString("pay_time"));
					dtsPrivateCustom.setBossname(jsonSter.optString("bossname"));
					dtsPrivateCustom.setJs(jsonSter.optString("js"));
					// This replaces the name set from order_status above, so the final shop name
					// comes from shop_name, or is "" when that key is absent.
					dtsPrivateCustom.setShopname(jsonSter.optString("shop_name"));
					subList.add(dtsPrivateCustom);
				
				}

            }
            
			return subList;

		} catch (JSONException e) {
			e.printStackTrace();
			throw AppException.xml(e);
		} 
	}
}
