/*
 * Tests for the screen where a member's SOS alarms are answered. wearer() starts the backend,
 * creates an elder with one SOS contact, stores them as the app's logged-in user and fixes the
 * phone's position through the amap.location property. A Tracker then raises alarms with a
 * position, city and time. openSos opens SosManageCheckActivity for a member id and name. The
 * tests check the texts shown, the history the server keeps (read by history()) and the marker
 * placed on the map.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.obdetra.health.ui.activity.SosManageCheckActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;
import backend.Tracker;

/** Responding to a member's SOS (SosManageCheckActivity: the alarm's position, past alarms). */
@RunWith(RobolectricTestRunner.class)
public class SosTest {
	/**
	 * Counts wearer() calls so that each created account gets a different phone number.
	 */
	private static int accounts;

	/** A logged-in elder who wears a tracker, with an SOS contact; the phone stands where the setting says. */
	static JSONObject wearer() throws Exception {
		// Latitude, longitude, city and address of the phone; distances to an alarm are measured
		// from this point, so an alarm raised right here shows 0 m.
		System.setProperty("amap.location", "22.5431,114.0579,深圳市,广东省深圳市福田区福中三路市民广场");
		Backend.start();
		// "137" plus eight zero-padded digits; for example, the first call with nanoTime % 1000 =
		// 345 gives 1 + 3450000 and the phone number 13703450001.
		String phone = String.format("137%08d", ++accounts + (int) (System.nanoTime() % 1000) * 10000);
		// The phone number serves as both the account and the mobile number.
		JSONObject user = Store.createUser(phone, phone, "secret1").put("nickname", "老王");
		// One SOS contact, whose name and mobile number the alarm screen shows.
		user.put("sosContacts", new JSONArray().put(new JSONObject().put("id", 1).put("name", "王小").put("mobile", "13700000000")));
		// Gson turns the JSON user into a UserModel saved through UserSP, which makes this elder
		// the logged-in user; a later wearer() call replaces them.
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user.toString(), UserModel.class));
		return user;
	}

	/** The member's alarms as the server keeps them, newest first (asked as the app asks). */
	static JSONArray history(JSONObject user) throws Exception {
		// userid and foruserid are both the member, so the member asks for their own alarms.
		java.net.URL url = new java.net.URL("http://app.example/app_api/v2.4.1/json_201411/sos.jsp?action=getSOSHistoryInfo&userid="
				+ user.getLong("id") + "&foruserid=" + user.getLong("id"));
		try (java.io.InputStream in = url.openStream()) {
			// Only the reply's "sos" array is returned.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("sos");
		}
	}

	static Host openSos(JSONObject user) throws Exception {
		// The name extra supplies the "老王的SOS" title; the id picks whose alarms are shown.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SosManageCheckActivity.class)
				.putExtra("intent_key_user_id", user.getLong("id")).putExtra("intent_key_user_name", "老王");
		return Host.launch(intent);
	}

	@Test
	public void theLatestAlarmShowsWhereItWasRaisedAndIsMarkedHandled() throws Exception {
		JSONObject user = wearer();
		Tracker tracker = new Tracker(user.getLong("id"), "860000000000001");
		// Two alarms, the second one newer and carrying Tracker.VOICE; the screen should show the
		// newer one.
		tracker.sos(22.5480, 114.0550, "深圳市", "2026-12-01 08:00:00", null);
		tracker.sos(22.5445, 114.0602, "深圳市", "2026-12-02 09:30:00", Tracker.VOICE);
		Host host = openSos(user);
		// Advances the device clock 5.5 s so delayed work on the screen runs before the texts are
		// read.
		host.step("wait:5.5");
		String texts = host.texts();
		assertTrue(texts, texts.contains("老王的SOS"));
		assertTrue(texts, texts.contains("求助时间：2026-12-02 09:30:00"));
		// The tracker sends only coordinates and a city, so the street address shown here and kept
		// in the history is filled in by the backend.
		assertTrue(texts, texts.contains("求助位置：广东省深圳市福田区福华路88号"));
		// Only the prefix is matched: from the phone at 22.5431,114.0579 to the alarm at
		// 22.5445,114.0602 is about 156 m north and 237 m east, roughly 283 m.
		assertTrue(texts, texts.contains("距您：28"));
		assertTrue(texts, texts.contains("13700000000"));
		assertTrue(texts, texts.contains("王小"));
		JSONObject latest = history(user).getJSONObject(0);
		// The history is newest first, so index 0 is the 09:30 alarm, which opening the screen
		// marked with flag "1".
		assertEquals("1", latest.getString("flag"));
		assertEquals("广东省深圳市福田区福华路88号", latest.getString("address"));
	}

	@Test
	public void anAlarmRaisedWhereThePhoneStandsShowsThere() throws Exception {
		JSONObject user = wearer();
		// The alarm is raised at exactly the phone's coordinates.
		new Tracker(user.getLong("id"), "860000000000004").sos(22.5431, 114.0579, "深圳市", Tracker.now(), null);
		Host host = openSos(user);
		host.step("wait:5.5");
		assertTrue(host.texts(), host.texts().contains("距您：0米"));
	}

	@Test
	public void aPastAlarmPickedFromTheHistoryShowsOnTheMap() throws Exception {
		JSONObject user = wearer();
		Tracker tracker = new Tracker(user.getLong("id"), "860000000000002");
		tracker.sos(22.5480, 114.0550, "深圳市", "2026-12-01 08:00:00", null);
		tracker.sos(22.5445, 114.0602, "深圳市", "2026-12-02 09:30:00", Tracker.VOICE);
		Host host = openSos(user);
		// The second tab lists every past alarm of the member.
		host.click("sos_radio_tab2");
		String texts = host.texts();
		assertTrue(texts, texts.contains("求助时间：2026-12-02 09:30:00") && texts.contains("求助时间：2026-12-01 08:00:00"));
		// Position 1 is the older alarm, because the list is newest first.
		host.item("distory_listview", 1);
		assertTrue(host.texts(), host.texts().contains("求助时间：2026-12-01 08:00:00"));
		MapView map = (MapView) host.view("location_map");
		// The first marker on the map must carry the picked alarm's coordinates, to within 1e-9.
		Marker marker = map.getMap().getMapScreenMarkers().get(0);
		assertEquals(22.5480, marker.getPosition().latitude, 1e-9);
		assertEquals(114.0550, marker.getPosition().longitude, 1e-9);
	}

	@Test
	public void noAlarmsOrSomeoneElsesAlarmsShowNothing() throws Exception {
		JSONObject stranger = wearer();
		new Tracker(stranger.getLong("id"), "860000000000003").sos(22.5480, 114.0550, "深圳市", Tracker.now(), null);
		// This second wearer() becomes the logged-in user, so the stranger's alarms are then
		// opened by someone else and refused.
		JSONObject user = wearer();
		Host host = openSos(stranger);
		assertEquals("无权查看该成员的求助信息", Host.lastToast());
		host.back();
		host = openSos(user);
		host.click("sos_radio_tab2");
		// The logged-in user has no alarms of their own, so the history tab shows the empty
		// message.
		assertTrue(host.texts(), host.texts().contains("暂无求助记录"));
	}
}
