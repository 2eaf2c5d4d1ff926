/*
 * Drives the profile screens against the test backend. signedIn creates a user in Store and writes
 * it into the app's stored user info and data token, as the login screen leaves them. Each test
 * then launches screens through Host, clicks and types by view id or text, and checks toasts,
 * shown texts and the user's JSON record. The assertions read that record after acting, so they
 * rely on it being what the backend keeps.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.ProfileActivity;

import java.io.File;
import java.io.FileOutputStream;

import net.tortavia.app.ui.EmergencyContactActivity;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Incremented by every newPhone call, so numbers made in one run differ in their low digits.
	 */
	private static int accounts;

	static JSONObject signedIn() throws Exception {
		// Defaults to a user with the full profile and two emergency contacts.
		return signedIn(true);
	}

	/** A registered user (with a profile and two emergency contacts, or as freshly registered), signed in on this phone as the login screen leaves it. */
	static JSONObject signedIn(boolean profile) throws Exception {
		String phone = newPhone();
		JSONObject user = Store.createUser(phone, phone, "secret1");
		// Without these fields the user stays as Store created it, which the password test uses.
		if (profile)
			user.put("nickname", "老王").put("sex", 2).put("height", 160).put("weight", 55).put("birthday", "1950-3-2")
				.put("age", 76).put("provinceId", 44).put("cityId", 3).put("areaId", 0).put("cardId", "440301195003020021")
				.put("bloodType", "A").put("drugAllergy", "青霉素").put("criticalIllness", "高血压")
				.put("sosContacts", new JSONArray()
						.put(new JSONObject().put("id", 901).put("relation", "儿子").put("name", "王小").put("mobile", "13700000000"))
						.put(new JSONObject().put("id", 902).put("relation", "女儿").put("name", "王丽").put("mobile", "13700000001")));
		Context context = RuntimeEnvironment.getApplication();
		// Gson maps the JSON fields by name onto UserModel, so the field names above must match
		// its properties.
		UserSP.setUserInfo(context, new Gson().fromJson(user.toString(), UserModel.class));
		// Derives the token from the id and password; the password test later checks that it is
		// derived again from the new password.
		Util.setDataToken(context, "config", "data_token", Util.getLoginSeccPwd(user.getLong("id"), "secret1"));
		return user;
	}

	/** A mobile number that no other test's user has: the test classes share the backend, so they share this counter. */
	static String newPhone() {
		// Example: accounts becomes 1 and nanoTime % 1000 is 123, so 1 + 1230000 = 1230001, padded
		// to eight digits, gives "13701230001".
		return String.format("137%08d", ++accounts + (int) (System.nanoTime() % 1000) * 10000);
	}

	private static Host profile() throws Exception {
		// Launched by class name rather than through the More tab, which only the first test
		// walks.
		return Host.launch("com.obdetra.health.ui.activity.ProfileActivity");
	}

	private static Host editing() throws Exception {
		Host host = profile();
		// The same control is clicked again later to save the edits.
		host.click("edit_myprofile_save");
		return host;
	}

	@Test
	public void myProfileShowsWhatTheServerKeeps() throws Exception {
		JSONObject me = signedIn();
		// Two bindings, so the device line lists both names in the order they were bound.
		backend.DeviceRoutes.bind(me.getLong("id"), "C4:7C:8D:6A:12:34", "手环", 13);
		backend.DeviceRoutes.bind(me.getLong("id"), "BG0001", "血糖仪", 2);
		// as the More tab opens it, having asked the server for my details
		Host host = Host.launch();
		host.click("rb_more");
		host.click("imgv_head");
		String texts = host.texts();
		assertTrue(texts.contains("edit_myprofile_nickname: 老王"));
		// An 18-character card number shows its first eight characters followed by ten stars.
		assertTrue(texts.contains("edit_myprofile_txt_shenfenzheng: 44030119**********"));
		assertTrue(texts.contains("edit_myprofile_txt_phone: " + me.getString("phone")));
		assertTrue(texts.contains("edit_myprofile_txtsex: 女"));
		assertTrue(texts.contains("edit_myprofile_txt_city: 广东 深圳市"));
		assertTrue(texts.contains("bind_device:  手环 血糖仪"));
		// The second tab holds the medical details and the emergency contacts.
		host.click("family_radio_tab2");
		texts = host.texts();
		assertTrue(texts.contains("hospital_bloodgroup: A"));
		assertTrue(texts.contains("txtname: 王小"));
		assertTrue(texts.contains("txtname: 王丽"));
	}

	@Test
	public void editedDetailsAreStoredAndShownAgain() throws Exception {
		JSONObject me = signedIn();
		backend.DeviceRoutes.bind(me.getLong("id"), "C4:7C:8D:6A:12:34", "手环", 13);
		Host host = editing();
		host.click("edit_myprofile_item_nick");
		host.type("", "王大爷");
		host.click("确定");
		host.click("linear_myprofile_itemsex");
		host.click("男");
		host.click("edit_myprofile_item_height");
		host.pick("180");
		// Backing out of the height dialog drops the picked 180, so the saved height stays 160.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
		host.settle();
		host.click("edit_myprofile_save");
		assertEquals("保存成功", Host.lastToast());
		assertEquals("王大爷", me.getString("nickname"));
		assertEquals(1, me.getInt("sex"));
		assertEquals(160, me.getInt("height"));
		assertEquals("王大爷", UserSP.getUserInfo(RuntimeEnvironment.getApplication()).getNickname());
		// A new screen reads the saved values again, and the device binding survives the edit.
		String texts = profile().texts();
		assertTrue(texts.contains("edit_myprofile_nickname: 王大爷") && texts.contains("bind_device:  手环"));
	}

	@Test
	public void aWrongIdCardNumberIsRefusedAndAGoodOneIsMasked() throws Exception {
		JSONObject me = signedIn();
		Host host = editing();
		host.click("edit_myprofile_shenfenzheng");
		// Five digits are refused with a toast, and the card number is left unchanged.
		host.type("", "12345");
		host.click("确定");
		assertEquals("身份证号码输入有误", Host.lastToast());
		host.click("edit_myprofile_shenfenzheng");
		// Eighteen characters ending in X are accepted; the screen masks the number, but the saved
		// value is the full one.
		host.type("", "11010119800101001X");
		host.click("确定");
		assertTrue(host.texts().contains("edit_myprofile_txt_shenfenzheng: 11010119**********"));
		host.click("edit_myprofile_save");
		assertEquals("11010119800101001X", me.getString("cardId"));
	}

	@Test
	public void aNewProfilePhotoIsUploadedAndKept() throws Exception {
		JSONObject me = signedIn();
		// Camera permission is granted so the photo chooser opens; Host.photo places an image
		// named picked.jpg for the library to offer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Host.photo("picked");
		Host host = editing();
		host.click("edit_myprofile_img_icon");
		host.click(RuntimeEnvironment.getApplication().getString(yx.nianjia.com.cn.R.string.media_library));
		host.tap("picked.jpg");
		assertEquals("头像修改成功", Host.lastToast());
		String head = me.getString("headImg");
		// The server returns a web address for the new image, and the stored user info takes the
		// same value.
		assertTrue(head.startsWith("http://"));
		assertEquals(head, UserSP.getUserInfo(RuntimeEnvironment.getApplication()).getHeadImg());
	}


	@Test
	public void aChangedPasswordReplacesTheOldOneAndTheSign() throws Exception {
		// A freshly registered user, without profile fields.
		JSONObject me = signedIn(false);
		Host host = editing();
		host.click("edit_myprofile_item_psw");
		host.type("edit_psw_old", "secret1");
		host.type("edit_psw_new", "secret2");
		host.type("edit_psw_confirm", "secret2");
		host.click("确定");
		host.settle();
		assertEquals("密码修改成功", Host.lastToast());
		// The stored token is recomputed from the new password.
		assertEquals(Util.getLoginSeccPwd(me.getLong("id"), "secret2"), Util.getDataToken(RuntimeEnvironment.getApplication(), "config", "data_token"));
		// Asking the backend directly with the old password is refused, so secret1 no longer
		// works.
		JSONObject login = new JSONObject(get("/app_api/v2.4.1/json_201411/user.jsp?action=setpwd&userid=" + me.getLong("id")
				+ "&oldPassword=secret1&newPassword=x"));
		assertEquals("false", login.getString("type"));
	}

	@Test
	public void passwordsAreCheckedBeforeAsking() throws Exception {
		signedIn();
		Host host = editing();
		host.click("edit_myprofile_item_psw");
		host.type("edit_psw_old", "secret1");
		// "ab" has two characters, below the minimum of three, so it is refused.
		host.type("edit_psw_new", "ab");
		host.type("edit_psw_confirm", "ab");
		host.click("确定");
		assertEquals("密码最小长度为3", Host.lastToast());
		host.click("edit_myprofile_item_psw");
		host.type("edit_psw_old", "secret1");
		host.type("edit_psw_new", "secret2");
		// The new and confirmed passwords differ, which is the second check.
		host.type("edit_psw_confirm", "secret3");
		host.click("确定");
		assertEquals("两次密码输入不一致!", Host.lastToast());
	}

	/** Asks the backend as the app would (a GET of the old API), for checking what it keeps. */
	static String get(String pathAndQuery) throws Exception {
		// The backend must be running before the request is sent.
		backend.Backend.start();
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.example" + pathAndQuery).openConnection();
		// try-with-resources closes the stream even when reading fails.
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void aNewPhoneNumberIsBoundWithItsCode() throws Exception {
		JSONObject me = signedIn();
		Host host = editing();
		host.click("edit_myprofile_item_phone");
		// Five digits are not a valid mobile number, so no code is sent.
		host.type("et_binding_id", "12345");
		host.click("btn_binding_getyzm");
		assertEquals("输入的不是有效的手机号码", Host.lastToast());
		host.type("et_binding_id", "13612345678");
		host.click("btn_binding_getyzm");
		assertEquals("验证码发送成功", Host.lastToast());
		host.type("et_binding_yzm", "000000");
		host.click("btn_binging_success");
		assertEquals("验证码错误", Host.lastToast());
		// Store keeps the last code texted to a number, and binding succeeds only with that code.
		host.type("et_binding_yzm", Store.lastSms("13612345678"));
		host.click("btn_binging_success");
		assertEquals("绑定成功", Host.lastToast());
		assertEquals("13612345678", me.getString("phone"));
		// After binding, the profile screen is in front again.
		assertEquals(ProfileActivity.class, host.front().getClass());
	}

	@Test
	public void emergencyContactsAreAddedEditedAndDeleted() throws Exception {
		JSONObject me = signedIn();
		// The first number has dashes and the second does not; picking the second avoids depending
		// on how dashes are handled.
		PhoneContacts.fill("张三", "139-0000-1111", "李四", "13900002222");
		Host host = editing();
		host.click("family_radio_tab2");
		host.click("addcotactperson");
		// Index 1 picks 李四, whose number then fills the contact form.
		host.item("contacts_listview", 1);
		assertEquals(EmergencyContactActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("emergency_phone: 13900002222"));
		host.type("emergency_relation", "邻居");
		host.click("emergency_save");
		JSONArray contacts = me.getJSONArray("sosContacts");
		// The two contacts from signedIn plus the new one, which is appended at index 2.
		assertEquals(3, contacts.length());
		assertEquals("李四", contacts.getJSONObject(2).getString("name"));
		assertEquals("邻居", contacts.getJSONObject(2).getString("relation"));

		// Editing opens the form with the contact in it.
		host = editing();
		host.click("family_radio_tab2");
		host.click("linearonclick");
		assertTrue(host.texts().contains("emergency_name: 王小"));
		assertTrue(host.texts().contains("emergency_relation: 儿子"));
		host.type("emergency_phone", "13711112222");
		host.click("emergency_save");
		// Editing the first contact changes its mobile and keeps its name.
		assertEquals("13711112222", me.getJSONArray("sosContacts").getJSONObject(0).getString("mobile"));
		assertEquals("王小", me.getJSONArray("sosContacts").getJSONObject(0).getString("name"));

		host = editing();
		host.click("family_radio_tab2");
		host.click("imageviewmobile");
		assertEquals("删除成功", Host.lastToast());
		// Deleting from the list removes one of the three contacts.
		assertEquals(2, me.getJSONArray("sosContacts").length());
	}

}
