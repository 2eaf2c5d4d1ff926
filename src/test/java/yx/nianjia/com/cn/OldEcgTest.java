/*
 * Exercises the old heart-rate, blood-oxygen and temperature screens. Each test logs in through
 * OldCareTest.logIn and uploads readings through HealthDevices or SignMeters. Where a family
 * screen needs it, member() sets the shown member in IndexActivity.currentMember. A screen is then
 * launched by class name with extras such as key_time and enterFlag, and the test checks its
 * texts, toasts and chart. later() advances the main looper so delayed list loads run. The last
 * test calls OxyGenBean directly, with no screen, to pin the level each reading falls in.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.activity.IndexActivity;

import net.tortavia.app.ui.bean.OxyGenBean;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** The older version's heart-rate / ECG screen and blood-oxygen / temperature screens. */
@RunWith(RobolectricTestRunner.class)
public class OldEcgTest {

	/** Lets the screen's short delays pass (the list's pull-to-refresh starts 20 ms after it opens). */
	private static void later(Host host) {
		// Runs every main-looper task due within 100 ms, which covers the 20 ms delayed refresh
		// with margin; settle then lets the Host catch up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.settle();
	}

	private static String text(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The bracelet's readings of the latest day, the day before by the arrow, all of them in the history tab. */
	@Test
	public void heartRateDaysAndHistory() throws Exception {
		// Readings fall on two days: one on 2026-12-15 and two on 2026-12-16.
		JSONObject me = OldCareTest.logIn();
		HealthDevices.uploadHeartRate(me.getLong("id"), "2026-12-15 08:00:00", 55, "2026-12-16 07:30:00", 72,
				"2026-12-16 21:10:00", 128);

		Host host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"net.tortavia.app.ui.CardiographManageCheck").putExtra("key_time", "2026-12-16"));
		// key_time selects 2026-12-16, and that day's latest reading, 128 at 21:10, is the
		// headline; the 07:30 reading of 72 shows in the list as normal.
		assertEquals("128", text(host, "cardio_showxinlv"));
		assertEquals("心率过快", text(host, "cardio_tvDisl"));
		assertEquals("2026-12-16 21:10:00", text(host, "cardio_tv_sports_date"));
		assertTrue(host.texts().contains("心率正常"));

		// The left arrow moves to the nearest earlier day that has readings, 2026-12-15 with its
		// one reading of 55.
		host.click("cardio_iv_sports_left");
		assertEquals("55", text(host, "cardio_showxinlv"));
		assertEquals("心率偏慢", text(host, "cardio_tvDisl"));
		host.click("cardio_iv_sports_left");
		// There is no day before 2026-12-15, so the arrow only toasts.
		assertEquals("没有更早的数据了", Host.lastToast());

