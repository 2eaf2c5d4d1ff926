/*
 * Robolectric tests that drive the circle screens of net.tortavia.app.ui, launched by class name,
 * and check them against state seeded and read back through Store and CircleMembersRoutes. Each
 * test first logs in through OldCareTest.logIn, seeds users, circles, members, posts or follows,
 * then launches a Host and asserts on its texts, the front activity, the last toast and the
 * routes' state afterwards. The helpers post and follow act as other users' apps, sending their
 * requests over HttpURLConnection, while ster builds the JSON circle that the settings, note and
 * topic screens take as their "ster" extra.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.CircleMembersRoutes;
import backend.Store;

/** A circle's most active members, its members, its settings, its topics and the label search. */
@RunWith(RobolectricTestRunner.class)
public class CircleMembersTest {

	/** Another user, by nickname. */
	static long user(String nickname) throws Exception {
		// The phone is "137" plus the low eight decimal digits of System.nanoTime(), zero-padded
		// by %08d; for example a reading ending in 0004512345 gives 13704512345. It serves as both
		// of the first two createUser arguments.
		String phone = String.format("137%08d", (int) (System.nanoTime() % 100000000));
		// The nickname is put on the JSONObject createUser returns and the id is read from it; the
		// ranking test later looks for these nicknames on screen.
		return Store.createUser(phone, phone, "secret1").put("nickname", nickname).getLong("id");
	}

