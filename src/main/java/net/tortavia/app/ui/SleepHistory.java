package net.tortavia.app.ui;

import android.support.v4.app.Fragment;

import com.obdetra.health.AppContext;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 睡眠历史数据：家人界面当前家人（MyFamily.currentMember）有睡眠的月份，一月一页（SleepFragmentHistory），
 * 最后一页是最近的月份
 */
public class SleepHistory extends SleepPagerActivity {
	/** 从最近的月份起 */
	private String[] months;

	public SleepHistory() {
		super("睡眠历史数据", "yyyy-MM");
	}

	@Override
	protected String[] read(JSONArray array) {
		months = new String[array.length()];
		for (int i = 0; i < array.length(); i++)
			months[i] = array.optJSONObject(i).optString("month");
		return months;
	}

	@Override
	protected Fragment page(int i) {
		return SleepFragmentHistory.newInstance(months[i]);
	}

	@Override
	protected JSONObject load(AppContext app, int member) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getsleepmonthlist");
		params.put("userid", member);
		return app.getJSONObject("getsleepmonthlist" + member, "https://app.vendor.example/act/json/sleep.jsp", true, params);
	}
}
