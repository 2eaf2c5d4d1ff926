/*
 * The tests drive the Home tab and the Talk posting screen: home() makes sure HomeFragment fills
 * the launcher's content frame, and postMoment writes a small PNG and posts it with text through
 * Talk. They then check the feed's order after a refresh, the banner and its picture, posting from
 * the gallery and the empty-post toast. They also cover the service shortcuts and their URLs,
 * video-consult activation and the token endpoint's signature check.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.galrarix.sdk.familydoctor.app.RCFDSpecialistActivity;
import com.obdetra.health.ui.activity.CareHealthActivity;
import com.obdetra.health.ui.activity.VideoInterrogationActivationActivity;
import com.obdetra.health.ui.activity.WebActivity;
import com.obdetra.health.ui.fragment.HomeFragment;

import net.tortavia.app.ui.Talk;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.HomeRoutes;
import yx.nianjia.com.cn.R;

/** The Home tab and a care photo moment, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** The launcher with the Home tab showing (until the launcher joins the tab, it is put where the launcher's tabs go). */
	static Host home() throws Exception {
		Host host = Host.launch();
		FragmentActivity primary = (FragmentActivity) host.front();
		// When the content frame holds another fragment, commitNow swaps HomeFragment in
		// synchronously, so its views exist before settle runs and before callers look them up.
		if (!(primary.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HomeFragment))
			primary.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, new HomeFragment()).commitNow();
		host.settle();
		return host;
	}

	/** Posts a care photo moment through Talk, as CareHealthActivity's camera button hands it a picture. */
	static void postMoment(String text) throws Exception {
		// nanoTime keeps each picture's name distinct, so two posts in one test never share a
		// file.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "care" + System.nanoTime() + ".png");
		// An 8x8 PNG written with the JVM's ImageIO gives Talk a real image file to read.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Talk.class).putExtra("path", picture.getPath()));
		host.type("talk_et_moment", text);
		host.click("talk_tv_post");
	}

	@Test
	public void theHomePageShowsTheBannerAndMyFamilysPosts() throws Exception {
		CareTaskTest.logIn("home");
		// The first moment goes up before Home opens and the second while it is showing, so
		// pull("") is needed before the feed lists the second.
		postMoment("陪妈妈散步");
		assertEquals("发表成功", Host.lastToast());
		Host host = home();
		postMoment("给爸爸量血压");
		host.pull("");
		android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) host.view("swipeMenuRecyclerView");
		// Item 1 holds the newer post and item 2 the older, so the feed runs newest first. Each
		// scroll needs settle before the rows are bound.
		list.scrollToPosition(1);
		host.settle();
		assertTrue(host.texts().contains("tv_describe: 给爸爸量血压"));
		list.scrollToPosition(2);
		host.settle();
		assertTrue(host.texts().contains("tv_describe: 陪妈妈散步"));
		// The banner's ViewPager is the banner view's first child, and its adapter holds two
		// pages.
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) ((android.view.ViewGroup) host.view("banner")).getChildAt(0);
		assertEquals(2, banner.getAdapter().getCount());
		// the banner's picture is served and shown
		host.settle();
		assertTrue(((android.widget.ImageView) banner.getChildAt(0)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void aCarePhotoPickedFromTheGalleryIsPosted() throws Exception {
		CareTaskTest.logIn("photo");
		// Host.photo prepares a gallery picture that the picker then lists as walk.jpg.
		Host.photo("walk");
		Host host = Host.launch(CareHealthActivity.class.getName());
		host.click("talk_ib_camera");
		host.click("从相册选择");
		host.click("walk.jpg");
		// Picking the picture leads to Talk, the same screen postMoment uses.
		assertEquals(Talk.class, host.front().getClass());
		host.type("talk_et_moment", "今天陪奶奶晒太阳");
		host.click("talk_tv_post");
		assertEquals("发表成功", Host.lastToast());
		host = home();
		((android.support.v7.widget.RecyclerView) host.view("swipeMenuRecyclerView")).scrollToPosition(1);
		host.settle();
		// The gallery post shows up at item 1 of the feed.
		assertTrue(host.texts().contains("tv_describe: 今天陪奶奶晒太阳"));
	}

	@Test
	public void anEmptyMomentIsNotPosted() throws Exception {
		CareTaskTest.logIn("empty");
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), Talk.class));
		host.click("talk_tv_post");
		assertEquals("写点什么吧...", Host.lastToast());
		// No service was started, so an empty moment never reaches the upload step.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aServiceShortcutOpensItsPageWithMyAccount() throws Exception {
		JSONObject user = CareTaskTest.logIn("web");
		Host host = home();
		// Item 6 of the shortcut grid opens the web page with the user's id and account appended
		// to the target URL.
		host.item("gv_func", 6);
		assertEquals(WebActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("web_tv_title: 健康知识"));
		WebView page = (WebView) host.view("webview");
		assertEquals("https://molihealth.wy.guahao.com/molihealth/tokenredirect?target=/found/donline&token=10000000000?userid="
				+ user.getLong("id") + "&token=" + user.getString("account"), shadowOf(page).getLastLoadedUrl());
		// a link followed in the page carries the stored login cookie
		((com.obdetra.health.AppContext) host.front().getApplication()).setProperty("cookie", "JSESSIONID=abc123;");
		// Following a link copies the stored cookie property into CookieManager for that link's
		// URL, minus the trailing ';'.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://app.vendor.example/html/news.html");
		assertEquals("JSESSIONID=abc123", android.webkit.CookieManager.getInstance().getCookie("https://app.vendor.example/html/news.html"));
		// This click must leave the web page, because the next step clicks the banner on Home.
		host.click("web_tv_title");
		((android.view.ViewGroup) ((android.view.ViewGroup) host.view("banner")).getChildAt(0)).getChildAt(0).performClick();
		host.settle();
		// The banner's first page opens its own web page with its own title.
		assertTrue(host.texts().contains("web_tv_title: 关爱老人健康讲座"));
		host.back();
		// Item 7 leads to the care screen rather than a web page.
		host.item("gv_func", 7);
		assertEquals(CareHealthActivity.class, host.front().getClass());
	}

	@Test
	public void theVideoConsultOpensOnceActivatedByACode() throws Exception {
		CareTaskTest.logIn("video");
		Host host = home();
		// Before activation, item 2 opens the activation screen instead of the consult.
		host.item("gv_func", 2);
		assertEquals(VideoInterrogationActivationActivity.class, host.front().getClass());
		host.click("ib_device_scan_device");
		host.type("", "NOT-A-CODE");
		host.click("扫描");
		assertEquals("激活码无效", Host.lastToast());
		host.back();
		host.item("gv_func", 2);
		host.click("ib_device_scan_device");
		// A code issued by HomeRoutes is accepted where the unknown code was refused.
		host.type("", HomeRoutes.issueActivationCode(30));
		host.click("扫描");
		assertEquals("激活成功", Host.lastToast());
		host.item("gv_func", 2);
		assertEquals(RCFDSpecialistActivity.class, host.front().getClass());
		// The SDK token is captured after the first opening, and a second opening must leave it
		// unchanged.
		String sdkToken = com.galrarix.lib.base.manage.RCSDKManage.getInstance().getToken();
		host.back();
		host.item("gv_func", 2);
		assertEquals(sdkToken, com.galrarix.lib.base.manage.RCSDKManage.getInstance().getToken());
	}

	@Test
	public void theTokenRequestMustBeSignedAsTheAppSignsIt() throws Exception {
		JSONObject user = CareTaskTest.logIn("sign");
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams();
		params.addQueryStringParameter("userId", String.valueOf(user.getLong("id")));
		// The token signs only userId, computed as the app computes it.
		String signed = com.obdetra.health.utils.StringUtil.getToken(params);
		String url = "http://server.health.example/app/user/getDongYaToken";
		// The same signature yields -106 for the id it was made for and -2 for the next id, so the
		// answer's code depends on whether userId matches the signature.
		assertEquals(-106, new JSONObject(CareTaskTest.post(url, "userId=" + user.getLong("id") + "&token=" + signed)).getInt("code"));
		assertEquals(-2, new JSONObject(CareTaskTest.post(url, "userId=" + (user.getLong("id") + 1) + "&token=" + signed)).getInt("code"));
	}
}
