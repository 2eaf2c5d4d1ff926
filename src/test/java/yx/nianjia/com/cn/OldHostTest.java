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
}
