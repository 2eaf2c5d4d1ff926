package net.velsaro.app.bean;

import java.util.ArrayList;

/**
 * One group header and its children for a grouped list.
 */
public class GroupBean {
	private String groupNickName;
	private String groupImgurl;
	private ArrayList<ChildBean> children;
	public GroupBean() {

	}
	/**
	 * Keeps the caller's list itself, so later changes to that list show up here. The empty
	 * constructor leaves all fields null.
	 */
	public GroupBean(String groupNickName,
			String groupImgurl, ArrayList<ChildBean> children) {
		super();
		this.groupNickName = groupNickName;
		this.groupImgurl = groupImgurl;
		this.children = children;
	}
	/**
	 * @return the groupNickName
	 */
	public String getGroupNickName() {
		return groupNickName;
	}
	/**
	 * @param groupNickName the groupNickName to set
	 */
	public void setGroupNickName(String groupNickName) {
		this.groupNickName = groupNickName;
	}
	/**
	 * @return the groupImgurl
	 */
	public String getGroupImgurl() {
		return groupImgurl;
	}
	/**
	 * @param groupImgurl the groupImgurl to set
	 */
	public void setGroupImgurl(String groupImgurl) {
		this.groupImgurl = groupImgurl;
	}
	/**
	 * @return the children
	 */
	public ArrayList<ChildBean> getChildren() {
		return children;
	}
	/**
	 * @param children the children to set
	 */
	public void setChildren(ArrayList<ChildBean> children) {
		this.children = children;
	}
}
