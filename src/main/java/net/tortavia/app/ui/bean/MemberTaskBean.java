/*
 * Holds one member's completion entry for a task and parses a JSON array of such entries;
 * GuanAiTaskdetailBean calls it for each task's "memberTask" array.
 */
package net.tortavia.app.ui.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTaskBean {
	private String mem_name;
	private String mem_pic;
	private String complete_time;

	public String getMem_pic() {
		return mem_pic;
	}

	public void setMem_pic(String mem_pic) {
		this.mem_pic = mem_pic;
	}

	public String getComplete_time() {
		return complete_time;
	}

	public void setComplete_time(String complete_time) {
		this.complete_time = complete_time;
	}

	public String getMem_name() {
		return mem_name;
	}

	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}

	/**
	 * Returns null for a null array and skips elements that are not JSON objects. All three fields
	 * default to the empty string when their keys are missing, so every returned bean has non-null
	 * text fields.
	 */
	public List<MemberTaskBean> getMemberTasks(JSONArray jsonArray) {
		List<MemberTaskBean> list = null;
		if (jsonArray != null) {
			list = new ArrayList<MemberTaskBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					MemberTaskBean productsale = new MemberTaskBean();
					String mem_pic = jsonObject.optString("mem_pic", "");
					String complete_time = jsonObject.optString(
							"complete_time", "");
					String mem_name = jsonObject.optString("mem_name", "");
					productsale.setMem_pic(mem_pic);
					productsale.setMem_name(mem_name);
					productsale.setComplete_time(complete_time);
					list.add(productsale);
				}
			}

		}
		return list;
	}
}
