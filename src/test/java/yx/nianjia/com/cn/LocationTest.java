/*
 * Drives the location screen against the test backend: each test seeds a wearer's positions
 * through a Tracker, opens LocationView for that user, then reads map markers and on-screen text
 * to check what it shows. The `day` helper turns an offset into a date string, and callers append
 * a time to form position timestamps. `markers` reads marker titles straight off the map, and
 * `openLocation` launches the screen as another screen would.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.obdetra.health.ui.activity.LocationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Tracker;

/** Where a member has been, and nearby hospitals and drugstores (LocationView). */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * Calendar.add normalises across month and year ends, so on 2 March an offset of -3 gives the
	 * previous month's last days rather than an invalid date. The result uses the device's default
	 * time zone.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * Only the user's id chooses whose positions load. The name extra is a fixed label.
	 */
	static Host openLocation(JSONObject user) throws Exception {
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), LocationView.class)
				.putExtra("intent_key_user_id", user.getLong("id")).putExtra("intent_key_user_name", "老王"));
	}

	/**
	 * Titles come back in the order the map returns its on-screen markers, so callers compare
	 * counts or use contains rather than positions.
	 */
	static List<String> markers(Host host) {
		List<String> titles = new ArrayList<>();
		for (Marker marker : ((MapView) host.view("location_map")).getMap().getMapScreenMarkers())
			titles.add(marker.getTitle());
		return titles;
	}

	@Test
	public void theDaysPositionsShowAsMarkersWithTheirAddressesAndTheDaysCanBeStepped() throws Exception {
		JSONObject user = SosTest.wearer();
		Tracker tracker = new Tracker(user.getLong("id"), "860000000000011");
		// There is one point three days ago and two today. The screen opens on today with two
		// markers, and one pre_history step jumps straight to day(-3), skipping the empty days
		// between.
		tracker.position(22.4852, 113.9149, "深圳市", day(-3) + " 10:00:00");
		tracker.position(22.5446, 114.0603, "深圳市", day(0) + " 08:00:00");
		tracker.position(22.5331, 113.9301, "深圳市", day(0) + " 15:00:00");
		Host host = openLocation(user);
		assertEquals(2, markers(host).size());
		String texts = host.texts();
		// The message argument prints every on-screen text if the check fails, which shows which
		// address is missing.
		assertTrue(texts, texts.contains("广东省深圳市福田区福华路88号") && texts.contains("广东省深圳市南山区桃园路66号"));
		host.click("pre_history");
		assertEquals(day(-3), ((TextView) host.view("date_history")).getText().toString());
		assertEquals(1, markers(host).size());
		assertTrue(host.texts(), host.texts().contains("广东省深圳市南山区蛇口工业路5号"));
		host.click("pre_history");
		// No day before day(-3) has positions, so a further step back is refused with a toast.
		// next_history then returns to today rather than to the day after day(-3).
		assertEquals("未有更多历史记录", Host.lastToast());
		host.click("next_history");
		assertEquals(day(0), ((TextView) host.view("date_history")).getText().toString());
		assertEquals(2, markers(host).size());
	}

	@Test
	public void aDayWithoutPositionsOrAFutureDateIsTold() throws Exception {
		JSONObject user = SosTest.wearer();
		Host host = openLocation(user);
		// With no positions seeded, the toast appears as soon as the screen opens.
		assertEquals("TA还没有当天的位置数据！", Host.lastToast());
		host.click("date_history");
		host.pick(day(2));
		// This is the date dialog's positive button. The refusal comes after confirming, not while
		// the date is picked.
		host.click("android:id/button1");
		assertEquals("不能选择未来的时间", Host.lastToast());
	}

	@Test
	public void nearbyHospitalsAndDrugstoresAndASearchShowOnTheMap() throws Exception {
		JSONObject user = SosTest.wearer();
		// A single position today gives the nearby search its centre.
		new Tracker(user.getLong("id"), "860000000000012").position(22.5446, 114.0603, "深圳市", day(0) + " 08:00:00");
		Host host = openLocation(user);
		host.click("location_rb_hospital");
		// The hospital list must include the one near the seeded point and exclude a farther one.
		// Switching to drugstores must then drop the hospital markers.
		assertTrue(markers(host).toString(), markers(host).contains("福田区中心医院") && !markers(host).contains("南山区人民医院"));
		host.click("location_rb_drugstore");
		assertTrue(markers(host).toString(), markers(host).contains("福华路大众药房") && !markers(host).contains("福田区中心医院"));
		host.type("location_et_search", "火车站");
		host.click("location_ib_search");
		assertEquals("没有搜索结果", Host.lastToast());
	}
}
