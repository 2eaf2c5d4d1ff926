package com.obdetra.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;

import net.velsaro.app.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old screens' login state (AppContext getLoginUid/getLoginInfo/saveLoginInfo) is the user UserSP stores. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

	@Test
	public void oldMembersSeeTheMainLoginAndWriteTheSameStore() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		assertFalse(app.isLogin());
		assertEquals(0, app.getLoginInfo().getUid());

		// the main LoginActivity stores the user after the application has started
		UserSP.setUserInfo(app, new Gson().fromJson(
				"{\"id\":42,\"account\":\"zhang\",\"nickname\":\"张三\",\"phone\":\"13800000000\"}", UserModel.class));
		assertTrue(app.isLogin());
		assertEquals(42, app.getLoginUid());
		assertEquals("张三", app.getLoginUser().getName());
		assertEquals("zhang", app.getLoginInfo().getAccount());

		// an old screen (EditMyProfile) saves a new nick and face: the main program sees them, the rest stays
		User user = app.getLoginInfo();
		user.setName("老张");
		user.setFace("http://img.example/face.jpg");
		app.saveLoginInfo(user);
		UserModel stored = UserSP.getUserInfo(app);
		assertEquals(Long.valueOf(42), stored.getId());
		assertEquals("老张", stored.getNickname());
		assertEquals("http://img.example/face.jpg", stored.getHeadImg());
		assertEquals("13800000000", stored.getPhone());

		app.cleanLoginInfo();
		assertEquals(0, app.getLoginUid());
	}
}
