/*
 * Drives the family-doctor SDK's screens under Robolectric through the Host helper, against the
 * Backend routes. Before each test, signIn creates a new user and sets that user's SDK token on
 * the RCSDKManage singleton, so every screen a test launches talks to the backend as that user.
 * Tests mostly click, type and scroll by view id or visible text, then assert on the front
 * activity, the joined screen texts or the last toast. Some tests seed server state first by
 * posting to SDK routes directly. The last test also calls ResponseParser directly with an
 * unreadable reply.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galrarix.lib.base.RCWebViewActivity;
import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.network.IResponseData;
import com.galrarix.sdk.familydoctor.app.RCFDHBPConsultProfessorActivity;
import com.galrarix.sdk.familydoctor.app.RCFDInstitutionsDetailActivity;
import com.galrarix.sdk.familydoctor.app.RCFDQuestionActivity;
import com.galrarix.sdk.familydoctor.app.RCFDSpecialistEvaluateActivity;
import com.galrarix.sdk.familydoctor.app.RCFDSpecialistIntroducedActivity;
import com.galrarix.sdk.familydoctor.app.RCFDSpecialistRecordDetailActivity;
import com.galrarix.sdk.familydoctor.app.ShopShowActivity;
import com.galrarix.sdk.familydoctor.request.response.ResponseParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.DoctorRoutes;
import backend.Store;

/** The family-doctor SDK's features, each through its own screens against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {
	/**
	 * Activities are named by class-name string because Host.launch takes a name rather than a
	 * class.
	 */
	private static final String SPECIALIST = "com.galrarix.sdk.familydoctor.app.RCFDSpecialistActivity";
	private static final String MAIN = "com.galrarix.sdk.familydoctor.app.RCFDMainActivity";

	/** Each test is a new app user holding its own SDK token, as the Home tab hands it to the SDK. */
	@Before
	public void signIn() throws Exception {
		// The same new phone number is passed as both the first and second arguments of
		// createUser.
		String phone = ProfileTest.newPhone();
		JSONObject user = Store.createUser(phone, phone, "secret1");
		// Every SDK request after this carries the token; theReplyParsersErrorBranch shows that a
		// replaced token makes calls fail with a login-expired toast.
		RCSDKManage.getInstance().setToken(DoctorRoutes.issueToken(user.getLong("id")));
	}

	@Test
	public void findASpecialistByDepartmentAndReadHisProfile() throws Exception {
		Host host = Host.launch(SPECIALIST);
		assertTrue(host.texts().contains("王建国"));
		// Picking a department replaces the list rather than adding to it, which is why the first
		// department's doctor is asserted gone.
		host.click("心内科");
		assertTrue(host.texts().contains("张伟"));
		assertFalse(host.texts().contains("王建国"));
		// The expand control relabels itself, so "收起" appearing is the proof that it toggled.
		host.click("展开");
		assertTrue(host.texts().contains("收起"));
		host.item("lv_fd_office", 0);
		assertEquals(RCFDSpecialistIntroducedActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("省心血管病医院"));
	}

	@Test
	public void keepMyListOfDoctors() throws Exception {
		Host host = Host.launch(SPECIALIST);
		host.click("tv_item_doctor_consult_add");
		assertEquals("添加成功", Host.lastToast());
		host.click("心内科");
		host.click("tv_item_doctor_consult_add");
		host.click("我的医生");
		assertTrue(host.texts().contains("王建国") && host.texts().contains("张伟"));
		// A long press on the first row of my doctors opens the menu that offers "移除".
		host.hold("lv_fd_my_doctor", 0);
		host.click("移除");
		assertFalse(host.texts().contains("王建国"));
		host.click("找专家");
		host.click("全科");
		// Once the doctor is removed, his row in the general list shows the add label again.
		assertTrue(host.texts().contains("+ 我的医生"));
	}

	@Test
	public void aVideoConsultEndsInTheEvaluationAndLeavesARecord() throws Exception {
		Host host = Host.launch(SPECIALIST);
		// Starting a video consult lands directly on the evaluation screen, and leaving it already
		// leaves a record behind.
		host.click("视频咨询");
		assertEquals(RCFDSpecialistEvaluateActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("王建国"));
		host.back();
		host.click("咨询记录");
		assertTrue(host.texts().contains("王建国"));
		// the consult service's stand-in ends the consult at once
		assertTrue(host.texts().contains("视频 0 分钟"));
	}

	@Test
	public void reviewARecordReplayItAddTheDoctorAndConsultAgain() throws Exception {
		Host host = Host.launch(SPECIALIST);
		host.click("视频咨询");
		host.back();
		host.click("咨询记录");
		host.item("lv_fd_record", 0);
		assertEquals(RCFDSpecialistRecordDetailActivity.class, host.front().getClass());
		host.click("iv_fd_record_play");
		// Progress at 100 right after the click means the replay runs to its end within the click.
		assertEquals(100, ((ProgressBar) host.view("pb_fd_record_progress")).getProgress());
		host.click("tv_fd_record_add");
		assertEquals("添加成功", Host.lastToast());
		// A doctor added from a record hides that record's add button.
		assertEquals(View.GONE, host.view("tv_fd_record_add").getVisibility());
		host.click("tv_fd_record_consult_again_single");
		assertEquals(RCFDSpecialistEvaluateActivity.class, host.front().getClass());
	}

	@Test
	public void rateADoctorAndSeeTheEvaluationsIWrote() throws Exception {
		Host host = Host.launch(SPECIALIST);
		host.click("视频咨询");
		// Submitting with no stars is refused with the 1-to-5 toast; the second submit with 4
		// stars succeeds.
		host.click("提交");
		assertEquals("评分应为 1 到 5 星", Host.lastToast());
		host.rate("rb_fd_evaluate", 4);
		host.type("et_fd_evaluate_comment", "讲解很耐心");
		host.click("提交");
		assertEquals("评价成功", Host.lastToast());

		// A fresh MAIN launch shows the evaluation under "我的评价", with the doctor's name and title
		// joined by two spaces.
		host = Host.launch(MAIN);
		host.click("我的评价");
		assertTrue(host.texts().contains("讲解很耐心"));
		assertTrue(host.texts().contains("王建国  主任医师"));
	}

	@Test
	public void theFamilyDoctorServiceCard() throws Exception {
		Host host = Host.launch(MAIN);
		assertTrue(host.texts().contains("您还未开通家庭医生服务"));
		host.click("tv_fd_main_consult");
		// Before the service is opened, the consult button only toasts and does not navigate.
		assertEquals("您还未开通家庭医生服务", Host.lastToast());
		// The shop's purchase (a web page) opens the service for the user.
		RCSDKManage.getInstance().post("/fd/service/open", Collections.<String, String>emptyMap());
		host = Host.launch(MAIN);
		assertEquals(View.VISIBLE, host.view("rl_item_fd_card_vip").getVisibility());
		// (?s) lets the dots match across the line breaks between the many view texts; the period
		// must print as two yyyy-MM-dd dates.
		assertTrue(host.texts().matches("(?s).*服务期：\\d{4}-\\d\\d-\\d\\d 至 \\d{4}-\\d\\d-\\d\\d.*"));
		host.click("tv_fd_main_consult");
		assertEquals(RCFDSpecialistEvaluateActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("王建国"));
	}

	@Test
	public void browseOrganizations() throws Exception {
		Host host = Host.launch(MAIN);
		host.click("健康机构");
		assertTrue(host.texts().contains("糖尿病、高血脂等慢病的随访和健康指导。"));
		host.item("rv_fd_main_organization", 0);
		assertEquals(RCFDInstitutionsDetailActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("高血压专家团"));
		host.click("tv_fd_institution_consult");
		assertEquals(RCFDHBPConsultProfessorActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("请选择您为谁咨询"));
	}

	@Test
	public void askAnOrganizationsExpertsByTextAndPhoto() throws Exception {
		Host host = Host.launch(MAIN);
		host.click("健康机构");
		host.click("咨询专家");
		// Completing the questionnaire before a patient is chosen only toasts.
		host.click("去完善");
		assertEquals("请选择您为谁咨询", Host.lastToast());
		host.item("rv_item_hbp_consult_user", 0);
		host.type("et_fd_add_user_name", "王大爷");
		host.click("tv_fd_add_user_save");
		assertTrue(host.texts().contains("王大爷"));
		host.click("去完善");
		host.click("否");
		host.click("无");
		host.type("", "130/85");
		host.click("保存");
		assertTrue(host.texts().contains("已看到王大爷的健康问卷"));
		host.type("et_hbp_consult_professor_edit", "   ");
		// Text of only spaces hides the send button instead of allowing an empty send.
		assertEquals(View.GONE, host.view("tv_hbp_consult_professor_send").getVisibility());
		host.type("et_hbp_consult_professor_edit", "最近血压偏高怎么办？");
		host.click("tv_hbp_consult_professor_send");
		host.click("iv_hbp_consult_photo");
		// with no picture on the device the pick is cancelled; a picture the camera took is sent
		assertNull(host.front().findViewById(R.id.tv_item_hbp_consult_photo));
		Host.photo("bp");
		host.click("iv_hbp_consult_photo");
		// Stopping ends the consult; reopening it later shows the thread read-only, as the visible
		// unclickable marker checks.
		host.click("tv_hbp_consult_professor_stop");
		assertEquals("本次咨询已结束", Host.lastToast());

		host.back();
		host.click("咨询专家");
		assertTrue(host.texts().contains("最近血压偏高怎么办？"));
		host.view("tv_item_hbp_consult_photo");
		assertEquals(View.VISIBLE, host.view("iv_hbp_consult_unclickable").getVisibility());
	}

	@Test
	public void fillInTheQuestionnaireForAPatient() throws Exception {
		Host host = Host.launch(MAIN);
		host.click("健康机构");
		host.click("咨询专家");
		host.item("rv_item_hbp_consult_user", 0);
		host.type("et_fd_add_user_name", "李阿姨");
		host.click("tv_fd_add_user_save");
		host.click("去完善");
		assertEquals(RCFDQuestionActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("李阿姨的健康问卷"));
		host.click("是");
		host.click("高血压");
		assertTrue(host.texts().contains("高血压确诊有几年了？"));
		// Save stays disabled while the follow-up question for the chosen illness is unanswered.
		assertFalse(host.view("activity_health_history_question_save").isEnabled());
		host.click("5年以上");
		host.type("", "150/95");
		// Save is enabled only after both the duration and the blood-pressure reading are given.
		assertTrue(host.view("activity_health_history_question_save").isEnabled());
		host.click("保存");
		assertEquals(RCFDHBPConsultProfessorActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("已完善"));
		assertTrue(host.texts().contains("已看到李阿姨的健康问卷"));
	}

	@Test
	public void theShopAndTheWebPagesOfTheSdk() throws Exception {
		Host host = Host.launch(MAIN);
		host.click("去开通");
		assertEquals(ShopShowActivity.class, host.front().getClass());
		// The shop screen loads the SDK host's shop page in its WebView.
		assertEquals(RCSDKManage.HOST + "/fd/page/shop", shadowOf((WebView) host.view("wv_fd_shop")).getLastLoadedUrl());
		host.back();
		host.click("健康问诊");
		assertEquals(RCWebViewActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("健康问诊"));
	}

	/** Records come 20 a page: the list asks for the next page at its end, and a short page ends it. */
	@Test
	public void recordsArePagedByTwenty() throws Exception {
		// 21 consults, reported as the consult page reports each one that ends.
		Backend.start();
		// Twenty-one consults is one more than a page, so the list needs a second, short page.
		for (int i = 0; i < 21; i++) {
			Map<String, String> consult = new HashMap<>();
			// System.nanoTime keeps each room id distinct from rooms reported in earlier
			// iterations or tests.
			consult.put("room_id", "room" + i + "-" + System.nanoTime());
			consult.put("doctor_id", "102");
			consult.put("start_time", "0");
			consult.put("end_time", "0");
			RCSDKManage.getInstance().post("/fd/consult/report", consult);
			// Each consult is reported and then finished, as the consult page does, so it appears
			// as an ended record.
			RCSDKManage.getInstance().post("/fd/consult/finish", consult);
		}
		Host host = Host.launch(SPECIALIST);
		host.click("咨询记录");
		ListView list = (ListView) host.view("lv_fd_record");
		// The minus one discounts the extra row the adapter counts beyond the records.
		assertEquals(20, list.getAdapter().getCount() - 1);
		host.scroll("lv_fd_record");
		assertEquals(21, list.getAdapter().getCount() - 1);
		host.scroll("lv_fd_record");
		// The second page held one record, fewer than 20, so a further scroll loads nothing and
		// the end label shows.
		assertEquals(21, list.getAdapter().getCount() - 1);
		assertTrue(host.texts().contains("没有更多了"));
	}

	/** A reply whose code is not 0, or that can't be read, goes to the error listener with its message and code. */
	@Test
	public void theReplyParsersErrorBranch() throws Exception {
		Host host = Host.launch(SPECIALIST);
		// Swapping in an unknown token makes the next call come back with a non-zero code, whose
		// message is toasted.
		RCSDKManage.getInstance().setToken("stale");
		host.click("tv_item_doctor_consult_add");
		assertEquals("登录已失效，请重新进入", Host.lastToast());

		// Slot 0 takes the message, or "success", and slot 1 the code; an array is used because
		// the anonymous listener can only write into captured final objects.
		final Object[] error = new Object[2];
		IResponseData data = new IResponseData() {
			@Override
			public void getDataSucceedListener(JSONObject reply) {
				error[0] = "success";
			}

			@Override
			public void getDataErrorListener(String message, int code) {
				error[0] = message;
				error[1] = code;
			}
		};
		// An HTML body cannot be read as a reply, so the parser takes its error branch with the
		// parse-failure message and CODE_DATA.
		ResponseParser.parse("<html>502 Bad Gateway</html>", data);
		assertEquals("数据解析失败", error[0]);
		assertEquals(ResponseParser.CODE_DATA, error[1]);
	}

}
