/*
 * Holds one child task and parses a JSON array of them. GuanAiTaskdetailBean calls
 * getChildTaskdetails on a fresh instance for each task's "childTask" array. The parser reads no
 * instance state; it creates a new bean per element and copies the eight fields across.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildTaskdetailBean {
	private int childTaskId;
	private int childTaskType;
	private int childTaskStatus;
	private String childTaskTitle;
	private String childTaskTips;
	private String childTaskSummary;
	private String childTaskContentUrl;
	private String childTaskPic;

	public int getChildTaskId() {
		return childTaskId;
	}

	public void setChildTaskId(int childTaskId) {
		this.childTaskId = childTaskId;
	}

	public int getChildTaskType() {
		return childTaskType;
	}

	public void setChildTaskType(int childTaskType) {
		this.childTaskType = childTaskType;
	}

	public int getChildTaskStatus() {
		return childTaskStatus;
	}

	public void setChildTaskStatus(int childTaskStatus) {
		this.childTaskStatus = childTaskStatus;
	}

	public String getChildTaskTitle() {
		return childTaskTitle;
	}

	public void setChildTaskTitle(String childTaskTitle) {
		this.childTaskTitle = childTaskTitle;
	}

	public String getChildTaskTips() {
		return childTaskTips;
	}

	public void setChildTaskTips(String childTaskTips) {
		this.childTaskTips = childTaskTips;
	}

	public String getChildTaskSummary() {
		return childTaskSummary;
	}

	public void setChildTaskSummary(String childTaskSummary) {
		this.childTaskSummary = childTaskSummary;
	}

	public String getChildTaskContentUrl() {
		return childTaskContentUrl;
	}

	public void setChildTaskContentUrl(String childTaskContentUrl) {
		this.childTaskContentUrl = childTaskContentUrl;
	}

	public String getChildTaskPic() {
		return childTaskPic;
	}

	public void setChildTaskPic(String childTaskPic) {
		this.childTaskPic = childTaskPic;
	}

	/**
	 * Returns null when the array is null. That happens when the caller's "childTask" value is not
	 * an array, because optJSONArray then gives null. Elements that are not JSON objects are
	 * skipped, so the list can be shorter than the array and indices need not line up. Missing
	 * integer keys read as 0 and missing string keys as the empty string, so no string field of a
	 * returned bean is null.
	 */
	public List<ChildTaskdetailBean> getChildTaskdetails(JSONArray jsonArray) {
		List<ChildTaskdetailBean> list = null;
		if (jsonArray != null) {
			list = new ArrayList<ChildTaskdetailBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					// The bean is created inside the object check, which is what makes non-object
					// slots get skipped rather than added as empty beans.
					ChildTaskdetailBean productsale = new ChildTaskdetailBean();
					int childTaskId = jsonObject.optInt("childTaskId");
					int childTaskType = jsonObject.optInt("childTaskType");
					int childTaskStatus = jsonObject.optInt("childTaskStatus");
					String childTaskTitle = jsonObject.optString(
							"childTaskTitle", "");
					String childTaskTips = jsonObject.optString(
							"childTaskTips", "");
					String childTaskSummary = jsonObject.optString(
							"childTaskSummary", "");
					String childTaskContentUrl = jsonObject.optString(
							"childTaskContentUrl", "");
					String childTaskPic = jsonObject.optString("childTaskPic",
							"");
					productsale.setChildTaskId(childTaskId);
					productsale.setChildTaskType(childTaskType);
					productsale.setChildTaskStatus(childTaskStatus);
					productsale.setChildTaskTitle(childTaskTitle);
					productsale.setChildTaskTips(childTaskTips);
					productsale.setChildTaskSummary(childTaskSummary);
					productsale.setChildTaskContentUrl(childTaskContentUrl);
					productsale.setChildTaskPic(childTaskPic);
					list.add(productsale);
				}
			}

		}
		return list;
	}
}