		host.click("cardio_radio_tab2");
		// Unlike the day view, the history tab lists every reading across both days.
		String history = host.texts();
		assertTrue(history, history.contains("2026-12-15 08:00:00") && history.contains("2026-12-16 07:30:00")
				&& history.contains("2026-12-16 21:10:00"));
	}

	/** The oximeter's readings in the history tab, then the report's chart of them. */
	@Test
	public void oxygenHistoryAndReport() throws Exception {
		JSONObject me = OldCareTest.logIn();
		long id = me.getLong("id");
		SignMeters.send(id, "spo2", 97, "2026-12-10 09:00");
		SignMeters.send(id, "spo2", 91, "2026-12-12 09:00");
		// The same minute as the 91 reading; both readings must appear in the list.
		SignMeters.send(id, "spo2", 93, "2026-12-12 09:00"); // the same second: both are kept
		SignMeters.send(id, "temp", 38.5, "2026-12-12 10:00");
		// The family screens read the shown member from IndexActivity.currentMember, so it must be
		// set before launch.
		member(me);

		Host host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"net.tortavia.app.ui.MyFamilyOxygenActivity").putExtra("enterFlag", 0).putExtra("key_time", "2026-12-12 09:00:00"));
		// the first visit shows the guide over the screen; back closes it
		assertEquals("TransparentActivity", host.front().getClass().getSimpleName());
		// The first visit puts the guide in front; back closes it and uncovers the screen.
		host.back();
		host.click("radio_tab3");
		// The tab's list loads after a short delay, so the looper is advanced before reading
		// texts.
		later(host);
		String list = host.texts();
		assertTrue(list, list.contains("97.0%") && list.contains("血氧正常") && list.contains("91.0%") && list.contains("血氧偏低")
				&& list.contains("93.0%"));
		// With enterFlag 0 the screen lists oxygen, so the 38.5 temperature reading stays out.
		assertFalse(list, list.contains("38.5"));
		// The range runs from the earliest to the latest oxygen reading's date.
		assertEquals("2026-12-10", text(host, "tv_time_start"));
		assertEquals("2026-12-12", text(host, "tv_time_end"));

		host.click("btn_history");
		assertEquals("HistoryOxygenActivity", host.front().getClass().getSimpleName());
		assertEquals("血氧历史记录", text(host, "tv_history_title"));
		// A drawn chart adds exactly one child view to the container.
		assertEquals(1, ((LinearLayout) host.view("chart")).getChildCount());
	}

	/**
	 * Today's date in the default time zone moved by offset days, as yyyy-MM-dd.
	 */
	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	/** The oxygen report's range: at most 30 days, start not after end, nothing in the future; a good range opens the chart. */
	@Test
	public void oxygenReportRangeChecks() throws Exception {
		JSONObject me = OldCareTest.logIn();
		SignMeters.send(me.getLong("id"), "spo2", 96, day(-7) + " 08:00");
		SignMeters.send(me.getLong("id"), "spo2", 94, day(-5) + " 08:00");
		member(me);
		Host host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"net.tortavia.app.ui.MyFamilyOxygenActivity").putExtra("enterFlag", 0).putExtra("key_time", day(-5)));
		host.back();
		host.click("radio_tab3");
		later(host);
		// The readings on days -7 and -5 set the initial range to day -7 through day -5.
		assertEquals(day(-7), text(host, "tv_time_start"));

		// Each row gives the field to click, the date to pick and the toast expected while the
		// other field stays put: start -40 against end -5 spans 35 days, start -4 falls after end
		// -5, and end +1 is in the future.
		String[][] refused = { { "tv_time_start", day(-40), "时间间隔不能超过30天" }, { "tv_time_start", day(-4), "起始时间不能大于结束时间" },
				{ "tv_time_end", day(1), "不能选择未来的时间" } };
		for (String[] r : refused) {
			host.click(r[0]);
			host.pick(r[1]);
			// button1 is the positive button of the date dialog.
			host.click("android:id/button1");
			// The picked date is the failure message, so a failing row names itself.
			assertEquals(r[1], r[2], Host.lastToast());
		}
		// Refused picks leave both fields as they were.
		assertEquals(day(-7), text(host, "tv_time_start"));
		assertEquals(day(-5), text(host, "tv_time_end"));

		host.click("tv_time_start");
		// Day -30 to day -5 spans 25 days, within the limit, so the start field takes it.
		host.pick(day(-30));
		host.click("android:id/button1");
		assertEquals(day(-30), text(host, "tv_time_start"));
		host.click("btn_history");
		assertEquals("HistoryOxygenActivity", host.front().getClass().getSimpleName());
		assertEquals(1, ((LinearLayout) host.view("chart")).getChildCount());
	}

	/** The thermometer's report: a range with a bad date is refused by the server with its message. */
	@Test
	public void temperatureReportOfARange() throws Exception {
		JSONObject me = OldCareTest.logIn();
		SignMeters.send(me.getLong("id"), "temp", 36.6, "2026-12-11 08:00");
		Intent report = new Intent().setClassName(RuntimeEnvironment.getApplication(), "net.tortavia.app.ui.HistoryOxygenActivity")
				.putExtra("hand", true).putExtra("enterFlag", 1).putExtra("start", "2026-12-01").putExtra("end", "2026-12-15");
		Host host = Host.launch(report);
		assertEquals("体温历史记录", text(host, "tv_history_title"));
		assertEquals(1, ((LinearLayout) host.view("chart")).getChildCount());

		// Only start is overridden, so the server refuses the date, the screen shows the server's
		// message, and no chart is drawn.
		Host bad = Host.launch(new Intent(report).putExtra("start", "----/--/--"));
		assertEquals("时间格式不正确", Host.lastToast());
		assertEquals(0, ((LinearLayout) bad.view("chart")).getChildCount());
	}

	/** The member the old family screens show: the one whose avatar was tapped on the old home page. */
	private static void member(JSONObject user) throws Exception {
		// Replaces the whole static map, so no key from a member set earlier is left behind.
		IndexActivity.currentMember = new HashMap<String, String>();
		IndexActivity.currentMember.put("key_userid", user.getString("id"));
		IndexActivity.currentMember.put("key_name", user.getString("nickname"));
		IndexActivity.currentMember.put("key_headpic", "");
	}

	/** The thermometer's readings of the member shown, by day (the latest first), the day before by the arrow. */
	@Test
	public void aMembersTemperatureByDay() throws Exception {
		JSONObject me = OldCareTest.logIn();
		JSONObject grandma = Store.createUser("grandma" + System.nanoTime(), null, "secret1");
		SignMeters.send(grandma.getLong("id"), "temp", 36.5, day(-3) + " 08:00");
		SignMeters.send(grandma.getLong("id"), "temp", 38.5, day(-1) + " 08:00");
		SignMeters.send(grandma.getLong("id"), "temp", 37.2, day(-1) + " 20:00");
		// My own 41.5 reading must not appear, since the screen shows only the member in
		// currentMember.
		SignMeters.send(me.getLong("id"), "temp", 41.5, day(-1) + " 09:00");
		member(grandma);

		Host host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"net.tortavia.app.ui.MyFamilyOxygenActivity").putExtra("enterFlag", 1).putExtra("key_time", day(-1) + " 20:00:00"));
		host.back();
		assertEquals("体温", text(host, "tv_family_sport"));
		assertEquals("37.2\u2103", text(host, "tv_oxygen_value"));
		assertEquals("低热", text(host, "tv_oxygen_status"));
		String day = host.texts();
		assertTrue(day, day.contains("38.5\u2103") && day.contains("中度发热") && !day.contains("41.5"));

		// Day -2 has no reading, so the arrow jumps to day -3 and its 36.5.
		host.click("iv_sports_left");
		later(host);
		assertEquals("36.5\u2103", text(host, "tv_oxygen_value"));
		assertEquals(day(-3) + " 08:00", text(host, "tv_oxygen_date"));
		host.click("iv_sports_left");
		assertEquals("没有更早的数据了", Host.lastToast());
	}

	/** The member's nights in the old family sleep viewer, titled with the member's name. */
	@Test
	public void aMembersSleepInTheFamilyViewer() throws Exception {
		OldCareTest.logIn();
		JSONObject grandpa = Store.createUser("grandpa" + System.nanoTime(), null, "secret1").put("nickname", "爷爷");
		// The night starts on day -1 at 23:00 but is listed under day 0, the key_time passed
		// below.
		HealthDevices.uploadSleep(grandpa.getLong("id"), day(-1) + " 23:00:00", 300, 3, day(0) + " 04:00:00", 120, 1);
		member(grandpa);

		Host host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				"net.tortavia.app.ui.MyFamilySleepActivity").putExtra("key_time", day(0)));
		host.back();
		assertEquals("爷爷的睡眠", text(host, "tvMyname"));
		assertEquals(day(0), text(host, "tv_sports_date"));
		assertEquals("7", text(host, "tvCurSteps"));

		host.click("radio_tab4");
		later(host);
		// The range tab starts at day 0, the only day with a night.
		assertEquals(day(0), text(host, "tv_time_start"));
	}

	/** The readings' ranges and units: oxygen in %, temperature in ℃, and the level each band colours. */
	@Test
	public void oxygenAndTemperatureBands() throws Exception {
		JSONArray readings = new JSONArray();
		// Each row is one oxygen value and one temperature, put into a single reading.
		double[][] cases = { { 98, 35.5 }, { 93, 36.5 }, { 93.5, 37.5 }, { 100, 38.5 }, { 96, 40 }, { 95, 41.5 } };
		for (double[] c : cases)
			readings.put(new JSONObject().put("oximetry", c[0]).put("temperature", c[1]).put("measure_time", "2026-12-12 09:00"));
		List<OxyGenBean> oxygen = new OxyGenBean().getOxyGenBeans(readings, 0);
		assertEquals("98.0%", oxygen.get(0).getOximetry());
		assertEquals("35.5\u2103", oxygen.get(0).getTemperature());
		// Among these values, only 93 gets oxygen level 0, while 93.5 already gets level 1; the
		// six temperatures step up one level each, from 35.5 at level 0 to 41.5 at level 5.
		int[] oxygenLevels = { 1, 0, 1, 1, 1, 1 };
		int[] temperatureLevels = { 0, 1, 2, 3, 4, 5 };
		for (int i = 0; i < cases.length; i++) {
			assertEquals("spo2 " + cases[i][0], oxygenLevels[i], oxygen.get(i).getOxileve());
			assertEquals("temp " + cases[i][1], temperatureLevels[i], oxygen.get(i).getTemperleve());
		}
	}
}
