/*
 * The tests open the launcher, switch to its Health tab and read the shown texts, listed as "view
 * id: text". Readings, family groups or city choices are set up over HTTP first. family builds a
 * group through the same requests the members' apps send.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A member's overview and the member choice, today's weather and the city: the launcher's Health tab. */
@RunWith(RobolectricTestRunner.class)
public class HealthTabTest {

	/** The launcher opened on its Health tab. */
	static Host healthTab() throws Exception {
		Host host = Host.launch();
		host.click("rb_health");
		return host;
	}

	@Test
	public void theChartsShowTheMembersReadingsAndBraceletUploads() throws Exception {
		// The wearer records readings for itself, and both blood-pressure readings exist before
		// the tab opens.
		long id = SosTest.wearer().getLong("id");
		String today = LocationTest.day(0), yesterday = LocationTest.day(-1);
		HealthDevices.addBp(id, id, yesterday + " 08:00:00", 128, 82, 70);
		HealthDevices.addBp(id, id, today + " 08:00:00", 135, 88, 72);
		// The glucose, step and heart-rate data arrive after the tab is shown, so pull("") must
		// refresh it before they appear.
		Host host = healthTab();
		HealthDevices.addBg(id, id, today, 1, 5.6);
		HealthDevices.uploadSport(id, today + " 10:00:00", 3200, 120, 2100);
		HealthDevices.uploadHeartRate(id, today + " 10:00:00", 72, today + " 11:00:00", 80);
		host.pull("");
		String texts = host.texts();
		assertTrue(texts, texts.contains("tv_nickname: 老王"));
		assertFalse(texts, texts.contains("tv_blood_pressure_no_data") || texts.contains("tv_blood_glucose_no_data")
				|| texts.contains("tv_steps_no_data") || texts.contains("tv_heart_rate_no_data"));
		// Sleep is the only kind with nothing uploaded, so its no-data text is the one left.
		assertTrue(texts, texts.contains("tv_sleep_no_data: 暂无数据"));
	}

	/** A family group made as the members' apps make it: the first creates it, each other asks to join and the first agrees. */
	static void family(JSONObject creator, JSONObject... others) throws Exception {
		String jsp = "http://app.example/app_api/v2.4.1/json_201411/";
		java.util.Map<String, String> q = new java.util.LinkedHashMap<>();
		q.put("action", "createFamilyCircle");
		q.put("userid", String.valueOf(creator.getLong("id")));
		q.put("familyname", "王家");
		// The fs_id from the creation answer names the group in every later request.
		String group = new JSONObject(HealthDevices.http("GET", jsp + "family.jsp", q)).getString("fs_id");
		for (JSONObject other : others) {
			// The map is reused, so each request clears it first; otherwise earlier keys would be
			// sent along.
			q.clear();
			q.put("action", "applyJoinFamilyCircle");
			q.put("fs_id", group);
			q.put("userid", String.valueOf(other.getLong("id")));
			HealthDevices.http("GET", jsp + "family.jsp", q);
			q.clear();
			q.put("action", "getMessageList");
			q.put("userid", String.valueOf(creator.getLong("id")));
			q.put("pages", "1");
			// Takes the first entry of the creator's first message page as the join request just
			// made, so the apply request must come before this read.
			String mid = new JSONObject(HealthDevices.http("GET", jsp + "userdata.jsp", q)).getJSONArray("jsonarray").getJSONObject(0).getString("id");
			q.clear();
			q.put("action", "dealJoinApply");
			q.put("mid", mid);
			q.put("userid", String.valueOf(creator.getLong("id")));
			// The creator's agreement is what makes the applicant a member.
			q.put("isagree", "yes");
			HealthDevices.http("GET", jsp + "family.jsp", q);
		}
	}

	@Test
	public void tappingAnotherMembersHeadShowsTheirCharts() throws Exception {
		JSONObject mother = backend.Store.createUser("mum" + System.nanoTime() % 100000, "13600000001", "secret1").put("nickname", "妈妈");
		JSONObject me = SosTest.wearer();
		family(me, mother);
		HealthDevices.addBp(me.getLong("id"), mother.getLong("id"), LocationTest.day(0) + " 08:00:00", 142, 91, 75);
		Host host = healthTab();
		// Before the tap, the mother's name is listed but the overview shown has no blood
		// pressure. Tapping her head loads her readings, including the one the wearer entered for
		// her.
		assertTrue(host.texts(), host.texts().contains("tv_nickname: 妈妈") && host.texts().contains("tv_blood_pressure_no_data"));
		host.tap("妈妈");
		assertFalse(host.texts(), host.texts().contains("tv_blood_pressure_no_data"));
	}

	@Test
	public void todaysWeatherFollowsTheChosenCityAndAnUnknownCityIsTold() throws Exception {
		SosTest.wearer();
		Host host = healthTab();
		// With no city chosen, the tab shows 深圳 and its weather.
		assertTrue(host.texts(), host.texts().contains("tv_weather_city: 深圳[切换]") && host.texts().contains("tv_weather_text: 多云")
				&& host.texts().contains("tv_weather_describe: 18~26℃"));
		host.click("linearlayout_group_choose_city");
		host.click("安徽");
		host.click("合肥");
		assertTrue(host.texts(), host.texts().contains("tv_weather_city: 合肥[切换]") && host.texts().contains("tv_weather_text: 小雨")
				&& host.texts().contains("tv_weather_describe: 4~9℃"));
		host.click("linearlayout_group_choose_city");
		host.click("福建");
		host.click("厦门");
		// For a city whose weather lookup fails, a toast says so, yet the city label still changes
		// to the chosen city.
		assertEquals("获取天气失败", Host.lastToast());
		assertTrue(host.texts(), host.texts().contains("tv_weather_city: 厦门[切换]"));
	}
}
