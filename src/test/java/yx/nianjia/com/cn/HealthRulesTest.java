/*
 * Each test posts readings over HTTP through HealthDevices, then reads them back from the .jsp and
 * sport endpoints or from a launched history screen, and checks the server's rules for days,
 * ranges, pages and nights. Members come from SportAndHeartRateTest.member and dates from its
 * day(n). The neighbour assertions show that a larger n is an earlier day, so day(0) is the
 * newest.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static yx.nianjia.com.cn.SportAndHeartRateTest.day;
import static yx.nianjia.com.cn.SportAndHeartRateTest.member;

import android.content.Intent;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.tortavia.app.ui.HistoryXuetangActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import backend.Store;

/** The rules the health screens rest on: days and their neighbours, ranges, pages, nights and the charts' data. */
@RunWith(RobolectricTestRunner.class)
public class HealthRulesTest {

	/**
	 * Turns alternating key/value arguments into a GET on the .jsp API and parses the answer as
	 * JSON. An odd count of arguments fails on the missing value.
	 */
	private static JSONObject jsp(String file, String... params) throws Exception {
		Map<String, String> query = new LinkedHashMap<>();
		// The LinkedHashMap keeps the arguments' order, so the query string lists the keys as
		// given.
		for (int i = 0; i < params.length; i += 2)
			query.put(params[i], params[i + 1]);
		return new JSONObject(HealthDevices.http("GET", "http://app.health.example/app_api/v2.4.1/json_201411/" + file, query));
	}

	/** A day without readings shows the last day before it; the arrows lead to the days around it that have some. */
	@Test
	public void aBloodPressureDayAndItsNeighbours() throws Exception {
		long member = member("bp");
		// Readings on day 5, two on day 2 and one on day 0, which leaves days 4, 3 and 1 empty.
		HealthDevices.addBp(member, member, day(5) + " 08:00", 150, 95, 80);
		HealthDevices.addBp(member, member, day(2) + " 08:00", 118, 76, 66);
		HealthDevices.addBp(member, member, day(2) + " 20:00", 135, 88, 102);
		HealthDevices.addBp(member, member, day(0) + " 07:00", 120, 80, 70);

		// Day 1 has no readings, so the answer shows day 2 instead: its two readings in listArry,
		// with day 5 as the previous day with data and day 0 as the next.
		JSONObject shown = jsp("bloodpressure.jsp", "action", "getbpdaydata", "userid", "1", "foruserid", String.valueOf(member),
				"nowdate", day(1) + " 10:15:00");
		assertEquals(day(5), shown.getString("prvdate"));
		assertEquals(day(0), shown.getString("nextdate"));
		assertEquals(2, shown.getJSONArray("listArry").length());
		// The first entry is the 20:00 reading (135/88, pulse 102), so a day's readings come
		// latest first. Its two status strings are derived from those values.
		JSONObject latest = shown.getJSONArray("jsonarray").getJSONObject(0);
		assertEquals(135, latest.getInt("bp_sbp"));
		assertEquals("正常高值", latest.getString("zhuangtai"));
		assertEquals("心率过速", latest.getString("xinlv_zhuangtai"));

		// Asked for the newest day, nextdate comes back empty because nothing follows it, while
		// prvdate skips the empty day 1 and lands on day 2.
		JSONObject last = jsp("bloodpressure.jsp", "action", "getbpdaydata", "userid", "1", "foruserid", String.valueOf(member),
				"nowdate", day(0));
		assertEquals(day(2), last.getString("prvdate"));
		assertEquals("", last.getString("nextdate"));

		// The range from day 3 to day 1 holds only day 2's two readings, latest first, and the
		// time sent as "HH:mm" returns with ":00" seconds.
		JSONArray range = jsp("bloodpressure.jsp", "action", "getbpdatalist", "userid", String.valueOf(member), "starttime", day(3),
				"endtime", day(1)).getJSONArray("jsonarray");
		assertEquals(2, range.length());
		assertEquals(day(2) + " 20:00:00", range.getJSONObject(0).getString("bp_measuretime"));
	}

	/** The pages of the daily step list, newest first, end with an empty page. */
	@Test
	public void theDailyStepListIsPaged() throws Exception {
		long member = member("pages");
		// Twenty-five daily records of four values each, the shape uploadSport expects: day(i) at
		// 09:00 with 100 + i steps, so day 0 has 100 steps and day 24 has 124.
		Object[] records = new Object[25 * 4];
		for (int i = 0; i < 25; i++) {
			records[i * 4] = day(i) + " 09:00:00";
			records[i * 4 + 1] = 100 + i;
			records[i * 4 + 2] = 1000;
			records[i * 4 + 3] = 70;
		}
		HealthDevices.uploadSport(member, records);
		// With 20 per page, page 1 holds days 0 to 19, newest first.
		assertEquals(20, page(member, 1).length());
		assertEquals(day(0), page(member, 1).getJSONObject(0).getString("date"));
		// Page 2 holds the remaining five, days 20 to 24, so its last entry is day 24 with 124
		// steps. Page 3 lies past the end and is empty.
		JSONArray second = page(member, 2);
		assertEquals(5, second.length());
		assertEquals(124, second.getJSONObject(4).getInt("step"));
		assertEquals(0, page(member, 3).length());
	}