	/** A post as a member's app sends it. */
	static void post(long author, int fsId, String title, String content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/app_api/v2.4.1/json_201411/uppagepost.jsp").openConnection();
		c.setDoOutput(true);
		// Title and content are URL-encoded as UTF-8 because they carry Chinese text; the numeric
		// ids need no encoding.
		c.getOutputStream().write(("action=setArticleAdd&userid=" + author + "&fs_id=" + fsId + "&title=" + URLEncoder.encode(title, "UTF-8")
				+ "&content=" + URLEncoder.encode(content, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		// Reading the response is what completes the request; the post counts as made only if the
		// reply carries the success text.
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("发表成功"));
	}

	static Intent screen(String activity) {
		return new Intent().setClassName(RuntimeEnvironment.getApplication(), "net.tortavia.app.ui." + activity);
	}

	/** The circle as a screen's "ster" extra: the circle, its owner and my role in it. */
	static String ster(int fsId, String name, long owner, int role, String... tags) throws Exception {
		JSONArray tagArr = new JSONArray();
		for (String tag : tags)
			tagArr.put(new JSONObject().put("tag_name", tag));
		// Only fs_id, fs_name, the owner id, the tags and is_guanliyuan vary; the tests pass role
		// 1 for the owner, 0 for a member and -1 on the topics screen, and the other fields are
		// fixed values.
		return new JSONObject().put("fs_id", fsId).put("fs_name", name).put("fs_note", "").put("fs_headpic", "").put("mem_headpic", "")
				.put("mem_name", "圈主").put("mem_userid", owner).put("fs_num", 2).put("fs_leibie", "健康").put("fs_tag", tagArr)
				.put("is_guanliyuan", role).toString();
	}

	/** Members ranked by their posts in the circle; a tap opens the member's homepage; a circle that is no more. */
	@Test
	public void mostActiveMembersComeFirst() throws Exception {
		OldCareTest.logIn();
		// Expected ranking by posts in this circle: 小张 with two, 小王 with one, the owner 老李 with
		// none, so 小张 shows 活跃度：2.
		long owner = user("老李"), busy = user("小张"), quiet = user("小王");
		int fsId = CircleMembersRoutes.circle("晨练圈", "", "");
		CircleMembersRoutes.owner(fsId, owner);
		CircleMembersRoutes.members(fsId).add(busy);
		CircleMembersRoutes.members(fsId).add(quiet);
		post(busy, fsId, "今天打卡", "跑了五公里");
		post(busy, fsId, "明天继续", "早上六点");
		post(quiet, fsId, "我也来", "散步");

		Host host = Host.launch(screen("CelebrityList").putExtra("fsID", fsId));
		String texts = host.texts();
		assertTrue(texts.indexOf("小张") < texts.indexOf("小王"));
		assertTrue(texts.indexOf("小王") < texts.indexOf("老李"));
		assertTrue(texts.contains("活跃度：2"));
		host.tap("小张");
		assertEquals("PersonalHomepage", host.front().getClass().getSimpleName());

		// No circle with id 99999 is created here, so the screen answers with the toast for a
		// missing circle.
		Host.launch(screen("CelebrityList").putExtra("fsID", 99999));
		assertEquals("圈子不存在", Host.lastToast());
	}

	/** The members with the owner marked, ten a page; a tap opens the member's homepage. */
	@Test
	public void membersComeAPageAtATime() throws Exception {
		OldCareTest.logIn();
		long owner = user("圈主老周");
		int fsId = CircleMembersRoutes.circle("象棋圈", "", "");
		CircleMembersRoutes.owner(fsId, owner);
		// Eleven members plus the owner make twelve rows: the first page holds ten and one pull up
		// loads the last two.
		for (int i = 1; i <= 11; i++)
			CircleMembersRoutes.members(fsId).add(user("棋友" + i));

		Host host = Host.launch(screen("SterMember").putExtra("fsID", fsId));
		assertEquals(10, CirclesFindTest.rows(host, "ster_member_list"));
		assertTrue(host.texts().contains("圈主老周"));
		assertTrue(host.texts().contains("圈主"));
		CirclesFindTest.pullUp(host, "ster_member_list");
		assertEquals(12, CirclesFindTest.rows(host, "ster_member_list"));

		host.tap("圈主老周");
		assertEquals("PersonalHomepage", host.front().getClass().getSimpleName());
	}

	/** The owner changes the note, the labels and the picture; a member cannot, and leaves instead. */
	@Test
	public void ownerEditsNoteAndLabelsAndAMemberLeaves() throws Exception {
		// logIn returns the new user's JSON; making that user the owner and passing role 1 leaves
		// the exit button hidden.
		JSONObject me = OldCareTest.logIn();
		int fsId = CircleMembersRoutes.circle("书法圈", "", "书法");
		CircleMembersRoutes.owner(fsId, me.getLong("id"));
		Host host = Host.launch(screen("SterSettings").putExtra("ster", ster(fsId, "书法圈", me.getLong("id"), 1, "书法")));
		assertFalse(host.view("setting_btn_exit").isShown());

		host.click("setting_ll_note");
		host.type("ster_et_note", "每周六上午一起练字");
		host.click("ster_tv_submit");
		assertEquals("SterSettings", host.front().getClass().getSimpleName());
		assertEquals("每周六上午一起练字", ((TextView) host.view("setting_tv_note")).getText().toString());
		assertEquals("每周六上午一起练字", CircleMembersRoutes.circleNote(fsId));

		host.click("setting_ll_label");
		host.type("ster_et_label", "国画");
		host.click("ster_btn_add");
		// Tapping the existing label 书法 takes it out, so after adding 国画 the saved labels are 国画
		// alone.
		host.tap("书法");
		host.click("ster_tv_submit");
		assertEquals("国画", ((TextView) host.view("setting_tv_label")).getText().toString());
		assertEquals("国画", CircleMembersRoutes.circleTags(fsId));

		Host.photo("logo");
		host.click("setting_ll_logo");
		host.click("从相册选择");
		host.tap("logo.jpg");
		assertEquals("头像修改成功", Host.lastToast());

		// a member: the note stays closed to him, and he leaves
		long owner = me.getLong("id");
		JSONObject member = OldCareTest.logIn();
		CircleMembersRoutes.members(fsId).add(member.getLong("id"));
		Host other = Host.launch(screen("SterSettings").putExtra("ster", ster(fsId, "书法圈", owner, 0, "国画")));
		// For role 0 the note row opens nothing: SterSettings stays in front.
		other.click("setting_ll_note");
		assertEquals("SterSettings", other.front().getClass().getSimpleName());
		other.click("setting_btn_exit");
		// android:id/button1 is the confirm dialog's positive button; confirming removes the
		// member from the circle's set.
		other.click("android:id/button1");
		assertEquals("已退出圈子", Host.lastToast());
		assertFalse(CircleMembersRoutes.members(fsId).contains(member.getLong("id")));
	}

	/** The server keeps the note to the owner and admins: a member's change is refused and shown. */
	@Test
	public void aMembersNoteIsRefused() throws Exception {
		JSONObject me = OldCareTest.logIn();
		int fsId = CircleMembersRoutes.circle("钓鱼圈", "原来的简介", "");
		CircleMembersRoutes.members(fsId).add(me.getLong("id"));
		// The extra gives owner 0 and role 0; the refusal checked below is the server's message,
		// shown as a toast while SterNote stays open and the stored note is unchanged.
		Host host = Host.launch(screen("SterNote").putExtra("ster", ster(fsId, "钓鱼圈", 0, 0)));
		host.type("ster_et_note", "我来改");
		host.click("ster_tv_submit");
		assertEquals("只有圈主和管理员才能修改", Host.lastToast());
		assertEquals("SterNote", host.front().getClass().getSimpleName());
		assertEquals("原来的简介", CircleMembersRoutes.circleNote(fsId));
	}

	/** A circle's topics open a post; the label search finds posts of every circle that mention it, or none. */
	@Test
	public void topicsAndTheLabelSearch() throws Exception {
		OldCareTest.logIn();
		long author = user("老孙");
		// n, the nanoTime remainder below 100000, suffixes the circle names and the labels so
		// posts left by other runs or tests do not match the search.
		long n = System.nanoTime() % 100000;
		int walking = CircleMembersRoutes.circle("健步走" + n, "一起走", "");
		int tea = CircleMembersRoutes.circle("品茶" + n, "", "");
		post(author, walking, "太极" + n + "入门", "先学站桩");
		post(author, walking, "健步走路线", "沿河公园");
		post(author, tea, "茶与太极" + n, "静心");

		// The topics screen lists only posts of the walking circle, so the tea circle's post must
		// be absent.
		Host host = Host.launch(screen("TopicSter").putExtra("ster", ster(walking, "健步走" + n, author, -1)));
		assertTrue(host.texts().contains("太极" + n + "入门"));
		assertTrue(host.texts().contains("健步走路线"));
		assertFalse(host.texts().contains("茶与太极" + n));
		host.tap("健步走路线");
		assertEquals("PostDetails", host.front().getClass().getSimpleName());

		// The label search spans every circle: it matches titles containing 太极n from both circles,
		// shows a 太极n专题 header, and leaves out 健步走路线.
		Host search = Host.launch(screen("SearchArticle").putExtra("label", "太极" + n));
		assertTrue(search.texts().contains("太极" + n + "专题"));
		assertTrue(search.texts().contains("太极" + n + "入门"));
		assertTrue(search.texts().contains("茶与太极" + n));
		assertFalse(search.texts().contains("健步走路线"));

		Host.launch(screen("SearchArticle").putExtra("label", "围棋" + n));
		assertEquals("暂无内容", Host.lastToast());
	}

	/** A follow as the follower's app sends it. */
	static void follow(long follower, long followed) throws Exception {
		// A GET request with the follower as userid and the followed as fu_id; reading the reply
		// sends it, and the reply must show the success text.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/app_api/v2.4.1/json_201411/userdata.jsp?action=setfriend&userid="
				+ follower + "&fu_id=" + followed).openConnection();
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("关注成功"));
	}

	/** The people I follow, then my fans, listed as soon as the screen opens; one invited into my circle. */
	@Test
	public void inviteAFriendOrAFan() throws Exception {
		JSONObject me = OldCareTest.logIn();
		long friend = user("好友阿强"), fan = user("粉丝阿珍");
		follow(me.getLong("id"), friend);
		follow(fan, me.getLong("id"));
		int fsId = CircleMembersRoutes.circle("登山圈", "", "");
		CircleMembersRoutes.members(fsId).add(me.getLong("id"));

		Host host = Host.launch(screen("InviteFriend").putExtra("friendsterId", fsId));
		assertTrue(host.texts().contains("好友阿强"));
		assertTrue(host.texts().contains("粉丝阿珍"));
		((android.view.View) host.view("粉丝阿珍").getParent().getParent()).findViewById(R.id.invite_listitem_txt_invite).performClick();
		// settle lets the invite request and its reply finish before the toast and the finished
		// screen are checked.
		host.settle();
		assertEquals("邀请已发送", Host.lastToast());
		assertTrue(host.front() == null || host.front().isFinishing());
		assertTrue(CircleMembersRoutes.invited(fsId).contains(fan));
	}
}
