package com.obdetra.health.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;

import com.obdetra.health.ble.helper.CmdHelper;
import com.obdetra.health.data.db.entity.Sport;
import com.obdetra.health.data.db.service.HeartRateDBService;
import com.obdetra.health.data.db.service.SleepDBService;
import com.obdetra.health.data.db.service.SportDBService;
import com.obdetra.health.data.sp.BleBraceletSP;
import com.obdetra.health.receiver.BleBraceletReceiver;
import com.obdetra.health.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calrotra.walle.ble.core.BleLink;
import devices.NB202Bracelet;

/** The bracelet's commands and answers as CmdHelper and NB202Parse handle them (the DB services' bookkeeping: DBServicesTest). */
@RunWith(RobolectricTestRunner.class)
public class NB202Test {
	private static final String MAC = "C4:7C:8D:00:00:01";
	private Application app;
	private NB202Bracelet bracelet;
	private BleBraceletReceiver receiver = new BleBraceletReceiver();

	@Before
	public void connect() {
		app = RuntimeEnvironment.getApplication();
		new SportDBService().clear();
		new SleepDBService().clear();
		new HeartRateDBService().clear();
		bracelet = new NB202Bracelet("NB-202", MAC).advertise();
		BleBraceletSP.setBleBracelet(app, "NB-202", MAC);
		IntentFilter filter = new IntentFilter("cn.calrotra.walle.ble.ACTION_DEVICE_RESULT");
		filter.addAction("cn.calrotra.walle.ble.ACTION_CONNECTED_SUCCESS");
		app.registerReceiver(receiver, filter);
		BleLink.connect(app, "NB-202", MAC);
		idle();
	}

	@After
	public void leave() {
		app.unregisterReceiver(receiver);
		BleLink.leave(MAC);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Date hour(int daysBack, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysBack);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	@Test
	public void onlyTheNbBraceletsGetCommands() {
		assertTrue(CmdHelper.isNB202("NB-202"));
		assertTrue(CmdHelper.isNB202("NB-201"));
		assertFalse(CmdHelper.isNB202(""));
		CmdHelper.findBracelet(app, "Band-X");
		assertEquals(0, bracelet.vibrations);
		CmdHelper.findBracelet(app, "NB-202");
		assertEquals(1, bracelet.vibrations);
	}

	@Test
	public void onConnectTheTimeIsSetAndTheBatteryReadAndTheVersionOnAsking() {
		bracelet.battery = 37;
		BleLink.disconnect(app);
		BleLink.connect(app, "NB-202", MAC);
		idle();
		idle();
		assertTrue(bracelet.clock != null);
		assertEquals(Integer.valueOf(37), BleBraceletSP.getBleBracelet(app).getBattery());
		CmdHelper.readVersionInfo(app, "NB-202");
		idle();
		idle();
		assertEquals("1.05", BleBraceletSP.getBleBracelet(app).getVersionName());
	}

	@Test
	public void historyIsParsedIntoTheDbOnceEach() {
		bracelet.walk(hour(1, 9), 70000, 2100);
		bracelet.heartRate(new Date(hour(1, 9).getTime() + 5 * 60000), 81);
		bracelet.sleep(hour(1, 1), 3, 300);
		CmdHelper.readHistoricalStep(app, "NB-202");
		CmdHelper.readHistoricalSleep(app, "NB-202");
		CmdHelper.readHistoricalStep(app, "NB-202");
		idle();

		List<Sport> sports = new SportDBService().getSportNotUploaded(20);
		assertEquals(1, sports.size());
		assertEquals(DateUtil.dateToLongString(hour(1, 9)), DateUtil.dateToLongString(sports.get(0).getTime()));
		assertEquals(70000, sports.get(0).getStep());
		assertEquals(2100, sports.get(0).getCalorie());
		assertEquals(49000, sports.get(0).getMileage());
		assertEquals(81, new HeartRateDBService().getHearRateNotUploaded(50).get(0).getNumber());
		assertEquals(300, new SleepDBService().getSleepNotUploaded(30).get(0).getSleepTime());
		assertEquals(3, new SleepDBService().getSleepNotUploaded(30).get(0).getSleepType());
	}
}
