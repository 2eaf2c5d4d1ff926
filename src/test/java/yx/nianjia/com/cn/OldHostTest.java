package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.obdetra.health.AppContext;

import net.tortavia.app.ui.MainActivity;
import net.tortavia.app.ui.MomentHost;
import net.tortavia.app.ui.SystemMessage;
import net.tortavia.app.ui.UserLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;
import step.service.StepService;

/** The older version's host: logging in on the old login screen, its side menu. */
@RunWith(RobolectricTestRunner.class)
public class OldHostTest {

	@Before
	public void phone() {
		// The pedometer service binds as on the phone (the home tab uses it on small screens).
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), StepService.class),
				Robolectric.buildService(StepService.class).create().get().onBind(null));
	}

	/** The old login screen logs in and opens the host; its side menu leads to my messages. */
	@Test
	public void theOldLoginOpensTheHostAndItsMenu() throws Exception {
		Backend.start();
		String phone = String.format("135%08d", (int) (System.nanoTime() % 100000000));
		JSONObject user = Store.createUser(phone, phone, "secret1");
		Host host = Host.launch(UserLogin.class.getName());
		host.type("login_username", phone);
		host.type("login_password", "secret1");
		// the account and password go over https
		java.util.List<String> plain = Host.cleartext(() -> host.click("user_login_button"));
		assertFalse(plain.contains("/app/user/login"));
		// the home page loads and shows its guide once
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		assertEquals(MainActivity.class, host.front().getClass());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertEquals(user.getLong("id"), app.getLoginUid());

		MainActivity main = (MainActivity) host.front();
		main.getSlidingMenu().showMenu();
		assertTrue(host.texts().contains("系统消息"));
		host.click("menu_ll_message");
		assertEquals(SystemMessage.class, host.front().getClass());
	}

	/** In the host, the family-health tab shows my latest reading of each kind and the weather of my city. */
	@Test
	public void theFamilyHealthTabShowsMyLatestReadings() throws Exception {
		OldCareTest.logIn();
		HealthDevices.meter("bp", "me,150/95/80", com.obdetra.health.data.sp.UserSP.getUserInfo(RuntimeEnvironment.getApplication()));
		SignMeters.meter("spo2", "me,93", com.obdetra.health.data.sp.UserSP.getUserInfo(RuntimeEnvironment.getApplication()));
		Host host = Host.launch(MainActivity.class.getName());
		// the first visit of each tab shows its guide once
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		host.click("家人健康");
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		String texts = host.texts();
		assertTrue(texts, texts.contains("150 / 95 mmHg") && texts.contains("血氧93%"));
		assertTrue(texts, texts.contains("北京"));
	}

	/** The feed in its host: the front tab's views answer by id, and a pull fetches the feed again past its cache. */
	@Test
	public void theFrontTabAnswersByIdAndAPullFetchesAgain() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		long friend = CirclesTest.other("王阿姨");
		CirclesTest.send("/app_api/v2.4.1/json_201411/userdata.jsp", "action", "setfriend", "userid", String.valueOf(me), "fu_id", String.valueOf(friend));
		MomentsTest.moment(friend, "今天走了八千步");
		Host host = Host.launch(MomentHost.class.getName());
		assertTrue(host.texts().contains("今天走了八千步"));
		MomentsTest.moment(friend, "晚饭后散步");
		host.step("pull");
		assertTrue(host.texts().contains("晚饭后散步"));
		host.click("tweet_list_item_love");
		assertTrue(host.texts().contains("tweet_list_item_txt_love: 1"));
	}

	/** The old family hub's first page shows today's weather where the phone is. */
	@Test
	public void theFamilyHubShowsTheWeatherWhereIAm() throws Exception {
		System.setProperty("amap.location", "22.5431,114.0579,深圳市,广东省深圳市福田区福华路");
		try {
			OldCareTest.logIn();
			String texts = Host.launch(net.tortavia.app.ui.MainHost.class.getName()).texts();
			assertTrue(texts, texts.contains("深圳(多云)") && texts.contains("(实时：26 ~ 18℃)"));
		} finally {
			System.clearProperty("amap.location");
		}
	}

	/** From the side menu's More: my beans (a post in 新鲜事 and a follow) and missions; the follow mission opens the care experts, most followed first. */
	@Test
	public void myBeansAndTheCareExperts() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		long star = CirclesTest.other("达人老张");
		for (long follower : new long[] { me, CirclesTest.other("老李"), CirclesTest.other("老赵") })
			CirclesTest.send("/app_api/v2.4.1/json_201411/userdata.jsp", "action", "setfriend", "userid", String.valueOf(follower),
					"fu_id", String.valueOf(star));
		CirclesTest.send("/app_api/v2.4.1/json_201411/uppagepost.jsp", "action", "addsterarticleshare", "userid", String.valueOf(me),
				"fs_id", "419", "content", "今天去公园散步了");
		Host host = Host.launch(MainActivity.class.getName());
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		MainActivity main = (MainActivity) host.front();
		main.getSlidingMenu().showMenu();
		host.click("more_ll_bean");
		String texts = host.texts();
		assertTrue(texts, texts.contains("每日签到") && texts.contains("关注关爱达人") && texts.contains("happy_tv_beans: 15"));

		host.tap("关注关爱达人");
		assertEquals("CareTarento", host.front().getClass().getSimpleName());
		texts = host.texts();
		assertTrue(texts, texts.indexOf("tarento_tv_nick") == texts.indexOf("tarento_tv_nick: 达人老张"));
	}
}
