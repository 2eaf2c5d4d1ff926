package net.velsaro.app.widget;


import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 家人页的体温页：当前查看的家人（MyFamily.userid）最近一次的体温
 */
public class FragmentTiwen extends FamilyReadingFragment {

	public FragmentTiwen() {
		super("最近一次体温", "℃");
	}

	@Override
	protected void show(JSONObject obj) {
		JSONObject tiwen = obj.optJSONObject("jsondata").optJSONObject("tiwenjson");
		String temperature = obj.optJSONObject("jsondata").optString("temperature");
		if (!temperature.isEmpty()) {
			tvValue.setText(temperature);
			tvTime.setText(tiwen == null ? "" : tiwen.optString("addtime"));
		} else {
			tvTime.setText(R.string.no_data);
		}
	}
}
