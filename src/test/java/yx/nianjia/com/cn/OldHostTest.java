package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdetra.health.AppContext;

import net.tortavia.app.ui.MainActivity;
import net.tortavia.app.ui.SystemMessage;
import net.tortavia.app.ui.UserLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Store;

/** The older version's host: logging in on the old login screen, its side menu. */
@RunWith(RobolectricTestRunner.class)
public class OldHostTest {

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
}
