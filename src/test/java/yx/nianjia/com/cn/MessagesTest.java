package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obdetra.health.ui.activity.SysMessageDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ProfileRoutes;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/** Another user's app, as it sends me an invitation (type 100) or asks to join my group (type 300). */
	private static JSONObject other(String name) throws Exception {
		return Store.createUser(name, null, "secret1").put("nickname", name);
	}

	private static Host messages() throws Exception {
		// A tap opens the messages, which leaves the device in touch mode: the list then keeps no
		// selected row in view when a reply brings newer messages above it.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		return Host.launch("com.obdetra.health.ui.activity.SystemMessageActivity");
	}

	private static ListView findList(android.view.View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void myMessagesAreListedOpenedAndMarkedRead() throws Exception {
		long id = ProfileTest.signedIn().getLong("id");
		for (int i = 1; i <= 12; i++)
			ProfileRoutes.postMessage(id, 101, "通知" + i, "内容" + i, null, "", "0");
		Host host = messages();
		assertEquals(10, findList(host.view("messagelayoutList")).getAdapter().getCount() - 1);
		assertTrue(host.texts().contains("message_tv_content: 内容12"));

		host.click("message_btn_detail");
		assertEquals(SysMessageDetailsActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("tvTitle: 通知12"));
		assertTrue(host.texts().contains("editshowdetail: 内容12"));
		assertTrue(ProfileRoutes.isLook(id, "通知12") == 1);

		host.back();
		host.click("message_read_all");
		for (int i = 1; i <= 12; i++)
			assertEquals(1, ProfileRoutes.isLook(id, "通知" + i));
	}

	/** Another user's app: creates a family group and invites the user with this mobile into it, or asks to join my group. */
	private static String asOtherApp(String query) throws Exception {
		return ProfileTest.get("/app_api/v2.4.1/json_201411/family.jsp?" + query);
	}

	private static String groupOf(JSONObject user) throws Exception {
		return new JSONObject(asOtherApp("action=createFamilyCircle&userid=" + user.getLong("id") + "&familyname=Wang")).getString("fs_id");
	}

	@Test
	public void acceptingAnInvitationJoinsTheGroup() throws Exception {
		JSONObject me = ProfileTest.signedIn();
		JSONObject son = other("son" + System.nanoTime() % 100000);
		asOtherApp("action=familyCircleInviteMember&userid=" + son.getLong("id") + "&fs_id=" + groupOf(son) + "&mobile=" + me.getString("phone")
				+ "&name=me&relationship=dad");
		Host host = messages();
		assertTrue(host.texts().contains("邀请你加入家庭圈"));
		host.click("message_btn_accept");
		assertTrue(ProfileRoutes.sameFamily(me.getLong("id"), son.getLong("id")));
		assertEquals(2, ProfileRoutes.isLook(me.getLong("id"), "家庭圈邀请"));
	}

	@Test
	public void aJoinRequestIsAnsweredAndAnInvitationWithoutAGroupNumberDoesNotStopTheApp() throws Exception {
		JSONObject me = ProfileTest.signedIn();
		JSONObject aunt = other("aunt" + System.nanoTime() % 100000);
		String group = groupOf(me);
		asOtherApp("action=applyJoinFamilyCircle&userid=" + aunt.getLong("id") + "&fs_id=" + group);
		Host host = messages();
		host.click("message_btn_reject");
		assertEquals("已拒绝申请", Host.lastToast());
		assertFalse(ProfileRoutes.sameFamily(me.getLong("id"), aunt.getLong("id")));

		asOtherApp("action=applyJoinFamilyCircle&userid=" + aunt.getLong("id") + "&fs_id=" + group);
		host = messages();
		host.click("message_btn_accept");
		assertTrue(Host.lastToast().startsWith("已同意"));
		assertTrue(ProfileRoutes.sameFamily(me.getLong("id"), aunt.getLong("id")));

		// A notice with an accept button whose group number is not a number: answering it leaves the app running.
		ProfileRoutes.postMessage(me.getLong("id"), 100, "邀请", "邀请", aunt, "", "圈子");
		host = messages();
		host.click("message_btn_accept");
		assertEquals(2, ProfileRoutes.isLook(me.getLong("id"), "邀请"));
	}
}