	/**
	 * Signs the page request the way the app does: the token is computed from a RequestParams
	 * holding userId, page and pageCount. The same three keys plus that token are then sent, in
	 * the same order, as a POST.
	 */
	private static JSONArray page(long member, int page) throws Exception {
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://server.example/app/sport/getSportPage");
		params.addQueryStringParameter("userId", String.valueOf(member));
		params.addQueryStringParameter("page", String.valueOf(page));
		params.addQueryStringParameter("pageCount", "20");
		Map<String, String> query = new LinkedHashMap<>();
		query.put("userId", String.valueOf(member));
		query.put("page", String.valueOf(page));
		query.put("pageCount", "20");
		// The token covers only the three keys added above, so it is computed before it joins the
		// query.
		query.put("token", com.obdetra.health.utils.StringUtil.getToken(params));
		return new JSONObject(HealthDevices.http("POST", "http://server.example/app/sport/getSportPage", query)).getJSONArray("data");
	}

	/** A night runs from the evening before to the morning; its phases, effective hours and times come from the stretches. */
	@Test
	public void sleepStretchesMakeNights() throws Exception {
		long member = member("sleep");
		// Five (start, minutes, type) stretches. On day 1 there are 30 minutes of type 3 from
		// 22:30 and 180 of type 1 from 23:00. On day 0 there are 240 of type 2 from 02:00 and 30
		// of type 0 from 06:00. The fifth is 300 of type 3 from 23:00 on day 2, which belongs to
		// another night.
		HealthDevices.uploadSleep(member, day(1) + " 22:30:00", 30, 3, day(1) + " 23:00:00", 180, 1, day(0) + " 02:00:00", 240, 2,
				day(0) + " 06:00:00", 30, 0, day(2) + " 23:00:00", 300, 3);
		JSONObject night = jsp("sleep.jsp", "action", "getsleepdata", "userid", "1", "foruserid", String.valueOf(member), "nowdate",
				day(0)).getJSONArray("jsonarray").getJSONObject(0);
		// The night is dated by its morning, day 0. It runs from the first stretch's 22:30 to
		// 06:00 + 30 minutes = 06:30.
		assertEquals(day(0), night.getString("createtime"));
		assertEquals("22:30", night.getString("s_sleeptime"));
		assertEquals("06:30", night.getString("e_sleeptime"));
		// Minutes become hours per type: 180 of type 1 gives 3.0 in sleep_youxiao and 240 of type
		// 2 gives 4.0 in sleep_zhongdu. The two 30-minute stretches, of types 3 and 0, give 0.5
		// each in sleep_qiandu and sleep_cha.
		assertEquals(3.0, night.getDouble("sleep_youxiao"), 0.001);
		assertEquals(4.0, night.getDouble("sleep_zhongdu"), 0.001);
		assertEquals(0.5, night.getDouble("sleep_qiandu"), 0.001);
		assertEquals(0.5, night.getDouble("sleep_cha"), 0.001);
		assertEquals(1, night.getInt("sleep_zhiliang_flag"));
		// The stretch starting on day 2 makes a second night, so the list holds two.
		assertEquals(2, jsp("sleep.jsp", "action", "getsleeplist", "userid", String.valueOf(member)).getJSONArray("jsonarray").length());
	}

	/** The glucose chart: one line per day of the week asked, each reading at its time slot (早餐前 1 … 睡前 7). */
	@Test
	public void theGlucoseChartPlacesReadingsByDayAndSlot() throws Exception {
		// The viewer is a separate logged-in account, kept unique by System.nanoTime, who reads
		// another member's glucose.
		JSONObject login = Store.createUser("chart" + System.nanoTime(), null, "secret1");
		long member = member("glucose");
		// Slot 1 on day 6 and slot 4 on day 0, the two ends of the charted week.
		HealthDevices.addBg(login.getLong("id"), member, day(6), 1, 5.2);
		HealthDevices.addBg(login.getLong("id"), member, day(0), 4, 8.6);
		// Stored as the logged-in user, so the screen sends its requests as this account.
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(login.toString(), UserModel.class));

		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), HistoryXuetangActivity.class).putExtra("hand", true)
				.putExtra("start", day(6)).putExtra("end", day(0)).putExtra("foruserid", member));
		XYMultipleSeriesDataset chart = ((GraphicalView) ((LinearLayout) host.view("chart")).getChildAt(0)).getDataset();
		// One series per day, seven in all, the oldest first and titled with its date.
		assertEquals(7, chart.getSeriesCount());
		assertEquals(day(6), chart.getSeriesAt(0).getTitle());
		// The x index is the slot minus one: day 6's slot 1 reading sits at index 0 of series 0,
		// and day 0's slot 4 reading at index 3 of series 6.
		assertEquals(5.2, chart.getSeriesAt(0).getY(0), 0.001);
		assertEquals(8.6, chart.getSeriesAt(6).getY(3), 0.001);
		// A day without readings still has points, charted as 0.
		assertEquals(0, chart.getSeriesAt(3).getY(3), 0.001);
	}
}
