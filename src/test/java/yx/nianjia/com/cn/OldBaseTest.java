/*
 * Drives two older-version screens through Robolectric with the Host helper, each after
 * OldCareTest.logIn has stored a user. The first test launches the blood pressure screen twice
 * with the same intent and checks that the guide overlay is in front only the first time, so its
 * dismissal outlives the first Host. The second feeds an eleven-slot settings array into
 * AlarmSetting, flips the switch and two weekday boxes, and compares the array handed back in the
 * result intent.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obdetra.health.ui.activity.BloodPressureActivity;

import net.tortavia.app.ui.AlarmSetting;
import net.tortavia.app.ui.TransparentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older version's shared screens: the first-run guide overlay and the bracelet alarm clock. */
@RunWith(RobolectricTestRunner.class)
public class OldBaseTest {

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** The guide overlay shows over the blood pressure screen on its first visit only. */
	@Test
	public void theGuideShowsOnceAndIsRemembered() throws Exception {
		JSONObject me = OldCareTest.logIn();
		Intent bp = new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class)
				.putExtra("intent_key_user_id", me.getLong("id")).putExtra("intent_key_user_name", "老王");
		Host host = Host.launch(bp);
		// On the first visit the overlay activity, not the blood pressure screen, is in front.
		assertEquals(TransparentActivity.class, host.front().getClass());
		host.click("guide_ok");
		assertEquals(BloodPressureActivity.class, host.front().getClass());

		// Relaunching the same intent brings no overlay, so the earlier dismissal was stored
		// somewhere that outlives the first Host.
		Host again = Host.launch(bp);
		assertEquals(BloodPressureActivity.class, again.front().getClass());
	}

	/** An alarm is switched, timed and given weekdays; the screen hands the settings back. */
	@Test
	public void theAlarmSettingsGoBackToTheCaller() throws Exception {
		OldCareTest.logIn();
		// Slot 0 is the switch (1 shows as on), slots 1 and 2 show as "07:30", and weekday box N
		// toggles slot N+4.
		int[] settings = { 1, 7, 30, 0, 0, 1, 1, 1, 1, 1, 0 };
		Host host = Host.launch(new Intent(RuntimeEnvironment.getApplication(), AlarmSetting.class).putExtra("settings", settings));
		assertEquals("打开", text(host, "alarm_tv_status"));
		assertEquals("07:30", text(host, "alarm_tv_time"));

		host.click("alarm_sb_switch");
		assertEquals("关闭", text(host, "alarm_tv_status"));
		host.click("alarm_cb_weekday1");
		host.click("alarm_cb_weekday6");
		// Captured before the title click, because that click finishes the screen and changes what
		// is in front.
		Activity alarm = host.front();
		host.click("alarm_tv_title");
		assertEquals(Activity.RESULT_OK, shadowOf(alarm).getResultCode());
		// Traced from the input: the switch turns slot 0 from 1 to 0, weekday1 turns slot 5 from 1
		// to 0, weekday6 turns slot 10 from 0 to 1, and the rest come back unchanged.
		assertArrayEquals(new int[] { 0, 7, 30, 0, 0, 0, 1, 1, 1, 1, 1 },
				shadowOf(alarm).getResultIntent().getIntArrayExtra("settings"));
	}
}
