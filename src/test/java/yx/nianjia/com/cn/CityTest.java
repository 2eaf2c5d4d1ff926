/*
 * Robolectric tests of ChooseCityActivity: after SosTest.wearer() sets up the user, clicks choose
 * a province and then a city, or the located city, and the saved choice is read back from UserSP.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.ui.activity.ChooseCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The city choice (ChooseCityActivity: provinces by letter, then the province's cities, or the located city). */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	@Test
	public void aProvinceThenACityIsSavedAndReturned() throws Exception {
		SosTest.wearer();
		Host host = Host.launch(ChooseCityActivity.class.getName());
		host.click("福建");
		host.click("厦门");
		assertEquals("厦门", UserSP.getCity(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void provincesAreGroupedByTheirFirstLetterAndTheLocatedCityCanBeTaken() throws Exception {
		SosTest.wearer();
		Host host = Host.launch(ChooseCityActivity.class.getName());
		String texts = host.texts();
		// (?s) lets . cross line breaks in host.texts(); the pattern requires the letter headers
		// A, B, C in order, with 安徽 and 澳门 under A, 北京 under B and 重庆 under C, followed by F.
		assertTrue(texts, texts.matches("(?s).*tv_alphabet: A\\s+tv_province: 安徽\\s+tv_province: 澳门\\s+tv_alphabet: B\\s+tv_province: 北京\\s+tv_alphabet: C\\s+tv_province: 重庆\\s+tv_alphabet: F.*"));
		host.click("tv_location");
		assertEquals("深圳市", UserSP.getCity(RuntimeEnvironment.getApplication()));
	}
}
