package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import android.support.v4.view.ViewPager;

import com.obdetra.health.activity.IndexActivity;

import net.tortavia.app.ui.MainActivity;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.widget.Draw_SwitchButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.CircleMembersRoutes;
import backend.ServicesRoutes;

/** The older version's services: check-up booking, subscriptions, the service screens and reports. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private static String screen(Host host) {
		return host.front().getClass().getSimpleName();
	}

	/** Lets a moment pass for what the screen posts to run a little later. */
	private static void soon(Host host) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		host.settle();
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

	/** Book a check-up package from my bookings (once with a field missing), see it, cancel it. */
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

	/** Find an institution, follow it, read what it sends; once sending an empty message. */
	@Test
	public void subscribeToAnInstitutionAndReadItsMessages() throws Exception {
		OldCareTest.logIn();
		int clinic = ServicesRoutes.institution("康宁社区卫生服务中心", "家庭医生签约、慢病随访", "康宁社区",
				"服务项目", "http://app.service.example/html/jigou/kangning.html");
		ServicesRoutes.institution("福寿养老院", "长者照护", "福寿集团");
		Host host = Host.launch("net.tortavia.app.ui.SubscribeListActivity");
		assertFalse(host.texts().contains("康宁社区卫生服务中心"));

		host.click("ib_share");
		host.type("et_search", "康宁");
		host.click("btn_search");
		soon(host); // the search starts a moment after the tap
		assertFalse(host.texts().contains("福寿养老院"));
		host.tap("康宁社区卫生服务中心");
		assertEquals("SubscribeJiGouActivity", screen(host));
		assertTrue(host.texts().contains("家庭医生签约、慢病随访"));
		host.click("关注");
		assertEquals("关注成功", Host.lastToast());
		assertTrue(host.texts().contains("取消关注"));

		// the institution sends its subscribers an article
		ServicesRoutes.article(clinic, "冬季流感疫苗开始接种", "65岁以上老人免费接种。", "http://app.service.example/html/jigou/flu.html");
		host = Host.launch("net.tortavia.app.ui.SubscribeListActivity");
		assertTrue(host.texts().contains("康宁社区卫生服务中心"));
		assertTrue(host.texts().contains("冬季流感疫苗开始接种"));
		assertEquals("1", ((TextView) host.view("textView4")).getText().toString());

		host.tap("康宁社区卫生服务中心");
		assertEquals("SubscribeActivity", screen(host));
		assertTrue(host.texts().contains("65岁以上老人免费接种。"));
		assertTrue(host.texts().contains("服务项目"));
		host.click("cutImageView1");
		host.click("button1");
		assertEquals("消息内容不能为空", Host.lastToast());

		// read: no longer counted as unread
		host = Host.launch("net.tortavia.app.ui.SubscribeListActivity");
		assertFalse(host.view("textView4").isShown());
	}

	/** The booking form asks for each field in turn and sends nothing until all are there (the institution too). */
	@Test
	public void bookingFormChecksEveryFieldBeforeSending() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		// opened for a package by a caller that names no institution
		Host host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), "net.tortavia.app.ui.Tijianyuyuexinxi")
				.putExtra("id", "12"));
		host.click("btn_submit");
		assertEquals("体检人名称不能为空", Host.lastToast());
		host.type("ed_yuyuexinxi_name", "李建国");
		host.click("btn_submit");
		assertEquals("性别不能为空", Host.lastToast());
		host.click("tv_yuyuexinxi_sex");
		host.click("男");
		host.click("btn_submit");
		assertEquals("年龄不能为空", Host.lastToast());
		host.type("et_yuyuexinxi_age", "70");
		host.click("btn_submit");
		assertEquals("联系电话不能为空", Host.lastToast());
		host.type("tv_yuyuexinxi_phone", "13900002222");
		host.click("btn_submit");
		assertEquals("体检机构不能为空", Host.lastToast());
		assertTrue(ServicesRoutes.bookingsOf(me).isEmpty());
		assertEquals("Tijianyuyuexinxi", screen(host));
	}

	/** The invoice screen hands its fields back to the booking form, and they go with the booking. */
	@Test
	public void invoiceDetailsGoWithTheBooking() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		Host host = Host.launch("net.tortavia.app.ui.MyAppointment");
		host.tap("心脑血管专项体检");
		fillBooking(host, "赵敏");
		host.click("ll_fapiaoxinxi");
		assertEquals("Tijianfapiaoxinxi", screen(host));
		host.type("et_fapiao_leixing", "个人");
		host.type("et_fapiao_taitou", "赵敏");
		host.type("et_fapiao_title", "体检费");
		host.type("et_fapiao_sjr", "赵敏");
		host.type("et_fapiao_tel", "13900003333");
		host.type("et_fapiao_address", "幸福路8号");
		host.click("btn_sure");
		assertEquals("Tijianyuyuexinxi", screen(host));
		assertEquals("赵敏", ((TextView) host.view("ed_yuyuexinxi_name")).getText().toString());
		host.click("btn_submit");
		assertEquals("TijianIntro", screen(host));
		JSONObject booking = ServicesRoutes.bookingsOf(me).get(0);
		assertEquals("赵敏", booking.getString("tijian_name"));
		assertEquals("体检费", booking.getString("fapiao_neirong"));
		assertEquals("幸福路8号", booking.getString("fapiao_dizhi"));
		assertEquals("2", booking.getString("sex"));
	}

	/** Following an institution is a state the details screen shows and toggles; an unfollowed one leaves my list. */
	@Test
	public void followStateTogglesAndUnfollowedLeavesTheList() throws Exception {
		OldCareTest.logIn();
		CircleMembersRoutes.circle("仁和中医门诊", "中医理疗", ""); // an operator's circle: no company
		Host host = Host.launch("net.tortavia.app.ui.SubscribeSearchActivity");
		host.click("btn_search");
		soon(host);
		host.tap("仁和中医门诊");
		host.click("关注");

		// found again, its details don't know that I follow it: the server's refusal shows it
		host = Host.launch("net.tortavia.app.ui.SubscribeSearchActivity");
		host.click("btn_search");
		soon(host);
		host.tap("仁和中医门诊");
		host.click("关注");
		assertEquals("已经关注过了", Host.lastToast());
		assertTrue(host.texts().contains("取消关注"));

		// my list: a long press opens the details, which know that I follow it
		host = Host.launch("net.tortavia.app.ui.SubscribeListActivity");
		ListView list = ((PullToRefreshListView) host.view("refreshListView")).getRefreshableView();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		host.settle();
		assertEquals("SubscribeJiGouActivity", screen(host));
		host.click("取消关注");
		assertEquals("已取消关注", Host.lastToast());
		host.click("关注");
		assertEquals("关注成功", Host.lastToast());
		host.click("取消关注");
		assertTrue(host.texts().contains("关注"));

		host = Host.launch("net.tortavia.app.ui.SubscribeListActivity");
		assertFalse(host.texts().contains("仁和中医门诊"));
	}

	/** Switch health services off and on; the choice is kept for the user, and a change is reported back. */
	@Test
	public void chooseWhichHealthServicesShow() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication(), "net.tortavia.app.ui.AddService")
				.putExtra("userid", (int) me);
		Host host = Host.launch(open);
		assertTrue(((Draw_SwitchButton) host.view("service_sb_glucose")).isSwitchOn());
		host.click("service_sb_glucose");
		host.click("service_sb_sleep");
		Activity screen = host.front();
		host.click("service_tv_title");
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_data", 0);
		assertFalse(prefs.getBoolean(me + "service_glucose_on", true));
		assertFalse(prefs.getBoolean(me + "service_sleep_on", true));

		// opened again: as left; switched off and on again is no change
		host = Host.launch(open);
		assertFalse(((Draw_SwitchButton) host.view("service_sb_sleep")).isSwitchOn());
		host.click("service_sb_pressure");
		host.click("service_sb_pressure");
		screen = host.front();
		host.click("service_tv_title");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	/** My check-up reports; none at first, then the newest shown and an older one picked from the dates. */
	@Test
	public void myCheckUpReports() throws Exception {
		JSONObject me = OldCareTest.logIn();
		Host host = Host.launch("net.tortavia.app.ui.ExamActivity");
		assertEquals("没有体检报告记录信息数据", Host.lastToast());

		// uploaded from my phone earlier, as the app posts them
		ReportTest.uploaded(me, "2026-4-2", "市第一人民医院体检中心");
		ReportTest.uploaded(me, "2026-10-9", "市中心医院健康管理中心");
		host = Host.launch("net.tortavia.app.ui.ExamActivity");
		assertEquals("2026-10-9", ((TextView) host.view("tv_time")).getText().toString());
		host.click("tv_time");
		assertTrue(host.texts().contains("体检日期：2026-4-2"));
		host.item("lv", 1);
		assertEquals("2026-4-2", ((TextView) host.view("tv_time")).getText().toString());
	}

	/** The host's services tab: its grid and ads; a service opens its page, the health manager opens doctor questions. */
	@SuppressWarnings("unchecked")
	@Test
	public void healthServiceGridInTheOldHost() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		Host host = Host.launch("net.tortavia.app.ui.MainActivity");
		// The first visit shows the home page's guide once.
		if (host.front() instanceof net.tortavia.app.ui.TransparentActivity)
			host.click("guide_ok");
		host.click("服务");
		assertTrue(host.texts().contains("体检评估"));
		assertTrue(host.texts().contains("健康管家"));
		Activity tab = ((MainActivity) host.front()).getCurrentActivity();
		assertEquals("HealthService", tab.getClass().getSimpleName());
		assertEquals(2, ((ViewPager) tab.findViewById(R.id.service_vp_ad)).getAdapter().getCount());
		// the shop's categories, asked at the fixed address (kept by the screen, which shows none of them)
		java.lang.reflect.Field names = tab.getClass().getDeclaredField("categoryNamesArr");
		names.setAccessible(true);
		assertEquals(java.util.Arrays.asList("健康器械", "营养保健"), names.get(tab));

		host.tap("体检评估");
		assertEquals("PhoneCareService", screen(host));
		assertEquals("https://app.vendor.example/html/conncern/tijian_index.html?userid=" + me,
				host.front().getIntent().getStringExtra("http"));
		// a link followed in the page carries the stored login cookie
		((com.obdetra.health.AppContext) host.front().getApplication()).setProperty("cookie", "JSESSIONID=abc123;");
		android.webkit.WebView page = (android.webkit.WebView) host.view("webview");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.vendor.example/html/conncern/tijian_list.html");
		assertEquals("JSESSIONID=abc123", android.webkit.CookieManager.getInstance().getCookie("https://app.vendor.example/html/conncern/tijian_list.html"));
		host.back();
		host.tap("健康管家");
		assertEquals("DoctorChatList", screen(host));
	}

	/** The service hub: the operator's ads, my circles (a newly joined one after the circles' broadcast), its services. */
	@Test
	public void serviceHubListsMyCirclesAndOpensServices() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		int walking = CircleMembersRoutes.circle("清晨健步走", "每天早上一起走", "运动");
		int cooking = CircleMembersRoutes.circle("养生厨房", "家常养生菜", "饮食");
		join(me, walking);
		Host host = Host.launch("net.tortavia.app.ui.Service");
		assertTrue(host.texts().contains("清晨健步走"));
		assertFalse(host.texts().contains("养生厨房"));
		assertEquals(2, ((ViewPager) host.view("service_vp_ad")).getAdapter().getCount());

		// joined elsewhere; the circles screens tell the hub by broadcast
		join(me, cooking);
		host.front().sendBroadcast(new Intent("yx.nianjia.com.cn.STER").putExtra("action", 8206));
		host.settle();
		assertTrue(host.texts().contains("养生厨房"));

		host.click("service_v_medical_examination");
		assertEquals("PhoneCareService", screen(host));
		assertEquals("体检服务", host.front().getIntent().getStringExtra("title"));
		host.back();
		host.click("service_v_consult");
		assertEquals("DoctorChatList", screen(host));
	}

	/** Joins a circle as the circles screens ask (jigou.jsp applystermember). */
	private static void join(long me, int fsId) throws Exception {
		HttpURLConnection join = (HttpURLConnection) new URL("http://app.example/app_api/v2.4.1/json_201411/jigou.jsp?action=applystermember&userid="
				+ me + "&fs_id=" + fsId).openConnection();
		assertTrue(new String(join.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("已加入"));
	}

	/** A member's health reports (the member the old home page chose); a report opens its page; none: a word. */
	@Test
	public void aMembersHealthReports() throws Exception {
		long me = OldCareTest.logIn().getLong("id");
		ServicesRoutes.report(me, 1, "血压周报", "本周平均血压128/82mmHg", "正常");
		ServicesRoutes.report(me, 3, "睡眠周报", "平均每晚睡眠6.5小时", "偏少");
		IndexActivity.currentMember = new HashMap<>();
		IndexActivity.currentMember.put("key_userid", String.valueOf(me));
		Host host = Host.launch("net.tortavia.app.ui.ReportListActivity");
		soon(host);
		assertTrue(host.texts().contains("偏少睡眠周报"));
		assertTrue(host.texts().contains("本周平均血压128/82mmHg"));
		ListView list = ((PullToRefreshListView) host.view("refreshListView")).getRefreshableView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle();
		assertEquals("PhoneCareService", screen(host));
		assertEquals("睡眠周报", host.front().getIntent().getStringExtra("title"));

		// another user: none of their own yet; mine they may not see (no relative of mine)
		long other = OldCareTest.logIn().getLong("id");
		IndexActivity.currentMember.put("key_userid", String.valueOf(other));
		soon(Host.launch("net.tortavia.app.ui.ReportListActivity"));
		assertEquals("暂时未有健康贴士!", Host.lastToast());
		IndexActivity.currentMember.put("key_userid", String.valueOf(me));
		soon(Host.launch("net.tortavia.app.ui.ReportListActivity"));
		assertEquals("只能查看家人的健康报告", Host.lastToast());
	}
}
