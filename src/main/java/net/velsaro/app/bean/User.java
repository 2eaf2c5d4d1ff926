/*
 * Holds a user's profile and login state and converts it between three formats: a login JSON
 * response, an XML result document read with a pull parser, and a flat JSON string written by
 * toJSONString and read back by fromJSONString. Each static factory builds a new User and fills
 * it, and the two stream readers close their stream on every path. The constructor and
 * fromJSONString share most defaults (age 18, the province, city and area codes, remember-me
 * true), though their name and birth fallbacks differ. The state is plain per-instance fields with
 * getters and setters.
 */
package net.velsaro.app.bean;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppException;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class User extends Base {
	/**
	 * Filled only by fromLoginJSON from the "num" key; the JSON round trip neither writes nor
	 * reads it, so it is 0 after fromJSONString.
	 */
	private int unreadSysmsgCount = 0;
	public int getUnreadSysmsgCount() {
		return unreadSysmsgCount;
	}

	public void setUnreadSysmsgCount(int unreadSysmsgCount) {
		this.unreadSysmsgCount = unreadSysmsgCount;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getArticles() {
		return articles;
	}

	public void setArticles(int articles) {
		this.articles = articles;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getFamilies() {
		return families;
	}

	public void setFamilies(int families) {
		this.families = families;
	}

	private String latestonline;
	private String mobile;
	/**
	 * Set by fromLoginJSON from "cardId", which also copies the value into preferences; it is not
	 * part of toJSONString output.
	 */
	private String shengfenzheng;
	public String getShengfenzheng() {
		return shengfenzheng;
	}

	public void setShengfenzheng(String shengfenzheng) {
		this.shengfenzheng = shengfenzheng;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	private int articles;
	private int comments;
	private int families;
	private int age;

	/**
	 * Defaults to true here and in fromJSONString when the key is absent.
	 */
	private boolean isRememberMe;

	/**
	 * Starts validate at code 0 with an empty message, so any parse path that never reaches a
	 * success branch returns a User still reporting code 0. Tweets start as an empty list rather
	 * than null.
	 */
	public User() {
		validate = new Result();
		validate.setCode(0);
		validate.setMessage("");
		isRememberMe = true;
		jointime = "";
		logintime = "";
		gender = 0;
		devplatform = "";
		expertise = "";
		relation = 0;
		latestonline = "";
		mobile = "";
		shengfenzheng = "";
		articles = 0;
		comments = 0;
		families = 0;
		age = 18;
		weight = 0;
		height = 0;
		birth = "";
		status = 0;
		tweets = new ArrayList<Tweet>();
		atten = 0;
		// These three location codes match the fallbacks in fromJSONString, so a stored string
		// without them gives the same values as a new object.
		provinceCode = 10101;
		cityCode = 1;
		areaCode = 0;
	}
	public boolean isRememberMe() {
		return isRememberMe;
	}

	public void setRememberMe(boolean isRememberMe) {
		this.isRememberMe = isRememberMe;
	}

	private String jointime;
	public String getLogintime() {
		return logintime;
	}

	public void setlogintime(String logintime) {
		this.logintime = logintime;
	}

	private String logintime;
	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	/**
	 * Carried only through the JSON round trip; neither server parser sets it.
	 */
	private String cookie="";
	public String getcookie() {
		return cookie;
	}

	public void setcookie(String cookie) {
		this.cookie = cookie;
	}
	
	private int gender;
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	private String devplatform;
	public String getDevplatform() {
		return devplatform;
	}

	public void setDevplatform(String devplatform) {
		this.devplatform = devplatform;
	}

	private String expertise;
	public String getExpertise() {
		return expertise;
	}

	public void setExpertise(String expertise) {
		this.expertise = expertise;
	}

	private int relation;

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getLatestonline() {
		return latestonline;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getPortrait() {
		return portrait;
	}
	public void setLatestonline(String latestonline) {
		this.latestonline = latestonline;
	}

	private int uid=0;
	private String location="";
	
	private String name="";
	private String portrait="";
	private int followers=0;
	private int fans=0;
	private int score=0;
	
	private int waibao_id=0;
	private int banjiid=0;
	private String banji="";
	private String usertype="";
	
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public int getFans() {
		return fans;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public int getWaibao_id() {
		return waibao_id;
	}

	public void setWaibao_id(int waibao_id) {
		this.waibao_id = waibao_id;
	}

	public int getBanjiid() {
		return banjiid;
	}

	public void setBanjiid(int banjiid) {
		this.banjiid = banjiid;
	}

	public String getBanji() {
		return banji;
	}

	public void setBanji(String banji) {
		this.banji = banji;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * parse copies portrait into this as well, but fromLoginJSON sets only face (from mem_headpic)
	 * and leaves portrait empty.
	 */
	private String face="";
	 public String getFace(){
		 return face;
	 }
	 
	 public void setFace(String face){
		 this.face=face;
	 }


	/**
	 * Never null after construction; fromLoginJSON changes it in place, while parse replaces it
	 * with a new Result object.
	 */
	private Result validate;

	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	private String account="";
	private String pwd="";

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	
	/**
	 * Reads the whole stream as one JSON object. "type" and "msg" are required, and the first
	 * element of "jsonarray" is copied into the user only when type is the string "true". A
	 * missing required key, including the user keys read with getString or getInt, raises
	 * JSONException, which is rethrown as AppException.xml; the stream is closed either way.
	 */
	public static User fromLoginJSON(InputStream inputStream, Context ctx) throws AppException, IOException {
		User user = new User();
		try {
			String json = StringUtils.inputStream2String(inputStream);
			JSONObject jsonObject = new JSONObject(json);
			String type = jsonObject.getString("type");
			// Code is set to 0 first, so any type other than "true" (including "err") returns a
			// user with code 0 and the server's message.
			user.getValidate().setCode(0);
			user.getValidate().setMessage(jsonObject.getString("msg"));
			if(type.equals("true")) {
				// Code 1 is what the OK() check below sees; the user fields are copied only if
				// Result.OK() accepts it.
				user.getValidate().setCode(1);
				JSONArray array = jsonObject.getJSONArray("jsonarray");
				// Only index 0 is read, so extra elements are ignored, and an empty array throws
				// JSONException.
				JSONObject userObject = array.getJSONObject(0);
				if (user.getValidate().OK()) {
					if (userObject.has("cardId")) {
						user.setShengfenzheng(userObject.getString("cardId"));
						MyUtils.setPreferences(ctx,"shengfenzheng", userObject.getString("cardId"));
					} else {
						// Clearing the preference here means a value stored by an earlier login
						// does not outlive a login whose response lacks cardId.
						MyUtils.setPreferences(ctx,"shengfenzheng", "");
					}
					user.setUid(userObject.getInt("uid"));
					user.setName(userObject.getString("mem_name"));
					user.setAccount(userObject.getString("mem_username"));
					user.setGender(userObject.getInt("mem_sex"));
					user.setFace(userObject.getString("mem_headpic"));
					user.setUsertype(userObject.getString("mem_type"));
					user.setUnreadSysmsgCount(userObject.getInt("num"));
				}
			} else if(type.equals("err")) {
			}
		} catch (JSONException e) {
			throw AppException.xml(e);
		}finally{
				inputStream.close();
		}
		return user;
	}
	/**
	 * Walks the XML events once. A result start tag creates a fresh Result, and errorCode and
	 * errorMessage fill it, with -1 passed as the fallback for a non-numeric code. Every other tag
	 * is read into the user only while that Result reports OK, so tags before result or after a
	 * failing code are skipped. Pull-parser errors become AppException.xml, and the stream is
	 * always closed.
	 */
	public static User parse(InputStream inputStream) throws IOException,AppException {
		User user = new User();
		Result res = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int evtType = parser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				// getName() is null for text and document events; it is only dereferenced inside
				// the START_TAG and END_TAG cases.
				String tag = parser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (tag.equalsIgnoreCase("errorCode")) {
						res.setCode(StringUtils.toInt(parser.nextText(), -1));
					} else if (tag.equalsIgnoreCase("errorMessage")) {
						res.setMessage(parser.nextText().trim());
					} else if (res!=null&&res.OK()) {
						if(tag.equalsIgnoreCase("uid")) {
							// Numeric tags here pass 0 as the fallback to StringUtils.toInt.
							user.uid=StringUtils.toInt(parser.nextText(), 0);
						} else if (tag.equalsIgnoreCase("location")) {
							user.setLocation(parser.nextText());
						} else if (tag.equalsIgnoreCase("mobile")) {
							user.setMobile(parser.nextText());
						} else if (tag.equalsIgnoreCase("name")) {
							user.setName(parser.nextText());
							// Reaching the name tag also stamps logintime, so logintime is set
							// only when the response carries a name.
							user.setlogintime(AjaxXml.Get_Date("now", "YY04-MM-DD"));
						} else if (tag.equalsIgnoreCase("banjiid")) {
							user.setBanjiid(StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("waibao_id")) {
							user.setWaibao_id(StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("banji")) {
							user.setBanji(parser.nextText());
						} else if (tag.equalsIgnoreCase("usertype")) {
							user.setUsertype(parser.nextText());
						} else if (tag.equalsIgnoreCase("followers")) {
							user.setFollowers(StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("fans")) {
							user.setFans(StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("score")) {
							user.setScore(StringUtils.toInt(parser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("portrait")) {
							// The same text goes to both portrait and face, which keeps the two in
							// step for callers that read either.
							String portrait = parser.nextText();
							user.setPortrait(portrait);
							user.setFace(portrait);
						} else if (tag.equalsIgnoreCase("notice")) {
							// The count tags below are read only after this, because the next
							// branch requires getNotice() to be non-null.
							user.setNotice(new Notice());// 初使化消息对象
						} else if (user.getNotice() != null) {// 解析消息
							if (tag.equalsIgnoreCase("atmeCount"))
								user.getNotice().setAtmeCount(StringUtils.toInt(parser.nextText(), 0));
							else if (tag.equalsIgnoreCase("msgCount"))
								user.getNotice().setMsgCount(StringUtils.toInt(parser.nextText(), 0));
							else if (tag.equalsIgnoreCase("reviewCount"))
								user.getNotice().setReviewCount(StringUtils.toInt(parser.nextText(), 0));
							else if (tag.equalsIgnoreCase("newFansCount"))
								user.getNotice().setNewFansCount(StringUtils.toInt(parser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Only here does the parsed Result replace the default; a document with no
					// result element leaves code 0.
					if (tag.equalsIgnoreCase("result") && res != null) {
						user.setValidate(res);
					}
					break;
				}
				// The nextText() calls above already move the parser onto their matching end tag,
				// so this next() steps past it and those END_TAG events never reach the switch.
				evtType = parser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
				inputStream.close();
		}
		return user;
	}
	/**
	 * Reverses toJSONString. Every key is optional and has a fallback, so partial strings still
	 * load, and only malformed JSON throws. A missing name becomes a fixed placeholder string
	 * rather than empty, and a missing birth becomes a fixed default.
	 */
	public static User fromJSONString(String content) throws JSONException {
		User user = new User();
		
		JSONObject jsonObject = new JSONObject(content);
		user.setAccount(jsonObject.optString("account", ""));
		user.setAge(jsonObject.optInt("age", 18));
		user.setMobile(jsonObject.optString("mobile", ""));
		user.setArticles(jsonObject.optInt("articles", 0));
		user.setAtten(jsonObject.optInt("atten", 0));
		user.setBanji(jsonObject.optString("banji", ""));
		user.setBanjiid(jsonObject.optInt("banjiid", 0));
		user.setBirth(jsonObject.optString("birth", "1990-01-01"));
		user.setComments(jsonObject.optInt("comments", 0));
		user.setcookie(jsonObject.optString("cookie", ""));
		user.setDevplatform(jsonObject.optString("devplatform", ""));
		user.setExpertise(jsonObject.optString("expertise", ""));
		user.setFace(jsonObject.optString("face", ""));
		user.setFamilies(jsonObject.optInt("families", 0));
		user.setFans(jsonObject.optInt("fans", 0));
		user.setFollowers(jsonObject.optInt("followers", 0));
		user.setGender(jsonObject.optInt("gender", 0));
		user.setHeight(jsonObject.optInt("height", 0));
		user.setJointime(jsonObject.optString("jointime", ""));
		user.setLatestonline(jsonObject.optString("latestonline", ""));
		user.setLocation(jsonObject.optString("location", ""));
		user.setlogintime(jsonObject.optString("logintime", ""));
		user.setName(jsonObject.optString("name", "游客"));
		user.setPortrait(jsonObject.optString("portrait", ""));
		user.setPwd(jsonObject.optString("pwd", ""));
		user.setRelation(jsonObject.optInt("relation", 0));
		user.setRememberMe(jsonObject.optBoolean("isRememberMe", true));
		user.setScore(jsonObject.optInt("score", 0));
		user.setStatus(jsonObject.optInt("status", 0));
		user.setUid(jsonObject.optInt("uid", 0));
		user.setUsertype(jsonObject.optString("usertype", ""));
		user.setWaibao_id(jsonObject.optInt("waibao_id", 0));
		user.setWeight(jsonObject.optInt("weight", 0));
		user.setProvinceCode(jsonObject.optInt("provinceCode",10101));
		user.setCityCode(jsonObject.optInt("cityCode", 1));	
		user.setAreaCode(jsonObject.optInt("areaCode", 0));
		return user;
	}
	
	/**
	 * Writes exactly the keys fromJSONString reads, as one flat object; key order is not fixed
	 * because a HashMap backs it. shengfenzheng, unreadSysmsgCount, tweets, arryList and the
	 * fields from buFu to bind_Dervice are not written, so a round trip loses them.
	 */
	public String toJSONString() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", uid);  
        map.put("location", location);  
        map.put("name", name); 
        map.put("mobile", mobile); 
        map.put("portrait", portrait);  
        map.put("followers", followers);
        map.put("fans", fans);  
        map.put("score", score);
        map.put("waibao_id", waibao_id);  
        map.put("banjiid", banjiid);
        map.put("banji", banji);  
        map.put("usertype", usertype);
        map.put("cookie", cookie);  
        map.put("face", face);
        map.put("account", account);
        map.put("pwd", pwd);
        map.put("isRememberMe", isRememberMe);
        map.put("jointime", jointime);
        map.put("logintime", logintime);
        map.put("gender", gender);
        map.put("devplatform", devplatform);
        map.put("expertise", expertise);
        map.put("relation", relation);
        map.put("latestonline", latestonline);
        map.put("articles", articles);
        map.put("comments", comments);
        map.put("families", families);
        map.put("age", age);
        map.put("height", height);
        map.put("weight", weight);
        map.put("birth", birth);
        map.put("status", status);
        map.put("atten", atten);
        map.put("provinceCode", provinceCode);
        map.put("cityCode", cityCode);
        map.put("areaCode", areaCode);
        return new JSONObject(map).toString();
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Tweet> getTweets() {
		return tweets;
	}

	public void setTweets(List<Tweet> tweets) {
		this.tweets = tweets;
	}

	public int getAtten() {
		return atten;
	}

	public void setAtten(int atten) {
		this.atten = atten;
	}

	public int getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(int areaCode) {
		this.areaCode = areaCode;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}
	
	private int weight;
	private int height;
	private String birth;
	private int status;
	/**
	 * Starts as an empty list in the constructor but is never serialised.
	 */
	private List<Tweet> tweets;
	private int atten;
	private int provinceCode ;
	private int cityCode;
	private int areaCode;
	
	public int getBuFu() {
		return buFu;
	}

	public void setBuFu(int buFu) {
		this.buFu = buFu;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public String getJinContact_Person() {
		return jinContact_Person;
	}

	public void setJinContact_Person(String jinContact_Person) {
		this.jinContact_Person = jinContact_Person;
	}

	public String getContact_Person() {
		return contact_Person;
	}

	public void setContact_Person(String contact_Person) {
		this.contact_Person = contact_Person;
	}

	public String getIllness() {
		return illness;
	}

	public void setIllness(String illness) {
		this.illness = illness;
	}

	public String getBlood_Type() {
		return blood_Type;
	}

	public void setBlood_Type(String blood_Type) {
		this.blood_Type = blood_Type;
	}

	public String getAllergy() {
		return allergy;
	}

	public void setAllergy(String allergy) {
		this.allergy = allergy;
	}

	public String getProfileActive() {
		return profileActive;
	}

	public void setProfileActive(String profileActive) {
		this.profileActive = profileActive;
	}

	public String getBind_Dervice() {
		return bind_Dervice;
	}

	public void setBind_Dervice(String bind_Dervice) {
		this.bind_Dervice = bind_Dervice;
	}

	/**
	 * None of the fields from here to bind_Dervice is set by the constructor, the parsers or
	 * fromJSONString, so the Strings stay null and the ints 0 until their setters run.
	 */
	private int buFu;
	private int target;
	private String jinContact_Person;
	private String contact_Person;
	private String illness;
	private String blood_Type;
	private String allergy;
	private String profileActive;
	private String bind_Dervice;
	/**
	 * Left null by the constructor and by all three factories; only setArryList fills it.
	 */
	private ArrayList<UserRelation> arryList;

	public ArrayList<UserRelation> getArryList() {
		return arryList;
	}

	public void setArryList(ArrayList<UserRelation> arryList) {
		this.arryList = arryList;
	}


}
