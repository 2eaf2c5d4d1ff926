package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.tortavia.app.ui.EventsNearby;
import net.tortavia.app.ui.MyAttens;
import net.tortavia.app.ui.MyProfile;
import net.tortavia.app.ui.PostMoment;
import net.tortavia.app.ui.TweetDetailsNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Following users: whom I follow and unfollowing, the feed of the people I follow, nearby news. */
@RunWith(RobolectricTestRunner.class)
public class FollowsTest {

	private static String text(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private static Host profile(long user) throws Exception {
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), MyProfile.class).putExtra("userid", (int) user));
	}

	/** I follow someone from their profile (once: the button then says so). */
	static void follow(long user) throws Exception {
		Host host = profile(user);
		assertEquals("关注", text(host, "myprofile_edit"));
		host.click("myprofile_edit");
		assertEquals("已关注", text(host, "myprofile_edit"));
	}

	/** Whom I follow, from my profile; unfollowing one removes that row only, and the server forgets it. */
	@Test
	public void unfollowRemovesThatRow() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		long a = CirclesTest.other("老张"), b = CirclesTest.other("老李");
		follow(a);
		follow(b);

		Host host = profile(me);
		assertEquals("2", text(host, "myprofile_followers_count"));
		host.click("myprofile_item_followers_count");
		assertEquals(MyAttens.class, host.front().getClass());
		assertTrue(CirclesTest.rows(host, "invite_friend_list").contains("老张"));

		ListView list = CirclesTest.list(host.view("invite_friend_list"));
		TextView cancel = (TextView) list.getChildAt(0).findViewById(yx.nianjia.com.cn.R.id.invite_listitem_txt_invite);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		host.settle();
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		String rows = CirclesTest.rows(host, "invite_friend_list");
		assertFalse(rows.contains("老张"));
		assertTrue(rows.contains("老李"));

		String followed = CirclesTest.send("/app_api/v2.4.1/json_201411/userdata.jsp", "action", "userfriend", "userid",
				String.valueOf(me), "pages", "1").toString();
		assertFalse(followed.contains("老张"));
		assertTrue(followed.contains("老李"));
	}

	/** Whom I follow comes a page at a time: the next page is added under the first. */
	@Test
	public void followsArePaged() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		for (int i = 1; i <= 12; i++)
			CirclesTest.send("/app_api/v2.4.1/json_201411/userdata.jsp", "action", "setfriend", "userid",
					String.valueOf(me), "fu_id", String.valueOf(CirclesTest.other("好友" + i)));
		Host host = Host.launch(MyAttens.class.getName());
		assertEquals(10, CirclesFindTest.rows(host, "invite_friend_list"));
		CirclesFindTest.pullUp(host, "invite_friend_list");
		assertEquals(12, CirclesFindTest.rows(host, "invite_friend_list"));
		assertTrue(CirclesTest.rows(host, "invite_friend_list").contains("好友12"));
	}

	/**
	 * The feed holds the moments of the people I follow and only theirs (as the server answers
	 * AttenTweet); a followed user's moments on their profile are liked in place and open.
	 */
	@Test
	public void theFeedOfThePeopleIFollow() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		long friend = CirclesTest.other("王阿姨"), stranger = CirclesTest.other("路人甲");
		MomentsTest.moment(friend, "今天走了八千步");
		MomentsTest.moment(stranger, "陌生人的动态");
		follow(friend);
		String feed = CirclesTest.send(MomentsTest.JIGOU, "action", "sterUserAtten", "userid", String.valueOf(me), "pages", "1").toString();
		assertTrue(feed.contains("今天走了八千步"));
		assertFalse(feed.contains("陌生人的动态"));

		Host host = profile(friend);
		assertTrue(CirclesTest.rows(host, "myprofile_list").contains("今天走了八千步"));
		host.click("tweet_list_item_love");
		assertEquals("1", text(host, "tweet_list_item_txt_love"));
		host.tap("今天走了八千步");
		assertEquals(TweetDetailsNew.class, host.front().getClass());
	}

	/** Nearby news lists the moments of 新鲜事, and a new one is posted there. */
	@Test
	public void nearbyNews() throws Exception {
		OldCareTest.logIn();
		MomentsTest.moment(CirclesTest.other("邻居"), "小区门口新开了药店");
		Host host = Host.launch(EventsNearby.class.getName());
		assertTrue(CirclesTest.rows(host, "listview").contains("小区门口新开了药店"));
		host.click("ib1");
		assertEquals(PostMoment.class, host.front().getClass());
		assertEquals("新鲜事", text(host, "moment_tv_title"));
		host.type("moment_et_content", "楼下在义诊");
		host.click("moment_btn_send");
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(EventsNearby.class, host.front().getClass());
	}
}
