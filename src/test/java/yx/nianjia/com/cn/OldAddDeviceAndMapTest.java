package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.DeviceRoutes;
import backend.Tracker;

/** The older version's adding of a device by its ID for a family member, and the family's members on a map. */
@RunWith(RobolectricTestRunner.class)
public class OldAddDeviceAndMapTest {
	private JSONObject me;
	private JSONObject mum;

	@Before
	public void family() throws Exception {
		Backend.start();
		me = FamilyApps.newUser("小王");
		mum = FamilyApps.newUser("王妈妈");
		FamilyApps.join(me, FamilyApps.createGroup(me, "王家"), mum);
		FamilyApps.logIn(me);
	}

	private static Host open(String screen) throws Exception {
		return Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), screen));
	}

	private static JSONObject device(String deviceId) {
		for (JSONObject device : DeviceRoutes.devices().values())
			if (deviceId.equals(device.optString("deviceId")))
				return device;
		return null;
	}

	private static void addDevice(Host host, String type, String member, String deviceId) {
		host.click("add_device_ll_type");
		host.tap(type);
		host.click("add_device_ll_member");
		host.tap(member);
		host.type("add_device_et_id", deviceId);
		host.click("tv_submit");
	}

	/** A glucometer typed in by its ID is bound to mum, named by its type, and the screen closes. */
	@Test
	public void aDeviceAddedByItsIdIsBoundToTheMember() throws Exception {
		Host host = open("net.tortavia.app.ui.AddDevice");
		addDevice(host, "血糖仪", "王妈妈", "BG20261217");
		assertEquals("绑定成功", Host.lastToast());
		assertNull(host.front());
		JSONObject device = device("BG20261217");
		assertEquals(mum.getLong("id"), device.getLong("userId"));
		assertEquals(2, device.getInt("type"));
		assertEquals("血糖仪", device.getString("name"));
	}

	/** No ID is asked for; an ID already bound is refused and the screen stays. */
	@Test
	public void anEmptyOrBoundIdIsRefused() throws Exception {
		DeviceRoutes.bind(mum.getLong("id"), "BP20261217", "血压卫士A18G", 1);
		Host host = open("net.tortavia.app.ui.AddDevice");
		host.click("tv_submit");
		assertEquals("请输入设备ID", Host.lastToast());
		addDevice(host, "血压卫士A18C", "小王", "BP20261217");
		assertEquals("该设备已被绑定", Host.lastToast());
		assertEquals("net.tortavia.app.ui.AddDevice", host.front().getClass().getName());
		assertEquals(mum.getLong("id"), device("BP20261217").getLong("userId"));
	}

	private static List<String> shown(Host host) {
		List<String> places = new ArrayList<>();
		for (Marker marker : ((MapView) host.view("location_map")).getMap().getMapScreenMarkers())
			if (marker.isVisible())
				places.add(marker.getPosition().latitude + "," + marker.getPosition().longitude);
		return places;
	}

	/** The first head (me, no positions yet) shows none and says so; mum's head shows where her tracker last was; the last entry adds a member. */
	@Test
	public void eachMembersLastPositionsShowByTheirHead() throws Exception {
		Tracker tracker = new Tracker(mum.getLong("id"), "860000000000031");
		tracker.position(22.5446, 114.0603, "深圳市", LocationTest.day(-1) + " 09:00:00");
		tracker.position(22.5331, 113.9301, "深圳市", LocationTest.day(0) + " 08:00:00");
		tracker.position(22.4852, 113.9149, "深圳市", LocationTest.day(0) + " 15:00:00");
		Host host = open("net.tortavia.app.ui.CircleLocationView");
		assertEquals("TA还没有位置数据，快去给TA绑定设备吧", Host.lastToast());
		assertTrue(shown(host).toString(), shown(host).isEmpty());
		String heads = host.texts();
		assertTrue(heads, heads.contains("小王") && heads.contains("王妈妈"));

		((ViewGroup) host.view("ll_family_headpic")).getChildAt(1).performClick();
		host.settle();
		assertEquals("[22.5331,113.9301, 22.4852,113.9149]", shown(host).toString());

		// after the two heads, the entry that adds a member
		ViewGroup row = (ViewGroup) host.view("ll_family_headpic");
		assertEquals(3, row.getChildCount());
		row.getChildAt(2).performClick();
		host.settle();
		assertEquals("AddFamilyMember", host.front().getClass().getSimpleName());
	}
}
