/*
 * Robolectric tests drive the family feed screen as one logged-in user, while the relative's
 * posts, health readings and group membership are set up beforehand through server requests made
 * as the other users' apps. Each test makes fresh users, then family() has the relative create a
 * group, invite and accept the test user, logs that user in, and only then launches the feed, so
 * its first load already sees the group. Screens are driven through Host clicks, typing and
 * settle(), and checked through its text dump, the last toast or the list adapter's item count.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.obdetra.health.ui.activity.FamilyDynamicActivity;
import com.obdetra.health.ui.activity.ReleaseFamilyDynamicActivity;
import com.obdetra.health.ui.activity.SleepActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;


/** The family feed: browse and page, like, comment, delete, publish with photos. */
@RunWith(RobolectricTestRunner.class)
public class FamilyFeedTest {

	/** The feed's card at this position (laid out in the list). */
	static View card(Host host, int position) {
		// findViewHolderForAdapterPosition returns null for a position that is not laid out, so
		// callers scroll to the card first, as the readings test does before card(host, 2).
		RecyclerView list = (RecyclerView) host.view("swipeMenuRecyclerView");
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static void click(Host host, View card, int id) {
		card.findViewById(id).performClick();
		// Settling after the click lets the request it starts and the redraw finish before the
		// caller reads the screen.
		host.settle();
	}

	/**
	 * The order is needed: the group must exist and the user must have accepted before launch, and
	 * logIn must come first so the feed loads as that user.
	 */
	static Host family(JSONObject me, JSONObject relative) throws Exception {
		String group = FamilyApps.createGroup(relative, "家");
		FamilyApps.join(relative, group, me);
		FamilyApps.logIn(me);
		return Host.launch(FamilyDynamicActivity.class.getName());
	}

	@Test
	public void theFeedShowsMyFamilysPostsNewestFirstAndLoadsMoreAtTheEnd() throws Exception {
		JSONObject me = FamilyApps.newUser("小林");
		JSONObject dad = FamilyApps.newUser("林爸爸");
		JSONObject stranger = FamilyApps.newUser("路人");
		FamilyApps.publish(stranger, "别人家的事");
		// Twenty-five posts from the relative give one full first page of 20 plus 5 more; the
		// stranger's post is outside the group.
		for (int i = 1; i <= 25; i++)
			FamilyApps.publish(dad, "第" + i + "条");
		Host host = family(me, dad);
		SwipeMenuRecyclerView list = (SwipeMenuRecyclerView) host.view("swipeMenuRecyclerView");
		// The first page holds 20 cards, with 第25条, the newest, shown.
		assertEquals(20, list.getOriginAdapter().getItemCount());
		assertTrue(host.texts().contains("tv_describe: 第25条") && host.texts().contains("tv_nickname: 林爸爸"));

		list.scrollToPosition(19);
		host.settle();
		// Scrolling past the last loaded card triggers loading more; idling a second lets the
		// smooth scroll run before the next page arrives, 20 + 5 = 25.
		list.smoothScrollBy(0, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		host.settle();
		assertEquals(25, list.getOriginAdapter().getItemCount());
		list.scrollToPosition(24);
		host.settle();
		assertTrue(host.texts().contains("tv_describe: 第1条"));
		// The stranger never joined, so their post stays out even after every page is loaded.
		assertFalse(host.texts().contains("别人家的事"));
	}

	/** A relative's blood pressure, night and steps show as cards whose links open that relative's pages. */
	@Test
	public void aRelativesReadingsShowAsCardsThatOpenTheirPages() throws Exception {
		JSONObject me = FamilyApps.newUser("小周");
		JSONObject mum = FamilyApps.newUser("周妈妈");
		long id = mum.getLong("id");
		HealthDevices.uploadSleep(id, SportAndHeartRateTest.day(1) + " 23:00:00", 420, 1);
		// The two uploads' step values, 2150 and 850, add up to the 3000 steps asserted below.
		HealthDevices.uploadSport(id, SportAndHeartRateTest.day(0) + " 00:00:00", 2150, 80000, 1400);
		HealthDevices.uploadSport(id, SportAndHeartRateTest.day(0) + " 00:01:00", 850, 40000, 600);
		HealthDevices.addBp(id, id, SportAndHeartRateTest.day(0) + " 00:05:00", 135, 85, 72);
		Host host = family(me, mum);
		String texts = host.texts();
		assertTrue(texts, texts.contains("tv_bp: 135/85") && texts.contains("tv_bp_type: 正常高值") && texts.contains("tv_sport_step: 3000")
				&& texts.contains("tv_sport_kcal: 120") && texts.contains("tv_describe: 今天走了3000步"));
		((RecyclerView) host.view("swipeMenuRecyclerView")).scrollToPosition(2);
		host.settle();
		assertTrue(host.texts().contains("tv_sleep_time: 7.0") && host.texts().contains("tv_sleep_type: 睡眠质量优秀"));
		click(host, card(host, 2), R.id.view_sleep);
		// Going back here dismisses the guide, leaving the sleep page in front.
		host.back(); // the sleep page's first-use guide
		assertEquals(SleepActivity.class, host.front().getClass());
		assertEquals(id, host.front().getIntent().getLongExtra("intent_key_user_id", 0));
	}

	@Test
	public void likeAPostThenTakeTheLikeBack() throws Exception {
		JSONObject me = FamilyApps.newUser("小陈");
		JSONObject mum = FamilyApps.newUser("陈妈妈");
		FamilyApps.publish(mum, "今天散步了");
		Host host = family(me, mum);
		click(host, card(host, 0), R.id.tv_praise_option);
		// The same button both likes and takes the like back, so two clicks end with the name
		// gone.
		assertTrue(host.texts().contains("tv_praise_name: 小陈"));
		click(host, card(host, 0), R.id.tv_praise_option);
		assertFalse(host.texts().contains("tv_praise_name: 小陈"));
	}

	@Test
	public void commentOnAPostThenDeleteMyComment() throws Exception {
		JSONObject me = FamilyApps.newUser("小杨");
		JSONObject dad = FamilyApps.newUser("杨爸爸");
		FamilyApps.publish(dad, "血压正常");
		Host host = family(me, dad);
		click(host, card(host, 0), R.id.tv_comment_option);
		// Sending an empty comment is refused with a toast before any request.
		host.click("btn_send");
		assertEquals("请输入评论内容", Host.lastToast());
		host.type("et_content", "真好");
		host.click("btn_send");
		assertTrue(host.texts().contains("小杨：真好"));

		LinearLayout comments = card(host, 0).findViewById(R.id.view_comment);
		// A long click on the first comment row opens the menu that holds btn_delete.
		comments.getChildAt(0).performLongClick();
		host.settle();
		host.click("btn_delete");
		assertFalse(host.texts().contains("小杨：真好"));
	}

	@Test
	public void publishAPostWithAPhotoThenDeleteIt() throws Exception {
		JSONObject me = FamilyApps.newUser("小何");
		JSONObject dad = FamilyApps.newUser("何爸爸");
		java.io.File garden = Host.photo("garden");
		Host host = family(me, dad);
		host.click("ib_option");
		assertEquals(ReleaseFamilyDynamicActivity.class, host.front().getClass());
		host.click("btn_publish");
		assertEquals("请输入内容或添加图片", Host.lastToast());
		host.type("et_content", "院子里的花开了");
		// Granting the permission prompt lets the picker open.
		host.allow();
		// the gallery needs no camera permission
		host.item("gv_image", 0);
		host.click("从相册选择");
		host.tap("garden.jpg");
		// A picked picture gone from the gallery fails the publish, which can then be retried.
		garden.delete();
		host.click("btn_publish");
		assertEquals("图片处理失败", Host.lastToast());
		assertEquals(View.VISIBLE, host.view("btn_refresh").getVisibility());
		// The picture is made again so the retry through btn_refresh can succeed.
		Host.photo("garden");
		host.click("btn_refresh");
		assertEquals("发表成功", Host.lastToast());
		assertEquals(FamilyDynamicActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("tv_describe: 院子里的花开了"));

		// The new post is the newest, so it is card 0; 确定 confirms the delete dialog.
		click(host, card(host, 0), R.id.tv_delete);
		host.click("确定");
		assertFalse(host.texts().contains("院子里的花开了"));
	}
}
