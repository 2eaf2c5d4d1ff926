/*
 * Exercises the moment detail screen against the test server. A moment and a comment are posted
 * through the app's HTTP endpoints with CirclesTest.send, and TweetDetailsNew opens with a tweet
 * JSON extra. The tests check the counters on screen and the server's own record, read back
 * through `detail`. The signed-in user is the author in one test and someone else in the other,
 * which decides whether the delete icon shows.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.tortavia.app.ui.PostMoment;
import net.tortavia.app.ui.TweetDetailsNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Moments: one moment with its comments, likes and shares. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {
	/**
	 * This endpoint is shared by comment posting and the detail lookup.
	 */
	static final String JIGOU = "/app_api/v2.4.1/json_201411/jigou.jsp";

	/** Someone posts a moment in a circle (新鲜事 is 419), as their app does. */
	static int moment(long author, String text) throws Exception {
		// This posts into circle 419 with is_share 0 and returns the server's fs_art_id. That id
		// is what `open` and `detail` both take.
		return CirclesTest.send("/app_api/v2.4.1/json_201411/uppagepost.jsp", "action", "addsterarticleshare", "userid",
				String.valueOf(author), "fs_id", "419", "content", text, "is_share", "0").getInt("fs_art_id");
	}

	/** The moment as the server holds it now. */
	static JSONObject detail(int id) throws Exception {
		// Used after the screen acts, to confirm that a share or a delete reached the server and
		// did not only change a counter on screen.
		return CirclesTest.send(JIGOU, "action", "getartdetail", "userid", "0", "fs_art_id", String.valueOf(id));
	}

	private static String text(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private static Host open(int id, long author, String text) throws Exception {
		// The extra holds only the id, the author and the text. The comment shown and the count of
		// 1 right after opening therefore come from the screen's own load.
		JSONObject tweet = new JSONObject().put("art_id", id).put("mem_userid", author).put("content", text);
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), TweetDetailsNew.class).putExtra("tweet", tweet.toString()));
	}

	/** A moment with its comments; I like it (once only), comment on it and share it to my moments. */
	@Test
	public void readAMomentAndReactToIt() throws Exception {
		// The moment's author is another user than the one logged in, which is why the delete icon
		// stays hidden below.
		OldCareTest.logIn();
		long author = CirclesTest.other("老周");
		int id = moment(author, "今天公园里的菊花开了");
		CirclesTest.send(JIGOU, "action", "addarticlecomm", "userid", String.valueOf(CirclesTest.other("小红")),
				"fs_art_id", String.valueOf(id), "content", "真好看");

		Host host = open(id, author, "今天公园里的菊花开了");
		assertEquals("老周", text(host, "tweet_details_txt_nick"));
		assertTrue(host.texts().contains("真好看"));
		assertEquals("1", text(host, "tweet_details_item_txt_comment"));
		assertFalse(host.view("tweet_details_img_del").isShown());

		host.click("tweet_details_item_love");
		assertEquals("1", text(host, "tweet_details_item_txt_love"));
		// A second like is refused with a toast, and the counter stays at 1 rather than reaching
		// 2.
		host.click("tweet_details_item_love");
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(host, "tweet_details_item_txt_love"));

		host.click("tweet_details_item_comment");
		host.type("comment_edit_input", "下午去看看");
		host.click("comment_btn_send");
		assertTrue(host.texts().contains("下午去看看"));
		// The count goes from the seeded comment's 1 to 2.
		assertEquals("2", text(host, "tweet_details_item_txt_comment"));

		host.click("tweet_details_item_share");
		// This option is tapped by its text. It opens PostMoment with the moment's text already
		// shown as the shared content.
		host.click("分享到我的动态");
		assertEquals(PostMoment.class, host.front().getClass());
		assertEquals("今天公园里的菊花开了", text(host, "moment_tv_share"));
		host.type("moment_et_content", "转给大家");
		host.click("moment_btn_send");
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(TweetDetailsNew.class, host.front().getClass());
		// Sending returns to the details screen, and the server's share_num counts the share once.
		assertEquals(1, detail(id).getInt("share_num"));
	}

	/** My own moment can be deleted; it is then gone. */
	@Test
	public void myOwnMomentIsDeleted() throws Exception {
		// The logged-in user is the author here, so the delete icon is visible.
		long me = OldCareTest.logIn().getLong("id");
		int id = moment(me, "第一次发动态");
		Host host = open(id, me, "第一次发动态");
		assertEquals(View.VISIBLE, host.view("tweet_details_img_del").getVisibility());
		host.click("tweet_details_img_del");
		// This is the confirm dialog's positive button.
		host.click("android:id/button1");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The details screen closes once deletion succeeds.
		assertFalse(host.front() instanceof TweetDetailsNew);

		// After deletion the detail reply carries type false instead of the moment.
		assertFalse(detail(id).getBoolean("type"));
	}
}
