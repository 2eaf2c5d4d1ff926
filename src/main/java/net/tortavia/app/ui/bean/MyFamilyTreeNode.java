/*
 * Mutable tree node with a loosely typed id and name and a list of child maps; its fields are
 * public and are also reachable through getters and setters.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyFamilyTreeNode { 
	public Object id;
	public Object fs_Name;
	public Object fs_id;
	/**
	 * Starts as an empty list, so getChilds returns a non-null list until setChilds replaces it.
	 */
	public List<Map<String, Object>> childs=new ArrayList<Map<String,Object>>();
	
	public Object getFs_Name() {
		return fs_Name;
	}
	public void setFs_Name(Object fs_Name) {
		this.fs_Name = fs_Name;
	}
	public Object getFs_id() {
		return fs_id;
	}
	public void setFs_id(Object fs_id) {
		this.fs_id = fs_id;
	}
	public List<Map<String, Object>> getChilds() {
		return childs;
	}
	public void setChilds(List<Map<String, Object>> childs) {
		this.childs = childs;
	}
	public Object getId() {
		return id;
	}
	public void setId(Object id) {
		this.id = id;
	}
	
	
}
