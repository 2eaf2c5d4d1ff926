package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.tortavia.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older version's services: check-up booking, subscriptions, the service screens and reports. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private static String screen(Host host) {
		return host.front().getClass().getSimpleName();
	}

	/** Pulls a list down to refresh it, as a finger does. */
	private static void pullDown(Host host, String id) {
		((PullToRefreshListView) host.view(id)).doPullRefreshing(true, 0);
		host.settle();
	}

	/** Fills the booking form as a user does (the sex from its dialog). */
	private static void fillBooking(Host host, String name) {
		host.type("ed_yuyuexinxi_name", name);
		host.click("tv_yuyuexinxi_sex");
		host.click("女");
		host.type("et_yuyuexinxi_age", "66");
		host.type("tv_yuyuexinxi_phone", "13900001111");
	}

	/** D8: book a check-up package from my bookings (once with a field missing), see it, cancel it. */
	@Test
	public void bookSeeAndCancelACheckUp() throws Exception {
		OldCareTest.logIn();
		Host host = Host.launch("net.tortavia.app.ui.MyAppointment");
		assertTrue(host.texts().contains("老年人基础体检套餐"));
		assertTrue(host.texts().contains("心脑血管专项体检"));

		host.tap("老年人基础体检套餐");
		assertEquals("Tijianyuyuexinxi", screen(host));
		assertTrue(host.texts().contains("市第一人民医院体检中心"));
		host.click("btn_submit");
		assertEquals("体检人名称不能为空", Host.lastToast());

		fillBooking(host, "王秀英");
		host.click("btn_submit");
		assertEquals("TijianIntro", screen(host));
		assertTrue(host.texts().contains("提交体检预约成功，等待医院确认！"));
		assertTrue(host.texts().contains("体 检 人 ：王秀英"));
		assertTrue(host.texts().contains("机　　构：市第一人民医院体检中心"));

		host.click("btn_cancel");
		host.click(host.front().getString(R.string.sure));
		assertEquals("Tijianyuyuexinxi", screen(host));
		// my bookings, pulled down to refresh
		host = Host.launch("net.tortavia.app.ui.MyAppointment");
		pullDown(host, "listview");
		assertTrue(host.texts().contains("已取消"));
		assertTrue(host.texts().contains("2014-8-15"));
	}
}
