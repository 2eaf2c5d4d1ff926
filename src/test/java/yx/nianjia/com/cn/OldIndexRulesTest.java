/*
 * Sends the old app's JSP requests straight to the backend over HTTP through HealthDevices.http,
 * with no screen. Before each test a family group with two members, me and mother, is built.
 * card() looks up mother's health summary in the home page's member list as seen by me. The tests
 * pin which reading counts as latest and its status fields, the units and once-a-day replacement
 * of bracelet day uploads, and the previous and next days getsports names.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import backend.Backend;
import backend.DeviceRoutes;
import backend.HealthRoutes;

/**
 * The rules the old home page and the 808A sync rest on, asked as the app asks them: which reading is a member's
 * latest, its units, and what a bracelet day upload keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class OldIndexRulesTest {
	/**
	 * Prefix of every ask request.
	 */
	private static final String JSP = "http://app.healthapp.example:80/app_api/v2.4.1/json_201411/";
	private long me;
	private long mother;

	@Before
	public void family() throws Exception {
		Backend.start();
		JSONObject user = FamilyApps.newUser("小李");
		JSONObject mom = FamilyApps.newUser("李妈妈");
		// Mother must join my group, or she would not appear in my home page's member list.
		FamilyApps.join(user, FamilyApps.createGroup(user, "李家"), mom);
		me = user.getLong("id");
		mother = mom.getLong("id");
	}

	/**
	 * Locale.ROOT keeps ASCII digits whatever the default locale is.
	 */
	private static String day(int daysAgo, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat(format, Locale.ROOT).format(c.getTime());
	}

	/**
	 * Takes name/value pairs in order; an odd count throws ArrayIndexOutOfBoundsException, and a
	 * repeated name keeps its last value.
	 */
	private static JSONObject ask(String jsp, String... nameValues) throws Exception {
		Map<String, String> query = new LinkedHashMap<>();
		for (int i = 0; i < nameValues.length; i += 2)
			query.put(nameValues[i], nameValues[i + 1]);
		return new JSONObject(HealthDevices.http("GET", JSP + jsp, query));
	}

	/** The home page's card of a member. */
	private JSONObject card(long member) throws Exception {
		JSONArray members = ask("apppush.jsp", "action", "getFamilyIndexMemberList", "userid", String.valueOf(me)).getJSONArray("memArray");
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getLong("mem_userid") == member)
				return members.getJSONObject(i).getJSONObject("mem_healthjson");
		// Fails the test instead of returning null when the member is absent.
		throw new AssertionError("no member " + member + " in " + members);
	}

	@Test
	public void theLatestReadingIsTheNewestOfAllKindsAndNoneAsksForADevice() throws Exception {
		// With no device and no reading the card reports -1; once a device is bound but nothing
		// has been measured it reports -2.
		assertEquals(-1, card(mother).getInt("data_type"));
		DeviceRoutes.bind(mother, "BP0001", "血压计", 1);
		assertEquals(-2, card(mother).getInt("data_type"));

		HealthDevices.addBp(mother, mother, day(0, "yyyy-MM-dd") + " 09:30", 118, 76, 66);
		HealthDevices.addBg(mother, mother, day(1, "yyyy-MM-dd"), 2, 9.1);
		// Today's 09:30 blood pressure is newer than yesterday's glucose, so the card shows type
		// 1.
		JSONObject bp = card(mother);
		assertEquals(1, bp.getInt("data_type"));
		assertEquals(day(0, "yyyy-MM-dd") + " 09:30", bp.getString("data_addtime"));
		assertEquals(1, bp.getInt("data_xueya_status"));

		HealthDevices.uploadSleep(mother, day(0, "yyyy-MM-dd") + " 01:00:00", 300, 1, day(0, "yyyy-MM-dd") + " 06:00:00", 90, 3);
		// The night ended at 06:00, before the 09:30 reading, so the blood pressure stays latest.
		assertEquals("a night that ended before the reading is older", 1, card(mother).getInt("data_type"));
		HealthDevices.addBg(mother, mother, day(0, "yyyy-MM-dd") + " 10:15", 2, 9.1);
		// The 10:15 glucose is now the newest, so the card switches to type 2; the time-type code
		// 2 passed above comes back as its label.
		JSONObject bg = card(mother);
		assertEquals(2, bg.getInt("data_type"));
		assertEquals("早餐后", bg.getString("data_timetype"));
		assertEquals("血糖偏高", bg.getString("data_bloodglucose_zhuangtai"));
		assertEquals(0, bg.getInt("data_xuetang_status"));
	}

	/** A bracelet day: steps as sent, distance in km at 0.5 m a step, kcal at 40 cal a step; a second upload of the day replaces it. */
	@Test
	public void aBraceletDayIsKeptOncePerDayWithItsUnits() throws Exception {
		String today = day(0, "yyyyMMdd");
		JSONObject ok = ask("sports.jsp", "action", "SportsdataAddBlue", "userid", String.valueOf(me), "foruserid", String.valueOf(mother),
				"xiangmu", "0", "device_id", "00:0E:0B:80:8A:01", "uploadtime", today, "all_data", "", "bushu", "3000");
		assertEquals("true", ok.getString("type"));
		ask("sports.jsp", "action", "SportsdataAddBlue", "userid", String.valueOf(me), "foruserid", String.valueOf(mother),
				"xiangmu", "0", "device_id", "00:0E:0B:80:8A:01", "uploadtime", today, "all_data", "", "bushu", "3600");
		// The second upload of the day replaces the first rather than adding to it, and the row is
		// stored under foruserid, not userid.
		assertEquals("[{\"date\":\"" + day(0, "yyyy-MM-dd") + "\",\"step\":3600}]", HealthRoutes.sports(mother).toString());
		assertEquals("[]", HealthRoutes.sports(me).toString());

		JSONObject shown = ask("sports.jsp", "action", "getsports", "userid", String.valueOf(me), "foruserid", String.valueOf(mother),
				"nowdate", day(0, "yyyy-MM-dd")).getJSONArray("sterArr").getJSONObject(0);
		assertEquals("3600", shown.getString("am_data"));
		// 3600 steps at 0.5 m each is 1800 m, shown as 1.8 km; at 40 cal each it is 144000 cal,
		// shown as 144.0 kcal.
		assertEquals("1.8", shown.getString("distance"));
		assertEquals("144.0", shown.getString("kcal"));
		assertEquals("未达标", shown.getString("status"));
		JSONObject home = card(mother);
		assertEquals(3, home.getInt("data_type"));
		assertEquals("1.8", home.getString("data_juli"));

		assertEquals("false", ask("sports.jsp", "action", "SportsdataAddBlue", "userid", String.valueOf(me), "foruserid",
				String.valueOf(mother), "uploadtime", "20261399", "bushu", "10").getString("type"));
		assertFalse(HealthRoutes.sports(mother).toString().contains("2026-13"));
	}

	/** The day switch: the neighbouring days with steps, "" when there is none. */
	@Test
	public void aDayNamesItsNeighbouringDaysWithSteps() throws Exception {
		for (int ago : new int[] { 0, 2, 5 })
			ask("sports.jsp", "action", "SportsdataAddBlue", "userid", String.valueOf(me), "foruserid", String.valueOf(me),
					"uploadtime", day(ago, "yyyyMMdd"), "bushu", String.valueOf(1000 + ago));
		JSONObject middle = ask("sports.jsp", "action", "getsports", "userid", String.valueOf(me), "foruserid", String.valueOf(me),
				"nowdate", day(2, "yyyy-MM-dd"));
		// From day 2 the previous day is the nearest earlier day with steps (5 days ago) and the
		// next is the nearest later one (today), skipping the empty days between.
		assertEquals(day(5, "yyyy-MM-dd"), middle.getString("prvdate"));
		assertEquals(day(0, "yyyy-MM-dd"), middle.getString("nextdate"));
		JSONObject empty = ask("sports.jsp", "action", "getsports", "userid", String.valueOf(me), "foruserid", String.valueOf(me),
				"nowdate", day(1, "yyyy-MM-dd"));
		// A day with no upload returns an empty list.
		assertEquals(0, empty.getJSONArray("sterArr").length());
		JSONObject first = ask("sports.jsp", "action", "getsports", "userid", String.valueOf(me), "foruserid", String.valueOf(me),
				"nowdate", day(5, "yyyy-MM-dd"));
		// The earliest day with steps has no previous day, so prvdate is the empty string.
		assertEquals("", first.getString("prvdate"));
		assertTrue(first.getJSONArray("sterArr").length() == 1);
	}
}
