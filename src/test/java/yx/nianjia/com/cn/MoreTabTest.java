/*
 * Opens the main screen on its "more" tab and checks two things: that the name shown there comes
 * from the signed-in account, and that the profile reached from the head image can log the user
 * out.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.ui.activity.LoginActivity;
import com.obdetra.health.ui.activity.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private static Host moreTab() throws Exception {
		Host host = Host.launch();
		host.click("rb_more");
		return host;
	}

	@Test
	public void theMoreTabShowsMyNameFromTheServerAndOpensMyProfile() throws Exception {
		JSONObject me = ProfileTest.signedIn();
		// The nickname is changed only after sign-in. Showing it on the tab and in UserSP
		// therefore needs a fresh fetch when the tab opens.
		me.put("nickname", "王老汉");
		Host host = moreTab();
		assertTrue(host.texts().contains("tv_name: 王老汉"));
		assertEquals("王老汉", UserSP.getUserInfo(RuntimeEnvironment.getApplication()).getNickname());
		host.click("imgv_head");
		assertEquals(ProfileActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("edit_myprofile_nickname: 王老汉"));
	}

	@Test
	public void loggingOutFromMyProfileReturnsToTheLoginScreen() throws Exception {
		ProfileTest.signedIn();
		Host host = moreTab();
		host.click("imgv_head");
		host.click("btn_logout");
		// The confirm dialog is tapped by its text. Logging out returns to LoginActivity and
		// leaves no stored user info.
		host.click("确定");
		assertEquals(LoginActivity.class, host.front().getClass());
		assertNull(UserSP.getUserInfo(RuntimeEnvironment.getApplication()));
	}
}
