package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.obdetra.health.AppContext;

import net.tortavia.app.ui.MainActivity;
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
		host.click("user_login_button");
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

	/** F9 in the host: the family-health tab shows my latest reading of each kind and the weather of my city. */
	@Test
	public void theFamilyHealthTabShowsMyLatestReadings() throws Exception {
		OldCareTest.logIn();
		HealthDevices.meter("bp", "me,150/95/80", com.obdetra.health.data.sp.UserSP.getUserInfo(RuntimeEnvironment.getApplication()));
		Host host = Host.launch(MainActivity.class.getName());
		// the first visit of each tab shows its guide once
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		host.click("家人健康");
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		String texts = host.texts();
		assertTrue(texts, texts.contains("150 / 95 mmHg"));
		assertTrue(texts, texts.contains("北京"));
	}

	/** J28 and J27 from the side menu's More: my happiness beans and missions; the follow mission opens the care experts, most followed first. */
	@Test
	public void myBeansAndTheCareExperts() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		long star = CirclesTest.other("达人老张");
		for (long follower : new long[] { me, CirclesTest.other("老李"), CirclesTest.other("老赵") })
			CirclesTest.send("/app_api/v2.4.1/json_201411/userdata.jsp", "action", "setfriend", "userid", String.valueOf(follower),
					"fu_id", String.valueOf(star));
		Host host = Host.launch(MainActivity.class.getName());
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		MainActivity main = (MainActivity) host.front();
		main.getSlidingMenu().showMenu();
		main.getLocalActivityManager().getActivity("menu").findViewById(R.id.more_ll_bean).performClick();
		host.settle();
		String texts = host.texts();
		assertTrue(texts, texts.contains("每日签到") && texts.contains("关注关爱达人"));

		android.view.View row = host.view("关注关爱达人");
		while (!row.hasOnClickListeners())
			row = (android.view.View) row.getParent();
		row.performClick();
		host.settle();
		assertEquals("CareTarento", host.front().getClass().getSimpleName());
		texts = host.texts();
		assertTrue(texts, texts.indexOf("tarento_tv_nick") == texts.indexOf("tarento_tv_nick: 达人老张"));
	}
}
