/*
 * Exercises care tasks against the local backend. Each test logs in a new user, launches
 * CareHealthActivity through Host and claims, opens or finishes tasks by clicking. Some tests also
 * claim through direct form posts, as another phone would. Results are read from screen texts,
 * toasts, the front activity and backend.HomeRoutes. The static post and get helpers make raw HTTP
 * requests, so tests can act outside the app and fetch what the web view loaded.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.CareHealthActivity;

import net.tortavia.app.ui.GuanaiTaskDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** Daily care tasks, the care score and the ranking, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CareTaskTest {

	/**
	 * The nanoTime suffix keeps names unique, and the last call sets the signed-in user, so where
	 * two users are created the second is the one the screen uses.
	 */
	static JSONObject logIn(String name) throws Exception {
		JSONObject user = Store.createUser(name + System.nanoTime(), null, "secret1");
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user.toString(), UserModel.class));
		return user;
	}

	private static ListView tasks(Host host) {
		// Rows and item clicks go through the ListView inside the pull-to-refresh wrapper.
		return ((net.tortavia.pullrefresh.ui.PullToRefreshListView) host.view("guanaiListView")).getRefreshableView();
	}

	@Test
	public void claimATaskFromTheListAndSeeItClaimed() throws Exception {
		JSONObject user = logIn("care");
		Host host = Host.launch(CareHealthActivity.class.getName());
		assertTrue(tasks(host).getCount() > 1);
		assertTrue(host.texts().contains("taskTitle: 每日问候"));
		host.click("领取");
		assertEquals("领取成功", Host.lastToast());
		// A claimed task's row shows 0% progress.
		assertTrue(host.texts().contains("tv_guanai_lingqu: 0%"));
		// claimed on my other phone: the pulled list shows it, and its header no longer says it is refreshing
		post("http://app.obdetra.com/act/json/task.jsp", "action=setTaskAdd&userid=" + user.getLong("id") + "&taskId=2");
		host.pull("");
		String texts = host.texts();
		// split with limit -1 keeps trailing empty pieces, so pieces minus one is the exact count
		// of 0% rows; two means both claims show.
		assertEquals(texts, 2, texts.split("tv_guanai_lingqu: 0%", -1).length - 1);
		assertFalse(texts, texts.contains("正在刷新..."));
	}

	@Test
	public void theDetailPageClaimsOnceThoughItSendsTheClaimTwice() throws Exception {
		JSONObject user = logIn("detail");
		Host host = Host.launch(CareHealthActivity.class.getName());
		ListView list = tasks(host);
		// The row view is built from the adapter and clicked, and settle lets the detail screen
		// start.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.settle();
		assertEquals(GuanaiTaskDetail.class, host.front().getClass());
		host.click("tv_guanai_lingqu");
		assertTrue(host.texts().contains("tv_guanai_lingqu: 0%"));
		// Although the claim is sent twice, the user is credited CLAIM_POINTS once.
		assertEquals(backend.HomeRoutes.CLAIM_POINTS, backend.HomeRoutes.careValue(user.getLong("id")));
	}

	/** Another user's app claims a task, as it posts the claim. */
	static String post(String url, String form) throws Exception {
		// The backend has to be running before the connection is opened.
		backend.Backend.start();
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// With doOutput set, the written form body makes this a POST.
		http.getOutputStream().write(form.getBytes("UTF-8"));
		try (java.util.Scanner in = new java.util.Scanner(http.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at input start, so next() returns the whole body; an
			// empty body throws NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void myScoreComesFromMyClaimsAndSharingNeedsWeChat() throws Exception {
		logIn("score");
		Host host = Host.launch(CareHealthActivity.class.getName());
		host.click("radio_tab3");
		// With no claims yet, the score tab only toasts that the care value is zero.
		assertEquals("您目前没有关爱值为0。", Host.lastToast());
		host.click("radio_tab1");
		// Two claims, each after reopening the task tab; relaunching afterwards makes the score
		// tab load both.
		host.click("领取");
		host.click("radio_tab1");
		host.click("领取");
		host.back();
		host = Host.launch(CareHealthActivity.class.getName());
		host.click("radio_tab3");
		assertTrue(host.texts().contains("tvGaTask: 2"));
		assertTrue(host.texts().contains("tvGaValue: " + 2 * backend.HomeRoutes.CLAIM_POINTS));
		host.click("ivWeixin");
		assertEquals("未安装微信或者微信不可用", Host.lastToast());
	}

	@Test
	public void theRankingOrdersUsersByCareValue() throws Exception {
		JSONObject other = logIn("keen");
		logIn("me");
		// The other user claims two tasks and this user one, so the other has the higher care
		// value and must rank first.
		for (String task : new String[] { "1", "2" })
			post("http://app.obdetra.com/act/json/task.jsp", "action=setTaskAdd&userid=" + other.getLong("id") + "&taskId=" + task);
		Host host = Host.launch(CareHealthActivity.class.getName());
		host.click("领取");
		host.click("radio_tab2");
		host.click("附近排行");
		String texts = host.texts();
		int keen = texts.indexOf(other.getString("nickname"));
		int me = texts.lastIndexOf("rank_list_tvName: me");
		// Only the order matters: the other's name must appear before this user's row.
		assertTrue(keen >= 0 && me > keen);
	}

	@Test
	public void readingEveryStepOfAClaimedTaskFinishesIt() throws Exception {
		logIn("steps");
		Host host = Host.launch(CareHealthActivity.class.getName());
		host.click("领取");
		ListView list = tasks(host);
		// Opens the third task after the claim.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		host.settle();
		host.click("tv_guanai_lingqu");
		// Clicking the step's link opens its web page, and settle lets that screen start.
		host.view("ll_childTaskContentUrl").performClick();
		host.settle();
		assertEquals(com.obdetra.health.ui.activity.WebActivity.class, host.front().getClass());
		String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) host.view("webview")).getLastLoadedUrl();
		// The URL the web view last loaded is fetched directly, and its body is the step's title.
		assertEquals("如何正确测量血压", get(page));
		host.back();
		// After only reading the page and going back, both the step and the task show finished.
		assertTrue(host.texts().contains("tv_childTaskStatus: 已完成"));
		assertTrue(host.texts().contains("tv_guanai_lingqu: 已完成"));
	}

	/** The web view's request for a page. */
	static String get(String url) throws Exception {
		// Opens the URL as a plain stream without headers and reads the whole body the same way
		// post does.
		try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
