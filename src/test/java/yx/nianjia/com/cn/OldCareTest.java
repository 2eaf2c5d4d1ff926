package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

/** The older version's care screens. */
@RunWith(RobolectricTestRunner.class)
public class OldCareTest {
	private static int users;

	/** A registered user, logged in as the login screen leaves it: the stored user and the sign. */
	static JSONObject logIn() throws Exception {
		Backend.start();
		String phone = String.format("136%08d", ++users + (int) (System.nanoTime() % 1000) * 10000);
		JSONObject user = Store.createUser(phone, phone, "secret1").put("nickname", "老王");
		Context context = RuntimeEnvironment.getApplication();
		UserSP.setUserInfo(context, new Gson().fromJson(user.toString(), UserModel.class));
		Util.setDataToken(context, "config", "data_token", Util.getLoginSeccPwd(user.getLong("id"), "secret1"));
		return user;
	}

	private static String text(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** Sign in once a day; the care value and its record grow by the sign-in. */
	@Test
	public void signInAddsToMyCareValue() throws Exception {
		logIn();
		Host host = Host.launch("net.tortavia.app.ui.CarePiety");
		assertEquals("0", text(host, "tv_value"));
		assertEquals("签到", text(host, "tv_signin"));

		host.click("tv_signin");
		assertEquals("已签到", text(host, "tv_signin"));
		assertFalse(host.view("tv_signin").isEnabled());
		assertEquals("5", text(host, "tv_value"));
		assertTrue(host.texts().contains("每日签到"));
		assertTrue(host.texts().contains("+5"));

		// the next visit the same day finds the sign-in done
		Host again = Host.launch("net.tortavia.app.ui.CarePiety");
		assertEquals("已签到", text(again, "tv_signin"));
		assertEquals("5", text(again, "tv_value"));

		again.click("tv_know");
		assertTrue(again.front().getClass().getSimpleName().equals("ValueFromActivity"));
		assertTrue(again.texts().contains("每日签到"));
	}

	/** The care tasks I claimed are my task list; one claimed while it is open shows when it is pulled. */
	@Test
	public void myTaskListHoldsTheTasksIClaimed() throws Exception {
		JSONObject me = logIn();
		Host host = Host.launch("net.tortavia.app.ui.TasksList");
		assertFalse(host.texts().contains("陪伴散步"));

		// claimed on the care screen, as its app asks task.jsp
		HttpURLConnection claim = (HttpURLConnection) new URL("http://service.example/act/json/task.jsp?action=setTaskAdd&userid="
				+ me.getLong("id") + "&taskId=2").openConnection();
		assertTrue(new String(claim.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("领取成功"));

		host = Host.launch("net.tortavia.app.ui.TasksList");
		assertTrue(host.texts().contains("陪伴散步|"));
		assertTrue(host.texts().contains("陪家中老人散步30分钟。|"));
		assertFalse(host.texts().contains("每日问候"));

		// a task claimed while the list is open shows once the list is pulled down
		claim = (HttpURLConnection) new URL("http://service.example/act/json/task.jsp?action=setTaskAdd&userid="
				+ me.getLong("id") + "&taskId=1").openConnection();
		assertTrue(new String(claim.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("领取成功"));
		host.pull("");
		assertTrue(host.texts().contains("每日问候|"));
	}

	/** The care tips list and one tip opened. */
	@Test
	public void careTipsListAndOneOpened() throws Exception {
		logIn();
		Host host = Host.launch("net.tortavia.app.ui.CareRemind");
		assertTrue(host.texts().contains("天冷了，提醒父母添衣保暖"));
		tip(host, 0); // newest first
		assertEquals("PrivatecustomDetail", host.front().getClass().getSimpleName());
		assertEquals("可以帮父母准备分格药盒，按早中晚分好。", text(host, "tv_pcservice_js"));
		assertTrue(article(host).contains("分格药盒"));

		// another tip shows its own article, not the one read before
		host.back();
		tip(host, 1);
		assertTrue(article(host).contains("少盐少油"));
	}

	/** Taps a row of the tips list (inside the pull-to-refresh view) as a tap does. */
	private static void tip(Host host, int position) {
		ListView list = ((PullToRefreshListView) host.view("care_remind_listview")).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		host.settle();
	}

	private static String article(Host host) {
		return shadowOf((WebView) host.view("tv_pcservice_content")).getLastLoadDataWithBaseURL().data;
	}
}
