/*
 * Binds a newly advertised simulated NB-202 bracelet to a fresh user, opens the device screen and
 * reaches the alarm screen through the settings list's clock item. The alarm is switched on for
 * weekday 1 and confirmed. The device screen then lists 07:00, and reopening the item shows the
 * alarm on with the box still checked, so the saved settings are passed back in when it opens
 * again.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.DeviceActivity;

import net.tortavia.app.ui.AlarmSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.DeviceRoutes;
import backend.Store;
import cn.calrotra.walle.ble.core.BleLink;
import cn.calrotra.walle.ble.utils.BleUtil;
import devices.NB202Bracelet;

/** The bracelet's alarm clock, set from the bracelet screen's clock item. */
@RunWith(RobolectricTestRunner.class)
public class OldBraceletAlarmTest {

	/**
	 * Every scanned peripheral leaves after each test, so the bracelet advertised here is not
	 * still in range in a later test.
	 */
	@After
	public void outOfRange() {
		for (BleLink.Peripheral p : BleLink.scan())
			BleLink.leave(p.getAddress());
	}

	@Test
	public void theAlarmSetOnTheClockItemIsKeptForTheBracelet() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Drops any link left by earlier work in the same process before the bracelet is bound.
		BleUtil.disConnect(app);
		// "134" plus the low eight digits of nanoTime, so each run gets its own phone number; for
		// example 12345678 gives "13412345678".
		String phone = String.format("134%08d", (int) (System.nanoTime() % 100000000));
		JSONObject me = Store.createUser(phone, phone, "123456");
		UserSP.setUserInfo(app, new Gson().fromJson(me.toString(), UserModel.class));
		NB202Bracelet bracelet = new NB202Bracelet("NB-202", "C4:7C:8D:6A:12:35").advertise();
		// The binding is made on the backend before launch, so DeviceActivity finds the bracelet
		// as this user's device.
		DeviceRoutes.bind(me.getLong("id"), bracelet.getAddress(), bracelet.getName(), 13);
		Host host = Host.launch(DeviceActivity.class.getName());
		host.click("ib_setting");
		assertTrue(host.texts().contains("闹钟"));

		host.tap("闹钟");
		assertEquals(AlarmSetting.class, host.front().getClass());
		// No settings are stored yet, so the first opening shows the alarm off.
		assertEquals("关闭", ((android.widget.TextView) host.view("alarm_tv_status")).getText().toString());
		host.click("alarm_sb_switch");
		host.click("alarm_cb_weekday1");
		// Clicking the title returns to the device screen, which then shows the alarm's time.
		host.click("alarm_tv_title");
		assertTrue(host.texts().contains("07:00"));

		host.tap("闹钟");
		assertEquals("打开", ((android.widget.TextView) host.view("alarm_tv_status")).getText().toString());
		assertTrue(((android.widget.CheckBox) host.view("alarm_cb_weekday1")).isChecked());
	}
}
