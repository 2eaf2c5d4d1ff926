/*
 * Tests the data top-up shop and the order screens under Robolectric against the in-process
 * backend. logIn creates a user with two SIM devices and stores the user and sign as the login
 * screen does. Tests then either drive the More tab through more and orders, or place orders
 * straight on recharge.jsp through ask and order, and mark them paid with the pay notify call.
 * tab, rows, row and text read order lists by having the adapters build rows, not from views laid
 * out on screen. The checked prices are 60 per device-year, so three years show 180.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.CareSupermarketActivity;
import com.obdetra.health.ui.activity.HealthManagerActivity;
import com.obdetra.health.ui.activity.OrderActivity;
import com.obdetra.health.ui.activity.WebActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import net.tortavia.app.ui.CareSuperMarketBalanceActivity;
import net.tortavia.app.ui.OrderAllFragmentDetail;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.FamilyStore;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Base of every recharge request; ask appends the query string to it.
	 */
	private static final String RECHARGE = "http://app.api.example/app_api/v2.4.1/json_201411/recharge.jsp";

	/** A registered user with two SIM devices, logged in as the login screen leaves it: the stored user and the sign. */
	private static JSONObject logIn() throws Exception {
		Backend.start();
		// A fresh phone number serves as both account and phone. The device ids and ICCIDs below
		// are built from it, so they differ between tests.
		String phone = ProfileTest.newPhone();
		JSONObject user = Store.createUser(phone, phone, "secret1").put("nickname", "老李");
		Context context = RuntimeEnvironment.getApplication();
		UserSP.setUserInfo(context, new Gson().fromJson(user.toString(), UserModel.class));
		Util.setDataToken(context, "config", "data_token", Util.getLoginSeccPwd(user.getLong("id"), "secret1"));
		// Device A pairs id "A"+phone with ICCID "8986"+phone and device B with "8987"+phone.
		// order() must send these same pairs.
		SimDevice.report(user.getLong("id"), "A" + phone, "定位手表", "8986" + phone);
		SimDevice.report(user.getLong("id"), "B" + phone, "健康伴侣", "8987" + phone);
		return user;
	}

	private static String get(String url) throws Exception {
		// Plain GET that reads the whole body as UTF-8. An error status makes getInputStream
		// throw, which fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Asks recharge.jsp as the user's app does (with its sign). */
	private static JSONObject ask(JSONObject user, String action, String params) throws Exception {
		// The sign is recomputed from the id and the fixed password that logIn registered, so it
		// matches the token the app holds.
		String sign = Util.getLoginSeccPwd(user.getLong("id"), "secret1");
		// params are appended as given. They must start with "&", and their values must already be
		// URL-encoded, as order() does.
		return new JSONObject(get(RECHARGE + "?action=" + action + "&userid=" + user.getLong("id") + "&sign=" + sign + params));
	}

	/** Orders years of data for the user's two devices, as the care shop does; returns the order number. */
	private static String order(JSONObject user, int yearsA, int yearsB) throws Exception {
		String phone = user.getString("phone");
		JSONArray items = new JSONArray();
		// Only devices with a positive year count become items. For example, order(user, 2, 1)
		// sends two items with num 2 and 1, three years in all.
		if (yearsA > 0)
			items.put(new JSONObject().put("iccid", "8986" + phone).put("deveiceid", "A" + phone).put("num", yearsA));
		if (yearsB > 0)
			items.put(new JSONObject().put("iccid", "8987" + phone).put("deveiceid", "B" + phone).put("num", yearsB));
		JSONObject order = new JSONObject().put("items", items).put("productid", 1).put("total", 0);
		// The order JSON travels encoded in one query parameter. The server's reply supplies the
		// order number.
		return ask(user, "postOrder", "&orderjson=" + URLEncoder.encode(order.toString(), "UTF-8")).getString("orderno");
	}

	/** Stand-in of WeChat pay's server telling the backend that the payer has paid for the order. */
	private static void weChatPaid(String orderNo) throws Exception {
		get("http://app.api.example/pay/weixin/notify?result_code=SUCCESS&out_trade_no=" + orderNo);
	}

	/** The launcher's More tab, then its menu row (6 my services, 7 data top-up). */
	private static Host more(int row) throws Exception {
		Host host = Host.launch();
		host.click("rb_more");
		// Opens the menu row by its position in lv_menu.
		host.item("lv_menu", row);
		return host;
	}

	/** My top-up orders: More, my services, its last row. */
	private static Host orders() throws Exception {
		Host host = more(6);
		// Row 3 of my services is the order list, as the assertion below checks.
		host.item("lv_health_server_manager", 3);
		assertEquals(OrderActivity.class, host.front().getClass());
		return host;
	}

	/** The order list of a tab (0 all, 1 unpaid, 2 in progress, 3 paid), shown as a tap on its title does. */
	private static ListView tab(Host host, String title, int index) {
		host.click(title);
		// The fragment is found under FragmentPagerAdapter's tag pattern, pager id plus page
		// index. It exists only once the pager has created that page, hence the click on the title
		// first.
		Fragment page = ((FragmentActivity) host.front()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":" + index);
		return ((PullToRefreshListView) page.getView().findViewById(R.id.listviewRefresh)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// No adapter counts as zero rows. Footer views are subtracted, so three orders with one
		// footer give 4 − 1 = 3.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Row i of a list as the adapter draws it. */
	private static View row(ListView list, int i) {
		// Builds a fresh view on each call, not the one on screen. Clicks on it still run the
		// listeners the adapter attaches.
		return list.getAdapter().getView(i, null, list);
	}

	private static String shown(Host host, String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void myServicesOpenThePartnersPagesAndMyOrders() throws Exception {
		JSONObject user = logIn();
		Host host = more(6);
		assertEquals(HealthManagerActivity.class, host.front().getClass());
		assertEquals("老李", shown(host, "tv_name"));
		host.item("lv_health_server_manager", 1);
		assertEquals(WebActivity.class, host.front().getClass());
		assertEquals("https://moli.wy.guahao.com/moli/tokenredirect?target=/my/medicalrecord/patientlist&token=" + user.getString("account"),
				host.front().getIntent().getStringExtra("http"));
		host.back();
		host.item("lv_health_server_manager", 3);
		assertEquals(OrderActivity.class, host.front().getClass());
	}

	/** Taps "+" (or "-") on device i of the top-up list, as drawn by its adapter. */
	private static void years(Host host, int device, int button) {
		ExpandableListView list = (ExpandableListView) host.view("caresupermarket_listview");
		// Group 0 holds the logged-in user's own devices. The child view is built by the adapter
		// and its button clicked directly.
		list.getExpandableListAdapter().getChildView(0, device, false, null, list).findViewById(button).performClick();
		host.settle();
	}

	@Test
	public void aTopUpOrdersTheChosenYearsOfEachDeviceAtThePricePerYear() throws Exception {
		JSONObject user = logIn();
		Host host = more(7);
		assertTrue(host.texts().contains("定位手表") && host.texts().contains("健康伴侣"));
		years(host, 0, R.id.caresupermarket_child_add);
		years(host, 0, R.id.caresupermarket_child_add);
		years(host, 1, R.id.caresupermarket_child_add);
		years(host, 1, R.id.caresupermarket_child_reduce);
		years(host, 1, R.id.caresupermarket_child_add);
		// Device 0 gets +2 and device 1 gets +1 −1 +1 = 1, so three years at 60 each give ¥180.0.
		assertEquals("3", shown(host, "caresupermarket_totalyear"));
		assertEquals("￥180.0", shown(host, "caresupermarket_allprice"));

		// With no active network, the checkout is refused with a toast and the shop stays open.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.click("caresupermarket_balance");
		assertEquals("请连接网络!", Host.lastToast());
		assertEquals(CareSupermarketActivity.class, host.front().getClass());
		// Restores a connected Wi-Fi network so the next checkout reaches the server.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		host.click("caresupermarket_balance");
		assertEquals("下单成功", Host.lastToast());
		assertEquals(CareSuperMarketBalanceActivity.class, host.front().getClass());
		assertEquals("3年", shown(host, "balance_num"));
		assertEquals("￥60.0", shown(host, "balance_price"));
		assertEquals("￥180.0", shown(host, "balance_totalprice"));
		// The new order is listed first among the unpaid, and its number and total match the
		// confirmation screen.
		JSONObject placed = ask(user, "getOrderList", "&ordertype=nopay&pages=1").getJSONArray("orderArr").getJSONObject(0);
		assertEquals(shown(host, "balance_orderno"), placed.getString("orderno"));
		assertEquals("180.0", placed.getString("totalprice"));
	}

	@Test
	public void theTopUpListsEachFamilyMembersDevices() throws Exception {
		// The first logIn creates the relative. The second replaces the stored user and sign, so
		// the app runs as the second user.
		JSONObject member = logIn().put("nickname", "老伴");
		JSONObject user = logIn();
		String family = "http://app.api.example/app_api/v2.4.1/json_201411/family.jsp?userid=";
		// Creates a circle, invites the relative by phone, then accepts as the relative using the
		// id of the newest message the invitation left.
		String fsId = new JSONObject(get(family + user.getLong("id") + "&action=createFamilyCircle&familyname=home")).getString("fs_id");
		get(family + user.getLong("id") + "&action=familyCircleInviteMember&fs_id=" + fsId + "&mobile=" + member.getString("phone"));
		get(family + member.getLong("id") + "&action=memberAcceptJoinFamilyCircle&mid=" + FamilyStore.lastMessage(member.getLong("id")).getLong("id"));

		Host host = more(7);
		ExpandableListView list = (ExpandableListView) host.view("caresupermarket_listview");
		// Two groups: the user's own devices and the relative's.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("老伴", text(list.getExpandableListAdapter().getGroupView(1, true, null, list), R.id.caresupermarket_group_name));
		// One year on the relative's first device alone is enough to place an order.
		list.getExpandableListAdapter().getChildView(1, 0, false, null, list).findViewById(R.id.caresupermarket_child_add).performClick();
		host.settle();
		host.click("caresupermarket_balance");
		assertEquals("下单成功", Host.lastToast());
	}

	@Test
	public void theCareShopOpensInTheWebPage() throws Exception {
		logIn();
		Host host = more(7);
		host.click("caresuper_buy");
		assertEquals(WebActivity.class, host.front().getClass());
		assertEquals("https://shop.example/", host.front().getIntent().getStringExtra("http"));
	}

	@Test
	public void eachTabAsksForTheOrdersOfItsState() throws Exception {
		JSONObject user = logIn();
		// Three orders of 1, 2 and 3 device-years. Only the last is paid, first by the notify call
		// and then confirmed by payOrder.
		String unpaid = order(user, 1, 0);
		order(user, 0, 2);
		String paid = order(user, 2, 1);
		weChatPaid(paid);
		assertTrue(ask(user, "payOrder", "&orderno=" + paid).getBoolean("type"));

		Host host = orders();
		ListView all = tab(host, "全部", 0);
		assertEquals(3, rows(all));
		// Row 0 of the full list is the paid order placed last, so the list puts the newest first.
		assertEquals(paid, text(row(all, 0), R.id.order_nolist));
		assertEquals("￥180.0", text(row(all, 0), R.id.tv_price));
		assertEquals("×3", text(row(all, 0), R.id.tv_quantity));
		ListView nopay = tab(host, "待付款", 1);
		assertEquals(2, rows(nopay));
		// The first order is row 1 of the two unpaid ones. Its pay button shows, while a paid row
		// hides it.
		assertEquals(unpaid, text(row(nopay, 1), R.id.order_nolist));
		assertEquals(View.VISIBLE, row(nopay, 1).findViewById(R.id.bt_order_state).getVisibility());
		// No order here is in progress, so that tab's list is empty.
		assertEquals(0, rows(tab(host, "进行中", 2)));
		ListView pay = tab(host, "已完成", 3);
		assertEquals(1, rows(pay));
		assertEquals("已付款", text(row(pay, 0), R.id.tv_order_state));
		assertEquals(View.GONE, row(pay, 0).findViewById(R.id.bt_order_state).getVisibility());
	}

	@Test
	public void anOrdersDetailsShowItsDevicesAndPriceAndTheListStaysOnReturn() throws Exception {
		JSONObject user = logIn();
		order(user, 2, 1);
		Host host = orders();
		// Tapping the row's body opens the order's detail screen.
		row(tab(host, "全部", 0), 0).findViewById(R.id.linearallfragment).performClick();
		host.settle();
		assertEquals(OrderAllFragmentDetail.class, host.front().getClass());
		assertEquals("老李的订单", shown(host, "txtnickname"));
		assertEquals("3年", shown(host, "txttotalnum"));
		assertEquals("￥60.0", shown(host, "txtprice"));
		assertEquals("￥180.0", shown(host, "txttotalprice"));
		// Two device lines, for the 2-year and 1-year items.
		assertEquals(2, ((ListView) host.view("fragmentlistview")).getAdapter().getCount());
		host.back();
		// Back on the list, the order is still there after the list is read again.
		assertEquals(1, rows(tab(host, "全部", 0)));
	}

	@Test
	public void deletingAnOrderAsksFirst() throws Exception {
		JSONObject user = logIn();
		order(user, 1, 0);
		String second = order(user, 0, 1);
		Host host = orders();
		ListView all = tab(host, "全部", 0);
		row(all, 0).findViewById(R.id.bt_order_delete).performClick();
		host.settle();
		// Answering no to the prompt keeps both orders.
		host.click("否");
		assertEquals(2, rows(all));
		row(all, 0).findViewById(R.id.bt_order_delete).performClick();
		host.settle();
		assertTrue(host.texts().contains("是否删除该订单"));
		// Row 0 is the newer order, so confirming deletes the second one and leaves the first.
		host.click("是");
		assertEquals("订单已删除", Host.lastToast());
		assertEquals(1, rows(all));
		JSONArray left = ask(user, "getOrderList", "&ordertype=all&pages=1").getJSONArray("orderArr");
		assertEquals(1, left.length());
		assertTrue(!second.equals(left.getJSONObject(0).getString("orderno")));
	}

	@Test
	public void payingStaysUnpaidUntilWeChatHasThePayment() throws Exception {
		JSONObject user = logIn();
		String orderNo = order(user, 1, 1);
		Host host = orders();
		// The unpaid tab's pay button reopens the confirmation screen for that order: two
		// device-years at ¥120.0.
		row(tab(host, "待付款", 1), 0).findViewById(R.id.bt_order_state).performClick();
		host.settle();
		assertEquals(CareSuperMarketBalanceActivity.class, host.front().getClass());
		assertEquals(orderNo, shown(host, "balance_orderno"));
		assertEquals("￥120.0", shown(host, "balance_totalprice"));
		host.click("balance_pay");
		// Before the notify call the pay tap is refused, and the server still lists the order as
		// unpaid.
		assertEquals("支付未完成，订单仍为未付款", Host.lastToast());
		assertEquals("未付款", ask(user, "getOrderList", "&ordertype=all&pages=1").getJSONArray("orderArr").getJSONObject(0).getString("status"));

		weChatPaid(orderNo);
		host.click("balance_pay");
		// After the notify, paying succeeds and returns to the order list, where the order now
		// sits under paid.
		assertEquals("支付成功", Host.lastToast());
		assertEquals(OrderActivity.class, host.front().getClass());
		ListView pay = tab(host, "已完成", 3);
		assertEquals(1, rows(pay));
		assertEquals(orderNo, text(row(pay, 0), R.id.order_nolist));
	}

	@Test
	public void aSignThatIsNotTheLoginsShowsTheServersMessage() throws Exception {
		JSONObject user = logIn();
		order(user, 1, 0);
		// A sign that no longer matches the login makes the server refuse the list. The app shows
		// the server's message and leaves the list empty.
		Util.setDataToken(RuntimeEnvironment.getApplication(), "config", "data_token", "stale");
		Host host = orders();
		assertEquals("非法请求，请重新登录", Host.lastToast());
		assertEquals(0, rows(tab(host, "全部", 0)));
	}
}
