/*
 * Covers the check-up report screens. uploaded posts a multipart form straight to the backend, as
 * the app's upload does, so reports exist before the screen opens. openReports launches the report
 * list for a member's id and phone. One test checks that the newest report shows first and that
 * the date list switches to an older one; the other walks the upload form's checks through to a
 * successful upload.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import net.tortavia.app.ui.ExperienceReportActivity;
import net.tortavia.app.ui.HealthExamActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Viewing a member's check-up reports and uploading one (ExperienceReportActivity, HealthExamActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	static Host openReports(JSONObject user) throws Exception {
		// The screen takes the member from these two extras, so the member never has to be signed
		// in here.
		return Host.launch(new Intent(RuntimeEnvironment.getApplication(), ExperienceReportActivity.class)
				.putExtra("userId", user.getLong("id")).putExtra("phone", user.getString("phone")));
	}

	/** A report the member uploaded earlier from their own phone, posted as the app posts it. */
	static void uploaded(JSONObject user, String date, String mechanism) throws Exception {
		// The form fields give the action, the member, the institution, a remark and the date,
		// plus one image part of three bytes.
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("action", "saveHealthPresent").addFormDataPart("userid", String.valueOf(user.getLong("id")))
				.addFormDataPart("mechanism_name", mechanism).addFormDataPart("remarks", "无备注").addFormDataPart("date", date)
				.addFormDataPart("123", "page1.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
				.build();
		try (Response response = new OkHttpClient().newCall(new Request.Builder()
				.url("http://api.example/app_api/v2.4.1/json_201411/upLoadHealth_mer.jsp").post(body).build()).execute()) {
			// An errorCode of "0" means the backend accepted the report; any other value fails the
			// test here, before any screen opens.
			assertEquals("0", new JSONObject(response.body().string()).getString("errorCode"));
		}
	}

	@Test
	public void theNewestReportShowsAndTheDateListOpensAnOlderOne() throws Exception {
		JSONObject user = SosTest.wearer();
		// Two reports with different dates; the one dated later is expected to show first.
		uploaded(user, "2026-3-5", "福田区中心医院");
		uploaded(user, "2026-11-20", "南山区人民医院");
		Host host = openReports(user);
		assertEquals("2026-11-20", ((android.widget.TextView) host.view("tv_time")).getText().toString());
		host.click("tv_time");
		assertTrue(host.texts(), host.texts().contains("体检日期：2026-3-5"));
		// Row 1 of the date list is the older report.
		host.item("lv", 1);
		assertEquals("2026-3-5", ((android.widget.TextView) host.view("tv_time")).getText().toString());
	}

	@Test
	public void anUploadNeedsDateInstitutionAndPhotoThenShowsInTheList() throws Exception {
		JSONObject user = SosTest.wearer();
		Host host = openReports(user);
		// With no reports the screen says so in a toast as it opens.
		assertEquals("没有体检报告记录信息数据", Host.lastToast());
		host.click("tv_upload");
		assertEquals(HealthExamActivity.class, host.front().getClass());
		// Saving checks the date first, then the institution, then the photo, and shows one toast
		// per missing field.
		host.click("btn_save");
		assertEquals("请选择体检时间。", Host.lastToast());
		host.click("ll_time");
		host.pick("2026-12-1");
		// button1 is the dialog's positive button, which confirms the picked date.
		host.click("android:id/button1");
		host.click("btn_save");
		assertEquals("请输入体检机构。", Host.lastToast());
		host.click("ll_address");
		host.type("", "福田区中心医院");
		host.click("确定");
		host.click("btn_save");
		assertEquals("请选择或者拍摄体检报告照片。", Host.lastToast());
		java.nio.file.Path photo = Host.photo("report1").toPath();
		byte[] taken = java.nio.file.Files.readAllBytes(photo);
		host.click("ib_img1");
		host.click("从相册选择");
		host.click("report1.jpg");
		host.click("btn_save");
		assertEquals("上传体检报告成功", Host.lastToast());
		assertEquals(ExperienceReportActivity.class, host.front().getClass());
		assertEquals("2026-12-1", ((android.widget.TextView) host.view("tv_time")).getText().toString());
		// The picked photo file is unchanged on disk after the upload.
		assertTrue(java.util.Arrays.equals(taken, java.nio.file.Files.readAllBytes(photo)));
	}
}
