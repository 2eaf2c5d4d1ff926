package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import android.content.Intent;

import net.tortavia.app.ui.EditMyProfile;
import net.tortavia.app.ui.MainActivity;
import net.tortavia.app.ui.UserLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import step.service.StepService;

/** The older version's profile screen: changing my password while logged in. */
@RunWith(RobolectricTestRunner.class)
public class OldProfileTest {

	@Before
	public void phone() {
		// The pedometer service binds as on the phone (the host's home tab uses it on small screens).
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), StepService.class),
				Robolectric.buildService(StepService.class).create().get().onBind(null));
	}

	private static Host changePassword(String old, String fresh, String confirm) throws Exception {
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), EditMyProfile.class));
		host.click("edit_myprofile_save");
		host.click("edit_myprofile_item_psw");
		host.type("edit_psw_old", old);
		host.type("edit_psw_new", fresh);
		host.type("edit_psw_confirm", confirm);
		host.click("android:id/button1");
		return host;
	}

	/** The new password is the one the next login takes. */
	@Test
	public void aChangedPasswordIsTheOneToLogInWith() throws Exception {
		JSONObject me = OldCareTest.logIn();
		// the old and new passwords go over https
		java.util.List<String> plain = Host.cleartext(() -> changePassword("secret1", "secret2", "secret2"));
		assertEquals("密码修改成功", Host.lastToast());
		assertFalse(plain.contains("/app_api/v2.4.1/json_201411/user.jsp"));

		Host login = Host.launch(UserLogin.class.getName());
		login.type("login_username", me.getString("account"));
		login.type("login_password", "secret2");
		login.click("user_login_button");
		if (login.front() instanceof net.tortavia.app.ui.TransparentActivity)
			login.click("guide_ok");
		assertEquals(MainActivity.class, login.front().getClass());
	}

	/** The dialog's checks come before the server's, which refuses a wrong old password. */
	@Test
	public void aMismatchOrAWrongOldPasswordChangesNothing() throws Exception {
		OldCareTest.logIn();
		changePassword("secret1", "secret2", "secret3");
		assertEquals("两次密码输入不一致!", Host.lastToast());
		changePassword("secret1", "ab", "ab");
		assertEquals("密码最小长度为3", Host.lastToast());
		changePassword("wrong1", "secret2", "secret2");
		assertEquals("原密码错误", Host.lastToast());
	}
}
