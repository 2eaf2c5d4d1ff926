package net.velsaro.app.widget;


import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 家人页的血糖页：当前查看的家人（MyFamily.userid）最近一次的血糖
 */
public class FragmentXuetang extends FamilyReadingFragment {

	public FragmentXuetang() {
		super("最近一次血糖", "mmol/L");
	}

	@Override
	protected void show(JSONObject obj) {
		JSONObject xuetang = obj.optJSONObject("jsondata").optJSONObject("xuetangjson");
		if (xuetang != null && !xuetang.optString("bg_measure_time").isEmpty()) {
			tvValue.setText(xuetang.optString("bloodglucose"));
			tvTime.setText(xuetang.optString("bg_measure_time"));
		} else {
			tvTime.setText(R.string.no_data);
		}
	}
}
