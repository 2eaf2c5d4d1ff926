/*
 * Tests for how the Health tab's screens show a member's bracelet data. Each test creates an
 * account in Store, uploads sport or heart-rate records through HealthDevices, stamped with dates
 * from day(), and opens a screen with the member's id and name as extras. It then reads TextViews
 * by id, a chart's dataset or the saved step goal. The step-goal test instead turns a WheelView
 * and checks what BleBraceletSP keeps.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.HeartRateActivity;
import com.obdetra.health.ui.activity.SetSportTargetActivity;
import com.obdetra.health.ui.activity.SportActivity;
import com.obdetra.health.view.WheelView;

import net.tortavia.app.ui.HistoryYundongActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;

/** Steps, the step goal, heart rate: a member's bracelet data as the Health tab's screens show it. */
@RunWith(RobolectricTestRunner.class)
public class SportAndHeartRateTest {

	/**
	 * Gives the date `before` days back in the default time zone; the 24L keeps the product in
	 * long, because in int 25 days would already overflow (25 × 86400000 exceeds 2147483647).
	 */
	static String day(int before) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - before * 24L * 3600 * 1000));
	}

	static long member(String name) throws Exception {
		// The nanoTime suffix keeps account names distinct, and no phone number is given.
		return Store.createUser(name + System.nanoTime(), null, "secret1").getLong("id");
	}

	/**
	 * The two extras name the member whose data is shown and the name used in the title, as
	 * "爷爷的运动".
	 */
	static Host open(Class<?> screen, long member, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("intent_key_user_id", member).putExtra("intent_key_user_name", name);
		return Host.launch(intent);
	}

	static String text(Host host, String id) {
		// The view under that id must be a TextView, or the cast fails.
		return ((TextView) host.view(id)).getText().toString();
	}

	@Test
	public void aMembersStepsByDayAndTheDailyList() throws Exception {
		long member = member("grandpa");
		// Each record is a time followed by three numbers: today's two records give 1200 + 800 =
		// 2000 steps; their second numbers add up to 75000, shown as "75", and their third numbers
		// add up to 1400, shown as "1.4".
		HealthDevices.uploadSport(member, day(0) + " 08:00:00", 1200, 45000, 840, day(0) + " 09:00:00", 800, 30000, 560,
				day(1) + " 10:00:00", 3000, 120000, 2100);

		Host host = open(SportActivity.class, member, "爷爷");
		assertEquals("爷爷的运动", text(host, "tvMyname"));
		assertEquals(day(0), text(host, "tv_sports_date"));
		assertEquals("2000", text(host, "tv_step"));
		assertEquals("1.4", text(host, "tv_distance"));
		assertEquals("75", text(host, "tv_kcal"));
		// A row of the day's list shows a single record's own steps.
		assertTrue(host.texts().contains("步数：1200"));

		// The left arrow moves to the previous day that has data, here yesterday with 3000 steps.
		host.click("iv_sports_left");
		assertEquals(day(1), text(host, "tv_sports_date"));
		assertEquals("3000", text(host, "tv_step"));
		// With no earlier data, a toast is shown and the date stays on yesterday.
		host.click("iv_sports_left");
		assertEquals("没有更多数据了", Host.lastToast());
		assertEquals(day(1), text(host, "tv_sports_date"));

		// The record tab lists each day's total, one row per day.
		host.click("rb_record");
		assertTrue(host.texts().contains(day(0)) && host.texts().contains("步数：2000") && host.texts().contains("步数：3000"));
	}

	/** The old calorie chart: one point per day with steps in the range, the newest on the right. */
	@Test
	public void theCalorieChartOfARange() throws Exception {
		// The old chart reads the logged-in user, so the new account is saved through UserSP
		// first.
		JSONObject me = Store.createUser("kcal" + System.nanoTime(), null, "secret1");
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(me.toString(), UserModel.class));
		HealthDevices.uploadSport(me.getLong("id"), day(0) + " 08:00:00", 1000, 42000, 700, day(3) + " 08:00:00", 2000, 81000, 1400,
				day(9) + " 08:00:00", 500, 20000, 350);
		// The range runs from six days ago to today, so the record from nine days ago falls
		// outside it and only today's and the one from three days ago remain.
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), HistoryYundongActivity.class).putExtra("hand", true)
				.putExtra("start", day(6)).putExtra("end", day(0)));
		XYSeries kcal = ((GraphicalView) ((LinearLayout) host.view("chart")).getChildAt(0)).getDataset().getSeriesAt(0);
		assertEquals(2, kcal.getItemCount());
		// Point 0 is today's record: 42000 is shown as 42, at x = 2.
		assertEquals(42, kcal.getY(0), 0.001);
		assertEquals(2, kcal.getX(0), 0.001);
	}

	@Test
	public void theStepGoalIsKeptForTheBracelet() throws Exception {
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SetSportTargetActivity.class));
		WheelView wheel = (WheelView) host.view("wv_sport");
		// With no goal saved yet, the wheel starts at 8,000.
		assertEquals("8,000", wheel.getSelectedItem());
		host.step("wheel:wv_sport=12,000");
		assertEquals("12,000", wheel.getSelectedItem());
		host.click("tv_done");
		// The wheel's "12,000" is saved as the number 12000.
		assertEquals(12000, BleBraceletSP.getSportTarget(RuntimeEnvironment.getApplication()));
		host.step("wait:0.5");
		// Done closes the screen, so half a second later nothing is in front.
		assertEquals(null, host.front());
		host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SetSportTargetActivity.class));
		host.step("wheel:wv_sport=2,000");
		host.click("tv_done");
		host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SetSportTargetActivity.class));
		// Done is pressed without turning the wheel, so the goal stays at the 2000 saved before;
		// the wheel therefore opens on the saved goal.
		host.click("tv_done");
		assertEquals(2000, BleBraceletSP.getSportTarget(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aMembersHeartRateByDayAndTheDailyList() throws Exception {
		long member = member("grandma");
		// Today's readings are 62, 88 and 75, so the maximum is 88, the minimum 62 and the average
		// (62 + 88 + 75) / 3 = 75; the reading from two days ago is left out.
		HealthDevices.uploadHeartRate(member, day(0) + " 07:30:00", 62, day(0) + " 12:00:00", 88, day(0) + " 18:00:00", 75,
				day(2) + " 09:00:00", 70);

		Host host = open(HeartRateActivity.class, member, "奶奶");
		assertEquals("奶奶的心率", text(host, "tvMyname"));
		assertEquals("88", text(host, "tv_max_heart_rate"));
		assertEquals("62", text(host, "tv_min_heart_rate"));
		assertEquals("75", text(host, "tv_avg_heart_rate"));
		// A reading's time of day appears as hours and minutes.
		assertTrue(host.texts().contains("12:00"));

		host.click("rb_record");
		// The record tab also lists the day with the older reading.
		assertTrue(host.texts().contains(day(2)));
	}
}
