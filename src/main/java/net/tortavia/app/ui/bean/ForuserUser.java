/*
 * Data holder with public fields, so callers can read them directly or through the accessors. The
 * three-argument constructor sets foruserid, key_name and key_headpic. key_time has no accessors
 * and neither constructor sets it.
 */
package net.tortavia.app.ui.bean;

/**
 * 被关爱用户
 * 
 */
public class ForuserUser {

	//被关爱用户ID
	public String foruserid;
	//昵称
	public String key_name;
	//头像地址
	public String key_headpic;
	public String key_time;

	public ForuserUser(){};
	
	public ForuserUser(String foruserid,String key_name,String key_headpic){
		this.foruserid=foruserid;
		this.key_name=key_name;
		this.key_headpic=key_headpic;
	}

	public String getForuserid() {
		return foruserid;
	}

	public void setForuserid(String foruserid) {
		this.foruserid = foruserid;
	}

	public String getKey_name() {
		return key_name;
	}

	public void setKey_name(String key_name) {
		this.key_name = key_name;
	}

	public String getKey_headpic() {
		return key_headpic;
	}

	public void setKey_headpic(String key_headpic) {
		this.key_headpic = key_headpic;
	}
	
	
}
