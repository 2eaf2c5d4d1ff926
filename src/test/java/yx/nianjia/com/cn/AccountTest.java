/*
 * Drives the account screens end to end through Host, with a backend Store that the tests seed and
 * read. The screens covered are the login and its input checks, the two ways to register,
 * completing the profile, the password reset and the restart with a stored user. Several steps
 * wrap a tap in Host.cleartext and assert that the account endpoints did not appear in the plain
 * traffic that tap produced. The last test recomputes the request token by hand from sorted
 * parameter values and the key.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdetra.health.ui.activity.LoginActivity;
import com.obdetra.health.ui.activity.PrimaryActivity;
import com.obdetra.health.utils.StringUtil;

import net.tortavia.app.ui.PerfectUserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Returns the same host, so a login can be chained straight into front(), as in the last step
	 * of the registration test.
	 */
	private static Host logIn(Host host, String account, String password) {
		host.type("login_username", account);
		host.type("login_password", password);
		host.click("user_login_button");
		return host;
	}

	@Test
	public void withNoStoredUserTheLauncherShowsTheLoginScreen() throws Exception {
		assertEquals(LoginActivity.class, Host.launch().front().getClass());
	}

	@Test
	public void registerWithACodeOrAUserNameThenCompleteTheProfile() throws Exception {
		Host host = Host.launch();
		host.click("login_tv_register");
		host.click("user_getmsg_button");
		// With an empty phone, the code request is refused locally with "phone number must not be
		// empty".
		assertEquals("手机号码不能为空", Host.lastToast());
		String phone = ProfileTest.newPhone();
		host.type("et_register_username_mobile", phone);
		host.click("user_getmsg_button");
		// The verification code typed in is the one Store recorded as sent to this phone.
		host.type("et_register_yzm", Store.lastSms(phone));
		// The password contains + and &, which have their own meaning in form-encoded data. The
		// login at the end of this test checks that the password reaches the backend unchanged.
		host.type("et_register_password_mobile", "pa+ss&1");
		host.type("et_register_repassword_mobile", "pa+ss&1");
		host.click("cb_register_tiaokuan_mobile");
		host.click("user_register_button_mobile");
		assertEquals(PerfectUserInfo.class, host.front().getClass());

		// A user name registers too; its profile goes with the password of that panel.
		host = Host.launch();
		host.click("login_tv_register");
		host.click("radio_tab2");
		// Prefixing the fresh phone number gives each run a user name that no earlier run has
		// taken.
		String name = "wang" + phone;
		host.type("et_register_username", name);
		host.type("et_register_password", "secret2");
		host.click("cb_register_tiaokuan");
		// the user name and password go over https
		Host named = host;
		java.util.List<String> plain = Host.cleartext(() -> named.click("user_register_button"));
		assertFalse(plain.contains("/app_api/v2.4.1/json_201411/login.jsp"));
		assertEquals(PerfectUserInfo.class, host.front().getClass());

		host.click("linearperfectnick");
		// The nickname row opens an input dialog. The text goes into that dialog, and its confirm
		// button (确认) is tapped by its label.
		host.type("", "老王");
		host.click("确认");
		host.click("linearperfectsex");
		// Choosing 女 (female) is stored as sex 2, as checked below.
		host.click("女");
		host.click("确定");
		host.click("linearperfectbirthday");
		host.pick("1950-3-2");
		// android:id/button1 is the positive button of the date dialog.
		host.click("android:id/button1");
		// an empty height or weight takes the value its picker shows
		host.click("linearperfectheight");
		host.click("确定");
		host.click("linearperfectweight");
		host.click("确定");
		// Confirming height and weight without picking stores the defaults, 120cm and 15kg. The
		// failure message shows every text on screen.
		assertTrue(host.texts(), host.texts().contains("120cm") && host.texts().contains("15kg"));
		host.click("linearperfectheight");
		host.pick("160");
		host.click("确定");
		host.click("linearperfectweight");
		host.pick("55");
		host.click("确定");
		host.click("linearperfect_contactphone");
		host.type("", "13700000000");
		host.click("确认");
		host.click("linearperfectjinjicontact");
		host.type("", "王小");
		host.click("确认");
		// the profile, password included, goes over https
		plain = Host.cleartext(() -> named.click("perfect_save_btn"));
		assertFalse(plain.contains("/act/newjson/user.jsp"));

		// Saving the completed profile returns the app to the login screen.
		assertEquals(LoginActivity.class, host.front().getClass());
		JSONObject user = Store.userByAccount(name);
		assertEquals("老王", user.getString("nickname"));
		assertEquals(2, user.getInt("sex"));
		assertEquals("1950-3-2", user.getString("birthday"));
		// The stored age must be whole years from the birthday to today. It is one less while this
		// year's birthday is still ahead.
		assertEquals(java.time.Period.between(java.time.LocalDate.of(1950, 3, 2), java.time.LocalDate.now()).getYears(), user.getInt("age"));
		assertEquals("160", user.getString("height"));
		assertEquals("13700000000", user.getJSONArray("sosContacts").getJSONObject(0).getString("mobile"));

		// The code-registered password, + and & included, is the one that logs in.
		assertEquals(PrimaryActivity.class, logIn(host, phone, "pa+ss&1").front().getClass());
	}

	@Test
	public void logInOpensTheTabsAndAWrongPasswordShowsTheServersError() throws Exception {
		String phone = ProfileTest.newPhone();
		// Seeds the account in the backend directly, so this test does not depend on the
		// registration screens.
		Store.createUser(phone, phone, "secret1");
		Host host = logIn(Host.launch(), phone, "wrong1");
		// The wrong-password message comes from the server's answer, and the login screen stays in
		// front.
		assertEquals("账号或密码错误", Host.lastToast());
		assertEquals(LoginActivity.class, host.front().getClass());
		// the account and password go over https
		java.util.List<String> plain = Host.cleartext(() -> logIn(host, phone, "secret1"));
		assertEquals(PrimaryActivity.class, host.front().getClass());
		assertFalse(plain.contains("/app/user/login"));
	}

	@Test
	public void theLoginChecksItsInputBeforeAsking() throws Exception {
		// The checks run in order: an empty account, an account shorter than 3, a password shorter
		// than 3, then a password longer than 32 (the last case has 33 characters). Each is
		// refused with its own toast.
		Host host = logIn(Host.launch(), "", "secret1");
		assertEquals("帐号不能为空", Host.lastToast());
		logIn(host, "ab", "secret1");
		assertEquals("帐号最小长度为3", Host.lastToast());
		logIn(host, "abc", "12");
		assertEquals("密码最小长度为3", Host.lastToast());
		logIn(host, "abc", "123456789012345678901234567890123");
		assertEquals("密码最大长度为32", Host.lastToast());
		assertEquals(LoginActivity.class, host.front().getClass());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheCode() throws Exception {
		String phone = ProfileTest.newPhone();
		Store.createUser(phone, phone, "oldpass");
		Host host = Host.launch();
		host.click("login_tv_forgotpwd");
		host.type("et_forgot_id", phone);
		host.click("btn_forgot_getyzm");
		host.type("et_forgot_yzm", Store.lastSms(phone));
		host.type("et_newpwd", "newpass");
		host.type("et_renewpwd", "newpass");
		host.click("forgot_password_btn");
		assertEquals(LoginActivity.class, host.front().getClass());

		// After the reset, the old password is refused with the server's error, and only the new
		// one opens the tabs.
		logIn(host, phone, "oldpass");
		assertEquals("账号或密码错误", Host.lastToast());
		logIn(host, phone, "newpass");
		assertEquals(PrimaryActivity.class, host.front().getClass());
	}

	@Test
	public void startingAgainWithTheStoredUserOpensTheTabsAtOnce() throws Exception {
		String phone = ProfileTest.newPhone();
		Store.createUser(phone, phone, "secret1");
		Host host = logIn(Host.launch(), phone, "secret1");
		// On restart, the stored user skips the login. isFinishing must be false, so the tabs
		// screen stays up and does not close itself as soon as it opens.
		host.restart();
		assertEquals(PrimaryActivity.class, host.front().getClass());
		assertFalse(host.front().isFinishing());
	}

	@Test
	public void theTokenSignsTheSortedValuesWithTheKey() {
		RequestParams params = new RequestParams("http://api.healthapp.example/app/user/login");
		// The parameters are added out of name order, so the token's sorting is exercised.
		params.addQueryStringParameter("password", "p");
		params.addQueryStringParameter("account", "a");
		params.addQueryStringParameter("jpushRegistrationId", "j");
		// Sorted by name, the parameters are account, jpushRegistrationId, password. Their values
		// a, j, p are joined to "ajp", the key is appended, and the MD5 of that string is the
		// token.
		assertEquals(MD5.md5("ajpTOKEN_KEY_PLACEHOLDER"), StringUtil.getToken(params));
		assertTrue(StringUtil.getToken(params).matches("[0-9a-f]{32}"));
	}
}
