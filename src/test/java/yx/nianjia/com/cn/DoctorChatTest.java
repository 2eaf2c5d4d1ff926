package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.google.gson.Gson;
import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.ConsultService;
import backend.Store;

/** The older version's doctor questions. */
@RunWith(RobolectricTestRunner.class)
public class DoctorChatTest {
	private static final String QUESTION = "最近三天头晕，早上起床时更明显，血压偏高怎么办";

	/** A registered user, logged in as the login screen leaves it: the stored user and the sign. */
	private static JSONObject logIn(String nickname) throws Exception {
		Backend.start();
		String phone = ProfileTest.newPhone();
		JSONObject user = Store.createUser(phone, phone, "secret1").put("nickname", nickname);
		Context context = RuntimeEnvironment.getApplication();
		UserSP.setUserInfo(context, new Gson().fromJson(user.toString(), UserModel.class));
		Util.setDataToken(context, "config", "data_token", Util.getLoginSeccPwd(user.getLong("id"), "secret1"));
		return user;
	}

	/** The logged-in user's app asks a question as the ask screen does; returns the new question's id. */
	private static int ask(String text) throws Exception {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Map<String, Object> params = new HashMap<>();
		params.put("action", "createProblem");
		params.put("age", 70);
		params.put("sex", URLEncoder.encode("女", "UTF-8"));
		params.put("text", URLEncoder.encode(text, "UTF-8"));
		params.put("userid", UserSP.getUserInfo(app).getId());
		params.put("filenum", "0");
		params.put("sign", Util.getDataToken(app, "config", "data_token"));
		Result result = ApiClient.chunyu_httpsendmsg(app, params, new HashMap<>());
		assertTrue(result.getMessage(), result.OK());
		return Integer.parseInt(result.getExMessage());
	}

	/** Taps a row of a pull-to-refresh list. */
	private static void row(Host host, int position) {
		ListView list = ((PullToRefreshListView) host.view("listview")).getRefreshableView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		host.settle();
	}

