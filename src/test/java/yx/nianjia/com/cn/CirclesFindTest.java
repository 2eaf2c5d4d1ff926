package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.CircleMembersRoutes;

/** The older version's circles: finding circles and asking to join one. */
@RunWith(RobolectricTestRunner.class)
public class CirclesFindTest {

	/** Rows of the list (its header and footers left out). */
	static int rows(Host host, String id) {
		ListView list = ((PullToRefreshListView) host.view(id)).getRefreshableView();
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list dragged up past its end and let go, as for the next page. */
	static void pullUp(Host host, String id) throws Exception {
		java.lang.reflect.Method loading = net.tortavia.pullrefresh.ui.PullToRefreshBase.class.getDeclaredMethod("startLoading");
		loading.setAccessible(true);
		loading.invoke(host.view(id));
		host.settle();
	}

	/** The circles I am not in are recommended; one found by name, I join it; a name that fits none. */
	@Test
	public void findACircleAndJoinIt() throws Exception {
		JSONObject me = OldCareTest.logIn();
		long n = System.nanoTime() % 100000;
		int running = CircleMembersRoutes.circle("健步走圈子" + n, "每天一万步", "");
		int sugar = CircleMembersRoutes.circle("糖友交流圈" + n, "控糖经验分享", "糖尿病");
		Host host = Host.launch("net.tortavia.app.ui.SearchCircle");
		assertTrue(host.texts().contains("健步走圈子" + n));
		assertTrue(host.texts().contains("糖友交流圈" + n));

		host.type("search_edt", "糖友交流");
		host.click("search_btn_search");
		assertFalse(host.texts().contains("健步走圈子" + n));

		host.tap("糖友交流圈" + n);
		assertEquals("FriendSterjieshao", host.front().getClass().getSimpleName());
		assertTrue(host.texts().contains("控糖经验分享"));
		host.click("jieshao_btn_join");
		assertEquals("已加入糖友交流圈" + n, Host.lastToast());
		assertFalse(host.view("jieshao_btn_join").isEnabled());
		assertTrue(CircleMembersRoutes.members(sugar).contains(me.getLong("id")));
		assertFalse(CircleMembersRoutes.members(running).contains(me.getLong("id")));

		host.back();
		host.type("search_edt", "没有这个圈子" + n);
		host.click("search_btn_search");
		assertEquals("没有找到", Host.lastToast());
		assertFalse(host.texts().contains("糖友交流圈" + n));
	}

	/** A member is no longer recommended the circle, and joining it again is refused. */
	@Test
	public void membersAreNotRecommendedTheirCircleNorJoinTwice() throws Exception {
		OldCareTest.logIn();
		long n = System.nanoTime() % 100000;
		CircleMembersRoutes.circle("太极拳圈" + n, "晨练", "");
		Host host = Host.launch("net.tortavia.app.ui.SearchCircle");
		host.tap("太极拳圈" + n);
		host.click("jieshao_btn_join");

		Host again = Host.launch("net.tortavia.app.ui.SearchCircle");
		assertFalse(again.texts().contains("太极拳圈" + n));
		again.type("search_edt", "太极拳");
		again.click("search_btn_search");
		again.tap("太极拳圈" + n);
		again.click("jieshao_btn_join");
		assertEquals("你已经是圈子成员了", Host.lastToast());
		assertTrue(again.view("jieshao_btn_join").isEnabled());
	}

	/** The recommendations and a search answer ten circles a page; dragging up at the end brings the next page, then no more. */
	@Test
	public void searchResultsComeAPageAtATime() throws Exception {
		OldCareTest.logIn();
		long n = System.nanoTime() % 100000;
		for (int i = 1; i <= 12; i++)
			CircleMembersRoutes.circle("广场舞" + n + "队" + i, "", "");
		Host host = Host.launch("net.tortavia.app.ui.SearchCircle");
		assertEquals(10, rows(host, "search_circle_list"));
		pullUp(host, "search_circle_list");
		assertTrue(rows(host, "search_circle_list") > 10);

		host.type("search_edt", "广场舞" + n);
		host.click("search_btn_search");
		assertEquals(10, rows(host, "search_circle_list"));
		assertTrue(((PullToRefreshListView) host.view("search_circle_list")).isPullLoadEnabled());

		pullUp(host, "search_circle_list");
		assertEquals(12, rows(host, "search_circle_list"));
		assertFalse(((PullToRefreshListView) host.view("search_circle_list")).isPullLoadEnabled());

		// the same words again send nothing: the list stays as it is
		host.click("search_btn_search");
		assertEquals(12, rows(host, "search_circle_list"));
	}

	/** The discover menu opens its four screens. A user is found by a part of the phone number. */
	@Test
	public void discoverAndFindAUser() throws Exception {
		OldCareTest.logIn();
		Host host = Host.launch("net.tortavia.app.ui.Discover");
		String[][] entries = { { "discover_ll_tarento", "CareTarento" }, { "discover_ll_hot_events", "HotEvents" },
				{ "discover_ll_hot_nearby", "EventsNearby" }, { "discover_ll_ster", "SearchCircle" } };
		for (String[] entry : entries) {
			host.click(entry[0]);
			assertEquals(entry[1], host.front().getClass().getSimpleName());
			host.back();
		}

		String phone = String.format("139%08d", (int) (System.nanoTime() % 100000000));
		backend.Store.createUser(phone, phone, "secret1").put("nickname", "找到的老刘");
		host = Host.launch("net.tortavia.app.ui.SearchUser");
		host.type("search_edt", phone.substring(3));
		host.click("search_btn_search");
		assertTrue(host.texts().contains("找到的老刘"));
	}
}
