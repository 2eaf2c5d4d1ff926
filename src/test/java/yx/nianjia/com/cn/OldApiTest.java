package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdetra.health.AppContext;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The old API's answers as ApiClient reads them: a JSON answer goes to the screen; an answer holding
 * "result" and "errorCode" is read as the XML result first, and its errorCode 0 (authentication
 * failed) logs the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class OldApiTest {
	private static final String BEANS = "http://app.appserver.example:80/act/json/yishihu.jsp";

	private static JSONObject beans(AppContext app) throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("action", "getHappinessBean");
		map.put("userid", app.getLoginUid());
		return app.getJSONObject("getHappinessBean" + app.getLoginUid(), BEANS, true, map);
	}

	@Test
	public void aStaleSignatureLogsTheUserOut() throws Exception {
		JSONObject me = OldCareTest.logIn();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertTrue(beans(app).getBoolean("type"));
		assertTrue(app.isLogin());

		// the same account changes its password on another phone
		HttpURLConnection other = (HttpURLConnection) new URL("http://app.health-api.example/app_api/v2.4.1/json_201411/user.jsp?action=setpwd&userid="
				+ me.getLong("id") + "&oldPassword=secret1&newPassword=secret9").openConnection();
		assertEquals(200, other.getResponseCode());

		try {
			beans(app);
			fail("an XML answer is no JSON object");
		} catch (JSONException expected) {
		}
		ShadowLooper.idleMainLooper();
		assertFalse(app.isLogin());
		assertEquals(app.getString(yx.nianjia.com.cn.R.string.msg_login_error), Host.lastToast());
	}
}
