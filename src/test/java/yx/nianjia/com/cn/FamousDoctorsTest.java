package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.CircleMembersRoutes;

/** Famous doctors and hospitals: the tags, one entry, its consultation; the list a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class FamousDoctorsTest {

	/** A tag tapped: the list refreshes a moment later (the screen's own delay). */
	static void tapTag(Host host, String tag) {
		host.tap(tag);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		host.settle();
	}

	/** A tag keeps its entries; an entry opens with its introduction; a tag with none; the consultation. */
	@Test
	public void chooseATagAndOpenADoctor() throws Exception {
		OldCareTest.logIn();
		long n = System.nanoTime() % 100000;
		CircleMembersRoutes.famousDoctor("康复科 钱医生" + n, "康复" + n, "擅长中风后的康复训练。", -1);
		CircleMembersRoutes.famousDoctor("康复医院" + n, "康复" + n, "专科康复医院。", -1);
		for (int i = 1; i <= 3; i++)
			CircleMembersRoutes.famousDoctor("眼科 孙医生" + n + "组" + i, "眼科" + n, "擅长白内障手术。", -1);
		Host host = Host.launch("net.tortavia.app.ui.HealthFame");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		host.settle();
		assertTrue(host.texts().contains("名医名院"));
		assertTrue(host.texts().contains("眼科 孙医生" + n + "组3"));

		tapTag(host, "康复" + n);
		assertTrue(host.texts().contains("康复医院" + n));
		assertTrue(host.texts().contains("康复科 钱医生" + n));
		assertEquals(2, CirclesFindTest.rows(host, "refreshListView"));

		host.tap("康复医院" + n);
		assertEquals("HealthFameCout", host.front().getClass().getSimpleName());
		assertTrue(host.texts().contains("康复医院" + n));
		host.click("button1");
		assertEquals("敬请期待！", Host.lastToast());

		host.click("toonline");
		assertEquals("HealthFameOnline", host.front().getClass().getSimpleName());
		host.click("comment_btn_send");
		assertEquals("消息内容不能为空", Host.lastToast());
		host.type("comment_edit_input", "请问周末出诊吗");
		host.click("comment_btn_send");
		assertTrue(host.texts().contains("请问周末出诊吗"));
	}

	/** Ten entries a page; past the last page "no more", after which the tags still answer. */
	@Test
	public void entriesComeAPageAtATime() throws Exception {
		OldCareTest.logIn();
		long n = System.nanoTime() % 100000;
		CircleMembersRoutes.famousDoctor("口腔医院" + n, "口腔" + n, "", -1);
		for (int i = 1; i <= 12; i++)
			CircleMembersRoutes.famousDoctor("儿科医生" + n + "号" + i, "儿科" + n, "", -1);
		Host host = Host.launch("net.tortavia.app.ui.HealthFame");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		host.settle();
		tapTag(host, "儿科" + n);
		assertEquals(10, CirclesFindTest.rows(host, "refreshListView"));
		CirclesFindTest.pullUp(host, "refreshListView");
		assertEquals(12, CirclesFindTest.rows(host, "refreshListView"));
		CirclesFindTest.pullUp(host, "refreshListView");
		assertEquals("没有更多内容了哦！", Host.lastToast());

		tapTag(host, "口腔" + n);
		assertEquals(1, CirclesFindTest.rows(host, "refreshListView"));
	}
}
