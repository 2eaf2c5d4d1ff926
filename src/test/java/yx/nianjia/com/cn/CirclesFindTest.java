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

import backend.Circles2Routes;
import backend.Store;

/** The older version's circles: finding circles and asking to join one (C5). */
@RunWith(RobolectricTestRunner.class)
public class CirclesFindTest {

	/** Another user, who owns the circles. */
	static long owner() throws Exception {
		String phone = String.format("139%08d", (int) (System.nanoTime() % 100000000));
		return Store.createUser(phone, phone, "secret1").getLong("id");
	}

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

	/** C5: the circles I am not in are recommended; one found by name, I ask to join it; a name that fits none. */
	@Test
	public void findACircleAndAskToJoin() throws Exception {
		JSONObject me = OldCareTest.logIn();
		long owner = owner();
		int running = Circles2Routes.createCircle(owner, "健步走圈子" + owner, "每天一万步", "社区医院");
		int sugar = Circles2Routes.createCircle(owner, "糖友交流圈" + owner, "控糖经验分享", "内分泌科");
		Host host = Host.launch("net.tortavia.app.ui.SearchCircle");
		assertTrue(host.texts().contains("健步走圈子" + owner));
		assertTrue(host.texts().contains("糖友交流圈" + owner));

		host.type("search_edt", "糖友交流");
		host.click("search_btn_search");
		assertFalse(host.texts().contains("健步走圈子" + owner));

		host.tap("糖友交流圈" + owner);
		assertEquals("FriendSterjieshao", host.front().getClass().getSimpleName());
		assertTrue(host.texts().contains("控糖经验分享"));
		host.click("jieshao_btn_join");
		assertEquals("申请已发送，请等待圈主审核", Host.lastToast());
		assertFalse(host.view("jieshao_btn_join").isEnabled());
		assertTrue(Circles2Routes.applicants(sugar).contains(me.getLong("id")));
		assertFalse(Circles2Routes.applicants(running).contains(me.getLong("id")));

		host.back();
		host.type("search_edt", "没有这个圈子" + owner);
		host.click("search_btn_search");
		assertEquals("没有找到", Host.lastToast());
	}

	/** Asking twice is refused; a member is not recommended the circle he is in. */
	@Test
	public void askingAgainIsRefusedAndMembersAreNotRecommended() throws Exception {
		JSONObject me = OldCareTest.logIn();
		long owner = owner();
		int fsId = Circles2Routes.createCircle(owner, "太极拳圈" + owner, "晨练", "社区");
		Host host = Host.launch("net.tortavia.app.ui.SearchCircle");
		host.tap("太极拳圈" + owner);
		host.click("jieshao_btn_join");
		Host again = Host.launch("net.tortavia.app.ui.SearchCircle");
		again.tap("太极拳圈" + owner);
		again.click("jieshao_btn_join");
		assertEquals("已经申请过了，请等待圈主审核", Host.lastToast());
		assertTrue(again.view("jieshao_btn_join").isEnabled());

		assertTrue(Circles2Routes.agree(fsId, me.getLong("id")));
		Host member = Host.launch("net.tortavia.app.ui.SearchCircle");
		assertFalse(member.texts().contains("太极拳圈" + owner));
	}

	/** A search answers ten circles a page; dragging up at the end brings the next page, then no more. */
	@Test
	public void searchResultsComeAPageAtATime() throws Exception {
		OldCareTest.logIn();
		long owner = owner();
		for (int i = 1; i <= 12; i++)
			Circles2Routes.createCircle(owner, "广场舞" + owner + "队" + i, "", "");
		Host host = Host.launch("net.tortavia.app.ui.SearchCircle");
		host.type("search_edt", "广场舞" + owner);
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
}
