/*
 * Covers the old month-by-month glucose and steps histories. Before each test a fresh user is
 * logged in, and the tests store readings in this month and last month, launch a month-pager
 * history screen, and read the points the shown page's Draw_Line graph holds through reflection.
 * Pages are moved by the arrows, by the back-to-today control, or by picking a month from the time
 * list.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.tortavia.app.ui.BloodGlucoseHistory;
import net.tortavia.app.ui.SportsHistory;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.Draw_Line;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.Backend;
import backend.Store;

/** Month pagers: the glucose and steps histories of the older version, month by month. */
@RunWith(RobolectricTestRunner.class)
public class OldHistoryTest {
	/**
	 * The user id set by logIn; calling logIn again inside a test replaces it with a new user's
	 * id.
	 */
	private long me;

	/** Logged in as the login screen leaves it: the user and the old API's signature. */
	@Before
	public void logIn() throws Exception {
		Backend.start();
		JSONObject user = Store.createUser("his" + System.nanoTime() % 1000000000L, null, "secret1");
		me = user.getLong("id");
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user.toString(), UserModel.class));
		Util.setDataToken(RuntimeEnvironment.getApplication(), "config", "data_token", Util.getLoginSeccPwd(me, "secret1"));
	}

	/** A day of last month (the 20th before this month's first, or the 19th with next): yyyy-MM-dd. */
	private static String lastMonth(boolean next) {
		// Moving to the 1st and then back 20 (or 19) days always lands in last month, since no
		// month is shorter than 28 days; from March 1 of a non-leap year, -20 gives Feb 9 and -19
		// gives Feb 10.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, next ? -19 : -20);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** The points a graph of the page shown draws. */
	private static float[] points(Host host, String graph) throws Exception {
		FragmentActivity screen = (FragmentActivity) host.front();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) host.view("health_vp");
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds the page now shown.
		View page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem())
				.getView();
		Draw_Line line = (Draw_Line) page.findViewById(screen.getResources().getIdentifier(graph, "id", screen.getPackageName()));
		// value is a private float[][] field of Draw_Line, read by reflection; its row 0 holds the
		// plotted series.
		Field value = Draw_Line.class.getDeclaredField("value");
		value.setAccessible(true);
		return ((float[][]) value.get(line))[0];
	}

	@Test
	public void myGlucoseMonthByMonthWithEachDaysFirstReading() throws Exception {
		HealthDevices.addBg(me, me, lastMonth(false) + " 07:00", 1, 5.0);
		HealthDevices.addBg(me, me, lastMonth(false) + " 20:00", 7, 9.0);
		HealthDevices.addBg(me, me, lastMonth(true) + " 08:00", 1, 7.0);
		// The reading with an empty time is the one this month's page shows, as the assertion
		// below confirms.
		HealthDevices.addBg(me, me, "", 1, 6.3);
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BloodGlucoseHistory.class));
		String thisMonth = new SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().getTime());
		assertEquals(thisMonth, SportAndHeartRateTest.text(host, "health_tv_time"));
		assertArrayEquals(new float[] { 6.3f }, points(host, "history_glucose_line_graph"), 0.001f);
		host.click("health_ib_right");
		// This month is the newest, so the right arrow only toasts.
		assertEquals("没有更多了", Host.lastToast());

		host.click("health_ib_left");
		assertEquals(lastMonth(false).substring(0, 7), SportAndHeartRateTest.text(host, "health_tv_time"));
		// One point per day, taken from the day's first reading: day A gives 5.0 (not its later
		// 9.0) and day B gives 7.0.
		assertArrayEquals(new float[] { 5, 7 }, points(host, "history_glucose_line_graph"), 0.001f);
		host.click("health_ib_left");
		assertEquals("没有更多了", Host.lastToast());
		host.click("health_tv_backtoday");
		assertEquals(thisMonth, SportAndHeartRateTest.text(host, "health_tv_time"));

		// A fresh user with no readings; the screen toasts that there is no data.
		logIn();
		Host.launch(new Intent(RuntimeEnvironment.getApplication(), BloodGlucoseHistory.class));
		assertEquals("暂无数据", Host.lastToast());
	}

	@Test
	public void myStepsCaloriesAndDistanceByMonth() throws Exception {
		String today = SportAndHeartRateTest.day(0);
		// Today's two rows sum to 2000 steps, 75000 and 1400; the calorie graph plots the 75000
		// sum as 75, while steps and distance are plotted as summed.
		HealthDevices.uploadSport(me, today + " 08:00:00", 1200, 45000, 840, today + " 09:00:00", 800, 30000, 560,
				lastMonth(false) + " 10:00:00", 3000, 120000, 2100);
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SportsHistory.class));
		assertArrayEquals(new float[] { 2000 }, points(host, "sports_steps_line_graph"), 0.001f);
		assertArrayEquals(new float[] { 75 }, points(host, "sports_calorie_line_graph"), 0.001f);
		assertArrayEquals(new float[] { 1400 }, points(host, "sports_distance_line_graph"), 0.001f);

		host.click("health_rl_time");
		// Opens the month list and taps last month's yyyy-MM label to jump there.
		host.tap(lastMonth(false).substring(0, 7));
		assertEquals(lastMonth(false).substring(0, 7), SportAndHeartRateTest.text(host, "health_tv_time"));
		assertArrayEquals(new float[] { 3000 }, points(host, "sports_steps_line_graph"), 0.001f);
	}
}
