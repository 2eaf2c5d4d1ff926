package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.activity.IndexActivity;

import net.tortavia.app.ui.BindDevice;
import net.tortavia.app.ui.HealthSports;
import net.tortavia.app.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

import backend.Backend;
import backend.DeviceRoutes;
import backend.HealthRoutes;

/**
 * The older version's home tab (a family member's latest reading), the 808A bracelet sync (today's steps,
 * uploaded for the member) and the old device list (unbind).
 */
@RunWith(RobolectricTestRunner.class)
public class OldIndexTest {
	private JSONObject me;
	private JSONObject mother;

	@Before
	public void family() throws Exception {
		Backend.start();
		me = FamilyApps.newUser("小王");
		mother = FamilyApps.newUser("王妈妈");
		FamilyApps.join(me, FamilyApps.createGroup(me, "王家"), mother);
		FamilyApps.logIn(me);
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
	}

	/** The home tab of the old host, with the family's heads; taps the head of the member at that place. */
	private static Host homeTab() throws Exception {
		Host host = Host.launch(MainActivity.class.getName());
		waitFor(host, "王妈妈");
		assertTrue(host.screen(), host.texts().contains("王妈妈"));
		return host;
	}

	/** Waits for the screen's answers from the server to show (the home page loads its members and feed at once). */
	private static void waitFor(Host host, String text) {
		long until = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < until && !host.texts().contains(text)) {
			// The first visit shows the home page's guide once.
			if (host.texts().contains("guide_ok"))
				host.click("guide_ok");
			frame(host);
		}
	}

	/** Lets the screen draw its next frame (a list lays out its rows then). */
	private static void frame(Host host) {
		host.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void tapHead(Host host, int place) {
		LinearLayout heads = (LinearLayout) ((MainActivity) host.front()).getCurrentActivity().findViewById(R.id.ll_family_headpic);
		heads.getChildAt(place).performClick();
		frame(host);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theHomeTabShowsTheTappedMembersLatestReading() throws Exception {
		HealthDevices.addBg(mother.getLong("id"), mother.getLong("id"), today(), 1, 5.2);
		HealthDevices.addBp(mother.getLong("id"), mother.getLong("id"), today() + " 23:59", 152, 96, 81);
		// logged out and in again in the same process: the new home page loads as the first did
		homeTab().front().finish();
		Host host = homeTab();
		tapHead(host, 1);
		// the family has no posts: the card still shows whole
		View card = ((MainActivity) host.front()).getCurrentActivity().findViewById(R.id.ll_xueya);
		Rect shown = new Rect();
		assertTrue(card.getGlobalVisibleRect(shown) && shown.height() == card.getHeight());
		String texts = host.texts();
		assertTrue(texts, texts.contains("王妈妈"));
		assertTrue(texts, texts.contains("152/96"));
		assertTrue(texts, texts.contains("81"));
		assertTrue(texts, texts.contains("轻度高血压"));
	}

	/** Which reading the home page shows: the newest of every kind, whatever kind it is; none: bind or buy a device. */
	@Test
	public void theNewestReadingOfAnyKindIsTheOneShown() throws Exception {
		long mom = mother.getLong("id");
		HealthDevices.addBp(mom, mom, today() + " 07:00", 128, 82, 70);
		HealthDevices.uploadSport(mom, today() + " 06:00:00", 900, 36000, 450, today() + " 08:00:00", 1100, 44000, 550);
		Host host = homeTab();
		tapHead(host, 1);
		String texts = host.texts();
		assertTrue(texts, texts.contains("2000"));
		assertTrue(texts, texts.contains("1.0"));
		assertFalse(texts, texts.contains("128/82"));

		tapHead(host, 0);
		assertTrue(host.texts().contains("您的家人尚未绑定任何健康设备，请绑定或购买设备。"));
	}

	/** A relative's invitation waits on the home page; accepted there, I am in the relative's circle. */
	@Test
	public void anInvitationIsAcceptedOnTheHomePage() throws Exception {
		JSONObject grandma = FamilyApps.newUser("王奶奶");
		String circle = FamilyApps.createGroup(grandma, "奶奶家");
		FamilyApps.familyJsp("action", "familyCircleInviteMember", "userid", grandma.getString("id"), "fs_id", circle,
				"name", java.net.URLEncoder.encode("小王", "UTF-8"), "relationship", java.net.URLEncoder.encode("孙子", "UTF-8"),
				"mobile", me.getString("phone"), "email", "", "isuseapp", "1");
		Host host = Host.launch(MainActivity.class.getName());
		waitFor(host, "同意");
		assertTrue(host.screen(), host.texts().contains("消息通知"));
		host.click("同意");
		frame(host);
		Map<String, String> query = new HashMap<>();
		query.put("action", "getMyFamilyCircle");
		query.put("userid", me.getString("id"));
		String circles = HealthDevices.http("GET", "http://app.healthapp.example/app_api/v2.4.1/json_201411/family.jsp", query);
		assertTrue(circles, circles.contains("奶奶家"));
	}

	/** The bracelet's days reach the server for the member shown, and today's steps show. */
	@Test
	public void syncingThe808AShowsTodaysStepsAndUploadsTheWeek() throws Exception {
		Bracelet808A bracelet = new Bracelet808A();
		bracelet.walk(0, 8, 0, 1200);
		bracelet.walk(0, 18, 30, 345);
		bracelet.walk(2, 9, 10, 4000);
		bracelet.inRange();
		IndexActivity.currentMember = new HashMap<String, String>();
		IndexActivity.currentMember.put("key_userid", me.getString("id"));
		IndexActivity.currentMember.put("key_name", "我");
		IndexActivity.currentMember.put("key_headpic", "");
		IndexActivity.currentMember.put("key_time", "");
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), HealthSports.class));
		host.click("guide_ok");
		TextView steps = (TextView) host.view("tvCurSteps");
		// no bracelet chosen yet: the scan screen asks to turn Bluetooth on, finds the 808A, and the sync connects to it
		host.click("btn_sport_con");
		host.allow();
		assertTrue(host.texts(), host.texts().contains("-: 选择蓝牙设备"));
		host.click("btnScan");
		host.tap(Bracelet808A.NAME);
		host.click("android:id/button1");
		long until = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < until && !(days(me.getLong("id")).contains("\"step\":1545")
				&& steps.getText().toString().equals("1545"))) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("1545", steps.getText().toString());
		String days = days(me.getLong("id"));
		assertTrue(days, days.contains("{\"date\":\"" + today() + "\",\"step\":1545}"));
		assertTrue(days, days.contains("\"step\":4000"));
		host.front().finish();
		host.settle();
	}

	private static String days(long member) throws Exception {
		return HealthRoutes.sports(member).toString();
	}

	@Test
	public void aDeviceUnboundOnTheOldDeviceListIsGone() throws Exception {
		DeviceRoutes.bind(me.getLong("id"), "808A0001", "运动手环", 3);
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BindDevice.class));
		assertTrue(host.texts(), host.texts().contains("808A0001"));
		host.click("tv_binding_isdelete");
		host.click("确认");
		assertFalse(host.texts().contains("808A0001"));
		for (JSONObject device : DeviceRoutes.devices().values())
			assertFalse(device.getString("deviceId").equals("808A0001"));
	}
}
