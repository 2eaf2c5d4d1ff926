package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import net.tortavia.app.ui.MessageOfMiaoQuan;
import net.tortavia.app.ui.MiaoquanQuanziActivity;
import net.tortavia.app.ui.MyPost;
import net.tortavia.app.ui.PostDetails;
import net.tortavia.app.ui.PostMoment;
import net.tortavia.app.ui.QuanZi;
import net.tortavia.app.ui.SearchArticle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The circle tabs in their hosts (the circles home, a circle, my topics, the circle messages). */
@RunWith(RobolectricTestRunner.class)
public class CircleTabsTest {

	/** Taps the row (a view with its own click listener) that shows this text. */
	private static void click(Host host, String text) {
		View row = host.view(text);
		while (!row.hasOnClickListeners())
			row = (View) row.getParent();
		row.performClick();
		host.settle();
	}

	/** Taps the row of a fragment's list whose data holds this text. */
	private static void open(Host host, String id, String text) {
		android.widget.ListView list = CirclesTest.list(host.view(id));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (String.valueOf(list.getAdapter().getItem(i)).contains(text)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
				break;
			}
		host.settle();
	}

	private static String text(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** My circles tab: a recommended circle is joined from its page and then listed as mine; members post in it. */
	@Test
	public void joinARecommendedCircleAndPostInIt() throws Exception {
		OldCareTest.logIn();
		Host host = Host.launch(MiaoquanQuanziActivity.class.getName());
		assertTrue(host.view("ster_ll_welcome").isShown());
		click(host, "慢病交流");
		assertEquals(QuanZi.class, host.front().getClass());
		assertEquals("慢病交流", text(host, "quan_tv_name"));
		assertTrue(host.view("quan_btn_join").isShown());
		assertFalse(host.view("quan_btn_post").isShown());

		host.click("quan_btn_join");
		assertEquals("已加入慢病交流", ShadowToast.getTextOfLatestToast());
		assertTrue(host.view("quan_btn_post").isShown());
		host.click("quan_btn_join");

		host.click("quan_btn_post");
		assertEquals(PostMoment.class, host.front().getClass());
		host.click("moment_btn_send");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		host.type("moment_et_content", "每天记得量血压");
		host.click("moment_btn_send");
		assertEquals(QuanZi.class, host.front().getClass());
		assertTrue(CirclesTest.rows(host, "quan_fl_content").contains("每天记得量血压"));

		host.back();
		assertEquals(MiaoquanQuanziActivity.class, host.front().getClass());
		assertFalse(host.view("ster_ll_welcome").isShown());
		assertEquals("慢病交流", text(host, "ster_tv_name"));
	}

	/** Hot topics list the most liked post first; a health topic opens the posts with its label. */
	@Test
	public void hotAndHealthTopics() throws Exception {
		OldCareTest.logIn();
		long a = CirclesTest.other("甲"), b = CirclesTest.other("乙");
		CirclesTest.post(a, 1, "少有人看", "普通的一帖");
		int liked = CirclesTest.post(b, 2, "糖尿病饮食", "主食要定量。");
		CirclesTest.send("/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", "action", "setArticleLoveAdd", "userid", String.valueOf(a),
				"fs_art_id", String.valueOf(liked));

		Host host = Host.launch(MiaoquanQuanziActivity.class.getName());
		host.click("miaoquan_rb_hot");
		String hot = CirclesTest.rows(host, "miaoquan_quanzi_fl");
		assertTrue(hot.indexOf("糖尿病饮食") < hot.indexOf("少有人看"));
		open(host, "miaoquan_quanzi_fl", "糖尿病饮食");
		assertEquals(PostDetails.class, host.front().getClass());
		host.back();

		host.click("miaoquan_rb_topic");
		open(host, "miaoquan_quanzi_fl", "慢病交流");
		assertEquals(SearchArticle.class, host.front().getClass());
	}

	/** My topics: what I posted, replied to and collected, each in its tab. */
	@Test
	public void myTopicsRepliesAndFavourites() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		CirclesTest.post(me, 1, "我的第一帖", "大家好");
		int other = CirclesTest.post(CirclesTest.other("丙"), 1, "别人的帖子", "内容");
		CirclesTest.comment(me, other, "顶一下");

		Host host = Host.launch(MyPost.class.getName());
		assertTrue(host.texts().contains("我的第一帖"));
		host.click("my_post_rb_reply");
		assertTrue(host.texts().contains("别人的帖子"));
		host.click("my_post_rb_collect");
		host.click("my_post_rb_topic");
		host.tap("我的第一帖");
		assertEquals(PostDetails.class, host.front().getClass());
	}

	/** Circle messages: a comment on my post is a notice (the badge counts it); it is read and deleted in the messages screen. */
	@Test
	public void aCommentOnMyPostIsANotice() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		int mine = CirclesTest.post(me, 1, "求推荐降压食谱", "谢谢");
		CirclesTest.comment(CirclesTest.other("丁"), mine, "多吃芹菜");

		Host host = Host.launch(MiaoquanQuanziActivity.class.getName());
		assertEquals("1", text(host, "ster_tv_notification"));
		host.click("ster_ll_notification");
		assertEquals(MessageOfMiaoQuan.class, host.front().getClass());
		assertTrue(CirclesTest.rows(host, "miaomsg_fl").contains("多吃芹菜") || host.texts().contains("多吃芹菜"));
		android.widget.ListView list = CirclesTest.list(host.view("miaomsg_fl"));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		host.settle();
		host.click("android:id/button1");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		host.back();
		assertEquals(MiaoquanQuanziActivity.class, host.front().getClass());
		assertEquals(View.GONE, host.view("ster_tv_notification").getVisibility());
	}
}
