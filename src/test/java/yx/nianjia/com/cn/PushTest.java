/*
 * Checks how the app handles a delivered push: a user is stored and the main screen launched, then
 * Host.push delivers extras with a type plus a title and text. The tests check the screen in
 * front, the last notification and toast, and the stored user.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.LoginActivity;
import com.obdetra.health.ui.activity.PrimaryActivity;

import net.tortavia.app.ui.AppPushbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** Pushes delivered as JPush does: the type in the extras picks what the app does. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static Host loggedIn() throws Exception {
		// The name has a nanoTime suffix so each test gets a new user, and the null phone leaves
		// the user without a number.
		UserModel user = new Gson().fromJson(Store.createUser("push" + System.nanoTime(), null, "secret1").toString(), UserModel.class);
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), user);
		return Host.launch();
	}

	@Test
	public void anSosPushShowsThePushBoxAndANotification() throws Exception {
		Host host = loggedIn();
		// Type 207 opens the push box in front of the app and also posts a notification carrying
		// the text as its ticker.
		host.push("{\"type\":207}", "紧急求助", "妈妈按下了SOS");
		assertEquals(AppPushbox.class, host.front().getClass());
		assertTrue(host.texts().contains("push_title: 紧急求助"));
		assertTrue(host.texts().contains("push_notify: 妈妈按下了SOS"));
		assertEquals("妈妈按下了SOS", Host.lastNotification().tickerText);
		host.click("push_close");
		assertEquals(PrimaryActivity.class, host.front().getClass());
	}

	@Test
	public void anotherTypeOnlyNotifiesAndTheTapOpensTheApp() throws Exception {
		Host host = loggedIn();
		// Any other type only posts a notification, and the main screen stays in front.
		host.push("{\"type\":1}", "提醒", "该量血压了");
		assertEquals(PrimaryActivity.class, host.front().getClass());
		Notification notification = Host.lastNotification();
		assertEquals("该量血压了", notification.tickerText);
		assertEquals("提醒", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("该量血压了", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		host.back();
		// Tapping the notification after backing out brings the main screen back.
		host.tapNotification();
		assertEquals(PrimaryActivity.class, host.front().getClass());
	}

	@Test
	public void aPushWithBadExtrasIsDropped() throws Exception {
		Host host = loggedIn();
		// Extras that are not JSON produce neither a notification nor a screen change.
		host.push("not json", "提醒", "内容");
		assertNull(Host.lastNotification());
		assertEquals(PrimaryActivity.class, host.front().getClass());
	}

	@Test
	public void signedInElsewhereLogsOutAndClosesTheApp() throws Exception {
		Host host = loggedIn();
		// Type 999 clears the stored user and closes every screen, so a restart lands on the login
		// screen.
		host.push("{\"type\":999}", "下线通知", "您的账号在其它设备登录");
		assertEquals("您的乐康账号已经在其它设备上登录！如果不是您本人的操作，请注意您的账号安全！", Host.lastToast());
		assertNull(UserSP.getUserInfo(RuntimeEnvironment.getApplication()));
		assertNull(host.front());
		host.restart();
		assertEquals(LoginActivity.class, host.front().getClass());
	}
}
