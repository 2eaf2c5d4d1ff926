/*
 * Shows one family-circle member's profile and lets the user edit and upload the note kept for
 * that member. initView reads the intent extras and wires the views. When MyUtils.memUserId is
 * non-zero and the network is up, it fetches the member through loadUserData or loadIndexUserData,
 * whose callbacks pass the JSON to showModifyView to fill userTmp and the screen. setting edits
 * the note in userTmp through a dialog, and onClick starts submitData on a worker thread. handler
 * then takes the post result back on the main thread, refreshes cached login info or broadcasts,
 * and finishes.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.adapter.ModifyFamilyAdapter;
import net.velsaro.app.bean.User;
import net.velsaro.app.bean.UserRelation;
import net.velsaro.app.bean.Weather;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class ModifyMyFamilyInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView city, weight, height, familyNickName,
			familyRelation, tv_Sex;
	private TextView modify_Year, modify_Allergy, modify_CaseHistory,
			modify_BloodGroup, bind_Device;
	private BitmapManager manager;
	private ImageView headpic;
	/**
	 * sexId holds the gender code from the response; the three location codes are combined in
	 * showModifyView to look up the address.
	 */
	private int sexId, area_code, province_code, city_code;
	/**
	 * relationstr mirrors the note last entered in the dialog or taken at save time; citystr and
	 * provincestr come from Weather.getAddress.
	 */
	private String relationstr, citystr, provincestr;
	private String[] province_names;
	private AppContext app;
	private TextView birth, tel;
	/**
	 * Working copy of the shown member, written by showModifyView and setting, and read by
	 * submitData and handler.
	 */
	private User userTmp;
	private UserRelation ur;
	private ArrayList<UserRelation> relationList;
	public ModifyFamilyAdapter modifyFamilyAdapter;
	private LinearLayout linear_modify_myself, linear_modifyhosiptal;
	private ListView modify_listview;
	private RadioGroup cardioRadioGroup;
	private Intent intent;
	private TextView tv_save_family;
	/**
	 * context and app are both the application object cast to AppContext, so they refer to the
	 * same instance.
	 */
	private AppContext context;
	/**
	 * Read from the "fsid" extra with default 0, and sent by submitData and loadUserData but not
	 * by loadIndexUserData.
	 */
	private int fs_id;
	private String family_ContactPhone;
	private ProgressDialog dialog ;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * handleMessage runs on the UI thread and may touch the dialog and views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// The same what value that submitData uses for its result message; any other value is
			// ignored.
			case 131080:
				// Hides the spinner that onClick showed, whatever the outcome.
				dialog.dismiss();
				// msg.obj stays null when the post throws; that path skips to the failure toast
				// below and keeps the activity open.
				if (msg.obj != null) {
					JSONObject object = ((JSONObject) msg.obj);
					// The local cached login info is rewritten only when the save succeeded and the
					// edited member is the logged-in user. Otherwise, the server's msg is shown and
					// a profile broadcast goes out instead.
					if (null != object && object.optBoolean("type", false)
							&& MyUtils.memUserId == context.getLoginInfo()
									.getUid()) {
						// The edited fields are copied from userTmp onto the cached login user,
						// the account is set to the login uid as text, and the result is saved
						// back.
						User user = context.getLoginInfo();
						user.setName(userTmp.getName());
						user.setAccount("" + app.getLoginUid());
						user.setBirth(userTmp.getBirth());
						user.setGender(userTmp.getGender());
						user.setHeight(userTmp.getHeight());
						user.setWeight(userTmp.getWeight());
						user.setMobile(userTmp.getMobile());
						user.setProvinceCode(userTmp.getProvinceCode());
						user.setCityCode(userTmp.getCityCode());
						user.setAreaCode(userTmp.getAreaCode());
						user.setJinContact_Person(userTmp
								.getJinContact_Person());
						user.setContact_Person(userTmp.getContact_Person());
						user.setLocation(userTmp.getLocation());
						context.saveLoginInfo(user);

					} else {
						// Also reached when the server reports success but the member is not the
						// logged-in user; the toast shows the server's msg, or the default text if
						// msg is absent.
						Util.toastS(context,
								object.optString("msg", "未知错误"));
						Intent intent = new Intent();
						intent.setAction("yx.nianjia.com.cn.PROFILE");
						intent.putExtra("action", 131080);
						sendBroadcast(intent);
					}
					// Runs after either branch whenever a response object arrived.
					finish();
					break;
				}
				Util.toastS(context, "获取数据失败");
				break;
			default:
				break;
			}
		}
	};

	// 提交修改的信息提交到服务器端
	private void submitData() {
			// The blocking post runs off the main thread, and its result goes back only through
			// handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The message is obtained before the request, so it is still sent, with a null
					// obj, if the request fails.
					Message msg = handler
							.obtainMessage(131080);
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("action", "setFamilyCircleMemberNickname"));
					params.add(new NameValuePair("userid", "" + context.getLoginUid()));
					params.add(new NameValuePair("fs_id", "" + fs_id));
					params.add(new NameValuePair("foruserid", "" + MyUtils.memUserId));
					String tmp;
					try {
						// The note is URL-encoded as UTF-8 before posting; Java always supports
						// UTF-8, so the catch is not expected to run.
						tmp = URLEncoder.encode(userTmp.getLocation(), "utf-8");
						params.add(new NameValuePair("nickname", tmp));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					try {
						msg.obj = context
								.postJSONObject("https://api.example/app_api/v2.4.1/json_201411/family.jsp",
										params, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_myfamily_info);
		// Kept in a field before initView, because initView reads the "fsid" and "memberstatu"
		// extras from it.
		intent = getIntent();
		initView();

	}

	private void initView() {
		// The spinner is built once here and shown by onClick for each save.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("上传中...");
		context = (AppContext) this.getApplicationContext();
		fs_id = intent.getIntExtra("fsid", 0);
		manager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.user));
		tv_save_family = (TextView) findViewById(R.id.tv_save_family);
		tv_save_family.setOnClickListener(this);
		familyNickName = (TextView) findViewById(R.id.tv_name);
		familyRelation = (TextView) findViewById(R.id.tv_relation);
		tel = (TextView) findViewById(R.id.tv_tel);
		birth = (TextView) findViewById(R.id.tv_birth);
		city = (TextView) findViewById(R.id.tv_city);
		height = (TextView) findViewById(R.id.tv_height);
		weight = (TextView) findViewById(R.id.tv_weight);
		modify_Allergy = (TextView) findViewById(R.id.modify_allergy);
		modify_CaseHistory = (TextView) findViewById(R.id.modify_casehistory);
		modify_BloodGroup = (TextView) findViewById(R.id.modify_bloodgroup);
		modify_Year = (TextView) findViewById(R.id.modify_year);
		headpic = (ImageView) findViewById(R.id.iv_headpic);
		linear_modify_myself = (LinearLayout) findViewById(R.id.linear_modify_myself);
		linear_modifyhosiptal = (LinearLayout) findViewById(R.id.linear_modifyhosiptal);
		tv_Sex = (TextView) findViewById(R.id.tv_sex);
		bind_Device = (TextView) findViewById(R.id.bind_device);
		cardioRadioGroup = (RadioGroup) findViewById(R.id.modifygroup);
		modify_listview = (ListView) findViewById(R.id.modify_listview);
		app = (AppContext) this.getApplicationContext();
		// The two radio tabs swap which of the two panels is visible; any other checked id leaves
		// both as they are.
		cardioRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.family_radio_tab1:
							linear_modify_myself.setVisibility(View.VISIBLE);
							linear_modifyhosiptal.setVisibility(View.GONE);
							break;

						case R.id.family_radio_tab2:
							linear_modify_myself.setVisibility(View.GONE);
							linear_modifyhosiptal.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		// A fresh User receives everything that is loaded or edited; when memUserId is 0 it stays
		// empty and no request is made.
		userTmp = new User();
		if (MyUtils.memUserId != 0) {
			userTmp.setUid(MyUtils.memUserId);
			if (!context.isNetworkConnected()) {
				Util.showToastS(this, "请连接网络!");
			} else {
				// A positive "memberstatu" hides the save button and loads through the index
				// action; otherwise the member loads in editable form.
				if (intent.getIntExtra("memberstatu", 0) > 0) {
					tv_save_family.setVisibility(View.GONE);
					loadIndexUserData();
				} else {
					loadUserData();
				}
			}
		}
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Fills userTmp from the response and then fills every view from userTmp; a null response is
	 * ignored and a false "type" only shows a failure toast.
	 */
	public void showModifyView(JSONObject object) {

		if (null != object) {
			if (object.optBoolean("type", false)) {
				try {
					// A missing "emjson", "guanxi" or "contactsArr" key makes the get call throw
					// and jump to the catch, so later keys go unread but the views below are still
					// filled from whatever userTmp already holds.
					JSONObject user = object.getJSONObject("emjson");
					userTmp.setName(user.optString("mem_name"));
					userTmp.setAccount(user.optString("mem_username"));
					userTmp.setFace(user.optString("mem_headpic"));
					userTmp.setHeight(user.optInt("men_shengao"));
					userTmp.setWeight(user.optInt("men_tizhong"));
					userTmp.setBirth(user.optString("mem_birth"));
					// Defaults apply when a location key is absent: the given province number,
					// city 1 and area 0.
					userTmp.setProvinceCode(user.optInt("mem_province", 10128));
					userTmp.setCityCode(user.optInt("mem_city", 1));
					userTmp.setAreaCode(user.optInt("mem_area", 0));
					userTmp.setGender(user.optInt("mem_sex", 0));
					userTmp.setJinContact_Person(user.optString("linkmantel"));
					userTmp.setContact_Person(user.optString("sostel"));
					userTmp.setMobile(user.optString("mem_mobile"));
					userTmp.setBlood_Type(user.optString("blood_type"));
					userTmp.setIllness(user.optString("critical_illness"));
					userTmp.setAllergy(user.optString("drug_allergy"));
					userTmp.setBind_Dervice(user.optString("bindDev"));
					if (user.getString("guanxi") != null) {
						userTmp.setLocation(user.getString("guanxi"));
					}
					JSONArray jsonArray = user.getJSONArray("contactsArr");
					if (jsonArray != null) {
						// The list is rebuilt on each call, with one UserRelation per array
						// element in array order.
						relationList = new ArrayList<UserRelation>();
						for (int i = 0; i < jsonArray.length(); i++) {
							ur = new UserRelation();
							JSONObject getJson = jsonArray.getJSONObject(i);
							ur.set_id(getJson.getInt("id"));
							ur.setRelation_Ship(getJson
									.getString("relationship"));
							ur.setRelation_Name(getJson.getString("name"));
							ur.setRelation_Phone(getJson.getString("mobile"));
							relationList.add(ur);
						}
						userTmp.setArryList(relationList);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				modify_BloodGroup.setText(userTmp.getBlood_Type());
				modify_Year.setText(MyUtils.getFormatYearData(userTmp.getBirth()) + "岁");
				modify_CaseHistory.setText(userTmp.getIllness());
				modify_Allergy.setText(userTmp.getAllergy());
				bind_Device.setText(userTmp.getBind_Dervice());
				manager.loadRoundBitmap(userTmp.getFace(), headpic);
				familyRelation.setText(userTmp.getLocation());
				// The note doubles as the displayed name; when it is empty, the account name is
				// shown instead.
				String nickName = userTmp.getLocation();
				familyNickName.setText(nickName);
				if (nickName.equals("")) {
					familyNickName.setText(userTmp.getAccount());
				}
				tel.setText(userTmp.getMobile());
				birth.setText(userTmp.getBirth());
				// 省 市 区
				province_code = userTmp.getProvinceCode();
				city_code = userTmp.getCityCode();
				area_code = userTmp.getAreaCode();
				// Packs the three codes into one lookup key, for example province 12, city 3 and
				// area 4 give 120000 + 300 + 4 = 120304.
				int code = province_code * 10000 + city_code * 100 + area_code;
				// Only the first two entries of the returned array are used: province at index 0
				// and city at index 1.
				String[] tempAddress = Weather.getAddress(code);
				provincestr = tempAddress[0];
				citystr = tempAddress[1];
				city.setText(provincestr + " " + citystr);

				height.setText(userTmp.getHeight() + " cm");
				sexId = userTmp.getGender();

				// Codes 1 and 2 get a label and 0 clears the view; any other code leaves the text
				// unchanged.
				switch (sexId) {
				case 0:
					tv_Sex.setText("");
					break;
				case 1:
					tv_Sex.setText("男");
					break;
				case 2:
					tv_Sex.setText("女");
					break;
				}
				weight.setText(userTmp.getWeight() + " kg");
				// 先把省份 城市 保存到数组中
				province_names = new String[Weather.map.keySet().size()];
				Weather.map.keySet().toArray(province_names);

				modifyFamilyAdapter = new ModifyFamilyAdapter(this, relationList);
				modify_listview.setAdapter(modifyFamilyAdapter);
				// Runs after setAdapter, so it works on the rows the new adapter supplies.
				MyUtils.setListViewHeightBasedOnChildren(modify_listview);
			} else {
				Util.toastS(this, R.string.load_failed);
			}
		}
	}

	/**
	 * Opens the note dialog only for the ll_relation view; a click from any other view builds the
	 * dialog but never shows it.
	 */
	public void setting(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final EditText editText = new EditText(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Converts a 16 dp top margin to pixels for the current screen density.
		lp.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics());
		editText.setLayoutParams(lp);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.addView(editText);
		switch (view.getId()) {

		case R.id.ll_relation:
			editText.setInputType(InputType.TYPE_CLASS_TEXT);
			editText.setText(userTmp.getLocation());
			builder.setTitle("请输入备注");
			builder.setView(linearLayout);

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The OK button changes only userTmp and the label; nothing is sent
							// until save is tapped, and Cancel leaves both unchanged.
							relationstr = editText.getText().toString();
							userTmp.setLocation(relationstr);
							familyRelation.setText(userTmp
									.getLocation());
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_save_family:
			// The check reads the label text, not userTmp, and blocks the save when that text is
			// empty or whitespace only.
			if(!familyRelation.getText().toString().trim().equals("")){
				dialog.show();
				relationstr = userTmp.getLocation();
				submitData();
			}else{
				Util.toastL(this, "备注不允许为空!");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Asks for the member's info including fs_id; the response reaches showModifyView through the
	 * Volley listener.
	 */
	public void loadUserData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getFamilyMemberInfo");
		params.put("userid", "" + context.getLoginUid());
		params.put("foruserid", "" + MyUtils.memUserId);
		params.put("fs_id", "" + fs_id);
		try {
			app.httpGet("https://api.example/app_api/v2.4.1/json_201411/userdata.jsp", params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							showModifyView(response);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same request as loadUserData but with the index action and without fs_id.
	 */
	public void loadIndexUserData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getFamilyMemberInfoIndex");
		params.put("userid", "" + context.getLoginUid());
		params.put("foruserid", "" + MyUtils.memUserId);
		try {
			app.httpGet("https://api.example/app_api/v2.4.1/json_201411/userdata.jsp", params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							showModifyView(response);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