	/** The texts of each row of the screen's list, as scrolling through it shows them. */
	private static java.util.List<String> rows(Host host) {
		ListView list = ((PullToRefreshListView) host.view("listview")).getRefreshableView();
		android.widget.ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		java.util.List<String> rows = new java.util.ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(adapter.getView(i, null, list), row);
			rows.add(row.toString());
		}
		return rows;
	}

	private static void texts(android.view.View view, StringBuilder out) {
		if (view.getVisibility() != android.view.View.VISIBLE)
			return;
		if (view instanceof android.widget.TextView)
			out.append(((android.widget.TextView) view).getText()).append('|');
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				texts(((android.view.ViewGroup) view).getChildAt(i), out);
	}

	private static boolean shown(Host host, String id) {
		return host.view(id).isShown();
	}

	/** The files of a question that reached the server. */
	private static Map<String, byte[]> files(int problemId) {
		Map<String, byte[]> mine = new HashMap<>();
		for (Map.Entry<String, byte[]> file : ConsultService.files().entrySet())
			if (file.getKey().startsWith(problemId + "_"))
				mine.put(file.getKey(), file.getValue());
		return mine;
	}

	/** The answered questions, then ask a doctor with a picture; too short a text is not sent. */
	@Test
	public void askADoctorWithAPicture() throws Exception {
		JSONObject other = logIn("老周");
		ConsultService.open(other.getLong("id"), 30);
		ConsultService.answer("302", ask("空腹血糖7.2算高吗，需要吃药吗，平时该注意什么"), "偏高，先控制饮食，一个月后复查。");
		ConsultService.answer("303", ask("老人夜里腿抽筋是缺钙吗，要不要补钙片"), "可以先查一下血钙。");
		JSONObject me = logIn("老王");
		ConsultService.open(me.getLong("id"), 30);
		Host host = Host.launch("net.tortavia.app.ui.DoctorChatList");
		assertTrue(rows(host).get(0).contains("老人夜里腿抽筋") && rows(host).get(0).contains("可以先查一下血钙。"));
		assertTrue(rows(host).get(1).contains("空腹血糖7.2") && rows(host).get(1).contains("张敏"));

		host.click("ll_tiwen");
		assertTrue(host.texts().contains("有效期至"));
		host.type("edit_content", "头晕怎么办");
		int before = ConsultService.newestUnanswered();
		host.click("tv_post");
		assertEquals("问题描述请多于15个字", Host.lastToast());
		assertEquals(before, ConsultService.newestUnanswered());

		host.type("edit_content", QUESTION);
		host.type("edit_item", "68");
		Host.photo("head");
		host.click("post_item_image_one");
		host.click("从相册选择");
		host.tap("head.jpg");
		host.click("tv_post");
		assertEquals("DoctorChatContent", host.front().getClass().getSimpleName());
		assertTrue(host.texts().contains(QUESTION));
		assertTrue(shown(host, "iv_showimg"));
		int id = ConsultService.newestUnanswered();
		assertTrue(id > before);
		assertEquals(1, files(id).size());
		assertTrue(files(id).keySet().iterator().next().endsWith(".jpg"));
		assertTrue(files(id).values().iterator().next().length > 0);
		// no answer yet: nothing to rate
		assertFalse(shown(host, "btn_pinglun"));
	}

	/** Without the consult service the ask screen only tells so, and sends nothing. */
	@Test
	public void askingNeedsTheConsultService() throws Exception {
		logIn("老钱");
		Host host = Host.launch("net.tortavia.app.ui.DoctorChatList");
		host.click("ll_tiwen");
		host.step("wait:0.5");
		assertTrue(host.texts().contains("您还没有开通医生咨询服务"));
		int before = ConsultService.newestUnanswered();
		host.click("btn_item");
		host.click("tv_post");
		assertTrue(host.texts().contains("您还没有开通医生咨询服务"));
		host.click("btn_item");
		assertEquals(before, ConsultService.newestUnanswered());
	}

	/** Follow a question up with text and voice, then rate the answer; a rated question takes no more follow-ups. */
	@Test
	public void followUpWithVoiceThenRate() throws Exception {
		JSONObject me = logIn("老李");
		ConsultService.open(me.getLong("id"), 30);
		int id = ask(QUESTION);
		ConsultService.answer("301", id, "建议连续测量一周血压，少盐饮食。");

		Host host = Host.launch("net.tortavia.app.ui.DoctorChatHistory");
		row(host, 0);
		assertTrue(host.texts().contains("建议连续测量一周血压，少盐饮食。"));
		host.click("btn_sendMsg");
		assertEquals("提交内容不能为空!", Host.lastToast());
		host.type("et_sendmessage", "今天早上量的是150/95");
		host.click("btn_sendMsg");
		host.click("ivPopUp");
		host.press("btn_rcd", 3);
		assertEquals(4, rows(host).size());
		assertTrue(rows(host).get(2).contains("今天早上量的是150/95"));
		ListView list = ((PullToRefreshListView) host.view("listview")).getRefreshableView();
		assertEquals("the list was told of each change", list.getAdapter().getCount(), list.getCount());
		Map<String, byte[]> voice = files(id);
		assertEquals(1, voice.size());
		assertTrue(voice.keySet().iterator().next().endsWith(".amr"));
		assertTrue(new String(voice.values().iterator().next(), StandardCharsets.ISO_8859_1).startsWith("#!AMR\n"));

		// rated on another screen, the question takes no more follow-ups, and the first screen says so when it sends one
		Host rating = Host.launch("net.tortavia.app.ui.DoctorChatHistory");
		row(rating, 0);
		rating.click("btn_pinglun");
		rating.click("iv_xing5");
		rating.type("edit_content", "回答很详细");
		rating.click("btn_ok");
		assertEquals("DoctorChatContent", rating.front().getClass().getSimpleName());
		assertTrue(shown(rating, "btn_overqus"));
		assertFalse(shown(rating, "ll_zhuiwen"));
		host.click("ivPopUp");
		host.type("et_sendmessage", "还有一个问题");
		host.click("btn_sendMsg");
		assertEquals("问题已评价，咨询已结束", Host.lastToast());

		// opened again, the question stays rated and closed
		host = Host.launch("net.tortavia.app.ui.DoctorChatHistory");
		row(host, 0);
		assertFalse(shown(host, "ll_zhuiwen"));
		assertFalse(shown(host, "btn_pinglun"));
		// the server refuses a follow-up on a rated question too
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		java.util.ArrayList<org.apache.commons.httpclient.NameValuePair> form = new java.util.ArrayList<>();
		form.add(new org.apache.commons.httpclient.NameValuePair("action", "createProblemAdd"));
		form.add(new org.apache.commons.httpclient.NameValuePair("problem_id", String.valueOf(id)));
		form.add(new org.apache.commons.httpclient.NameValuePair("text", "still"));
		form.add(new org.apache.commons.httpclient.NameValuePair("userid", me.getString("id")));
		form.add(new org.apache.commons.httpclient.NameValuePair("sign", Util.getDataToken(app, "config", "data_token")));
		assertFalse(ApiClient.chunyu_doublesendmsg(app, form, null).OK());
	}

	/** Stars: tapping above the rating fills up to the tapped star; tapping at or below it drops it to one less. */
	@Test
	public void ratingStarsRule() throws Exception {
		JSONObject me = logIn("老赵");
		ConsultService.open(me.getLong("id"), 30);
		int id = ask(QUESTION);
		ConsultService.answer("302", id, "请复查血糖。");
		Host host = Host.launch("net.tortavia.app.ui.DoctorChatHistory");
		row(host, 0);
		host.click("btn_pinglun");
		host.click("iv_xing5");
		host.click("iv_xing3");
		host.click("btn_ok");
		assertEquals("2", problemStar(id));
	}

	/** The stars a question was rated with, as a doctor's page shows them (by the star drawables). */
	private static String problemStar(int id) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://api.example/act/json/chunyu.jsp?action=doctorDetail&pages=1&doctor_id=302&userid="
						+ UserSP.getUserInfo(RuntimeEnvironment.getApplication()).getId() + "&sign="
						+ Util.getDataToken(RuntimeEnvironment.getApplication(), "config", "data_token")).openConnection();
		JSONObject page = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		for (int i = 0; i < page.getJSONArray("dataArr").length(); i++)
			if (page.getJSONArray("dataArr").getJSONObject(i).getInt("problem_id") == id)
				return page.getJSONArray("dataArr").getJSONObject(i).getString("problem_star");
		return null;
	}

	/** My questions, answered or waiting, newest first; a row opens the question as mine. */
	@Test
	public void myQuestionHistory() throws Exception {
		JSONObject me = logIn("老张");
		ConsultService.open(me.getLong("id"), 30);
		int first = ask("膝盖疼了一个多月，上下楼梯更疼，需要拍片吗");
		ask("晚上总是睡不着，凌晨三点就醒，有什么好办法");
		ConsultService.answer("303", first, "建议先到骨科拍片检查。");

		Host host = Host.launch("net.tortavia.app.ui.DoctorChatHistory");
		java.util.List<String> rows = rows(host);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains("晚上总是睡不着") && rows.get(0).contains("等待医生回复"));
		assertTrue(rows.get(1).contains("膝盖疼了一个多月") && rows.get(1).contains("医生已回复") && rows.get(1).contains("王建国"));
		row(host, 1);
		assertTrue(host.texts().contains("建议先到骨科拍片检查。"));
		assertTrue(shown(host, "ll_zhuiwen"));
		assertTrue(shown(host, "btn_pinglun"));
	}

	/** The doctors, one doctor's answers (anyone's questions), one opened; someone else's question can't be followed up. */
	@Test
	public void doctorsAndTheirAnswers() throws Exception {
		JSONObject other = logIn("老周");
		ConsultService.open(other.getLong("id"), 30);
		int theirs = ask("父亲血压160/100，吃药后还是高，要换药吗");
		ConsultService.answer("301", theirs, "需要在医生指导下调整用药。");
		JSONObject me = logIn("老孙");
		ConsultService.open(me.getLong("id"), 30);
		int mine = ask("最近心慌，走路快了就喘，要做什么检查");
		ConsultService.answer("301", mine, "建议做心电图和心脏彩超。");

		Host host = Host.launch("net.tortavia.app.ui.DoctorList");
		assertTrue(rows(host).size() >= 3);
		host.tap("李文华");
		assertEquals("DoctorIntro", host.front().getClass().getSimpleName());
		assertTrue(host.texts().contains("主任医师/心血管内科"));
		assertTrue(rows(host).get(0).contains("最近心慌"));
		assertTrue(rows(host).get(1).contains("父亲血压160/100"));
		host.tap("Q：父亲血压160/100，吃药后还是高，要换药吗");
		assertTrue(host.texts().contains("需要在医生指导下调整用药。"));
		assertTrue(shown(host, "btn_tiwen"));
		assertFalse(shown(host, "ll_zhuiwen"));

		// the doctor page's "more doctors" goes back to the doctors
		host.back();
		host.click("ll_doctor_list");
		assertEquals("DoctorList", host.front().getClass().getSimpleName());
	}
}
