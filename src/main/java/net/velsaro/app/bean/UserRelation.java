/*
 * Holds an int _id and the relation_Ship, relation_Name and relation_Phone strings, with plain
 * getters and setters and no checks; User keeps a list of these in arryList.
 */
package net.velsaro.app.bean;

public class UserRelation {
	/**
	 * No constructor sets anything, so _id starts at 0 and the strings at null.
	 */
	private int _id;
	private String relation_Ship;
	private String relation_Name ;
	private String relation_Phone;
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getRelation_Ship() {
		return relation_Ship;
	}
	public void setRelation_Ship(String relation_Ship) {
		this.relation_Ship = relation_Ship;
	}
	public String getRelation_Name() {
		return relation_Name;
	}
	public void setRelation_Name(String relation_Name) {
		this.relation_Name = relation_Name;
	}
	public String getRelation_Phone() {
		return relation_Phone;
	}
	public void setRelation_Phone(String relation_Phone) {
		this.relation_Phone = relation_Phone;
	}
	

	
}
