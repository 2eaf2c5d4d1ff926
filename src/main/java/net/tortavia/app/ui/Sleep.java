package net.tortavia.app.ui;

import android.support.v4.app.Fragment;

import com.obdetra.health.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 睡眠报告：家人界面当前家人（MyFamily.currentMember）本月有睡眠的每一天，一天一页（SleepFragment），
 * 最后一页是最近的一天
 */
public class Sleep extends SleepPagerActivity {
	/** 从最近的一天起 */
	private JSONObject[] days;

	public Sleep() {
		super("睡眠报告", "yyyy-MM-dd");
	}

	@Override
	protected String[] read(JSONArray array) {
		String[] dates = new String[array.length()];
		days = new JSONObject[array.length()];
		for (int i = 0; i < array.length(); i++) {
			days[i] = array.optJSONObject(array.length() - 1 - i);
			dates[i] = days[i].optString("uploadtime");
		}
		return dates;
	}

	@Override
	protected Fragment page(int i) {
		return SleepFragment.newInstance(days[i].toString());
	}

	@Override
	protected JSONObject load(AppContext app, int member) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		params.put("action", "sleeplist");
		params.put("userid", member);
		params.put("month", month);
		return app.getJSONObject("sleeplist" + member + month, "https://app.vendor.example/act/json/sleep.jsp", true, params);
	}
}
