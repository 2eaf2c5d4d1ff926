/*
 * Holds one task with its child tasks and member completions, and parses a JSON array of tasks.
 * For each task object it reads the scalar fields and hands the "childTask" and "memberTask"
 * arrays to the ChildTaskdetailBean and MemberTaskBean parsers. The resulting lists are then
 * attached to the new bean.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuanAiTaskdetailBean {
	private int taskId;
	private int taskType;
	private int taskStatus;
	private int taskNum;
	private String taskTitle;
	private String taskSummary;
	private String taskTips;
	private String taskPic;

	private List<ChildTaskdetailBean> childTaskdetails;
	private List<MemberTaskBean> memberTasks;
	/**
	 * Read with optString and no fallback, so a missing taskPercent becomes an empty string rather
	 * than null.
	 */
	private String taskPercent;

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public int getTaskNum() {
		return taskNum;
	}

	public void setTaskNum(int taskNum) {
		this.taskNum = taskNum;
	}

	public String getTaskSummary() {
		return taskSummary;
	}

	public void setTaskSummary(String taskSummary) {
		this.taskSummary = taskSummary;
	}

	public String getTaskTips() {
		return taskTips;
	}

	public void setTaskTips(String taskTips) {
		this.taskTips = taskTips;
	}

	public String getTaskPic() {
		return taskPic;
	}

	public void setTaskPic(String taskPic) {
		this.taskPic = taskPic;
	}

	public String getTaskTitle() {
		return taskTitle;
	}

	public void setTaskTitle(String taskTitle) {
		this.taskTitle = taskTitle;
	}

	public List<ChildTaskdetailBean> getChildTaskdetails() {
		return childTaskdetails;
	}

	public void setChildTaskdetails(List<ChildTaskdetailBean> childTaskdetails) {
		this.childTaskdetails = childTaskdetails;
	}

	public List<MemberTaskBean> getMemberTasks() {
		return memberTasks;
	}

	public void setMemberTasks(List<MemberTaskBean> memberTasks) {
		this.memberTasks = memberTasks;
	}

	public String getTaskPercent() {
		return taskPercent;
	}

	public void setTaskPercent(String taskPercent) {
		this.taskPercent = taskPercent;
	}

	/**
	 * Returns null for a null array and skips elements that are not JSON objects. A task without a
	 * "childTask" or "memberTask" key keeps that list null. A key whose value is not an array also
	 * gives null, because the nested parser returns null for a null array. Missing integers read
	 * as 0, and the four text fields default to the empty string.
	 */
	public List<GuanAiTaskdetailBean> getGuanAiTaskdetails(JSONArray jsonArray) {
		List<GuanAiTaskdetailBean> list = null;
		if (jsonArray != null) {
			list = new ArrayList<GuanAiTaskdetailBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					GuanAiTaskdetailBean productsale = new GuanAiTaskdetailBean();
					int taskId = jsonObject.optInt("taskId");
					int taskType = jsonObject.optInt("taskType");
					int taskStatus = jsonObject.optInt("taskStatus");
					int taskNum = jsonObject.optInt("taskNum");
					String taskTitle = jsonObject.optString("taskTitle", "");
					String taskSummary = jsonObject.optString("taskSummary", "");
					String taskTips = jsonObject.optString("taskTips", "");
					String taskPic = jsonObject.optString("taskPic", "");
					String taskPercent = jsonObject.optString("taskPercent");
					if (jsonObject.has("childTask")) {
						JSONArray array = jsonObject.optJSONArray("childTask");
						// The parsed list is stored in this parsing instance's own
						// childTaskdetails field before it is copied to the new bean (memberTasks
						// is handled the same way). After the loop, the parser instance therefore
						// holds the lists of the last task that had these keys.
						childTaskdetails = new ChildTaskdetailBean()
								.getChildTaskdetails(array);
						productsale.setChildTaskdetails(childTaskdetails);
					}

					if (jsonObject.has("memberTask")) {
						JSONArray array1 = jsonObject.optJSONArray("memberTask");
						memberTasks = new MemberTaskBean()
								.getMemberTasks(array1);
						productsale.setMemberTasks(memberTasks);
					}
					productsale.setTaskId(taskId);
					productsale.setTaskType(taskType);
					productsale.setTaskStatus(taskStatus);
					productsale.setTaskNum(taskNum);
					productsale.setTaskTitle(taskTitle);
					productsale.setTaskSummary(taskSummary);
					productsale.setTaskTips(taskTips);
					productsale.setTaskPic(taskPic);
					productsale.setTaskPercent(taskPercent);
					list.add(productsale);
				}
			}
		}
		return list;
	}
}
