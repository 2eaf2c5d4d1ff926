/*
 * Checks the screen of institutions the user has joined and an institution's member list. Both
 * screens are launched by class name. Data is set up through backend route helpers and through raw
 * HTTP requests to the test server, made as the web page or another user's app would make them.
 * The assertions read screen texts and the class of the screen a tap opens, compared by simple
 * name because those classes are only named as strings.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.data.sp.UserSP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import backend.CircleMembersRoutes;
import backend.ServicesRoutes;
import backend.Store;

/** The institutions I have joined (我的服务); an institution's members. */
@RunWith(RobolectricTestRunner.class)
public class MyInstitutionsTest {

	/** Follows an institution as its page asks (yishihu.jsp jigou_fuwu). */
	private static void follow(long me, int fsId) throws Exception {
		// Reading the body is what sends the request. Checking for the success text makes a failed
		// follow fail here, not later as a missing row.
		HttpURLConnection follow = (HttpURLConnection) new URL("http://app.example/wap/yishihu.jsp?action=jigou_fuwu&userid=" + me
				+ "&jg_id=" + fsId).openConnection();
		assertTrue(new String(follow.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("关注成功"));
	}

	/** My institutions with the last thing each sent; a row opens its page; an account the server lacks: its word. */
	@Test
	public void myInstitutions() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		// The returned int id is what `follow` sends as jg_id.
		int clinic = ServicesRoutes.institution("康宁社区卫生服务中心", "家庭医生签约", "康宁社区");
		int home = ServicesRoutes.institution("福寿养老院", "长者照护", "福寿集团");
		follow(me, clinic);
		follow(me, home);
		// Only the second institution gets an article, so its row shows that title as its latest
		// item.
		ServicesRoutes.article(home, "重阳节游园活动报名", "欢迎家属参加。", "http://app.service.example/html/jigou/chongyang.html");

		Host host = Host.launch("net.tortavia.app.ui.FriendSterAbout");
		assertTrue(host.texts().contains("康宁社区卫生服务中心"));
		assertTrue(host.texts().contains("福寿养老院"));
		assertTrue(host.texts().contains("重阳节游园活动报名"));
		host.tap("福寿养老院");
		assertEquals("FriendSterNew", host.front().getClass().getSimpleName());

		// an account the server does not know
		JSONObject stranger = new JSONObject().put("id", 987654321L).put("nickname", "陌生人");
		// A user id the server does not know is written straight into the stored user info through
		// Gson. Opening the list then answers with a login prompt instead of rows.
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(stranger.toString(), UserModel.class));
		Host.launch("net.tortavia.app.ui.FriendSterAbout");
		assertEquals("请先登录", Host.lastToast());
	}

	/** A user joins a circle from his own app (jigou.jsp applystermember). */
	private static void join(long user, int fsId) throws Exception {
		// This mirrors `follow`, but expects the joined text from the circle endpoint.
		HttpURLConnection join = (HttpURLConnection) new URL("http://app.example/app_api/v2.4.1/json_201411/jigou.jsp?action=applystermember&userid="
				+ user + "&fs_id=" + fsId).openConnection();
		assertTrue(new String(join.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("已加入"));
	}

	/** An institution's members; a row opens that member's profile. */
	@Test
	public void anInstitutionsMembers() throws Exception {
		OldCareTest.logIn();
		int fsId = CircleMembersRoutes.circle("社区健步走", "每周三次健步走", "运动");
		for (String name : new String[] { "张阿姨", "李大爷" }) {
			// The phone is 137 followed by the last eight digits of nanoTime, zero-padded: a
			// remainder of 12345 gives 13700012345. Fresh numbers on each run keep new accounts
			// from clashing with earlier ones.
			String phone = String.format("137%08d", System.nanoTime() % 100000000);
			JSONObject user = Store.createUser(phone, phone, "secret1").put("nickname", name);
			join(user.getLong("id"), fsId);
		}
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "net.tortavia.app.ui.FriendSterMember");
		// The circle id goes in as an int extra under fsid.
		Host host = Host.launch(intent.putExtra("fsid", fsId));
		assertTrue(host.texts().contains("张阿姨"));
		assertTrue(host.texts().contains("李大爷"));
		host.tap("李大爷");
		// A member row opens that member's profile screen.
		assertEquals("MyProfile", host.front().getClass().getSimpleName());
	}
}
