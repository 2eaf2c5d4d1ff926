/*
 * Robolectric tests of the post details screen and a user's homepage. Other users' posts and
 * comments are made by send, which posts a URL-encoded form the way their app would and parses the
 * JSON reply, so each test seeds the server first and only then opens a screen through Host. rows
 * and list read pull-to-refresh lists through their adapters and are also used by the circle tab
 * tests.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.tortavia.app.ui.MyReply;
import net.tortavia.app.ui.PersonalHomepage;
import net.tortavia.app.ui.PostDetails;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** The circles: a post with its comments and reactions, a user's homepage. */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {
	/**
	 * Counts the users other has made; together with nanoTime it keeps each login name distinct,
	 * such as circle3_ followed by the reading.
	 */
	private static int others;

	/** Another registered user, with a nickname. */
	static long other(String nick) throws Exception {
		return Store.createUser("circle" + (++others) + "_" + System.nanoTime(), null, "secret1").put("nickname", nick).getLong("id");
	}

	/** What another user's app sends to the server (form fields name=value). */
	static JSONObject send(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// fields alternate name and value: ("action", "x", "userid", "7") gives action=x&userid=7.
		// Only values are encoded; an odd count makes fields[i + 1] throw.
		for (int i = 0; i < fields.length; i += 2)
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL("http://app.obdetra.com" + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// try-with-resources closes the body stream before the response is read.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The reply must be a JSON object; anything else makes the JSONObject constructor throw.
		return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Another user posts in a circle, as their app does. */
	static int post(long author, int fsId, String title, String content) throws Exception {
		// Returns the new post's id from the reply's fs_art_id.
		return send("/app_api/v2.4.1/json_201411/uppagepost.jsp", "action", "setArticleAdd", "userid", String.valueOf(author),
				"fs_id", String.valueOf(fsId), "title", title, "content", content).getInt("fs_art_id");
	}

	static void comment(long who, int post, String text) throws Exception {
		send("/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", "action", "setArticleCommentAdd", "userid", String.valueOf(who),
				"fs_art_id", String.valueOf(post), "content", text, "reply_id", "0");
	}

	/** Every row a pull-to-refresh list holds (whether on screen or not). */
	static String rows(Host host, String id) {
		// Reads every adapter item's toString rather than the views, so rows scrolled off screen
		// count too.
		ListView list = list(host.view(id));
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			all.append(list.getAdapter().getItem(i)).append('\n');
		return all.toString();
	}

	/** The (first shown) list in a view: a pull-to-refresh list's own, or one inside a fragment's frame. */
	static ListView list(View view) {
		// Depth-first: a pull-to-refresh list yields its inner ListView without a visibility
		// check, a plain ListView only when shown, and a ViewGroup the first shown list among its
		// children; null when nothing matches.
		if (view instanceof PullToRefreshListView)
			return ((PullToRefreshListView) view).getRefreshableView();
		if (view instanceof ListView && view.isShown())
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = list(((ViewGroup) view).getChildAt(i));
				if (found != null && found.isShown())
					return found;
			}
		return null;
	}

	private static String text(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private static Host open(int post) throws Exception {
		// PostDetails takes the post id as the int extra fsArtId.
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), PostDetails.class).putExtra("fsArtId", post));
	}

	/** A post shows its text and comments; I like it, collect it and comment on it. */
	@Test
	public void readAPostAndReactToIt() throws Exception {
		OldCareTest.logIn();
		long author = other("张医生");
		int post = post(author, 1, "冬季养生", "早睡早起，多喝温水。");
		comment(author, post, "欢迎讨论");
		comment(other("小李"), post, "学到了");

		Host host = open(post);
		assertTrue(host.texts().contains("冬季养生"));
		assertTrue(host.texts().contains("早睡早起，多喝温水。"));
		assertTrue(host.texts().contains("张医生"));
		assertTrue(rows(host, "post_pulllistview").contains("学到了"));
		// Two comments were made above, so the counter reads 评论(2); the like and the comment below
		// raise the counts to 已赞(1) and 评论(3).
		assertEquals("评论(2)", text(host, "post_tv_comment"));

		host.click("post_tv_like");
		assertEquals("已赞(1)", text(host, "post_tv_like"));
		assertFalse(host.view("post_tv_like").isEnabled());
		host.click("post_tv_collect");
		assertEquals("已收藏", text(host, "post_tv_collect"));

		host.click("post_tv_comment");
		host.type("comment_edit_input", "谢谢分享");
		host.click("comment_btn_send");
		assertEquals("评论(3)", text(host, "post_tv_comment"));
		assertTrue(rows(host, "post_pulllistview").contains("谢谢分享"));
	}

	/** The filter shows the author's comments only; deleting someone else's post is refused and it stays. */
	@Test
	public void theAuthorFilterAndARefusedDelete() throws Exception {
		OldCareTest.logIn();
		long author = other("王老师");
		int post = post(author, 2, "控糖心得", "少吃多餐。");
		comment(other("路人"), post, "路过");
		comment(author, post, "补充一点");

		Host host = open(post);
		assertTrue(host.texts().contains("路过"));
		host.click("post_ll_title");
		// Choosing the author filter retitles the list 楼主 and keeps only the author's own comment.
		host.click("classify_tv_bolgger");
		assertEquals("楼主", text(host, "post_tv_title"));
		assertTrue(rows(host, "post_pulllistview").contains("补充一点"));
		assertFalse(rows(host, "post_pulllistview").contains("路过"));

		host.click("post_tv_delete");
		// Confirming with the dialog's positive button sends the delete, which is refused for a
		// post that is not mine.
		host.click("android:id/button1");
		assertEquals("只能删除自己的帖子", ShadowToast.getTextOfLatestToast());
		assertEquals(PostDetails.class, host.front().getClass());
	}

	/** A user's homepage counts their posts, replies and favourites and lists their topics; replies open. */
	@Test
	public void aUsersHomepageAndReplies() throws Exception {
		OldCareTest.logIn();
		long author = other("陈阿姨");
		post(author, 1, "太极拳入门", "每天半小时。");
		int other = post(other("赵大夫"), 2, "血压怎么量", "安静坐五分钟再量。");
		comment(author, other, "记住了");

		// PersonalHomepage takes the user id as the int extra userID, hence the cast.
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), PersonalHomepage.class).putExtra("userID", (int) author));
		assertEquals("陈阿姨", text(host, "personal_tv_nick"));
		// 陈阿姨 has one post and one comment, so the topic and reply counts are both 1.
		assertEquals("他的话题（1）", text(host, "personal_tv_topic"));
		assertEquals("1", text(host, "personal_tv_reply"));
		assertTrue(host.texts().contains("太极拳入门"));

		host.click("personal_ll_reply");
		assertEquals(MyReply.class, host.front().getClass());
		assertTrue(host.texts().contains("血压怎么量"));
		host.tap("血压怎么量");
		assertEquals(PostDetails.class, host.front().getClass());
		assertTrue(host.texts().contains("安静坐五分钟再量。"));
	}
}
