package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.velsaro.app.common.Util;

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

	/** J26: sign in once a day; the care value and its record grow by the sign-in. */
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
}
