/*
 * Drives the family member screens for blood pressure, glucose and sleep under Robolectric. Each
 * test seeds readings for a member through HealthDevices, then opens the member's screen through
 * Host. It then checks the texts shown, the screens started from it and the datasets of its
 * charts. Day offsets, member ids and the text lookups come from static helpers of
 * SportAndHeartRateTest. The blood pressure test also seeds a reading for the logged-in user, to
 * check that it stays out of the member's views.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static yx.nianjia.com.cn.SportAndHeartRateTest.day;
import static yx.nianjia.com.cn.SportAndHeartRateTest.member;
import static yx.nianjia.com.cn.SportAndHeartRateTest.text;

import android.content.Intent;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.BloodGlucoseActivity;
import com.obdetra.health.ui.activity.BloodPressureActivity;
import com.obdetra.health.ui.activity.SleepActivity;
import com.obdetra.health.ui.activity.WebActivity;

import net.tortavia.app.ui.BloodGlucoseRecord;
import net.tortavia.app.ui.HistoryShuimianActivity;
import net.tortavia.app.ui.HistoryXuetangActivity;
import net.tortavia.app.ui.HistoryXueyaActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

/** Blood pressure, glucose, the glucometer, sleep: a family member's records from the Health tab's screens. */
@RunWith(RobolectricTestRunner.class)
public class BloodAndSleepTest {
	/**
	 * Id of the user created before each test; it is passed as the acting user with every seeded
	 * reading and query.
	 */
	private long me;

