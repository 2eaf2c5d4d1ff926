/*
 * Drives the older version's screens for hand-entered blood pressure, sleep, steps and weight
 * under Robolectric against the in-process backend, checking both the toasts and what the backend
 * stores. Before each test, logIn creates a fresh user and writes the stored user and data token
 * as the login screen would. Screens are then launched directly through open. Member pages first
 * need IndexActivity.currentMember, which chosen fills. healthTab reads the Health tab's texts and
 * looks for its no-data markers to tell whether a record reached the tab.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.tortavia.app.ui.BloodPressureRecord;
import net.tortavia.app.ui.SleepRecord;
import net.tortavia.app.ui.SportsRecord;
import net.tortavia.app.ui.TizhongRecord;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import backend.Backend;
import backend.OldrecordsRoutes;
import backend.Store;

/** Blood pressure, sleep, steps and weight entered by hand on the older version's screens. */
@RunWith(RobolectricTestRunner.class)
public class OldRecordsTest {
	/**
	 * Id of the user that logIn creates before each test; records are read back from the backend
	 * under this id.
	 */
	private long me;

	/** Logged in as the login screen leaves it: the user and the old API's signature. */
	@Before
	public void logIn() throws Exception {
		// The backend has to be running before Store creates the user, and before any screen calls
		// the API.
		Backend.start();
		// The nanoTime suffix gives each test its own account, so records from earlier tests never
		// show. The nickname is put on the returned JSON before that JSON becomes the stored user.
		JSONObject user = Store.createUser("rec" + System.nanoTime() % 1000000000L, null, "secret1").put("nickname", "老李");
		me = user.getLong("id");
		// Gson maps the backend's user JSON onto UserModel, so the app's stored user has the same
		// fields a real login would leave.
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user.toString(), UserModel.class));
		// The data token is the signature built from the user's id and password, and the old API's
		// requests carry it. OrdersTest shows that a token not matching the login gets the
		// server's refusal.
		Util.setDataToken(RuntimeEnvironment.getApplication(), "config", "data_token", Util.getLoginSeccPwd(me, "secret1"));
	}

	/**
	 * An explicit intent with no extras, so each screen starts with no member or record passed in.
	 */
	private static Host open(Class<?> screen) throws Exception {
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** The Health tab's texts for the logged-in user. */
	private static String healthTab() throws Exception {
		// The no-argument launch opens the host's default screen. Its Health tab is read fresh on
		// each call, so it reflects what the server holds at that moment.
		Host host = Host.launch();
		host.click("rb_health");
		return host.texts();
	}

	@Test
	public void aBloodPressureEnteredByHandShowsInTheHealthTab() throws Exception {
		// Before anything is entered, the tab still shows its blood-pressure no-data marker.
		assertTrue(healthTab().contains("tv_blood_pressure_no_data"));
		// opened as the old family hub opens it, before any old home page has picked a member
		com.obdetra.health.activity.IndexActivity.currentMember = null;
		Host host = open(BloodPressureRecord.class);
		host.type("pressure_input_et_sbp", "135");
		host.type("pressure_input_et_dbp", "88");
		host.type("pressure_input_et_hr", "72");
		host.click("pressure_input_tv_submit");
		assertEquals("保存成功", Host.lastToast());
		// After a successful save the record screen closes itself, either already gone or
		// finishing.
		assertTrue(host.front() == null || host.front().isFinishing());
		assertFalse(healthTab().contains("tv_blood_pressure_no_data"));
	}

	/** The member the old home page chose, as IndexActivity leaves it for the screens it opens. */
	private void chosen(long member, String name) {
		// A new map replaces the whole static value, so a member chosen in an earlier test never
		// carries over.
		com.obdetra.health.activity.IndexActivity.currentMember = new java.util.HashMap<>();
		com.obdetra.health.activity.IndexActivity.currentMember.put("key_userid", String.valueOf(member));
		com.obdetra.health.activity.IndexActivity.currentMember.put("key_name", name);
		com.obdetra.health.activity.IndexActivity.currentMember.put("key_time", "");
	}

	@Test
	public void aBloodPressureEnteredFromTheMembersOldBloodPressurePage() throws Exception {
		// A second user whose page is opened. addBp is called with my id first, so the reading is
		// entered by me for the mother.
		long mother = Store.createUser("mom" + System.nanoTime() % 1000000000L, null, "secret1").getLong("id");
		chosen(mother, "妈妈");
		// A seeded reading gives the page a value (150) to show before anything is typed.
		HealthDevices.addBp(me, mother, SportAndHeartRateTest.day(1) + " 08:00", 150, 95, 80);
		Host host = open(net.tortavia.app.ui.HealthXueyaActivity.class);
		assertEquals("150", SportAndHeartRateTest.text(host, "family_tv_bp_sbp_xx"));
		host.click("family_ll_bp_input");
		host.type("pressure_input_et_sbp", "128");
		host.type("pressure_input_et_dbp", "84");
		host.type("pressure_input_et_hr", "66");
		host.click("pressure_input_tv_submit");
		// After submitting, the page stays open and shows the newer reading with its status.
		assertEquals(net.tortavia.app.ui.HealthXueyaActivity.class, host.front().getClass());
		assertEquals("128", SportAndHeartRateTest.text(host, "family_tv_bp_sbp_xx"));
		assertEquals("正常血压", SportAndHeartRateTest.text(host, "family_tv_bp_status"));
		// a scan that finds no meter ends, and 测量 scans again
		host.click("btnTest");
		// Moves the clock on eleven seconds so the first scan ends with no meter found.
		host.pass(11000);
		assertEquals("未连接设备", SportAndHeartRateTest.text(host, "tvTestTime"));
		host.click("btnTest");
		assertEquals("正在连接设备", SportAndHeartRateTest.text(host, "tvTestTime"));
	}

	@Test
	public void aSportSessionEnteredOnTheMembersOldSportsPage() throws Exception {
		chosen(me, "老李");
		// Seeds one session (900 steps) for today, so the day list has a day before a second
		// session is saved by hand.
		HealthDevices.uploadSport(me, SportAndHeartRateTest.day(0) + " 00:01:00", 900, 36000, 450);
		Host host = open(net.tortavia.app.ui.HealthSports.class);
		host.click("guide_ok");
		// a long press on the day list's header row opens nothing, and the page stays
		ListView days = ((PullToRefreshListView) host.view("tab2listviewRefresh")).getRefreshableView();
		// Calls the long-click listener directly on row 0, the list's header row, with a view the
		// adapter builds.
		days.getOnItemLongClickListener().onItemLongClick(days, days.getAdapter().getView(0, null, days), 0, 0);
		assertEquals(net.tortavia.app.ui.HealthSports.class, host.front().getClass());
		host.click("radio_tab3");
		host.click("sport_input_ll_xm");
		host.tap("跑步");
		assertEquals("跑步", SportAndHeartRateTest.text(host, "sport_input_tv_xm"));
		host.click("btn_save_data");
		assertEquals("保存成功", Host.lastToast());
		// the day shows both sessions together
		assertEquals(String.valueOf(backend.HealthRoutes.sports(me).getJSONObject(0).getInt("step")), SportAndHeartRateTest.text(host, "tvCurSteps"));
		assertFalse(healthTab().contains("tv_steps_no_data"));
	}
	@Test
	public void aNightsSleepEnteredOnTheMembersOldSleepPage() throws Exception {
		chosen(me, "老李");
		Host host = open(net.tortavia.app.ui.MyFamilySleepActivity.class);
		host.click("guide_ok");
		host.click("radio_tab3");
		// 22:00 to 06:00, eight effective hours (the tab's defaults)
		host.click("btn_save_data");
		assertEquals("保存成功", Host.lastToast());
		JSONObject night = backend.HealthRoutes.sleeps(me).getJSONObject(0);
		assertEquals(SportAndHeartRateTest.day(0), night.getString("date"));
		assertEquals("8.0", night.getString("time"));
		host.click("radio_tab4");
		// Gives the quality tab a second to load before its texts are read.
		host.pass(1000);
		host.settle();
		assertTrue(host.texts(), host.texts().contains("sleep_state: 睡眠质量高"));
	}

	@Test
	public void theBloodPressureChecks() throws Exception {
		// Each refusal is cleared by fixing one field, so the next check is reached in order:
		// empty systolic, systolic 501, diastolic 80 not below systolic 80, heart rate 251, then
		// tomorrow's date.
		Host host = open(BloodPressureRecord.class);
		host.click("pressure_input_tv_submit");
		assertEquals("请输入收缩压", Host.lastToast());
		host.type("pressure_input_et_sbp", "501");
		host.click("pressure_input_tv_submit");
		assertEquals("收缩压不在正常范围", Host.lastToast());
		host.type("pressure_input_et_sbp", "80");
		host.type("pressure_input_et_dbp", "80");
		host.click("pressure_input_tv_submit");
		assertEquals("舒张压应该小于收缩压", Host.lastToast());
		host.type("pressure_input_et_dbp", "60");
		host.type("pressure_input_et_hr", "251");
		host.click("pressure_input_tv_submit");
		assertEquals("心率不在正常范围", Host.lastToast());
		host.type("pressure_input_et_hr", "60");
		host.click("pressure_input_ll_date");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar months count from zero, hence the +1. No zero padding is used, so a date such
		// as 2nd March reads year-3-2.
		host.pick(tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH));
		host.click("android:id/button1");
		host.click("pressure_input_tv_submit");
		assertEquals("日期不能超过今天", Host.lastToast());
		// None of the refused submissions stored a reading.
		assertEquals(0, backend.HealthRoutes.bloodPressures(me).length());
	}

	@Test
	public void aNightsSleepEnteredByHandShowsInTheHealthTab() throws Exception {
		Host host = open(SleepRecord.class);
		host.type("sleep_input_et_effective", "7");
		host.click("sleep_input_tv_submit");
		// With the form's default bedtime, seven effective hours are still refused.
		assertEquals("有效睡眠时间不能大于总睡眠", Host.lastToast());
		// to bed eight hours before now (the wake time)
		host.click("sleep_input_ll_sleep");
		// Bedtime is eight hours before now, since (hour + 16) % 24 is hour − 8 wrapped. At 05:30
		// this picks 21:30. The minutes are not padded.
		host.pick((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 16) % 24 + ":" + Calendar.getInstance().get(Calendar.MINUTE));
		host.click("android:id/button1");
		host.type("sleep_input_et_effective", "8.5");
		host.click("sleep_input_tv_submit");
		// 8.5 effective hours exceed the eight-hour night just picked.
		assertEquals("有效睡眠时间不能大于总睡眠", Host.lastToast());
		host.type("sleep_input_et_effective", "7");
		host.click("sleep_input_ll_quailty");
		host.click("一般");
		host.click("sleep_input_tv_submit");
		assertEquals("保存成功", Host.lastToast());
		// the night keeps the quality picked
		assertEquals("一般", new JSONObject(HealthDevices.http("GET", "http://app.example/app_api/v2.4.1/json_201411/sleep.jsp",
				java.util.Map.of("action", "getsleepdata", "userid", String.valueOf(me)))).getJSONArray("jsonarray").getJSONObject(0)
				.getString("sleep_zhiliang"));
		assertFalse(healthTab().contains("tv_sleep_no_data"));
		// the night counts its effective hours, on the day of waking (a bedtime before 18:00 the day before is that day's)
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		JSONObject night = backend.HealthRoutes.sleeps(me).getJSONObject(0);
		// Worked cases: at 01:10 the bedtime is 17:10, so hour < 8 and 17 < 18 give day(1). At
		// 05:00 the bedtime is 21:00, which is not before 18, so day(0) is expected.
		assertEquals(SportAndHeartRateTest.day(hour < 8 && (hour + 16) % 24 < 18 ? 1 : 0), night.getString("date"));
		assertEquals("7.0", night.getString("time"));
	}

	@Test
	public void aDaysStepsEnteredByHandShowInTheHealthTabWithTheirUnits() throws Exception {
		Host host = open(SportsRecord.class);
		host.type("sports_input_et_steps", "3200");
		host.type("sports_input_et_distance", "2100");
		host.type("sports_input_et_calorie", "2000");
		host.click("sports_input_tv_submit");
		// 2000 for calories is refused, while the same steps and distance are kept for the next
		// try.
		assertEquals("热量不在正常范围", Host.lastToast());
		host.type("sports_input_et_calorie", "120");
		host.click("sports_input_tv_submit");
		assertEquals("保存成功", Host.lastToast());
		assertFalse(healthTab().contains("tv_steps_no_data"));
		assertEquals(3200, backend.HealthRoutes.sports(me).getJSONObject(0).getInt("step"));
		// the old calorie chart reads kilocalories back
		JSONArray days = new JSONObject(HealthDevices.http("GET", "http://app.example/app_api/v2.4.1/json_201411/sports.jsp",
				java.util.Map.of("action", "getsportslist", "userid", String.valueOf(me)))).getJSONArray("jsonarray");
		// The old list returns the 120 entered, as kilocalories.
		assertEquals(120.0, days.getJSONObject(0).getDouble("kcal"), 0.001);
	}

	@Test
	public void aWeightEnteredByHandIsKept() throws Exception {
		Host host = open(TizhongRecord.class);
		host.click("tizhong_input_tv_submit");
		assertEquals("请输入体重", Host.lastToast());
		// Zero is refused as out of range, not treated as empty.
		host.type("tizhong_input_et_effective", "0");
		host.click("tizhong_input_tv_submit");
		assertEquals("体重不在正常范围", Host.lastToast());
		host.type("tizhong_input_et_effective", "65.5");
		host.click("tizhong_input_tv_submit");
		assertEquals("保存成功", Host.lastToast());
		// The backend keeps the weight in kg exactly as typed.
		assertEquals(65.5, OldrecordsRoutes.weights(me).getJSONObject(0).getDouble("kg"), 0.001);
	}
}
