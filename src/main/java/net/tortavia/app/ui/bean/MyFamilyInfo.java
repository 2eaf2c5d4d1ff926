/*
 * Serializable value object for a family entry. Each constructor fills a different subset of
 * fields, and any field a constructor skips keeps its default (null, 0 or false) until a setter
 * changes it.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;

public class MyFamilyInfo implements Serializable {
    private int mana_statu;
    private String fs_headpic;
    private String fs_nickName;
    private String fs_memberId;
	private String family_addId,family_fsName;
	private int family_faId;
	/**
	 * No constructor sets joinId or selectFlag, so they start at 0 and false and change only
	 * through their setters.
	 */
	private int joinId;
	private boolean selectFlag;
	
	public MyFamilyInfo() {
		super();
	}
	
	/**
	 * Fills only the picture and nickname; mana_statu stays 0, and every id and family field stays
	 * null or 0.
	 */
	public MyFamilyInfo(String fs_headpic, String fs_nickName) {
    	this.fs_headpic = fs_headpic;
    	this.fs_nickName = fs_nickName;
    }
    
    /**
     * Sets status, picture, nickname and member id, and leaves the three family_ fields unset.
     */
    public MyFamilyInfo(int mana_statu, String fs_headpic,
			String fs_nickName, String fs_memberId) {
		super();
		this.fs_nickName = fs_nickName;
		this.fs_headpic = fs_headpic;
		this.mana_statu = mana_statu;
		this.fs_memberId = fs_memberId;
	}
    
    /**
     * Combines the three family_ fields with status, picture and nickname; fs_memberId stays null.
     */
    public MyFamilyInfo(String family_addId, String family_fsName,
			int family_faId,int mana_statu,String fs_headpic,String fs_nickName) {
		super();
		this.family_addId = family_addId;
		this.family_fsName = family_fsName;
		this.family_faId = family_faId;
		this.mana_statu = mana_statu;
		this.fs_headpic = fs_headpic;
		this.fs_nickName = fs_nickName;
	}
    
	/**
	 * Sets only the three family_ fields; status, picture, nickname and member id stay at their
	 * defaults.
	 */
	public MyFamilyInfo(String family_addId, String family_fsName,
			int family_faId) {
		super();
		this.family_addId = family_addId;
		this.family_fsName = family_fsName;
		this.family_faId = family_faId;
	}

	public String getFamily_addId() {
		return family_addId;
	}
	public void setFamily_addId(String family_addId) {
		this.family_addId = family_addId;
	}
	
	public String getFamily_fsName() {
		return family_fsName;
	}
	public void setFamily_fsName(String family_fsName) {
		this.family_fsName = family_fsName;
	}
	public int getFamily_faId() {
		return family_faId;
	}
	public void setFamily_faId(int family_faId) {
		this.family_faId = family_faId;
	}

	public int getMana_statu() {
		return mana_statu;
	}

	public void setMana_statu(int mana_statu) {
		this.mana_statu = mana_statu;
	}

	public String getFs_headpic() {
		return fs_headpic;
	}

	public void setFs_headpic(String fs_headpic) {
		this.fs_headpic = fs_headpic;
	}

	public String getFs_nickName() {
		return fs_nickName;
	}

	public void setFs_nickName(String fs_nickName) {
		this.fs_nickName = fs_nickName;
	}

	public String getFs_memberId() {
		return fs_memberId;
	}

	public void setFs_memberId(String fs_memberId) {
		this.fs_memberId = fs_memberId;
	}

	public int getJoinId() {
		return joinId;
	}

	public void setJoinId(int joinId) {
		this.joinId = joinId;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}
}
