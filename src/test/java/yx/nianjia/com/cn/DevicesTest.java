/*
 * Robolectric tests of binding, unbinding and setting up devices, and of the bracelet's commands,
 * alerts and background sync. Before each test logIn removes every advertised peripheral, drops
 * the BLE link, registers a fresh user as the current UserModel and empties the local sport, sleep
 * and heart rate tables; after each test the peripherals are removed again. Tests then advertise
 * an NB202Bracelet, seed bindings through DeviceRoutes, drive the screens through Host and check
 * toasts, DeviceRoutes, HealthRoutes and the bracelet's recorded state.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.obdetra.health.data.db.service.HeartRateDBService;
import com.obdetra.health.data.db.service.SleepDBService;
import com.obdetra.health.data.db.service.SportDBService;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.BraceletActivity;
import com.obdetra.health.ui.activity.BraceletNotifySettingActivity;
import com.obdetra.health.ui.activity.DeviceActivity;
import com.obdetra.health.utils.DateUtil;

import net.tortavia.app.ui.DeviceHideSetting;
import net.tortavia.app.ui.DeviceSetting;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.DeviceRoutes;
import backend.HealthRoutes;
import backend.Store;
import cn.calrotra.walle.ble.core.BleLink;
import cn.calrotra.walle.ble.utils.BleUtil;
import devices.NB202Bracelet;

/** Devices and the bracelet, against the backend replacement and the bracelet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Incremented once per test; used in mac() and in another user's login name.
	 */
	private static int users;
	private Application app;
	private JSONObject me;

	@Before
	public void logIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Removing every peripheral and disconnecting first keeps a bracelet from an earlier test
		// out of this test's scans and off the link.
		for (BleLink.Peripheral p : BleLink.scan())
			BleLink.leave(p.getAddress());
		BleUtil.disConnect(app);
		users++;
		String phone = ProfileTest.newPhone();
		me = Store.createUser(phone, phone, "123456");
		// The created user's JSON is converted by Gson into the UserModel that UserSP keeps as the
		// logged-in user.
		UserSP.setUserInfo(app, new Gson().fromJson(me.toString(), UserModel.class));
		// Emptying the three local tables makes the not-uploaded checks in the sync test see only
		// this test's readings.
		new SportDBService().clear();
		new SleepDBService().clear();
		new HeartRateDBService().clear();
	}

	/** A click on a view xUtils' @Event joins: xUtils drops a click that comes within 300 ms of the last one, as no hand taps. */
	private static void tap(Host host, String id) throws Exception {
		// Waiting 350 ms, more than the 300 ms window, keeps consecutive taps from being dropped.
		Thread.sleep(350);
		host.click(id);
	}

	@After
	public void outOfRange() {
		for (BleLink.Peripheral p : BleLink.scan())
			BleLink.leave(p.getAddress());
	}

	private static String mac() {
		// Fixed first three bytes, then the test counter and two bytes from separate nanoTime
		// readings; for example users 3 with readings of 0x1234 gives C4:7C:8D:03:34:12.
		return String.format("C4:7C:8D:%02X:%02X:%02X", users, (int) (System.nanoTime() % 256), (int) (System.nanoTime() / 256 % 256));
	}

	private static long id(JSONObject user) throws Exception {
		return user.getLong("id");
	}

	/** A relative who joined a family group of mine. */
	private JSONObject relative(String nickname) throws Exception {
		// createGroup runs before join, so the group 周家 exists when the relative joins; the
		// nickname 小周 is put on me on the way.
		JSONObject relative = FamilyApps.newUser(nickname);
		FamilyApps.join(me.put("nickname", "小周"), FamilyApps.createGroup(me, "周家"), relative);
		return relative;
	}

	private List<JSONObject> devicesOf(long userId) throws Exception {
		java.util.ArrayList<JSONObject> list = new java.util.ArrayList<>();
		for (JSONObject d : DeviceRoutes.devices().values())
			if (d.getLong("userId") == userId)
				list.add(d);
		return list;
	}

	/** Scan, choose and bind the bracelet; the list shows it and the app connects to it. */
	@Test
	public void bindMyBraceletThenItIsListedAndConnected() throws Exception {
		String mac = mac();
		// The bracelet advertises before the screen opens, so the later scan can list it while the
		// device list still shows 暂无设备.
		new NB202Bracelet("NB-202", mac).advertise();
		Host host = Host.launch(DeviceActivity.class.getName());
		assertTrue(host.texts().contains("暂无设备"));

		tap(host, "tv_bind");
		tap(host, "activity_choose_bind_device_type_bracelet");
		assertTrue(host.texts().contains(mac));
		// Choosing the first scanned row binds it; the stored device then has type 13, its address
		// becomes the saved bracelet and the link is up.
		host.item("lv_content", 0);

		assertEquals("绑定成功", Host.lastToast());
		assertEquals(DeviceActivity.class, host.front().getClass());
		assertTrue(host.texts().contains(mac));
		List<JSONObject> mine = devicesOf(id(me));
		assertEquals(1, mine.size());
		assertEquals(13, mine.get(0).getInt("type"));
		assertEquals(mac, BleBraceletSP.getBleBracelet(app).getAddress());
		assertTrue(BleUtil.bleConnected);
	}

	/** Binding's checks: a bracelet someone else bound, or a device that is no NB bracelet, is refused. */
	@Test
	public void aBraceletBoundByAnotherOrAnUnknownDeviceIsRefused() throws Exception {
		String taken = mac();
		JSONObject other = Store.createUser("other" + users, null, "123456");
		// The address is already bound to another user before my scan finds it, so my bind is
		// refused.
		DeviceRoutes.bind(id(other), taken, "NB-202", 13);
		new NB202Bracelet("NB-202", taken).advertise();
		Host host = Host.launch(DeviceActivity.class.getName());
		tap(host, "tv_bind");
		tap(host, "activity_choose_bind_device_type_bracelet");
		host.item("lv_content", 0);
		assertEquals(app.getString(R.string.error_device_is_bound_by_someone_else), Host.lastToast());

		BleLink.leave(taken);
		new NB202Bracelet("Band-X", mac()).advertise();
		tap(host, "activity_choose_bind_device_type_bracelet");
		host.item("lv_content", 0);
		assertEquals(app.getString(R.string.error_unsupported_bluetooth_devices), Host.lastToast());
		assertTrue(devicesOf(id(me)).isEmpty());
	}

	/** A meter is bound for a family member by scanning its code; a code that is no device's is refused. */
	@Test
	public void bindAMeterForAFamilyMember() throws Exception {
		JSONObject grandma = relative("周奶奶");
		Host host = Host.launch(DeviceActivity.class.getName());
		tap(host, "tv_bind");
		tap(host, "activity_choose_bind_device_type_sphygmomanometer");
		host.tap("周奶奶");
		host.type("", "http://app.example/qr?name=A18G");
		// A code without a device type and id is refused; the second code's deveicetype=1 and
		// deveiceid=A18G-0042 bind a type 1 device to her.
		host.click("扫描");
		assertEquals(app.getString(R.string.toast_not_device_qrcode), Host.lastToast());

		host.click("btn_rescan");
		host.type("", "http://app.example/qr?deveicetype=1&deveiceid=A18G-0042");
		host.click("扫描");
		assertEquals("绑定成功", Host.lastToast());
		List<JSONObject> hers = devicesOf(id(grandma));
		assertEquals(1, hers.size());
		assertEquals(1, hers.get(0).getInt("type"));
		assertTrue(host.texts().contains("A18G-0042"));
	}

	/** My devices are listed under my name; unbinding one asks first, then it is gone. */
	@Test
	public void unbindOneOfMyDevices() throws Exception {
		DeviceRoutes.bind(id(me), "801-0001", "移动健康伴侣801", 5);
		DeviceRoutes.bind(id(me), "A18G-77", "血压卫士A18G", 1);
		Host host = Host.launch(DeviceActivity.class.getName());
		assertTrue(host.texts().contains("801-0001"));
		assertTrue(host.texts().contains("A18G-77"));

		host.click("ib_unbind");
		host.click("确认");
		assertFalse(host.texts().contains("801-0001"));
		assertTrue(host.texts().contains("A18G-77"));
		assertEquals(1, devicesOf(id(me)).size());
	}

	private Host openBracelet(NB202Bracelet bracelet) throws Exception {
		// Binds the bracelet to me as type 13 on the server, then reaches BraceletActivity from
		// the main screen: the more tab, menu item 5, then its settings button.
		DeviceRoutes.bind(id(me), bracelet.getAddress(), bracelet.getName(), 13);
		Host host = Host.launch();
		host.click("rb_more");
		host.item("lv_menu", 5);
		host.click("ib_setting");
		assertEquals(BraceletActivity.class, host.front().getClass());
		return host;
	}

	/** The bracelet's battery and version show, find makes it vibrate, its button takes a picture; with no link the app says so. */
	@Test
	public void commandMyBracelet() throws Exception {
		NB202Bracelet bracelet = new NB202Bracelet("NB-202", mac()).advertise();
		// The battery level set here, 64, must appear as 电量：64% once BraceletActivity has read it.
		bracelet.battery = 64;
		Host host = openBracelet(bracelet);
		assertTrue(host.texts().contains("电量：64%") && host.texts().contains("版本V1.05"));
		assertNotNull(bracelet.clock);

		host.tap("寻找手环");
		assertEquals(1, bracelet.vibrations);
		assertEquals(app.getString(R.string.toast_find_bracelet), Host.lastToast());

		// Remote photo switches the bracelet into camera mode; its button press then saves a
		// photo, and leaving the screen switches camera mode off.
		host.tap("遥控拍照");
		assertTrue(bracelet.cameraMode);
		bracelet.pressButton();
		host.settle();
		assertEquals("照片已保存", Host.lastToast());
		host.back();
		assertFalse(bracelet.cameraMode);

		// With the bracelet out of range the find command is answered with the not-connected toast
		// instead of a vibration.
		BleLink.leave(bracelet.getAddress());
		host.tap("寻找手环");
		assertEquals(app.getString(R.string.toast_bracelet_not_connected), Host.lastToast());
	}

	/** The alert switches, reached from the bracelet's notify row, decide which alerts BootService sends. */
	@Test
	public void chooseWhichAlertsTheBraceletGets() throws Exception {
		NB202Bracelet bracelet = new NB202Bracelet("NB-202", mac()).advertise();
		Host host = openBracelet(bracelet);
		host.tap("消息提醒");
		assertEquals(BraceletNotifySettingActivity.class, host.front().getClass());
		// switch_open turns SMS notifications off, as getNotifySMS confirms.
		host.click("switch_open");
		assertFalse(BleBraceletSP.getNotifySMS(app));

		// One SMS and one ringing call are broadcast; the bracelet records a single alert, 1, so
		// only one of the two events reached it.
		app.sendBroadcast(sms());
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000000"));
		host.settle();
		assertEquals(java.util.Collections.singletonList(1), bracelet.alerts);
	}

	/** An SMS as the radio delivers it (a GSM PDU from +31641600986: "How are you?"). */
	private static Intent sms() {
		String hex = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07";
		// Each pair of hex digits becomes one byte, so the array is half the string's length; "F0"
		// parses to 240 and the cast stores it as -16.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++)
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		// The PDU goes into a one-element pdus array with format 3gpp, the extras an SMS_RECEIVED
		// broadcast carries.
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
	}

	/** BootService, started with the app, reads the bracelet's day (the start step's) on its timer and uploads it; the server keeps it. */
	@Test
	public void backgroundSyncUploadsTheBraceletsData() throws Exception {
		String mac = mac();
		DeviceRoutes.bind(id(me), mac, "NB-202", 13);
		Host host = Host.launch();
		// The 1200 steps and the heart rate of 72 asserted after the sync come from this bracelet
		// description.
		host.step("bracelet:NB-202=" + mac + ",walk=9/1200/45000,hr=9:10/72,sleep=23:00/2/95 0:35/1/120");
		host.click("rb_more");
		host.item("lv_menu", 5);
		// the user id, token and readings go over https
		java.util.List<String> plain = Host.cleartext(() -> {
			host.step("wait:60");
			host.step("wait:300");
			host.step("wait:300");
		});
		// No recorded plain-http path may start with /app/device/upload; the failure message lists
		// the recorded paths.
		assertTrue(plain.toString(), plain.stream().noneMatch(path -> path.startsWith("/app/device/upload")));
		JSONObject day = HealthRoutes.sports(id(me)).getJSONObject(0);
		// Today's sport day is matched by the date string DateUtil gives for now.
		assertEquals(DateUtil.dateToString(new Date()), day.getString("date"));
		assertEquals(1200, day.getInt("step"));
		assertEquals("72", HealthRoutes.heartRates(id(me)).getJSONObject(0).getString("heartRate"));
		assertEquals(1, HealthRoutes.sleeps(id(me)).length());
		assertTrue(new SportDBService().getSportNotUploaded(20).isEmpty());
		assertTrue(new SleepDBService().getSleepNotUploaded(30).isEmpty());
		assertTrue(new HeartRateDBService().getHearRateNotUploaded(50).isEmpty());
	}

	/** A relative's 801 device: its settings load from the server and are saved back for its wearer. */
	@Test
	public void setUpThe801Device() throws Exception {
		JSONObject dad = relative("周爸爸");
		DeviceRoutes.bind(id(dad), "801-0002", "移动健康伴侣801", 5);
		Host host = Host.launch(DeviceActivity.class.getName());
		// An 801 device's settings button opens DeviceHideSetting, which names its wearer 周爸爸.
		host.click("ib_setting");
		assertEquals(DeviceHideSetting.class, host.front().getClass());
		assertTrue(host.texts().contains("device_editor_member: 周爸爸"));
		host.click("device_linear_target");
		// Picking 7 in the target picker and confirming shows 8000步; saving then stores target
		// 8000 with foruserid set to dad's id.
		host.pick("7");
		host.click("确定");
		assertTrue(host.texts().contains("8000步"));
		host.click("device_hide_save");
		assertEquals("保存成功", Host.lastToast());
		JSONObject saved = DeviceRoutes.settings(String.valueOf(devicesOf(id(dad)).get(0).getLong("id")));
		assertEquals(8000, saved.getInt("target"));
		assertEquals(dad.getString("id"), saved.getString("foruserid"));
	}

	/** A relative's 801D bracelet's settings; equal sleep times are refused, then a save is kept for its wearer and read back. */
	@Test
	public void setUpThe801DBracelet() throws Exception {
		JSONObject mum = relative("周妈妈");
		DeviceRoutes.bind(id(mum), "801D-0003", "伴恩手环801D", 3);
		Host host = Host.launch(DeviceActivity.class.getName());
		host.click("ib_setting");
		assertEquals(DeviceSetting.class, host.front().getClass());
		// An end of sleep of 22:00 is refused as equal to the start, so the screen's start time is
		// 22:00 at this point.
		host.click("device_setting_linear_stop_sleep");
		((android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).updateTime(22, 0);
		host.click("android:id/button1");
		host.click("device_setting_save");
		assertEquals("入睡时间和起床时间不能相同!", Host.lastToast());

		host.click("device_setting_linear_stop_sleep");
		((android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).updateTime(6, 30);
		host.click("android:id/button1");
		host.click("device_sb_remind1");
		// With 06:30 saved zero-padded and remindOn1 "1", reopening the settings reads 06:30 back
		// from the server.
		host.click("device_setting_save");
		assertEquals("保存成功", Host.lastToast());
		JSONObject saved = DeviceRoutes.settings(String.valueOf(devicesOf(id(mum)).get(0).getLong("id")));
		assertEquals("06:30", saved.getString("endSleepTime"));
		assertEquals(mum.getString("id"), saved.getString("foruserid"));
		assertEquals("1", saved.getString("remindOn1"));

		host = Host.launch(DeviceActivity.class.getName());
		host.click("ib_setting");
		assertTrue(host.texts().contains("06:30"));
	}
}
