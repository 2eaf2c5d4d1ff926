package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.CareHealthActivity;

import net.tortavia.app.ui.GuanaiTaskDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** Daily care tasks (H5), the care score (H6) and the ranking (H7), against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CareTaskTest {

	static JSONObject logIn(String name) throws Exception {
		JSONObject user = Store.createUser(name + System.nanoTime(), null, "secret1");
		UserSP.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson(user.toString(), UserModel.class));
		return user;
	}

	private static ListView tasks(Host host) {
		return ((net.tortavia.pullrefresh.ui.PullToRefreshListView) host.view("guanaiListView")).getRefreshableView();
	}

	@Test
	public void claimATaskFromTheListAndSeeItClaimed() throws Exception {
		logIn("care");
		Host host = Host.launch(CareHealthActivity.class.getName());
		assertTrue(tasks(host).getCount() > 1);
		assertTrue(host.texts().contains("taskTitle: 每日问候"));
		host.click("领取");
		assertEquals("领取成功", Host.lastToast());
		assertTrue(host.texts().contains("tv_guanai_lingqu: 0%"));
	}

	@Test
	public void theDetailPageClaimsOnceThoughItSendsTheClaimTwice() throws Exception {
		JSONObject user = logIn("detail");
		Host host = Host.launch(CareHealthActivity.class.getName());
		ListView list = tasks(host);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		host.settle();
		assertEquals(GuanaiTaskDetail.class, host.front().getClass());
		host.click("tv_guanai_lingqu");
		assertTrue(host.texts().contains("tv_guanai_lingqu: 0%"));
		assertEquals(backend.HomeRoutes.CLAIM_POINTS, backend.HomeRoutes.careValue(user.getLong("id")));
	}
}
