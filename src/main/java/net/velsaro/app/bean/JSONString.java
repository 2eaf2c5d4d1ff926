/*
 * Wraps one server reply as text plus parsed forms, and builds reply text from lists of Doc maps.
 * The text is kept in fanhui. The constructors and parse wrap it in square brackets so it parses
 * as a JSONArray, then keep that array and keep its element 0 as the JSONObject. The Updatefanhui
 * overloads fill string templates by replacing a quoted placeholder with the array made by
 * ListgetJosnarray. moveString, moveDoc and getlist edit or read JSON array text element by
 * element. Most methods print JSON errors and return what they had so far.
 */
package net.velsaro.app.bean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tortavia.app.AppException;
import net.tortavia.viewpager.MyImage;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONString extends Entity  {
	// this is JSONObject
	private JSONObject jsonobject;
	public JSONObject getObject() {
		return jsonobject;
	}
	public void setObject(JSONObject jsonobject) {
		this.jsonobject = jsonobject;
	}
	// this is json的外层 字符串
	private String fanhui;
	public String getfanhui() {
		return fanhui;
	}
	public void setfanhui(String fanhui) {
		this.fanhui = fanhui;
	}
	private static final long serialVersionUID = 1L;

    private JSONArray jsonarry;
    public JSONArray getArrry() {
		return jsonarry;
	}
	public void setArry(JSONArray jsonarry) {
		this.jsonarry = jsonarry;
	}
	
//	对这个类对象进行的空初始化
	public JSONString() {
		super();
		try{
			// A placeholder reply with pagesize 0 and empty jsonarray and notice lists, so a fresh
			// instance already has a non-null object and array.
			String helloString="{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":[],\"notice\":[]}";
			this.setfanhui(helloString);
			
			// Wrapping in brackets makes the reply element 0 of a one-element array; the string
			// constructor and parse use the same step.
			String json=  "[ "+helloString+"]" ;
	 		JSONArray jsonarray = new JSONArray(json);
			JSONObject jsonojb = jsonarray.optJSONObject(0);
			this.setArry(jsonarray);
	 		this.setObject(jsonojb);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
//	更新返回列表的接口
	public String Updatefanhui(List<Doc> docList) {
		String resultString="{\"pagesize\":\"@page@\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":\"@jsonarray@\",\"notice\":[]}";
 		try{
	       	// replaceAll treats @page@ as a regex, which here matches literally. Example: three
	       	// docs give pagesize "3", and a null list gives "0".
	       	resultString=resultString.replaceAll("@page@",String.valueOf( docList==null?0:docList.size()) );
	        if(docList!=null){
	        	// The placeholder is replaced together with its quotes, so jsonarray becomes a
	        	// real JSON array rather than a string. Any exception leaves the template partly
	        	// filled, and it is still returned.
	        	resultString=resultString.replace("\"@jsonarray@\"",(this.ListgetJosnarray(docList)).toString());
	        }else{
	        	resultString=resultString.replace("\"@jsonarray@\"","[]");
	        }
		}catch(Exception e ){
			e.printStackTrace();
		}
 		return resultString;
	}
//	更新返回列表的接口
	public String Updatefanhui(List<Doc> docList,String a) {
		// The key a is pasted into the JSON text as given, so it must not contain quote or
		// backslash characters. With a null docList the placeholder stays in the result as the
		// string value @jsonarray@.
		String resultString="{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":[],\""+a+"\":\"@jsonarray@\",\"notice\":[]}";
 		try{
	        if(docList!=null){
	        	resultString=resultString.replace("\"@jsonarray@\"",(this.ListgetJosnarray(docList)).toString());
	        }
		}catch(Exception e ){
			e.printStackTrace();
		}
 		return resultString;
	}
	//	更新返回列表的接口
	public String Updatefanhui(List<Doc> docList,String a,String page,String pageing) {
		// Works like the overload above but without the jsonarray and notice keys, and adds the
		// pair page:pageing as a string; page and pageing are also pasted in unescaped.
		String resultString="{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\""+a+"\":\"@jsonarray@\",\""+page+"\":\""+pageing+"\"}";
 		try{
	        if(docList!=null){
	        	resultString=resultString.replace("\"@jsonarray@\"",(this.ListgetJosnarray(docList)).toString());
	        }
		}catch(Exception e ){
			e.printStackTrace();
		}
 		return resultString;
	}
 	public JSONString(String fanhuiString) {
		super();
		try{
	 		this.setfanhui(fanhuiString);

	 		// If fanhuiString does not parse, jsonarray stays empty and the array and object
	 		// fields stay null, unlike the no-argument constructor. If the text is itself a JSON
	 		// array, element 0 is not an object and optJSONObject gives null.
	 		String json=  "[ "+fanhuiString+"]" ;
	 		JSONArray jsonarray = new JSONArray();
			try {
				jsonarray = new JSONArray(json);
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			if(jsonarray.length()>0){
				JSONObject jsonojb = jsonarray.optJSONObject(0);
		 		this.setArry(jsonarray);
		 		this.setObject(jsonojb);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
 	/**
 	 * A parse failure yields an empty list, and a failure on a later element keeps the items
 	 * already built.
 	 */
 	public List<MyImage> getMynewslist(String json) {
		List<MyImage> mylist = new ArrayList<MyImage>();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray = new JSONArray(json);
		} catch (JSONException e) {
 			e.printStackTrace();
		}
		try {
				for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject user = jsonArray.getJSONObject(i);
				MyImage my_material=new MyImage(user); 
				mylist.add(my_material); 
				}
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		return mylist;
	}
 	/**
 	 * Puts moveKey=moveValue into every object whose value under keyString reads as valueString,
 	 * replacing any existing moveKey. Example: with keyString id, valueString 7, moveKey read and
 	 * moveValue 1, each object whose id is 7 gains read:"1". On a JSON error the input text is
 	 * returned unchanged.
 	 */
 	public String moveString(String jstring,String keyString,String valueString,String moveKey,String moveValue) {
		 	try {
		 		JSONArray jsonArray = new JSONArray(jstring);
		 		for(int i=0;i<jsonArray.length();i++){
			 		JSONObject jsonoject = jsonArray.getJSONObject(i);
			 		Iterator<String> iterator = jsonoject.keys() ;
			 		while(iterator.hasNext()){
			 			String key=(String)iterator.next() ;
			 			if(jsonoject.getString(key).equals(valueString)&&key.equals(keyString)){ 
			 				jsonoject.put(moveKey, moveValue); 
				 		}
			 		} 
			 		// Stores the same object back at index i; it was already changed in place, so
			 		// the result does not depend on this step.
			 		jsonArray.put(i, jsonoject);
		 		} 
		 		jstring=jsonArray.toString();
		 	}catch (JSONException e) {
				e.printStackTrace();
			}
		return jstring;
	}
 	
 	/**
 	 * Uses the same match as moveString, but each matching object receives every entry of doc as
 	 * strings, overwriting keys it already has. On a JSON error the input text is returned
 	 * unchanged.
 	 */
 	public String moveDoc(String jstring,String keyString,String valueString,Doc doc) {
	 	try {
	 		JSONArray jsonArray = new JSONArray(jstring);
	 		for(int i=0;i<jsonArray.length();i++){
		 		JSONObject jsonoject = jsonArray.getJSONObject(i);
		 		Iterator<String> iterator = jsonoject.keys() ;
		 		boolean havedoc = false;
		 		while(iterator.hasNext()){ 
		 			String keys = (String)iterator.next();
		 			if(jsonoject.getString(keys).equals(valueString)&&keys.equals(keyString)){ 
		 				havedoc=true;
			 		}
		 		}
		 		if(havedoc){
		 			Set<Map.Entry> entrySet = doc.entrySet();  
			         Iterator<Map.Entry> it = entrySet.iterator();  
			         while (it.hasNext()) {  
				 		Map.Entry entry = (Map.Entry) it.next();  
			         	jsonoject.put(entry.getKey().toString(),entry.getValue().toString());  
			         } 
		 		}
		 		jsonArray.put(i, jsonoject);
	 		} 
	 		jstring=jsonArray.toString();
	 	}catch (JSONException e) {
			e.printStackTrace();
		}
	return jstring;
	}
	/**
	 * Turns each object of the array text into a Doc that holds its values as strings. An element
	 * that is not an object ends the loop, and the Docs built so far are kept.
	 */
	public static List getlist(String json) {
		List list = new ArrayList();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray = new JSONArray(json);
		} catch (JSONException e) {
 			e.printStackTrace();
		}
		try {
				for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonoject = jsonArray.getJSONObject(i);
		 		Iterator<String> iterator = jsonoject.keys() ;
		 		Doc doc=new Doc();
		 		while(iterator.hasNext()){ 
		 			String key=(String)iterator.next() ;
		 			doc.put(key, jsonoject.getString(key));
		 		}
		 		list.add(doc);
				}
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Serialises each Doc as a JSONObject whose values are the toString of each entry, so numbers
	 * and nested values arrive as strings. On a JSONException the array built so far is returned.
	 */
	public JSONArray ListgetJosnarray(List<Doc> damogList) {
		JSONArray damogArray=new JSONArray();
		try{
			for(Doc doc :damogList){ 
				JSONObject jsonobject=new JSONObject();
				 Set<Map.Entry> entrySet = doc.entrySet();  
		         Iterator<Map.Entry> it = entrySet.iterator();  
		         while (it.hasNext()) {  
			 		Map.Entry entry = (Map.Entry) it.next();  
		         	jsonobject.put(entry.getKey().toString(),entry.getValue().toString());  
		         }  
				damogArray.put(jsonobject);
			}
		}catch(JSONException e ){
			e.printStackTrace();
		}
		return damogArray;
		 
	}
	/**
	 * Reads the counts from element 0 of the array text, and reads the three extra counts only
	 * when wodefenxiang is present and not null. On any JSON error the counts set so far are kept,
	 * and the Notice is still stored in the inherited notice field.
	 */
	public void setnewsNotice(String json) {
		Notice notice=new Notice();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonArray = new JSONArray(json);
			notice.setAtmeCount(jsonArray.getJSONObject(0).getInt("atmeCount"));
			notice.setMsgCount(jsonArray.getJSONObject(0).getInt("msgCount"));
			notice.setReviewCount(jsonArray.getJSONObject(0).getInt("reviewCount"));
			notice.setNewFansCount(jsonArray.getJSONObject(0).getInt("newFansCount"));
			if(!jsonArray.getJSONObject(0).isNull("wodefenxiang")){
				notice.setwodefenxiang(jsonArray.getJSONObject(0).getInt("wodefenxiang"));
				notice.setchengzhangdangan(jsonArray.getJSONObject(0).getInt("chengzhangdangan"));
				notice.setjiankangdangan(jsonArray.getJSONObject(0).getInt("jiankangdangan"));
			}
		} catch (JSONException e) {
 			e.printStackTrace();
		}
		this.notice=notice;
	}
	
	/**
	 * Reads the whole stream as the reply text. The stream is closed in every case, JSON errors
	 * become AppException.xml, and I/O errors propagate to the caller.
	 */
	public static JSONString parse(InputStream inputStream) throws IOException, AppException{
		JSONString message = new JSONString();
		try {
			String value=StringUtils.inputStream2String(inputStream);
			message.setfanhui(value);
			String json=  "[ "+value+"]" ;
	 		JSONArray jsonarray = new JSONArray(json);
			JSONObject jsonojb = jsonarray.optJSONObject(0);
			message.setObject(jsonojb);
	 		message.setArry(jsonarray);
		}catch (JSONException e) {
			throw AppException.xml(e);
		}finally{
			inputStream.close();
		}
		return message;
	}
}
