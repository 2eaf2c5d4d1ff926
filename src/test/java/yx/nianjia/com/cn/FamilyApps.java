package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.utils.StringUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.FamilyStore;
import backend.Store;

/**
 * The family's other users, for the tests: their accounts, and their own apps' requests to the
 * servers (sent as those apps send them), by which they make groups, invite, accept and post.
 */
final class FamilyApps {
	static final String FAMILY_JSP = "http://health.example/app_api/v2.4.1/json_201411/family.jsp";
	static final String POST_JSP = "http://app.example/app_api/v2.4.1/json_201411/uppagepost.jsp";

	private FamilyApps() {
	}

	/** A registered user with a nickname. */
	static JSONObject newUser(String nickname) throws Exception {
		String phone = ProfileTest.newPhone();
		return Store.createUser(phone, phone, "secret1").put("nickname", nickname);
	}

	/** The user is logged in on this device. */
	static void logIn(JSONObject user) {
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user.toString(), UserModel.class));
	}

	/** Another user's app posts to the family .jsp API (a form POST, the app's own values URL-encoded once more). */
	static JSONObject familyJsp(String... nameValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2)
			form.append(i == 0 ? "" : "&").append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		return new JSONObject(post(FAMILY_JSP, "application/x-www-form-urlencoded; charset=UTF-8", form.toString()));
	}

	/** The group that this user's app creates; its id. */
	static String createGroup(JSONObject creator, String name) throws Exception {
		return familyJsp("action", "createFamilyCircle", "userid", creator.getString("id"), "familyname", URLEncoder.encode(name, "UTF-8"))
				.getString("fs_id");
	}

	/** The creator's app invites the user, and the user's app accepts in its messages. */
	static void join(JSONObject creator, String groupId, JSONObject member) throws Exception {
		familyJsp("action", "familyCircleInviteMember", "userid", creator.getString("id"), "fs_id", groupId,
				"name", URLEncoder.encode(member.getString("nickname"), "UTF-8"), "relationship", URLEncoder.encode("家人", "UTF-8"),
				"mobile", member.getString("phone"), "email", "", "isuseapp", "1");
		assertEquals("true", familyJsp("action", "memberAcceptJoinFamilyCircle", "userid", member.getString("id"),
				"mid", lastMessage(member).getString("id")).getString("type"));
	}

	/** The newest system message to the user, as the user's app lists it. */
	static JSONObject lastMessage(JSONObject user) throws Exception {
		return FamilyStore.lastMessage(user.getLong("id"));
	}

	/** The user's app publishes a text post (the multipart POST the app sends). */
	static void publish(JSONObject user, String content) throws Exception {
		String boundary = "----family";
		StringBuilder body = new StringBuilder();
		String[] fields = {"action", "setArticleAdd", "userid", user.getString("id"), "content", content, "fs_id", "0", "fs_type", "4", "filenum", "0"};
		for (int i = 0; i < fields.length; i += 2)
			body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(fields[i])
					.append("\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(fields[i + 1]).append("\r\n");
		body.append("--").append(boundary).append("--\r\n");
		assertEquals("true", new JSONObject(post(POST_JSP, "multipart/form-data; boundary=" + boundary, body.toString())).getString("type"));
	}

	/** A user's app asks the new API (the parameters in the query, signed with the token, as the app sends them). */
	static JSONObject newApi(String url, String... nameValues) throws Exception {
		RequestParams params = new RequestParams(url);
		for (int i = 0; i < nameValues.length; i += 2)
			params.addQueryStringParameter(nameValues[i], nameValues[i + 1]);
		StringBuilder query = new StringBuilder("token=").append(StringUtil.getToken(params));
		for (int i = 0; i < nameValues.length; i += 2)
			query.append('&').append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		return new JSONObject(post(url + "?" + query, "application/x-www-form-urlencoded", ""));
	}

	private static String post(String url, String contentType, String body) throws Exception {
		Backend.start();
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			in.transferTo(answer);
			return answer.toString("UTF-8");
		}
	}
}
