/*
 * Holds one food or food article item and parses two kinds of server list replies into it.
 * fromJSON reads the artArr array and fills id, class name, cover picture and content;
 * foodclassfromJSON reads foodList and fills id, title, small picture and calorie text. Each
 * parser creates a new bean per array element; the static instance built in the static block is a
 * separate shared object returned by getInstanse and neither parser touches it. Fields a parser
 * does not read keep their empty-string defaults.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlimmingFoodBean extends Entity{
	
	/**
	 * Created once when the class loads, so getInstanse never returns null.
	 */
	private static SlimmingFoodBean instance = null;
	private String content="";//文章详情
	private String title="";//食材标题
	private String picpath="";//封面图片
	private String bieming="";//食材别名,副标题
	private String smallpic="";//食材小图
	private String reliang="";//食材热量
	private String classname="";//美食名称
	private String yyreliang="";//营养热量
	/**
	 * foodclassfromJSON stores the fdid key in the inherited id field rather than here, so this
	 * stays empty unless setFdid is called.
	 */
	private String fdid="";
	
	static {
		instance = new SlimmingFoodBean();
	}

	public static SlimmingFoodBean getInstanse() {
		return instance;
	}
	
	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
	

	public String getPicpath() {
		return picpath;
	}


	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getFdid() {
		return fdid;
	}

	public void setFdid(String fdid) {
		this.fdid = fdid;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public String getBieming() {
		return bieming;
	}


	public void setBieming(String bieming) {
		this.bieming = bieming;
	}


	public String getSmallpic() {
		return smallpic;
	}


	public void setSmallpic(String smallpic) {
		this.smallpic = smallpic;
	}


	public String getYy_reliang() {
		return yyreliang;
	}


	public void setYy_reliang(String yyreliang) {
		this.yyreliang = yyreliang;
	}


	public String getReliang() {
		return reliang;
	}


	public void setReliang(String reliang) {
		this.reliang = reliang;
	}


	/**
	 * Returns an empty list when type is false; a missing key or a non-integer id throws
	 * JSONException, which is printed and rethrown as AppException.
	 */
	public static List<SlimmingFoodBean> fromJSON(String result) throws AppException {  
	    try {  
	    	List<SlimmingFoodBean> foods=new ArrayList<SlimmingFoodBean>();
	        JSONObject jsonObject = new JSONObject(result);  
	        //判断请求是否成功  
	        boolean type = jsonObject.getBoolean("type");  
	        if (type) {  
	        	JSONArray jsonArray=jsonObject.getJSONArray("artArr");
	        	for(int i=0;i<jsonArray.length();i++){
	        		JSONObject j_bean=jsonArray.getJSONObject(i);
	        		SlimmingFoodBean foodbean=new SlimmingFoodBean();
	        		// Writes the id field inherited from Entity directly, with no setter.
	        		foodbean.id = j_bean.getInt("id");
	        		foodbean.setClassname(j_bean.getString("classname"));
	        		foodbean.setPicpath("http://api.sample-host.example:80"+j_bean.getString("picpath"));
	    			foodbean.setContent(j_bean.getString("content"));
	        		foods.add(foodbean);
	        	}
	        }  
	          
	        return foods;  
	    } catch (JSONException e) {  
	        e.printStackTrace();  
	        throw AppException.xml(e);  
	    }  
	}  
	
	/**
	 * Same flow as fromJSON but on the foodList array and its own keys; the two methods fill
	 * different fields, so a bean from one has empty strings where the other would put values.
	 */
	public static List<SlimmingFoodBean> foodclassfromJSON(String result) throws AppException {  
	    try {  
	    	List<SlimmingFoodBean> foods=new ArrayList<SlimmingFoodBean>();
	        JSONObject jsonObject = new JSONObject(result);  
	        //判断请求是否成功  
	        boolean type = jsonObject.getBoolean("type");  
	        if (type) {  
	        	JSONArray jsonArray=jsonObject.getJSONArray("foodList");
	        	for(int i=0;i<jsonArray.length();i++){
	        		JSONObject j_bean=jsonArray.getJSONObject(i);
	        		SlimmingFoodBean foodbean=new SlimmingFoodBean();
	        		foodbean.id = j_bean.getInt("fdid");
	        		foodbean.setTitle(j_bean.getString("title"));
	        		// small_pic is a relative path, so the host prefix is added here just as for
	        		// picpath.
	        		foodbean.setSmallpic("http://api.sample-host.example:80"+j_bean.getString("small_pic"));
	    			foodbean.setReliang(j_bean.getString("reliang"));
	        		foods.add(foodbean);
	        	}
	        }  
	          
	        return foods;  
	    } catch (JSONException e) {  
	        e.printStackTrace();  
	        throw AppException.xml(e);  
	    }  
	}  
}