	@Before
	public void logIn() throws Exception {
		// The nanoTime suffix gives each test a new account name, so accounts from earlier tests
		// never clash; the returned JSON holds the id read next.
		JSONObject login = Store.createUser("me" + System.nanoTime(), null, "secret1");
		me = login.getLong("id");
		// Maps the same JSON to UserModel and stores it as the current login that the screens
		// read.
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(login.toString(), UserModel.class));
	}

	/**
	 * Both extras carry the member: the id picks whose records load, and the name is what appears
	 * in titles such as tvMyname.
	 */
	private static Host open(Class<?> screen, long member, String name) throws Exception {
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("intent_key_user_id", member)
				.putExtra("intent_key_user_name", name));
	}

	private static XYMultipleSeriesDataset chart(Host host) {
		// The first child of the LinearLayout with id chart is cast to GraphicalView to reach the
		// plotted series; any other child type fails with ClassCastException.
		return ((GraphicalView) ((LinearLayout) host.view("chart")).getChildAt(0)).getDataset();
	}

	@Test
	public void aMembersBloodPressureByDayTheHistoryAndItsChart() throws Exception {
		long member = member("grandma");
		// Three member readings, one three days back and two today, plus one of the user's own
		// today; the latest of today, 135 at 19:00 with 102 as its third value, is what the day
		// view and its status show.
		HealthDevices.addBp(me, member, day(3) + " 08:00", 150, 95, 80);
		HealthDevices.addBp(me, member, day(0) + " 07:00", 120, 80, 70);
		HealthDevices.addBp(me, member, day(0) + " 19:00", 135, 88, 102);
		HealthDevices.addBp(me, me, day(0) + " 09:00", 110, 70, 60);

		Host host = open(BloodPressureActivity.class, member, "奶奶");
		host.click("guide_ok");
		assertEquals("奶奶的血压", text(host, "tvMyname"));
		assertEquals("135", text(host, "tv_xueya_gao_value"));
		assertEquals("心率过速", text(host, "tv_xueya_xinlv_status"));
		// The earlier 07:00 reading of the same day is still listed, as 120/80.
		assertTrue(host.texts().contains("120/80"));
		host.click("btn_xueya_baogao");
		assertEquals(WebActivity.class, host.front().getClass());
		assertEquals("血压健康贴士", host.front().getIntent().getStringExtra("title"));
		// Returns to the blood pressure screen before stepping through days.
		host.back();

		// One click lands on day(3), so the empty days in between are skipped.
		host.click("iv_xuetang_left");
		assertEquals(day(3), text(host, "now_date"));
		assertEquals("150", text(host, "tv_xueya_gao_value"));
		assertEquals("轻度高血压", text(host, "tv_xueya_status"));

		// the day chosen in the date picker is the one shown
		host.click("now_date");
		// Each "-0" is dropped, so a month or day written 05 is picked as 5.
		host.pick(day(0).replace("-0", "-"));
		// button1 is the dialog's positive button; confirming today brings back its 135.
		host.click("android:id/button1");
		assertEquals("135", text(host, "tv_xueya_gao_value"));

		host.click("radio_tab4");
		// The range runs from the member's earliest reading to today, and the user's own 110/70 is
		// absent from it.
		assertEquals(day(3), text(host, "tv_time_start"));
		assertEquals(day(0), text(host, "tv_time_end"));
		assertTrue(host.texts().contains("120/80") && !host.texts().contains("110/70"));

		host.click("btn_xueya_baobiao");
		assertEquals(HistoryXueyaActivity.class, host.front().getClass());
		XYMultipleSeriesDataset chart = chart(host);
		assertEquals("血压高压值", chart.getSeriesAt(0).getTitle());
		// All three of the member's readings are plotted in the high-value series, and the user's
		// own is not.
		assertEquals(3, chart.getSeriesAt(0).getItemCount());
	}

	@Test
	public void aMembersGlucoseAndTheWeekChart() throws Exception {
		long member = member("grandpa");
		HealthDevices.addBg(me, member, day(2), 2, 9.1);
		// The reading with an empty date is the one the screen then shows as current, 5.6.
		HealthDevices.addBg(me, member, "", 1, 5.6);

		Host host = open(BloodGlucoseActivity.class, member, "爷爷");
		assertEquals("5.6mmol/L", text(host, "family_tv_xt_devicestatus"));
		assertEquals("正常", text(host, "family_tv_bp_status"));

		host.click("family_ll_bp_history");
		assertEquals(HistoryXuetangActivity.class, host.front().getClass());
		XYMultipleSeriesDataset chart = chart(host);
		assertEquals(7, chart.getSeriesCount());
		assertEquals(9.1, chart.getSeriesAt(4).getY(1), 0.001);
		assertEquals(5.6, chart.getSeriesAt(6).getY(0), 0.001);
	}

	@Test
	public void aMembersGlucoseEnteredByHand() throws Exception {
		Host host = open(BloodGlucoseActivity.class, member("grandpa"), "爷爷");
		host.click("family_ll_bp_input");
		assertEquals(BloodGlucoseRecord.class, host.front().getClass());
		// Submits empty, then 21, then 6.8: the first two stay on the input screen with a toast,
		// and the third returns to the glucose screen showing the new value.
		host.click("glucose_input_tv_submit");
		assertEquals("请输入血糖值", Host.lastToast());
		host.type("glucose_input_et_glucose", "21");
		host.click("glucose_input_tv_submit");
		assertEquals("血糖值不在正常范围", Host.lastToast());
		host.type("glucose_input_et_glucose", "6.8");
		host.click("glucose_input_tv_submit");
		assertEquals(BloodGlucoseActivity.class, host.front().getClass());
		assertEquals("6.8mmol/L", text(host, "family_tv_xt_devicestatus"));
	}

	@Test
	public void measuringWithTheBluetoothMeterSavesTheReadingForTheMember() throws Exception {
		long member = member("aunt");
		Host host = open(BloodGlucoseActivity.class, member, "姑姑");
		// Starting a test sets the connecting state; the step then delivers a meter reading of
		// 6.3.
		host.click("btnTest");
		assertEquals("正在连接设备", text(host, "tvTestTime"));
		host.step("glucometer:6.3");
		assertEquals("已连接设备", text(host, "tvTestTime"));
		assertEquals("检测成功", text(host, "family_tv_xt_devicestatus"));
		assertEquals("63", text(host, "family_tv_bp_status"));

		// LinkedHashMap keeps the parameters in insertion order; foruserid asks for the member's
		// data on behalf of the logged-in user.
		Map<String, String> query = new LinkedHashMap<>();
		query.put("action", "getbgdaydata");
		query.put("userid", String.valueOf(me));
		query.put("foruserid", String.valueOf(member));
		JSONObject stored = new JSONObject(HealthDevices.http("GET", "http://app.health.example/app_api/v2.4.1/json_201411/bloodglucose.jsp", query))
				.getJSONArray("jsonarray").getJSONObject(0);
		// The first entry of jsonarray is the reading saved by the measurement, stored as text.
		assertEquals("6.3", stored.getString("bloodglucose"));
	}

	@Test
	public void aMembersSleepByNightTheListAndTheChart() throws Exception {
		long member = member("grandma");
		// Each segment is a start time, minutes and a kind. Today's 7.5 is 450 minutes, from the
		// 30, 180 and 240 minute segments; the kind 0 segment at 06:00 is left out. The night
		// starts at 22:30.
		HealthDevices.uploadSleep(member, day(2) + " 23:00:00", 300, 3, day(1) + " 22:30:00", 30, 3, day(1) + " 23:00:00", 180, 1,
				day(0) + " 02:00:00", 240, 2, day(0) + " 06:00:00", 30, 0);

		Host host = open(SleepActivity.class, member, "奶奶");
		host.click("guide_ok");
		assertEquals("奶奶的睡眠", text(host, "tvMyname"));
		assertEquals(day(0), text(host, "tv_sports_date"));
		assertEquals("7.5", text(host, "tvCurSteps"));
		assertEquals("入睡时间：22:30", text(host, "gotobed"));
		host.click("btn_sleep_url");
		assertEquals(WebActivity.class, host.front().getClass());
		// The report link is built for the member, not for the logged-in user.
		assertTrue(host.front().getIntent().getStringExtra("http").contains("userid=" + member));
		host.back();

		host.click("iv_sports_left");
		assertEquals(day(1), text(host, "tv_sports_date"));
		// Yesterday's night is the single 300-minute segment from day(2) 23:00, shown as 5.
		assertEquals("5", text(host, "tvCurSteps"));
		assertEquals("中", text(host, "textView1"));

		host.click("radio_tab4");
		assertEquals(day(1), text(host, "tv_time_start"));
		host.click("btn_history");
		assertEquals(HistoryShuimianActivity.class, host.front().getClass());
		// Only two nights have sleep, so the history chart holds two points.
		assertEquals(2, chart(host).getSeriesAt(0).getItemCount());
	}
}
