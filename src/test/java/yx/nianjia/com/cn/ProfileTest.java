package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private static int accounts;

	/** A registered user with a profile, signed in on this phone as the login screen leaves it. */
	static JSONObject signedIn() throws Exception {
		String phone = String.format("137%08d", ++accounts + (int) (System.nanoTime() % 1000) * 10000);
		JSONObject user = Store.createUser(phone, phone, "secret1");
		user.put("nickname", "老王").put("sex", 2).put("height", 160).put("weight", 55).put("birthday", "1950-3-2")
				.put("age", 76).put("provinceId", 44).put("cityId", 3).put("areaId", 0).put("cardId", "440301195003020021")
				.put("bloodType", "A").put("drugAllergy", "青霉素").put("criticalIllness", "高血压")
				.put("devices", new JSONArray().put(new JSONObject().put("name", "手环")))
				.put("sosContacts", new JSONArray()
						.put(new JSONObject().put("id", 901).put("relation", "儿子").put("name", "王小").put("mobile", "13700000000"))
						.put(new JSONObject().put("id", 902).put("relation", "女儿").put("name", "王丽").put("mobile", "13700000001")));
		Context context = RuntimeEnvironment.getApplication();
		UserSP.setUserInfo(context, new Gson().fromJson(user.toString(), UserModel.class));
		Util.setDataToken(context, "config", "data_token", Util.getLoginSeccPwd(user.getLong("id"), "secret1"));
		return user;
	}

	@Test
	public void myProfileShowsWhatTheServerKeeps() throws Exception {
		signedIn();
		Host host = Host.launch("com.obdetra.health.ui.activity.ProfileActivity");
		String texts = host.texts();
		System.out.println(texts);
		assertTrue(texts.contains("edit_myprofile_nickname: 老王"));
	}
}
