/*
 * Robolectric tests drive the family group screens as the logged-in user, while other users' steps
 * (creating groups, inviting, accepting, quitting) go straight to the server through FamilyApps,
 * so each screen shows server state it did not make itself. detail() opens one group's detail
 * screen directly by id, skipping the list. Most tests check both the toasts of the input checks
 * and the lists after each change; the final test also calls the family API directly to check
 * which actions the server allows to creators, members and members made managers.
 */
package yx.nianjia.com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdetra.health.data.sp.UserSP;
import com.obdetra.health.model.UserModel;
import com.obdetra.health.ui.activity.AddFamilyMember;
import com.obdetra.health.ui.activity.FamilyGroupActivity;
import com.obdetra.health.ui.activity.FamilyGroupDetailActivity;
import com.obdetra.health.ui.activity.FamilyGroupMemberActivity;
import com.obdetra.health.ui.activity.FamilyGroupMemberManageActivity;
import com.obdetra.health.ui.activity.FamilyGroupQRCodeActivity;
import com.obdetra.health.ui.activity.FamilyProfileActivity;
import com.obdetra.health.ui.activity.ScanQRCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.Store;

/** The family groups: create, see, rename, invite, show the QR code, join by scanning it, leave, manage. */
@RunWith(RobolectricTestRunner.class)
public class FamilyGroupTest {
	static Host detail(String groupId) throws Exception {
		// The id returned by createGroup is a string, but the screen reads the extra as a long, so
		// it is parsed; a non-numeric id would throw here.
		return Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), FamilyGroupDetailActivity.class.getName())
				.putExtra("familyGroupId", Long.parseLong(groupId)));
	}

	@Test
	public void createAGroupThenSeeItAndItsDetails() throws Exception {
		JSONObject me = FamilyApps.newUser("老李");
		FamilyApps.logIn(me);
		// A group made on the server before launch makes the list show an existing group beside
		// the one created on screen.
		FamilyApps.createGroup(me, "李家老宅");
		Host host = Host.launch(FamilyGroupActivity.class.getName());
		host.click("familymanager_create");
		host.click("bulid_family");
		// An empty name is refused by the screen before any request.
		assertEquals("请输入你要创建的圈子名称", Host.lastToast());
		// The space is kept, and the same text is later matched in the list and the detail.
		host.type("build_editinput", "李家 大院");
		host.click("bulid_family");
		assertEquals("圈子创建成功", Host.lastToast());
		// 稍候去 dismisses the follow-up prompt and returns to the group list.
		host.click("稍候去");
		assertEquals(FamilyGroupActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("李家老宅") && host.texts().contains("李家 大院"));

		host.tap("李家 大院");
		assertEquals(FamilyGroupDetailActivity.class, host.front().getClass());
		String screen = host.texts();
		// As the creator, the user sees 管理 and one member, and no quit entry.
		assertTrue(screen, screen.contains("familyinfo_familyname: 李家 大院") && screen.contains("familyinfo_num: (1人)")
				&& screen.contains("familyinfo_create: 老李") && screen.contains("familyinfo_manager: 管理"));
		assertFalse(screen.contains("familyinfo_delete"));
	}

	@Test
	public void theCreatorRenamesTheGroup() throws Exception {
		JSONObject me = FamilyApps.newUser("老周");
		String group = FamilyApps.createGroup(me, "周家");
		FamilyApps.logIn(me);
		Host host = detail(group);
		host.click("linear_editmyfamily");
		// Renaming uses the same input screen as creating, so clearing it gives the same
		// empty-name toast.
		host.type("build_editinput", "");
		host.click("bulid_family");
		assertEquals("请输入你要创建的圈子名称", Host.lastToast());
		host.type("build_editinput", "周家老宅");
		host.click("bulid_family");
		assertEquals("修改成功", Host.lastToast());
		assertEquals(FamilyGroupDetailActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("familyinfo_familyname: 周家老宅"));
	}

	@Test
	public void inviteARelativeWhoAcceptsInTheirAppAndShowsToTheGroup() throws Exception {
		JSONObject me = FamilyApps.newUser("老赵");
		JSONObject mum = FamilyApps.newUser("赵妈妈");
		String group = FamilyApps.createGroup(me, "赵家");
		FamilyApps.logIn(me);
		Host host = detail(group);
		host.click("fimilyinfo_linear_addmember");
		assertEquals(AddFamilyMember.class, host.front().getClass());
		host.click("edit_addmember_submit");
		assertEquals("请填写姓名", Host.lastToast());
		host.type("edit_addmember_name", "赵妈妈");
		host.type("edit_member_relation", "妈妈");
		host.type("edit_addmember_phone", "12345");
		host.click("edit_addmember_submit");
		// 12345 fails the phone number check, so no invitation is sent.
		assertEquals("手机号码格式不正确,请合理输入!", Host.lastToast());
		host.type("edit_addmember_phone", mum.getString("phone"));
		host.click("edit_addmember_submit");
		assertEquals("邀请已发送", Host.lastToast());
		assertEquals(FamilyGroupMemberActivity.class, host.front().getClass());

		// The invitation reaches the relative as a message of type 100 whose extension2 holds the
		// group id; accepting it sends that message's id as mid.
		JSONObject invitation = FamilyApps.lastMessage(mum);
		assertEquals(100, invitation.getInt("type"));
		assertEquals(group, invitation.getJSONObject("extras").getString("extension2"));
		assertEquals("true", FamilyApps.familyJsp("action", "memberAcceptJoinFamilyCircle", "userid", mum.getString("id"),
				"mid", invitation.getString("id")).getString("type"));

		// Going back re-renders the detail, which now counts two members and lists the relative.
		host.back();
		assertEquals(FamilyGroupDetailActivity.class, host.front().getClass());
		assertTrue(host.texts(), host.texts().contains("familyinfo_num: (2人)") && host.texts().contains("赵妈妈"));
	}

	@Test
	public void myFamilyListsTheGroupsAndOpensARelativesProfileWhereISetMyRemark() throws Exception {
		JSONObject me = FamilyApps.newUser("小钱");
		JSONObject dad = FamilyApps.newUser("钱爸爸");
		String group = FamilyApps.createGroup(dad, "钱家");
		FamilyApps.join(dad, group, me);
		// Two devices bound to the relative are both listed on the profile's bind_device line.
		backend.DeviceRoutes.bind(dad.getLong("id"), "C4:7C:8D:6A:12:34", "手环", 13);
		backend.DeviceRoutes.bind(dad.getLong("id"), "BG0001", "血糖仪", 2);
		FamilyApps.logIn(me);
		Host host = Host.launch(FamilyGroupMemberActivity.class.getName());
		String screen = host.texts();
		assertTrue(screen, screen.contains("tv_name: 钱家") && screen.contains("tv_nickname: 钱爸爸") && screen.contains("tv_nickname: 小钱"));

		host.tap("钱爸爸");
		assertEquals(FamilyProfileActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("tv_name: 钱爸爸") && host.texts().contains("tv_weight: 0 kg"));
		assertTrue(host.texts(), host.texts().contains("bind_device: 手环，血糖仪"));
		host.click("tv_save_family");
		// Saving before a remark is entered is refused locally.
		assertEquals("备注不能为空", Host.lastToast());
		host.click("ll_relation");
		// The empty id types into the input of the dialog that ll_relation opened.
		host.type("", "爸爸");
		host.click("确定");
		host.click("tv_save_family");
		assertEquals("保存成功", Host.lastToast());
		// Leaving and reopening the profile reads the saved remark back.
		host.back();
		host.tap("钱爸爸");
		assertTrue(host.texts().contains("tv_relation: 爸爸"));
		// out of the family, the server refuses the remark, and the screen says so
		FamilyApps.familyJsp("action", "quitFamilyCircle", "userid", me.getString("id"), "fs_id", group);
		// After the quit, the same save is refused by the server, whose message is shown as the
		// toast.
		host.click("tv_save_family");
		assertEquals("非法请求", Host.lastToast());
	}

	@Test
	public void choosingAMemberForTheHealthTabReturnsToIt() throws Exception {
		JSONObject me = FamilyApps.newUser("小孙");
		JSONObject grandma = FamilyApps.newUser("孙奶奶");
		String group = FamilyApps.createGroup(me, "孙家");
		FamilyApps.join(me, group, grandma);
		FamilyApps.logIn(me);
		// With enterstate 1 the member list is in switching mode, titled 成员切换; tapping a member
		// closes it.
		Host host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), FamilyGroupMemberActivity.class.getName())
				.putExtra("enterstate", 1));
		assertTrue(host.texts().contains("成员切换"));
		host.tap("孙奶奶");
		assertTrue(host.front() == null || host.front().isFinishing());
		// The server, asked as the app asks with a signed token, now returns the chosen relative
		// as the first health user.
		JSONObject shown = FamilyApps.newApi("http://server.health.example/app/health/getHealthUser", "userId", me.getString("id"));
		assertEquals(grandma.getLong("id"), shown.getJSONArray("data").getJSONObject(0).getLong("userId"));
	}

	@Test
	public void theQrCodeScreenShowsTheGroupAndSharingNeedsAnInstalledClient() throws Exception {
		JSONObject me = FamilyApps.newUser("老吴");
		String group = FamilyApps.createGroup(me, "吴家");
		FamilyApps.logIn(me);
		Host host = detail(group);
		host.click("fimilyinfo_linear_name");
		assertEquals(FamilyGroupQRCodeActivity.class, host.front().getClass());
		assertTrue(host.texts().contains("familyscanning_name: 吴家") && host.texts().contains("familyscanning_createname: 老吴创建"));
		host.click("ib_option");
		// No WeChat client is installed in the test environment, so sharing is refused with a
		// toast.
		host.tap("微信");
		assertEquals("手机安装后,才能分享!", Host.lastToast());
	}

	@Test
	public void scanningAGroupsCodeAsksToJoinAndTheCreatorAccepts() throws Exception {
		JSONObject creator = FamilyApps.newUser("老郑");
		JSONObject me = FamilyApps.newUser("郑小妹");
		String group = FamilyApps.createGroup(creator, "郑家");
		// what a QR reader reads from the code the creator's QR screen shows
		FamilyApps.logIn(creator);
		Host host = detail(group);
		host.click("fimilyinfo_linear_name");
		// The QR screen gets its image URL in the fs_erweihead extra; the image is read and
		// decoded with ZXing, getRGB supplying its pixels row by row with scan width w.
		BufferedImage image = ImageIO.read(new URL(host.front().getIntent().getStringExtra("fs_erweihead")));
		int w = image.getWidth(), h = image.getHeight();
		String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h,
				image.getRGB(0, 0, w, h, null, 0, w))))).getText();
		FamilyApps.logIn(me);
		host = Host.launch(FamilyGroupActivity.class.getName());
		host.click("familymanager_erwei");
		// Text typed into the scanner screen stands for what it reads; a URL that is not a group's
		// code is rejected and the screen stays for a rescan.
		host.type("", "http://example.org/not-a-group");
		host.click("扫描");
		assertEquals(ScanQRCodeActivity.class, host.front().getClass());
		assertEquals("这不是家庭圈的二维码", Host.lastToast());
		host.click("btn_rescan");
		host.type("", code);
		host.click("扫描");
		assertEquals("已申请加入，请等待创建者同意", Host.lastToast());
		assertEquals(FamilyGroupActivity.class, host.front().getClass());
		// The join request reaches the creator as a message of type 300.
		assertEquals(300, FamilyApps.lastMessage(creator).getInt("type"));

		FamilyApps.logIn(creator);
		// The manage screen takes the group, the creator, the name and a mem_statu of 1; the
		// waiting request shows with an 同意 button.
		host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), FamilyGroupMemberManageActivity.class.getName())
				.putExtra("familyGroupId", Long.parseLong(group)).putExtra("creatorId", creator.getLong("id"))
				.putExtra("fs_name", "郑家").putExtra("mem_statu", 1));
		assertTrue(host.texts().contains("setting_joinmember"));
		host.click("同意");
		assertEquals("已同意郑小妹加入", Host.lastToast());
		assertTrue(host.texts().contains("member_nickname: 郑小妹"));
	}

	@Test
	public void aMemberLeavesTheGroup() throws Exception {
		JSONObject creator = FamilyApps.newUser("老王头");
		JSONObject me = FamilyApps.newUser("王小二");
		String group = FamilyApps.createGroup(creator, "王家");
		FamilyApps.join(creator, group, me);
		FamilyApps.logIn(me);
		Host host = Host.launch(FamilyGroupActivity.class.getName());
		host.tap("王家");
		// A plain member gets no manage entry, only the quit entry.
		assertFalse(host.texts().contains("familyinfo_manager"));
		host.click("familyinfo_delete");
		host.click("确定");
		assertEquals("已退出圈子", Host.lastToast());
		assertEquals(FamilyGroupActivity.class, host.front().getClass());
		assertFalse(host.texts().contains("王家"));
	}

	@Test
	public void theCreatorManagesMembersAndDissolvesTheGroup() throws Exception {
		JSONObject me = FamilyApps.newUser("老冯");
		JSONObject son = FamilyApps.newUser("冯小");
		String group = FamilyApps.createGroup(me, "冯家");
		FamilyApps.join(me, group, son);
		FamilyApps.logIn(me);
		Host host = detail(group);
		host.click("familyinfo_manager");
		assertEquals(FamilyGroupMemberManageActivity.class, host.front().getClass());
		// The first 删除 belongs to the creator's row, which cannot be removed.
		host.click("删除");
		assertEquals("不能删除圈子创建者!", Host.lastToast());
		ListView members = (ListView) host.view("familymember_listview");
		// getChildAt counts visible rows, so index 1 is the second row, the son here.
		members.getChildAt(1).findViewById(R.id.member_delete).performClick();
		host.settle();
		host.click("确定");
		assertEquals("已删除该成员", Host.lastToast());
		assertFalse(host.texts().contains("冯小"));

		// After the removal, dissolving the group closes it and returns to a list without it.
		host.click("familysetting_dismiss");
		host.click("确定");
		assertEquals("圈子已解散", Host.lastToast());
		assertEquals(FamilyGroupActivity.class, host.front().getClass());
		assertFalse(host.texts().contains("冯家"));
	}

	@Test
	public void onlyTheCreatorManagesOrDissolvesTheGroup() throws Exception {
		JSONObject creator = FamilyApps.newUser("老蒋");
		JSONObject member = FamilyApps.newUser("蒋二");
		JSONObject other = FamilyApps.newUser("蒋三");
		String group = FamilyApps.createGroup(creator, "蒋家");
		FamilyApps.join(creator, group, member);
		FamilyApps.join(creator, group, other);
		FamilyApps.logIn(member);
		Host host = detail(group);
		assertFalse(host.texts().contains("familyinfo_manager"));
		assertTrue(host.texts().contains("familyinfo_delete"));
		host = Host.launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), FamilyGroupMemberManageActivity.class.getName())
				.putExtra("familyGroupId", Long.parseLong(group)).putExtra("creatorId", creator.getLong("id"))
				.putExtra("fs_name", "蒋家").putExtra("mem_statu", 2));
		assertFalse(host.texts().contains("familysetting_dismiss"));
		ListView members = (ListView) host.view("familymember_listview");
		((ToggleButton) members.getChildAt(2).findViewById(R.id.member_toogle)).toggle();
		assertEquals("必须是创建者才能赋予有权限!", Host.lastToast());

		String memberId = member.getString("id");
		// A plain member can neither dissolve the group nor remove another member.
		assertEquals("false", FamilyApps.familyJsp("action", "deleteFamilyCircle", "userid", memberId, "fs_id", group).getString("type"));
		assertEquals("false", FamilyApps.familyJsp("action", "deleteFamilyCircleMember", "userid", memberId, "fs_id", group, "foruserid", other.getString("id")).getString("type"));
		// The creator cannot quit their own group.
		assertEquals("false", FamilyApps.familyJsp("action", "quitFamilyCircle", "userid", creator.getString("id"), "fs_id", group).getString("type"));
		assertEquals("true", FamilyApps.familyJsp("action", "setFamilyCircleManager", "userid", creator.getString("id"), "fs_id", group, "foruserid", memberId).getString("type"));
		// A member made manager still cannot remove the creator, but can remove another member.
		assertEquals("false", FamilyApps.familyJsp("action", "deleteFamilyCircleMember", "userid", memberId, "fs_id", group, "foruserid", creator.getString("id")).getString("type"));
		assertEquals("true", FamilyApps.familyJsp("action", "deleteFamilyCircleMember", "userid", memberId, "fs_id", group, "foruserid", other.getString("id")).getString("type"));
		// Even as manager, a member cannot dissolve the group; only the creator can.
		assertEquals("false", FamilyApps.familyJsp("action", "deleteFamilyCircle", "userid", memberId, "fs_id", group).getString("type"));
		assertEquals("true", FamilyApps.familyJsp("action", "deleteFamilyCircle", "userid", creator.getString("id"), "fs_id", group).getString("type"));
	}
}
