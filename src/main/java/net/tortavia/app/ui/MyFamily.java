/*
 * Shows the family health screen: a sliding menu with a list of family members on one side and a
 * pager of health fragments for the member being viewed. Start-up and each member switch go
 * through a chain of handlers. ccHandler hands off to djHandler, which rebuilds the page list from
 * per-member preferences and then either loads family and service data or refreshes the first
 * page. The main handler takes the background replies, stores the family list in static fields,
 * and redraws the header, the "mine" row and the member menu. Static fields such as userid,
 * username, actionapp and currentMember carry the viewed member's identity to the fragments and
 * between screens.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.FileProvider;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.ui.activity.BloodGlucoseActivity;
import com.obdetra.health.ui.activity.BloodPressureActivity;
import com.obdetra.health.ui.activity.SettingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.AddFamilyMember;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.util.ImageUtils;
import com.jeremyfeinstein.slidingmenu.SlidingMenu;
import net.velsaro.app.adapter.FragmentViewPagerAdapter;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.BaseFragmentActivity;
import net.velsaro.app.widget.FragmentBloodPressure;
import net.velsaro.app.widget.FragmentCare;
import net.velsaro.app.widget.FragmentShenghuo;
import net.velsaro.app.widget.FragmentShuifen;
import net.velsaro.app.widget.FragmentSleep;
import net.velsaro.app.widget.FragmentSports;
import net.velsaro.app.widget.FragmentTiwen;
import net.velsaro.app.widget.FragmentTizhong;
import net.velsaro.app.widget.FragmentXuetang;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class MyFamily extends BaseFragmentActivity {
	private static final String IMAGE_FILE_NAME = "tmp_yishihu_icon.jpg";
	private AppContext app;
	private Context context;
	private SlidingMenu slidingMenu;


	public static final String ARGUMENTS = "arguments";
	public static Handler addmemberhandler;

	private JSONObject familyDataObject;
	/**
	 * Member entries from the last successful family reply (the "memArray" field), read by the
	 * menu builder and getCurrentMember; it stays null until the first reply arrives.
	 */
	public static JSONArray familyArray;
	/**
	 * Last service data reply, kept static so other screens can read it.
	 */
	public static JSONObject fuwuJson;

	/**
	 * Member whose row was long-pressed; the edit and delete dialog callbacks read it after the
	 * press handler has returned.
	 */
	public static JSONObject selectedMember;
	private JSONObject taskDataObject;

	private ViewPager viewPager;
	private ImageView[] ivIndicators;
	private LinearLayout llFamilyContainer;

	private ImageView family_item_wode_icon;
	private TextView family_item_wode_name;
	private LinearLayout family_ll_wode;
	private ImageView ivRefresh;
	private RotateAnimation mRotateAnimation;
	/**
	 * Length in milliseconds of one two-turn spin of the refresh icon.
	 */
	private static final int ROTATION_ANIMATION_DURATION = 1200;
	private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();
	/**
	 * Server-side refresh time of the last reply, in seconds, compared against the current time to
	 * decide whether to reload.
	 */
	private long refreshTime;

	private ImageView ivIcon;
	private TextView tvNick;

	private BitmapManager bmpManager;

	private FragmentViewPagerAdapter mPagerAdapter;

	/**
	 * Index of the page whose indicator dot is lit; it must stay below ivIndicators.length.
	 */
	private int currentPage = 0;
	Calendar mCalendar;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	public static int userid=0;//当前查看人的id
	public static String username;//当前查看人的姓名/昵称
	public static  String actionapp="";//查看的app

	public void init() {


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		context=this;
		setContentView(R.layout.my_family_menu_frame);
		// The static fields outlive this instance, so they are reset here and the viewed member
		// defaults to the logged-in user before any page is built.
		username="";
		userid=app.getLoginUid();
		init();
		initview();
		initData();

	}

	@SuppressLint("NewApi")
	public void initview()  {
		slidingMenu = (SlidingMenu) findViewById(R.id.family_slidingmenu);
		viewPager = (ViewPager) findViewById(R.id.family_viewpager);
		family_ll_wode = (LinearLayout) findViewById(R.id.family_ll_wode);
		family_item_wode_icon = (ImageView) findViewById(R.id.family_item_wode_icon);
		family_item_wode_name = (TextView) findViewById(R.id.family_item_wode_name);
		ivIcon = (ImageView) findViewById(R.id.family_iv_icon);
		tvNick = (TextView) findViewById(R.id.family_tv_name);

		// On a page change, the lit indicator dot moves and actionapp takes the page key stored at
		// the same index in yonghuapp_s. The header then reads the viewed member's name plus a
		// suffix for that page type.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// The old dot is dimmed before currentPage is overwritten, because afterwards its
				// index is no longer known.
				ivIndicators[currentPage]
						.setImageResource(R.drawable.dot_white20);
				currentPage = index;
				ivIndicators[currentPage]
						.setImageResource(R.drawable.dot_white);
				actionapp=yonghuapp_s[index];

				if (yonghuapp_s[index].equals("xiaoxi")) {
					actionapp="xiaoxi";
					tvNick.setText(username +"的消息");
				}
				if (yonghuapp_s[index].equals("yundong")) {
					actionapp="yundong";
					tvNick.setText(username +"的运动");
					// The sports fragment exists only if that page was enabled when djHandler last
					// rebuilt the list, so it may be null here.
					if(fragmentSports!=null){
						fragmentSports.changeData();
					}
				}
				if (yonghuapp_s[index].equals("xueya")) {
					actionapp="xueya";
					tvNick.setText(username +"的血压");
				}
				if (yonghuapp_s[index].equals("xuetang")) {
					tvNick.setText(username +"的血糖");
				}
				if (yonghuapp_s[index].equals("shuimian")) {
					actionapp="shuimian";
					tvNick.setText(username +"的睡眠");
				}
				if (yonghuapp_s[index].equals("tizhong")) {
					tvNick.setText(username +"的体重");
				}
				if (yonghuapp_s[index].equals("tiwen")) {
					tvNick.setText(username +"的体温");
				}
				if (yonghuapp_s[index].equals("shuifen")) {
					tvNick.setText(username +"的水分");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		// The adapter starts with the field's initial empty list; djHandler later swaps in the
		// real fragments with setFragments.
		mPagerAdapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), friendsters);
		viewPager.setAdapter(mPagerAdapter);

		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.user));

		// Both sides get a menu. Touch on the content area is turned off so horizontal swipes
		// reach the pager, and the menus open only through clicks or keys.
		slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slidingMenu.setSecondaryMenu(R.layout.my_family_menu_right);
		slidingMenu.setSlidingEnabled(true);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);// 关闭主界面的手势相应，防止影响滑动删除
		// Sliding stays on while a menu is open and is turned off on close, except on the first
		// page. MainHost.needBackKey tells the host whether a menu is open.
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				if(currentPage != 0){
					slidingMenu.setSlidingEnabled(true);
				}
				MainHost.needBackKey = true;
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				if(currentPage != 0){
					slidingMenu.setSlidingEnabled(false);
				}
				MainHost.needBackKey = false;
			}
		});

		// Two full turns around the icon's centre, repeating until the family reply handler
		// cancels it.
		mRotateAnimation = new RotateAnimation(0,
				720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setFillAfter(true);
		mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		mRotateAnimation.setDuration(ROTATION_ANIMATION_DURATION);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		ivRefresh = (ImageView) findViewById(R.id.family_iv_refresh);
	}

    	String DEVICE_PREFS_NAME = "com.example.wp808.device";
    	private int PAGES = 1;
    	int m_nActivityResult = 0;
    	/**
    	 * Builds the two handlers and starts the first load. The start passes arg1 = 2 and arg2 =
    	 * 0 to ccHandler, which forwards to djHandler with arg2 = 0, so the pages are built and
    	 * then family and service data are fetched.
    	 */
    	private void initData() {

    		/**加载子页面*/
    		djHandler = new Handler() {

    			@SuppressLint("UseValueOf")
    			public void handleMessage(final Message msg) {

    				final String result = (String) msg.obj;
					AjaxXml.getString(result);
					Bundle bundle = new Bundle();
					// Page visibility is kept in a preferences file per viewed member
					// ("guanaisetting" plus userid), and a missing key counts as enabled. So
					// member 42 and member 7 can each show a different set of pages.
					Util.println("alarm:guanaisetting" + userid);
					SharedPreferences settings = getSharedPreferences(
    						"guanaisetting" + userid, Activity.MODE_PRIVATE);
    				friendsters = new ArrayList<Fragment>();
    				nowpage = 1;
    				Util.println("userid"+userid);
    				Util.println("app.getLoginUid()"+app.getLoginUid());
					// All fragment references are dropped first, so a page left out this time
					// cannot be reached through an old reference.
					fragmentCare = null;
    				fragmentBp = null;
    				fragmentSports = null;
    				fragmentSleep = null;
    				fragmentTw = null;
    				fragmentXt = null;
					fragmentSh = null;
					fragmentSf = null;
					fragmentTz = null;
					// The message page is added only when the viewer is looking at their own
					// account (or no member is set yet). nowpage is one past the next free slot,
					// so nowpage - 1 is the index being filled in yonghuapp_s.
					if(userid == app.getLoginUid() || userid == 0){
						yonghuapp_s[nowpage-1] = "xiaoxi";
						fragmentCare = new FragmentCare();
						friendsters.add(fragmentCare);
						nowpage++;
					}
					if (settings.getBoolean("yundong", true)) {
						yonghuapp_s[nowpage-1] = "yundong";
						fragmentSports = new FragmentSports();
						friendsters.add(fragmentSports);
						nowpage++;
					}
					if (settings.getBoolean("shuimian", true)) {
						yonghuapp_s[nowpage-1] = "shuimian";
						fragmentSleep = new FragmentSleep();
						friendsters.add(fragmentSleep);
						nowpage++;
					}
					if (settings.getBoolean("xueya", true)) {
						yonghuapp_s[nowpage-1] = "xueya";
						fragmentBp = new FragmentBloodPressure();
						friendsters.add(fragmentBp);
						nowpage++;
					}
					if (settings.getBoolean("xuetang", true)) {
						yonghuapp_s[nowpage-1] = "xuetang";
						fragmentXt = new FragmentXuetang();
						friendsters.add(fragmentXt);
						nowpage++;
					}
					if (settings.getBoolean("tiwen", true)) {
						yonghuapp_s[nowpage-1] = "tiwen";
						fragmentTw = new FragmentTiwen();
						friendsters.add(fragmentTw);
						nowpage++;
					}
					if (settings.getBoolean("shuifen", true)) {
						yonghuapp_s[nowpage-1] = "shuifen";
						fragmentSf = new FragmentShuifen();
						friendsters.add(fragmentSf);
						nowpage++;
					}
					if (settings.getBoolean("tizhong", true)) {
						yonghuapp_s[nowpage-1] = "tizhong";
						fragmentTz = new FragmentTizhong();
						friendsters.add(fragmentTz);
						nowpage++;
					}
					// Worked example: viewing yourself with every preference unset adds 8 pages
					// and nowpage ends at 9, so PAGES = 8. Viewing another member with sleep
					// turned off adds 6 pages, so PAGES = 6.
					currentPage = 0;
					PAGES = nowpage - 1;
					// 添加Indicator
		               LinearLayout llIndicator = (LinearLayout) findViewById(R.id.family_ll_indicator);

		           	   llIndicator.removeAllViews();// 删除之前的原点

		               // One dot per page. Only the first dot is lit and has no left margin, and
		               // the rest get a 10-pixel left margin; with zero pages the array is empty
		               // and no dot is drawn.
		               ivIndicators = new ImageView[PAGES];
		               if (PAGES > 0) {
		               ivIndicators[0] = new ImageView(MyFamily.this);
		               ivIndicators[0]
		                       .setLayoutParams(new LinearLayout.LayoutParams(16, 16));
		               ivIndicators[0].setImageResource(R.drawable.dot_white);
		               llIndicator.addView(ivIndicators[0]);
		               }

		               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		                       16, 16);
		               params.setMargins(10, 0, 0, 0);

		               for (int i = 1; i < ivIndicators.length; i++) {
		                   ivIndicators[i] = new ImageView(MyFamily.this);
		                   ivIndicators[i].setLayoutParams(params);
		                   ivIndicators[i]
		                           .setImageResource(R.drawable.dot_white20);
		                   llIndicator.addView(ivIndicators[i]);
		               	}
    					currentPage = 0;
						// The new list goes to the adapter before the pager jumps to item 0
						// without animation, matching currentPage = 0 and the lit first dot.
						mPagerAdapter.setFragments(friendsters);
						mPagerAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0,false);

    				// arg2 = 1 comes from a member switch or a return from the message screen. It
    				// sends another round trip through ccHandler with arg1 = 1, so the first page
    				// is refreshed once the pager holds the new fragments.
    				if(msg.arg2==1){
    					loadData("",ccHandler,1,1);//更新主页面
    				}
    				// arg2 = 0 is the start-up path, which fetches the family list and service
    				// data without forcing a refresh.
    				if(msg.arg2==0){
    					loadData(false);
						loadfuwuData(false);
					}
    			} // end handleMessage(Message msg)
    		};
    		/**加载主页面*/
    		ccHandler = new Handler() {
    			// Dispatches on arg1: 1 refreshes the first page in place, and 2 forwards to
    			// djHandler so the page list is rebuilt first, passing arg2 along.
    			@SuppressLint("UseValueOf")
    			public void handleMessage(final Message msg) {

    				if (msg.what == -1) {

    				}
    				if (msg.what >= 0) {

    				}
    				final String jtList = (String) msg.obj;
    				if (msg.arg1 == 1) {
    					runfragment();
    				}else if (msg.arg1 == 2) {
    					loadData(jtList,djHandler,0,msg.arg2);
    				}
    			} // end handleMessage(Message msg)
    		};
    		// First step of the start-up chain, run once from onCreate.
    		loadData("", ccHandler,2,0);


    	}
    	/**
    	 * Posts a message to the given handler from a background thread, so the handler runs on
    	 * the main thread after the current work finishes. msg.what is set to 1 when there is no
    	 * network and 0 otherwise, and jtList, arg1 and arg2 are passed through unchanged.
    	 */
    	private void loadData(final String jtList,final Handler handler,final int arg1,final int arg2) {

    		new Thread() {
    			public void run() {
    				Message msg = new Message();
    				msg.what = 0;
    				if (!app.isNetworkConnected()) {
    					msg.what = 1;
    				}
    				msg.obj = jtList;
    				msg.arg1 = arg1;
    				msg.arg2 = arg2;
    				handler.sendMessage(msg);
    			}
    		}.start();
    	}
	public  String yonghuapp="";
	public Handler djHandler ;
	public Handler ccHandler;
	private FragmentTiwen fragmentTw;
	private FragmentXuetang fragmentXt;
	private FragmentBloodPressure fragmentBp;
	private FragmentSports fragmentSports;
	private FragmentSleep fragmentSleep;
	private FragmentCare fragmentCare;
	private FragmentShenghuo fragmentSh;
	private FragmentShuifen fragmentSf;
	private FragmentTizhong fragmentTz;
	private int nowpage=1;
	private int countpage=2;
	/**
	 * Page key for each pager position, filled by djHandler in the same order as friendsters. Nine
	 * slots are enough for the most that djHandler adds, which is eight.
	 */
	private String[] yonghuapp_s=new String[9];
	private ArrayList<Fragment> friendsters = new ArrayList<Fragment>();

	/**
	 * Click handler for the screen and menu views. Each case opens a screen, toggles a menu or
	 * runs a one-off action.
	 */
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.family_ll_icon:
				if (slidingMenu.isMenuShowing()) {
					slidingMenu.showContent(true);
				} else {
					slidingMenu.showMenu(true);
				}
				break;
			case R.id.family_iv_icon:
				if (slidingMenu.isSecondaryMenuShowing()) {
					slidingMenu.showContent(true);
				} else {
					slidingMenu.showSecondaryMenu(true);
				}
				break;

			// Does nothing until the family reply has set currentMember. The message screen is
			// opened for a result so that onActivityResult can reload the pages for code 5.
			case R.id.family_iv_refresh:
				if (currentMember == null) {
					break;
				}
				intent = new Intent(this, MyFamily_Msg.class);
				intent.putExtra("fsid", currentMember.optInt("mem_userid"));
				startActivityForResult(intent, 5);
				break;
			case R.id.fuwu_list:
				intent = new Intent(this, FriendSterAbout.class);
				startActivity(intent);
				break;

			case R.id.family_ll_invite:
				// Takes a screenshot of the parent activity, writes it as an 80-quality JPEG to a
				// fixed file name on external storage, and shares it. The file is shared through
				// the app's FileProvider with read permission, together with a download link that
				// is also copied to the clipboard.
				Bitmap bitmap = ImageUtils.takeScreenShot(this.getParent());
				String strPath = Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME;
				File file = new File(strPath);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(file);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					outputStream.write(baos.toByteArray());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				String text = "http://www.health.example/down.html";
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(text);
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_SUBJECT, "念家");
				share.putExtra(Intent.EXTRA_TEXT, text);
				// The content URI and FLAG_GRANT_READ_URI_PERMISSION let the receiving app read
				// the screenshot without direct file access.
				share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "yx.nianjia.com.cn.fileProvider", file));
				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(share, getTitle()));
				Util.toastL(this.getParent(), "内容已复制到剪贴板");
				break;
			// Adding a member needs the family id ("fs_id") from the family reply, so a toast is
			// shown instead when no reply has been stored.
			case R.id.family_ll_bind:
				if(familyDataObject != null){
					intent = new Intent(this, AddFamilyMember.class);
					intent.putExtra("fsid",familyDataObject.optInt("fs_id"));
					startActivity(intent);
				}else{
					Util.toastS(this, "没有家庭数据");
				}
				break;
			case R.id.family_ll_devices_manage:
				intent = new Intent(this, BindDevice.class);
				startActivity(intent);
				break;

			case R.id.family_ll_bp_input:
				// BloodPressureInput
				intent = new Intent(this, BloodPressureRecord.class);
				startActivityForResult(intent, 4);
				break;
			case R.id.family_ll_bp_history:
				// Blood Pressure History
				intent = new Intent(this, BloodPressureHistory.class);
				startActivity(intent);
				break;
			case R.id.family_ll_bp_report:
				// Blood Pressure Report
				Util.i("family_ll_bp_report", "family_ll_bp_report");
				// The report screen gets the viewed member's id as a long, along with the current
				// header name and avatar URL, all taken from currentMember.
				intent = new Intent(this, BloodPressureActivity.class);
				intent.putExtra("intent_key_user_id", (long) currentMember.optInt("mem_userid"));
				intent.putExtra("intent_key_user_name", username);
				intent.putExtra("intent_key_user_head_img", currentMember.optString("mem_headpic"));
				startActivity(intent);
				break;

			case R.id.family_ll_sleep_input:
				// Sleep Input
				intent = new Intent(this, SleepRecord.class);
				startActivityForResult(intent, 4);
				break;
			case R.id.family_ll_sleep_history:
				// Sleep History
				intent = new Intent(this, SleepHistory.class);
				startActivity(intent);
				break;
			case R.id.family_ll_sleep_report:
				// Sleep Report
				intent = new Intent(this, Sleep.class);
				startActivity(intent);
				break;

			case R.id.family_ll_xt_report:
				// BloodGlucose
				Util.i("family_ll_xt_report", "family_ll_xt_report");
				intent = new Intent(this, BloodGlucoseActivity.class);
				intent.putExtra("intent_key_user_id", (long) currentMember.optInt("mem_userid"));
				intent.putExtra("intent_key_user_name", username);
				intent.putExtra("intent_key_user_head_img", currentMember.optString("mem_headpic"));
				startActivity(intent);
				break;
			case R.id.family_ll_setting:
				intent = new Intent(this, SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.family_ll_profile:
				intent = new Intent(this, EditMyProfile.class);
				startActivity(intent);
				break;
			case R.id.ll_myfamily_addmember:
				if(familyDataObject != null){
					intent = new Intent(this, AddFamilyMember.class);
					intent.putExtra("fsid",familyDataObject.optInt("fs_id"));
					startActivity(intent);
				}else{
					Util.toastS(this, "没有家庭数据");
				}
				break;

			// 退出
			case R.id.family_ll_exit:
				// After confirmation the session, cookies, cache and preferences are cleared, the
				// login screen is started, and the parent activity that hosts this screen is
				// finished.
				new AlertDialog.Builder(this)
						.setTitle("退出")
						.setMessage("退出帐号无法了解家人状况")
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										app.Logout();
										app.cleanLoginInfo();
										app.cleanCookie();
										app.clearAppCache();
										app.clearSharedPreferences();
										startActivity(new Intent(MyFamily.this,
												UserLogin.class));
										getParent().finish();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
				break;
		}
	}

	private void changePage(JSONObject member){
		String url = member.optString("mem_headpic");
		if (!StringUtils.isEmpty(url)
				&& url.startsWith("http://")) {
			bmpManager.loadBitmap(url, ivIcon);
		} else {
			ivIcon.setImageResource(R.drawable.user);
		}

		// The display name falls back from "fs_name" to "mem_mobile" to a fixed prefix plus the
		// id. With both fields empty and mem_userid 42, for example, it becomes the prefix
		// followed by "42".
		String mem_name = member.optString("fs_name");
		if(StringUtils.isEmpty(mem_name)){
			mem_name = member.optString("mem_mobile");
		}
		if(StringUtils.isEmpty(mem_name)){
			mem_name = "游客" + member.optInt("mem_userid");
		}
		username=mem_name;
		userid=member.optInt("mem_userid");
		tvNick.setText(mem_name);
	}
	/**
	 * Refreshes the first page only, and only when that page is the message or sports page; for
	 * any other first page it does nothing.
	 */
	private void runfragment() {
        if (yonghuapp_s[0].equals("xiaoxi")) {
            tvNick.setText(username +"的消息");
            if (fragmentCare != null) {
                fragmentCare.changeData();
            }
        }
        if (yonghuapp_s[0].equals("yundong")) {
            tvNick.setText(username +"的运动");
            if (fragmentSports != null) {
                fragmentSports.changeData();
            }
        }
    }

	/**
	 * Inflates a new right-hand menu with one row per entry in familyArray. Each row stores its
	 * member JSON as the view tag, and the click and long-press handlers read it back from there.
	 */
	private void addMemberToMenu() {
		View youce = LayoutInflater.from(this).inflate(R.layout.my_family_menu_right,null);

		llFamilyContainer = (LinearLayout) youce
				.findViewById(R.id.family_ll_container);
		llFamilyContainer.removeAllViews();
		Util.println("familyArray>>>"+familyArray);
		for (int i = 0; i < familyArray.length(); i++) {
			View convertView = LayoutInflater.from(this).inflate(
					R.layout.family_list_item, null);

			JSONObject currentJSON = null;
			currentJSON = familyArray.optJSONObject(i);

			ImageView iv = (ImageView) convertView
					.findViewById(R.id.family_item_iv_icon);
			String url = currentJSON.optString("mem_headpic");
			if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
				bmpManager.loadBitmap(url, iv);
			} else {
				iv.setImageResource(R.drawable.user);
			}

			TextView tv = (TextView) convertView
					.findViewById(R.id.family_item_tv_name);
			url = currentJSON.optString("fs_name");
			if(StringUtils.isEmpty(url)){
				url = currentJSON.optString("mem_mobile");
			}
			if(StringUtils.isEmpty(url)){
				url = "游客" + currentJSON.optInt("mem_userid");
			}
			tv.setText(url);
			// The tag carries the member object itself, so the listeners need no index lookup.
			convertView.setTag(currentJSON);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Here equals is the identity comparison JSONObject inherits from Object. It
					// matches because currentMember is taken from the same familyArray objects
					// that were placed in the tags.
					if (!MyFamily.currentMember.equals(v.getTag())) {
						MyFamily.currentMember = (JSONObject) v.getTag();
						changePage(currentMember);
					}
					// Whether or not the member changed, the pages are rebuilt and the first page
					// refreshed for the now-current member.
					loadData("",ccHandler,2,1);
					slidingMenu.showContent();
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
			    public boolean onLongClick(View v) {
					selectedMember = (JSONObject) v.getTag();
					// A missing "mem_userid" defaults to the login id, so both the user's own row
					// and rows without an id return false and show no dialog.
					if(selectedMember.optInt("mem_userid", app.getLoginUid()) == app.getLoginUid())
						return false;
					String[] items = {"编辑家人资料","删除家人"};
					new AlertDialog.Builder(MyFamily.this)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(MyFamily.this, EditMyProfile.class);
								intent.putExtra("userid", selectedMember.optInt("mem_userid",0));
								startActivity(intent);
								break;
							case 1:
								new AlertDialog.Builder(MyFamily.this).setTitle("确认删除？").setMessage("此操作将解除该家人关系")
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletion runs off the main thread and posts code 131082
										// to the main handler. If the request throws, msg.obj
										// stays null and the handler shows a load-failure toast.
										new Thread(new Runnable() {
											@Override
											public void run() {
												Message msg = handler.obtainMessage(131082);
												@SuppressWarnings("serial")
												HashMap<String, Object> paramsMap = new HashMap<String, Object>() {{
													put("action", "delmember");
													put("userid",app.getLoginUid());
													put("fs_mem_id",selectedMember.optInt("mem_userid"));
												}};
												try {
													msg.obj = app.getResult("https://app.health.example/app_api/v2.4.1/json_201411/jigou.jsp", paramsMap, null);
												} catch (Exception e) {
													e.printStackTrace();
												}
												handler.sendMessage(msg);
											}
										}).start();
									}
								}).setNegativeButton(R.string.cancel, null).show();

								break;
							default:
								break;
							}
						}
					}).show();
					return true;
				}
			});
			llFamilyContainer.addView(convertView);

			slidingMenu.setSecondaryMenu(youce);
		}

	}
	/**
	 * Refreshes the "mine" row from the login user's entry, then returns the fresh copy of the
	 * previously selected member from the new familyArray. Returning the fresh copy keeps the
	 * identity comparison in the row click handler working.
	 */
	private JSONObject getCurrentMember(JSONObject currentFamsember){
		// Every entry is scanned, and any entry whose id equals the login user's id updates the
		// avatar and name of the "mine" row.
		for (int i = 0; i < familyArray.length(); i++) {

			JSONObject currentJSON = null;
			currentJSON = familyArray.optJSONObject(i);

			// 登录用户本人显示在“我的”一栏
			if (app.getLoginUid() == currentJSON.optInt("mem_userid")) {
				String url = currentJSON.optString("mem_headpic");
				if (!StringUtils.isEmpty(url)
						&& url.startsWith("http://")) {
					bmpManager.loadBitmap(url, family_item_wode_icon);
				} else {
					family_item_wode_icon.setImageResource(R.drawable.user);
				}
				url = currentJSON.optString("fs_name");
				if(StringUtils.isEmpty(url)){
					url = currentJSON.optString("mem_mobile");
				}
				if(StringUtils.isEmpty(url)){
					url = "游客" + currentJSON.optInt("mem_userid");
				}
				family_item_wode_name.setText(url);
			}
		}
		JSONObject currentJSON;
		// When the previous member is not found (for example, member 42 was just deleted), or no
		// member was selected yet, the first entry is used. An empty array gives null from
		// optJSONObject.
		if(currentFamsember!=null){
			for (int i = 0; i < familyArray.length(); i++) {
				currentJSON = familyArray.optJSONObject(i);
				if (currentJSON.optInt("mem_userid") == currentFamsember.optInt("mem_userid")) {
					return currentJSON;
				}
			}
			currentJSON = familyArray.optJSONObject(0);
			return currentJSON;
		}else{
			currentJSON = familyArray.optJSONObject(0);
			return currentJSON;
		}
	}

	/**
	 * Member currently shown in the pager; it is static so it stays set while the user moves
	 * between screens.
	 */
	public static   JSONObject currentMember;

    /**
     * Main-thread receiver for the background replies, told apart by what: 131081 is the family
     * list, 131088 is service data, and 131082 is a member deletion.
     */
    public Handler handler = new Handler(){
		@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		// A null obj means the request threw. A reply whose "type" is false shows the server's
    		// "msg" text, or a generic error if there is none.
    		case 131081:
				if(msg.obj != null){
					familyDataObject = (JSONObject) msg.obj;
					if(familyDataObject.optBoolean("type", false)){
						long currentTime = new Date().getTime();
						// refresh_time is in seconds and defaults to now, so a reply without it
						// never triggers a reload. Worked example: a refresh_time of 1000 and a
						// current time of 50000 seconds differ by 49000, which is more than 43200
						// (twelve hours), so a forced reload starts while the stored data is still
						// shown.
						refreshTime = familyDataObject.optLong("refresh_time",currentTime / 1000);
						if (currentTime / 1000 - refreshTime > 43200
								&& app.isNetworkConnected()) {//缓存时间长则刷新
							loadData(true);
						}
						// The order matters: familyArray must be set before getCurrentMember and
						// addMemberToMenu read it, and changePage must set username before
						// runfragment builds the page title.
						familyArray = familyDataObject.optJSONArray("memArray");

						currentMember = getCurrentMember(currentMember);
						changePage(currentMember);
						runfragment();
						addMemberToMenu();
					}else{
						Util.toastS(MyFamily.this,familyDataObject.optString("msg", getString(R.string.unknow_error)));
					}
				}else{
					Util.toastS(MyFamily.this,R.string.load_failed);
				}
    			// Whatever the outcome, the spin started by a delete is stopped and the refresh
    			// icon can be clicked again.
    			if(mRotateAnimation.hasStarted()){
					mRotateAnimation.cancel();
				}
    			ivRefresh.setClickable(true);
    			break;
    		// Service data is only stored in the static field. An old cached copy triggers the
    		// same twelve-hour forced reload as the family list.
    		case 131088:
				if(msg.obj != null){
					fuwuJson = (JSONObject) msg.obj;
					if(fuwuJson.optBoolean("type", false)){
						long currentTime = new Date().getTime();
						refreshTime = fuwuJson.optLong("refresh_time",currentTime / 1000);
						if (currentTime / 1000 - refreshTime > 43200
								&& app.isNetworkConnected()) {//缓存时间长则刷新
							loadfuwuData(true);
						}
					}else{
						Util.toastS(MyFamily.this,fuwuJson.optString("msg", getString(R.string.unknow_error)));
					}
				}else{
					Util.toastS(MyFamily.this,R.string.load_failed);
				}
				break;
    		case 131082:
    			Result res = (Result) msg.obj;
    			if(res == null){
    				Util.toastS(MyFamily.this,R.string.load_failed);
    				break;
    			}
    			Util.toastS(MyFamily.this, res.getMessage());
    			// After a successful delete, the icon spins and is locked until the forced family
    			// reload lands in case 131081.
    			if(res.OK()){
    				ivRefresh.startAnimation(mRotateAnimation);
    				ivRefresh.setClickable(false);
					loadData(true);
					if(fragmentCare != null) {
					}
    			}
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
	/**
	 * Fetches the family list on a background thread and posts it as 131081. The request key
	 * includes the login id, so each account's data is kept apart, and isRefresh is true only
	 * after a delete or when the stored refresh_time is more than twelve hours old.
	 */
	private void loadData(final boolean isRefresh){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131081);
				String url = "https://app.health.example/app_api/v2.4.1/json_201411/apppush.jsp";
				String key = "getfamily" + app.getLoginUid();
				@SuppressWarnings("serial")
				HashMap<String, Object> paramsMap = new HashMap<String, Object>(){{
					put("action","getfamily");
					put("userid",app.getLoginUid());
					put("pic","all");
				}};
				try {
					JSONObject obj = app.getJSONObject(key, url, isRefresh, paramsMap);
					msg.obj = obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Same pattern as the family fetch, with the "getfuwu" action and its own key, posting code
	 * 131088.
	 */
	private void loadfuwuData(final boolean isRefresh){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(131088);
				String url = "https://app.health.example/app_api/v2.4.1/json_201411/apppush.jsp";
				String key = "getfuwu" + app.getLoginUid();
				@SuppressWarnings("serial")
				HashMap<String, Object> paramsMap = new HashMap<String, Object>(){{
					put("action","getfuwu");
					put("userid",app.getLoginUid());
					put("pic","all");
				}};
				try {
					JSONObject obj = app.getJSONObject(key, url, isRefresh, paramsMap);
					msg.obj = obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * Only request code 5, the member message screen, triggers a reload. The reload goes through
	 * ccHandler with arg2 = 1, so the pages are rebuilt and the first one refreshed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 5:
			loadData("",ccHandler,2,1);//更新主页面
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the left menu, and back only closes the left menu when it is open.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent(true);
			} else {
				slidingMenu.showMenu(true);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent(true);
			}
			break;
		}

		// Every key is reported as handled, so the default key handling is not reached from here;
		// for example, back does not close this activity.
		return true;
	}
}
