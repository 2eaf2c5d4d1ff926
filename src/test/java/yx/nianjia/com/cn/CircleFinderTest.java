package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lorlarel.fragment.MissionCenter;
import net.tortavia.app.ui.GuanaiTaskDetail;
import net.tortavia.app.ui.MiaoquanQuanziActivity;
import net.tortavia.app.ui.MiaoquanSearchActivity;
import net.tortavia.app.ui.MyPost;
import net.tortavia.app.ui.QuanZi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Finding circles in the circles home (hot circles, categories, the circles I joined, search) and the care task list. */
@RunWith(RobolectricTestRunner.class)
public class CircleFinderTest {
	private static final String JIGOU = "/app_api/v2.4.1/json_201411/jigou.jsp";

	/** The row view of the list's item that holds this text (made by the list's adapter). */
	private static View row(android.widget.ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (String.valueOf(list.getAdapter().getItem(i)).contains(text))
				return list.getAdapter().getView(i, null, list);
		throw new IllegalArgumentException("no row " + text);
	}

	/**
	 * "Join a circle" on my circles leads to the hot circles (the same screen, singleTop), the busiest first under the two
	 * featured; one is joined from its row and is then among mine.
	 */
	@Test
	public void joinAHotCircleFromItsRow() throws Exception {
		OldCareTest.logIn();
		long n = System.nanoTime() % 100000;
		String quiet = "晨跑圈" + n, busy = "太极圈" + n;
		backend.CircleMembersRoutes.circle(quiet, "每天晨跑", "");
		int busyId = backend.CircleMembersRoutes.circle(busy, "一起打太极", "");
		for (String nick : new String[] { "甲", "乙" })
			CirclesTest.send(JIGOU, "action", "applystermember", "userid", String.valueOf(CirclesTest.other(nick)), "fs_id", String.valueOf(busyId));
		Host host = Host.launch(MiaoquanQuanziActivity.class.getName());
		host.click("ster_tv_join");
		assertTrue(((android.widget.RadioButton) host.view("miaoquan_rb_quanzi_hot")).isChecked());
		String hot = CirclesTest.rows(host, "miaoquan_quanzi_fl");
		assertTrue(hot.indexOf(busy) >= 0 && hot.indexOf(busy) < hot.indexOf(quiet));
		assertTrue(host.view("iv_head1").isShown());

		android.widget.ListView list = CirclesTest.list(host.view("miaoquan_quanzi_fl"));
		row(list, quiet).findViewById(R.id.quanzi_btn_join).performClick();
		host.settle();
		assertEquals("已加入" + quiet, Host.lastToast());
		assertEquals("已加入", ((TextView) row(list, quiet).findViewById(R.id.quanzi_btn_join)).getText().toString());

		host.click("miaoquan_rb_quanzi_my");
		String mine = CirclesTest.rows(host, "miaoquan_quanzi_fl");
		assertTrue(mine.contains(quiet));
		assertFalse(mine.contains(busy));
		host.tap(quiet);
		assertEquals(QuanZi.class, host.front().getClass());
	}

	/** A category lists its circles; the search finds circles by a label, says when none is found and asks for a word. */
	@Test
	public void findCirclesByCategoryAndByWord() throws Exception {
		OldCareTest.logIn();
		Host host = Host.launch(MiaoquanQuanziActivity.class.getName());
		host.click("miaoquan_rb_quanzi_type");
		host.tap("疾病（1）");
		assertEquals(MiaoquanSearchActivity.class, host.front().getClass());
		assertTrue(CirclesTest.rows(host, "miaoquan_search_lv").contains("慢病交流"));
		host.back();

		host.click("miaoquan_rb_quanzi_search");
		host.click("ll_miaoquan_search");
		assertEquals(MiaoquanSearchActivity.class, host.front().getClass());
		host.click("miaoquan_search_btn");
		assertEquals("请输入要搜索的圈子", Host.lastToast());
		host.type("miaoquan_search_et", "没有这样的圈子");
		host.click("miaoquan_search_btn");
		assertEquals("没有找到相关圈子", Host.lastToast());
		host.type("miaoquan_search_et", "糖尿病");
		host.click("miaoquan_search_btn");
		assertTrue(CirclesTest.rows(host, "miaoquan_search_lv").contains("慢病交流"));
		host.tap("慢病交流");
		assertEquals(QuanZi.class, host.front().getClass());
	}

	/** My topics (PostFragment) show a page of ten; scrolling to the end loads the next page. */
	@Test
	public void myTopicsLoadTheNextPageAtTheEnd() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		for (int i = 1; i <= 12; i++)
			CirclesTest.post(me, 1, "第" + i + "帖", "内容");
		Host host = Host.launch(MyPost.class.getName());
		android.widget.ListView list = CirclesTest.list(host.view("my_post_fl"));
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());

		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		((android.widget.AbsListView.OnScrollListener) list.getParent()).onScrollStateChanged(list,
				android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		host.settle();
		assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(CirclesTest.rows(host, "my_post_fl").contains("第1帖"));
	}

	/** The care task list (MissionCenter, in a bare screen: no screen hosts it) shows each task's state and opens a task. */
	@Test
	public void careTasksListAndOpenOne() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		CirclesTest.send("/act/json/task.jsp", "action", "setTaskAdd", "userid", String.valueOf(me), "taskId", "2");
		Host host = new Host();
		backend.Backend.start();
		FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MissionCenter.newInstance("getTaskList")).commitNow();
		host.settle();
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		android.widget.ListView list = CirclesTest.list(content);
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		TextView state = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_task_get);
		assertEquals("0%", state.getText().toString());
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		host.settle();
		assertEquals(GuanaiTaskDetail.class, host.front().getClass());
	}
}
