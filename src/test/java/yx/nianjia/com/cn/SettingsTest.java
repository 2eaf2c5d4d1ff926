/*
 * Robolectric tests that drive the settings screens through Host: launch an activity, click views
 * by id or text, type into fields, then check the newest toast, the screen's texts and which
 * activity is in front. Each test first signs a user in with ProfileTest.signedIn(). The feedback
 * tests also read what the backend recorded, and the update test publishes a version with a Host
 * step before checking again.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.obdetra.health.ui.activity.AboutActivity;
import com.obdetra.health.ui.activity.FeedbackActivity;
import com.obdetra.health.ui.activity.GuideActivity;
import com.obdetra.health.ui.activity.SettingActivity;

import net.tortavia.app.ui.SettingsMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.ProfileRoutes;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Launches by class name, so every test starts on the same settings screen as the signed-in
	 * user.
	 */
	private static Host settings() throws Exception {
		return Host.launch("com.obdetra.health.ui.activity.SettingActivity");
	}

	@Test
	public void feedbackIsSentAndEmptyFeedbackIsRefused() throws Exception {
		// The signed-in user's id is kept so it can be compared with the userId the backend stored
		// with the feedback.
		JSONObject me = ProfileTest.signedIn();
		Host host = settings();
		host.click("feedback");
		assertEquals(FeedbackActivity.class, host.front().getClass());
		// Submitting with no text is refused in the app with a toast.
		host.click("btn_submit");
		assertEquals("请输入反馈内容", Host.lastToast());
		host.type("et_content", "字太小了");
		host.click("btn_submit");
		assertEquals("提交成功，感谢您的反馈", Host.lastToast());
		assertEquals(SettingActivity.class, host.front().getClass());
		// The backend appends each feedback to ProfileRoutes.feedback, so the last element is the
		// one just submitted.
		JSONObject sent = ProfileRoutes.feedback.get(ProfileRoutes.feedback.size() - 1);
		assertEquals(me.getLong("id"), sent.getLong("userId"));
		assertEquals("字太小了", sent.getString("content"));
	}

	/** The older version's feedback screen: a feedback the server refuses (an empty one) isn't shown as sent. */
	@Test
	public void theOldFeedbackScreenTellsARefusalFromASend() throws Exception {
		ProfileTest.signedIn();
		// The older screen is launched by its class name; there, an empty publish reaches the
		// server and its refusal shows as "请求错误" while the screen stays open.
		Host host = Host.launch("net.tortavia.app.ui.FeedBack");
		host.click("feedback_publish");
		assertEquals("请求错误", Host.lastToast());
		assertEquals("FeedBack", host.front().getClass().getSimpleName());
		host.type("feedback_content", "字太小了");
		host.click("feedback_publish");
		assertEquals("发送成功", Host.lastToast());
		// Only a successful send leaves the FeedBack screen, landing on the screen whose class is
		// named Settings.
		assertEquals("Settings", host.front().getClass().getSimpleName());
	}

	@Test
	public void theUpdateCheckFollowsTheNewestPublishedVersion() throws Exception {
		ProfileTest.signedIn();
		Host host = settings();
		// With no version published yet, the check answers that the app is current; clicking "好的"
		// by its text closes that answer.
		host.click("version_update");
		assertTrue(host.texts().contains("您当前已是最新版本。"));
		host.click("好的");
		// Publishes version code 2 named 2.0 with a description and a download link, in the form
		// CODE=NAME|DESCRIBE|URL.
		host.step("version:2=2.0|修复了一些问题|http://downloads.example/app-2.0.apk");
		// the answer that names the download comes over https
		java.util.List<String> plain = Host.cleartext(() -> host.click("version_update"));
		assertFalse(plain.contains("/app/device/getAppNewVersion"));
		assertTrue(host.texts().contains("发现新版本(2.0)"));
		assertTrue(host.texts().contains("修复了一些问题"));
	}

	@Test
	public void clearingTheCacheShowsZero() throws Exception {
		ProfileTest.signedIn();
		Host host = settings();
		// Only the label's prefix is matched, since the cache size before clearing varies.
		assertTrue(host.texts().contains("modify_cleanCookie: 清除缓存("));
		host.click("modify_cleanCookie");
		assertEquals("清除缓存成功", Host.lastToast());
		assertTrue(host.texts().contains("modify_cleanCookie: 清除缓存(0KB)"));
	}

	@Test
	public void theGuideEndsAfterItsThirdPage() throws Exception {
		ProfileTest.signedIn();
		Host host = settings();
		host.click("engine");
		assertEquals(GuideActivity.class, host.front().getClass());
		ViewPager pager = (ViewPager) host.view("viewpager");
		// The guide has three pages; moving to index 2 reaches the last one.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		// The return to settings is checked only after 1.5 s of real time and a settle of pending
		// work.
		Thread.sleep(1500);
		host.settle();
		assertEquals(SettingActivity.class, host.front().getClass());
	}

	@Test
	public void helpAboutAndTheMessageListOpenFromSettings() throws Exception {
		ProfileTest.signedIn();
		Host host = settings();
		host.click("onlinehelp");
		// Online help opens no screen and only shows a toast.
		assertEquals("暂无......", Host.lastToast());
		host.click("meneabout");
		assertEquals(AboutActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("tv_about_version: 版本 1.0"));
		// Going back to settings lets the next click find tv_setting_msg.
		host.back();
		host.click("tv_setting_msg");
		assertEquals(SettingsMsg.class, host.front().getClass());
	}
}
