/*
 * Shows the signed-in member's profile on two tabs, one for basic data and one for emergency
 * medical data, and sends changes to the server. Data enters userTmp from one of two sources: the
 * cached login User (LoginUserInfoShow) or the server's member record (loadBasicUserData, then
 * getUserInfoShow). Each field dialog writes its choice into userTmp and into the matching label.
 * The save label also switches modes: a tap while it is not yet 保存 only turns it into 保存 and
 * enters edit mode, and later taps validate and run UploadProfileAsyncTask. Avatar upload,
 * password change and contact deletion run their own requests, and worker threads report back
 * through the Handler by message code.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdetra.health.model.SosContactsViewModel;
import com.obdetra.health.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.ui.util.ImageUtils;
import net.tortavia.app.ui.util.MyUtils;
import net.tortavia.app.ui.util.OnClickItem;
import net.velsaro.app.adapter.HospitalAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.User;
import net.velsaro.app.bean.UserRelation;
import net.velsaro.app.bean.Weather;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Acts as the click listener for the header views and as the OnClickItem callback that
 * HospitalAdapter calls for taps on contact rows.
 */
public class EditMyProfile extends BaseActivity implements View.OnClickListener,
		OnClickItem {
	public static final String TAG = "EditMyProfile";
	private LinearLayout addCotactPerson;
	private TextView txtNick, txtBirth, txtHeight, txtWeight, txtSex, txtCity,
			txtphone, txtAccount, txtPsw, edit_Myprofile_NickName,
			edit_Myprofile_shengfzheng;
	private ImageView imgIcon;
	private LinearLayout linear_basic_myself, linear_hosiptal;
	private RadioGroup cardioRadioGroup;
	private AppContext app;
	/**
	 * Packed location code: province * 10000 + city * 100 + area, so 123456 splits into 12, 34 and
	 * 56.
	 */
	private int cityCode;
	private String strProvice, strCity, strRemark;
	private Intent intent;
	/**
	 * user is the cached login record and changes only after a successful upload or avatar change;
	 * userTmp collects the edits and is the object that gets sent.
	 */
	private User user, userTmp;
	public HospitalAdapter hospitalAdapter;
	private BitmapManager mBitmapManager;
	private TextView edit_MyProfile_Title;
	/**
	 * Shared by the avatar and sex dialogs; each listener reads it by index, so it holds whichever
	 * list was shown last.
	 */
	private String[] items;
	private TextView edit_MyProfile_Save, hospital_Year, hospital_BloodGroup,
			bind_Device;
	private ListView hospital_Listview, areaRadioListView;;
	private EditText hospital_Allergy, hospital_CaseHistory,confirmPsw;
	/**
	 * One file on external storage serves as the camera output, the crop input after a capture,
	 * and the compressed avatar that gets uploaded.
	 */
	private static final String IMAGE_FILE_NAME = "faceImagelogo.jpg";
	private ArrayList<UserRelation> relationList;
	private UserRelation ur;
	/**
	 * Holds the loading dialog from onCreate and is later replaced by the upload dialog;
	 * getUserInfoShow and onPostExecute dismiss whichever one it holds.
	 */
	private Dialog progressDialog;

	/**
	 * Keys of Weather.map, filled in onCreate; the province dialog's item index points into this
	 * array.
	 */
	private String[] proviceNames;
	private String strOldPsw, strNewPsw, strConfirmPsw;
	/**
	 * Static edit-mode flag. It is false after onCreate and becomes true once showInitImag runs.
	 * While it is true, getUserInfoShow keeps the locally edited basic fields, and a contact row
	 * deletes its contact instead of dialling it.
	 */
	public static boolean isFlag;
	private EditText oldPsw, newPsw;
	private View view;
	private ImageView imagOne, imagTwo, imagThree, imagFour, imagFive,
			imagSix, imagServen, imagEight, imagNight, imagTen,
			imagTen1;
	/**
	 * Handler message code whose only effect is calling showInitImag.
	 */
	private final int SHOWIMG = 1101;
	private int mYear, mMonth, mDay;
	private NumberPicker mPicker = null;
	private AlertDialog mAlertDialog = null;
	/**
	 * When true, getUserInfoShow copies blood type, illness and allergy into their views;
	 * deleteEditProfile clears it.
	 */
	public static boolean isResult = true;
	/**
	 * RadioOnClick stores an index into this array, and the chosen string is what gets saved.
	 */
	private String[] areas = { "A", "AB", "B", "O", "其它" };// 血型
	/**
	 * The index is kept between dialogs, so reopening the blood type dialog preselects the last
	 * pick.
	 */
	private RadioOnClick radioOnClick = new RadioOnClick(1); // 血型设置初始化默认AB型
	public static String getUserId;
	private File file;
	private JSONObject userObject;



	/**
	 * Inflates the views, wires the tab switch and loads the data. If MyUtils.memUserId is 0, the
	 * cached login user is shown; otherwise that id is fetched from the server behind a cancelable
	 * progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		user = app.getLoginInfo();
		
		// The array order fixes which province each item of the city dialog's first list stands
		// for.
		proviceNames = new String[Weather.map.keySet().size()];
		Weather.map.keySet().toArray(proviceNames);
		mBitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		setContentView(R.layout.edit_myprofile);
		edit_Myprofile_shengfzheng = (TextView) findViewById(R.id.edit_myprofile_txt_shenfenzheng); //身份证
		imgIcon = (ImageView) findViewById(R.id.edit_myprofile_img_icon);       //头像
		txtAccount = (TextView) findViewById(R.id.edit_myprofile_txt_account);
		txtNick = (TextView) findViewById(R.id.edit_myprofile_txt_nick);
		txtphone = (TextView) findViewById(R.id.edit_myprofile_txt_phone);
		txtBirth = (TextView) findViewById(R.id.edit_myprofile_txt_birth);
		txtSex = (TextView) findViewById(R.id.edit_myprofile_txtsex);
		txtHeight = (TextView) findViewById(R.id.edit_myprofile_txt_height);
		txtWeight = (TextView) findViewById(R.id.edit_myprofile_txt_weight);
		txtCity = (TextView) findViewById(R.id.edit_myprofile_txt_city);
		txtPsw = (TextView) findViewById(R.id.edit_myprofile_txt_psw);

		edit_MyProfile_Title = (TextView) findViewById(R.id.edit_myprofile_title);
		edit_MyProfile_Save = (TextView) findViewById(R.id.edit_myprofile_save);
		hospital_Year = (TextView) findViewById(R.id.hospital_year);
		hospital_BloodGroup = (TextView) findViewById(R.id.hospital_bloodgroup);  //血型获取
		hospital_Allergy = (EditText) findViewById(R.id.hospital_allergy);
		hospital_CaseHistory = (EditText) findViewById(R.id.hospital_casehistory);
		bind_Device = (TextView) findViewById(R.id.bind_device);
		edit_Myprofile_NickName = (TextView) findViewById(R.id.edit_myprofile_nickname);  //昵称的获取

		linear_basic_myself = (LinearLayout) findViewById(R.id.linear_basic_myself);
		linear_hosiptal = (LinearLayout) findViewById(R.id.linear_hosiptal);
		addCotactPerson = (LinearLayout) findViewById(R.id.addcotactperson);

		hospital_Listview = (ListView) findViewById(R.id.hospital_listview);
		cardioRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// 按钮的初始化
		imagOne = (ImageView) findViewById(R.id.imag1);
		imagTwo = (ImageView) findViewById(R.id.imag2);
		imagThree = (ImageView) findViewById(R.id.imag3);
		imagFour = (ImageView) findViewById(R.id.imag4);
		imagFive = (ImageView) findViewById(R.id.imag5);
		imagSix = (ImageView) findViewById(R.id.imag6);
		imagServen = (ImageView) findViewById(R.id.imag7);
		imagEight = (ImageView) findViewById(R.id.imag8);
		imagNight = (ImageView) findViewById(R.id.imag9);
		imagTen = (ImageView) findViewById(R.id.imag10);
		imagTen1 = (ImageView) findViewById(R.id.imagshengf);
		// 切换效果界面
		cardioRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						// 按钮等于一
						case R.id.family_radio_tab1:
							// The first tab shows only the basic section and the second only the
							// medical section.
							linear_basic_myself.setVisibility(View.VISIBLE);
							linear_hosiptal.setVisibility(View.GONE);
							break;
						// 按钮等于二
						case R.id.family_radio_tab2:
							linear_basic_myself.setVisibility(View.GONE);
							linear_hosiptal.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		// 第一次进入加载的界面
		userTmp = new User();
		if (MyUtils.memUserId == 0) {
			LoginUserInfoShow();
		} else {
			// userTmp must carry the uid before loadBasicUserData, which sends it as the userid
			// parameter.
			userTmp.setUid(MyUtils.memUserId);
			isResult = true;
			loadBasicUserData();
			// getUserInfoShow dismisses this dialog at its end, whatever the response was.
			progressDialog = ProgressDialog.show(this, null, "请稍后", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// The medical text fields stay read-only until the save label is tapped.
		hospital_Allergy.setEnabled(false);
		hospital_CaseHistory.setEnabled(false);
		edit_MyProfile_Title.setOnClickListener(this);
		edit_MyProfile_Save.setOnClickListener(this);
		addCotactPerson.setOnClickListener(this);

		// The flag is static, so without this reset it would keep its value from an earlier
		// instance of this screen.
		isFlag = false;
	}

	@Override
	public void onClick(View v) {
		// Read before the save branch changes the label, so the tap that first turns the label
		// into 保存 does not submit. Every edit action below is gated on this value through
		// isOnclick.
		String getSave = edit_MyProfile_Save.getText().toString();
		switch (v.getId()) {
		// intent
		case R.id.addcotactperson:
			if (isOnclick(getSave)) {
				intent = new Intent().setClass(this,ContactsActivity.class);
				startActivity(intent);
			}
			break;
		// Save
		case R.id.edit_myprofile_save:
			if (app.isNetworkConnected()) {
				edit_MyProfile_Save.setText("保存");

				// Sent through the handler, so showInitImag runs on a later pass of the message
				// loop rather than inside this click.
				Message msg = handler.obtainMessage(SHOWIMG);
				handler.sendMessage(msg);

				// Every save tap, including one that submits, reloads the member record with
				// isResult set. When that response is handled, the medical views are refilled from
				// the server.
				isResult = true;
				loadBasicUserData();
				hospital_Allergy.setEnabled(true);
				hospital_CaseHistory.setEnabled(true);
				if (isOnclick(getSave)) {
					// Checks run in a fixed order and stop at the first failure with a toast. The
					// order is: empty nickname, emoji in the ID, nickname, illness or allergy
					// text, then empty birth date, weight and height.
					if (edit_Myprofile_NickName.getText().toString().equals("")) {
						Util.toastL(this, "昵称不允许为空!");
						return;
					}else if(MyUtils.containsEmoji(edit_Myprofile_shengfzheng.getText().toString())){
						Util.toastL(this, "不支持表情输入!");
						return;
					}else if(MyUtils.containsEmoji(edit_Myprofile_NickName.getText().toString())){
						Util.toastL(this, "不支持表情输入!");
						return;
					}else if(MyUtils.containsEmoji(hospital_CaseHistory.getText().toString())){
						Util.toastL(this, "不支持表情输入!");
						return;
					}else if(MyUtils.containsEmoji(hospital_Allergy.getText().toString())){
						Util.toastL(this, "不支持表情输入!");
						return;
					} else if (txtBirth.getText().toString().equals("")) {
						Util.toastL(this, "出生年月不能为空!");
						return;
					} else if (txtWeight.getText().toString().equals("")) {
						Util.toastL(this, "体重不能为空!");
						return;
					} else if (txtHeight.getText().toString().equals("")) {
						Util.toastL(this, "身高不能为空!");
						return;
					}
					// The medical fields are read from the views only here; the other fields were
					// already written into userTmp by their dialogs.
					userTmp.setIllness(hospital_CaseHistory.getText()
							.toString());
					userTmp.setAllergy(hospital_Allergy.getText().toString());
					userTmp.setBlood_Type(hospital_BloodGroup.getText()
							.toString());

					String name = userTmp.getName();
					System.out.println(name);
					// The upload runs on a background thread; UploadProfileAsyncTask decides what
					// happens on success or failure.
					new UploadProfileAsyncTask()
							.execute(new User[] { userTmp });
				}
				break;
			} else {
				Util.toastL(this, "请连接网络!");
				break;
			}
		// 账户头像
		case R.id.edit_myprofile_img_icon:
			if (isOnclick(getSave)) {
				showMyProfile_Item_Icon();
			}
			break;
		case R.id.edit_myprofile_shenfenzheng:
			if (isOnclick(getSave)) {
				xiugaishenfzheng();
			}
			break;
		// 标题
		case R.id.edit_myprofile_title:
			finish();
			break;
		// 昵称
		case R.id.edit_myprofile_item_nick:
			if (isOnclick(getSave)) {
				showMyProfile_Item_Nick();
			}
			break;
		// 性别
		case R.id.linear_myprofile_itemsex:
			if (isOnclick(getSave)) {
				showMyProfile_Item_Sex();
			}
			break;
		// 生日
		case R.id.edit_myprofile_item_birth:
			if (isOnclick(getSave)) {
				showMyProfile_Item_Birth();
			}
			break;
		// 手机号
		case R.id.edit_myprofile_item_phone:
			if (isOnclick(getSave)) {
				showMyProfile_Item_Phone();
			}
			break;
		// 身高
		case R.id.edit_myprofile_item_height:
			if (isOnclick(getSave)) {
				showMyProfile_Item_Height();
			}
			break;
		// 体重
		case R.id.edit_myprofile_item_weight:
			if (isOnclick(getSave)) {
				showMyProfile_Item_Weight();
			}
			break;
		// 城市
		case R.id.edit_myprofile_item_city:
			if (isOnclick(getSave)) {
				showLinear_Item_City();
			}
			break;
		// 修改密码
		case R.id.edit_myprofile_item_psw:
			if (isOnclick(getSave)) {
				showLinear_Item_Psw();
			}
			break;
		case R.id.linear_year:
			if (isOnclick(getSave)) {
				// Age is derived from the birth date, so this row only shows a hint pointing to
				// the basic tab.
				Util.toastS(app, "请在基本信息选项中修改!");
			}
			break;
		// 血型弹出的数据选中某一个
		case R.id.linear_bloodgroup:
			if (isOnclick(getSave)) {
				 // The dialog preselects the index stored in radioOnClick, and the same object
				 // handles the pick.
				 AlertDialog ad = new AlertDialog.Builder(this)
				 .setTitle("选择血型")
				 .setSingleChoiceItems(areas,
				 radioOnClick.getIndex(),
				 radioOnClick)
				 .create();
				
				 areaRadioListView = ad.getListView();
				
				 ad.show();
			
			}
			break;
		default:
			break;
		}
	}

	// 引入控件设置单击删除
	public void showInitImag() {
		// Makes all eleven image views and the add-contact row visible and gives the medical
		// fields a bordered background with padding. Setting isFlag last tells later reloads to
		// keep local edits and tells contact rows to delete instead of dial.
		imagOne.setVisibility(View.VISIBLE);
		imagTwo.setVisibility(View.VISIBLE);
		imagThree.setVisibility(View.VISIBLE);
		imagFour.setVisibility(View.VISIBLE);
		imagFive.setVisibility(View.VISIBLE);
		imagSix.setVisibility(View.VISIBLE);
		imagServen.setVisibility(View.VISIBLE);
		imagEight.setVisibility(View.VISIBLE);
		imagNight.setVisibility(View.VISIBLE);
		imagTen.setVisibility(View.VISIBLE);
		imagTen1.setVisibility(View.VISIBLE);
		addCotactPerson.setVisibility(View.VISIBLE);
		hospital_Allergy.setBackgroundResource(R.drawable.hosiptal_background);
		hospital_CaseHistory
				.setBackgroundResource(R.drawable.hosiptal_background);
		hospital_Allergy.setPadding(10, 15, 10, 15);
		hospital_CaseHistory.setPadding(10, 15, 10, 15);
		isFlag = true;
	}

	// 修改昵称
	private EditText inputView;

	/**
	 * An empty entry leaves the name unchanged; a non-empty one updates both the nickname label
	 * and userTmp.
	 */
	private void showMyProfile_Item_Nick() {
		inputView = new EditText(this);
		inputView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		inputView.setText(userTmp.getName());
		inputView.setSingleLine();
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog)) // click输入框
				.setView(inputView).setTitle("修改昵称").setCancelable(true)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = inputView.getText().toString();
						if (input != null && input.length() > 0) {
							edit_Myprofile_NickName.setText(input);
							userTmp.setName(input);
						}
					}
				}).show();

	}

	// 修改头像
	private void showMyProfile_Item_Icon() {
		// Item 0 opens the gallery with request code 0, and item 1 opens the camera with request
		// code 1. onActivityResult routes both into the crop step.
		items = new String[] { getString(R.string.media_library),
				getString(R.string.camera) };
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
				.setTitle("修改头像").setCancelable(true)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, 0);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {
								intentFromCapture
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture, 1);
							break;
						}
					}
				}).show();
	}

	// 修改身份证号
	private void xiugaishenfzheng() {
		// Asks for the ID number and accepts either 17 digits followed by a digit or X/x, or
		// exactly 15 digits. A mismatch only shows a toast and leaves userTmp unchanged.
		inputView = new EditText(this);
		inputView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		inputView.setText(userTmp.getShengfenzheng());
		inputView.setSingleLine();
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog)) // click输入框
				.setView(inputView).setTitle("修改身份证号").setCancelable(true)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = inputView.getText().toString();
						if (input != null && input.length() > 0) {
							String reg = "(^\\d{17}[\\dXx]$)|(^\\d{15}$)";
							Pattern p = Pattern.compile(reg);
							Matcher m = p.matcher(input);
							if(m.matches()){
								 // The label shows the first 8 characters plus ten asterisks, so
								 // both an 18-character and a 15-character entry display as 18
								 // characters. userTmp keeps the full value.
								 String shengfenzheng = input.substring(0,8)+"**********";
								edit_Myprofile_shengfzheng.setText(shengfenzheng);
								userTmp.setShengfenzheng(input);
							}else{
								Toast toast = Toast.makeText(EditMyProfile.this, "身份证号码输入有误", Toast.LENGTH_LONG);
								toast.show();
							}
							
						}
					}
				}).show();
	}

	// 修改性别
	private void showMyProfile_Item_Sex() {
		// The gender code is the item index plus one, so the first item gives 1 and the second
		// gives 2. The display code elsewhere shows 女 only for 2.
		items = new String[] { getString(R.string.male),
				getString(R.string.female) };
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
				.setTitle("修改性别").setCancelable(true)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						txtSex.setText(items[which]);
						userTmp.setGender(which + 1);
					}
				}).show();
	}

	// 修改生日
	private void showMyProfile_Item_Birth() {
		// A missing or short birth date becomes 1990-01-01 so the picker has a start value. The
		// comparisons against month 1 and day 1 never lower the age, so age is the current year
		// minus 1990.
		if (userTmp.getBirth() == null || userTmp.getBirth().length() < 8) {
			userTmp.setBirth("1990-01-01");
			Calendar calendar = Calendar.getInstance();
			int age = (calendar.get(Calendar.YEAR) - 1990);
			// Calendar.MONTH 从0开始
			if (1 > (calendar.get(Calendar.MONTH) + 1)) {
				age--;
			} else if (1 == (calendar.get(Calendar.MONTH) + 1)) {
				if (1 > calendar.get(Calendar.DAY_OF_MONTH)) {
					age--;
				}
			}
			userTmp.setAge(age);
		}
		// Birth is split on '-' as year, month, day with a 1-based month; the picker takes a
		// 0-based month, hence mMonth - 1 below.
		String[] strValue = userTmp.getBirth().split("-");
		mYear = Integer.parseInt(strValue[0]);
		mMonth = Integer.parseInt(strValue[1]);
		mDay = Integer.parseInt(strValue[2]);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mYear = year;
						// DatePicker months are 0-based, so 1 is added before storing.
						mMonth = monthOfYear + 1;
						mDay = dayOfMonth;
						// Parts are joined without zero padding, so month 3 and day 7 are written
						// as -3-7.
						txtBirth.setText(mYear + "-" + mMonth + "-" + mDay);
						userTmp.setBirth(mYear + "-" + mMonth + "-" + mDay);
						Calendar calendar = Calendar.getInstance();
						// Age counts full years. If this year's birthday is still ahead, checking
						// month first and then day, one is subtracted. For example, a birth month
						// of 5 seen in month 3 gives the year difference minus one.
						int age = (calendar.get(Calendar.YEAR) - mYear);
						// Calendar.MONTH 从0开始
						if (mMonth > (calendar.get(Calendar.MONTH) + 1)) {
							age--;
						} else if (mMonth == (calendar.get(Calendar.MONTH) + 1)) {
							if (mDay > calendar.get(Calendar.DAY_OF_MONTH)) {
								age--;
							}
						}
						userTmp.setAge(age);
					}
				}, mYear, mMonth - 1, mDay);
		datePickerDialog.setCancelable(true);
		datePickerDialog.setCanceledOnTouchOutside(true);
		datePickerDialog.show();
	}

	// 修改手机号
	private void showMyProfile_Item_Phone() {
		// Cookie and cache are cleared first, before either branch below runs.
		app.cleanCookie();
		app.clearAppCache();
		// With no mobile number on record the binding screen opens directly. Otherwise a read-only
		// field shows the current number, and confirming opens the same screen with the same
		// extras.
		if (StringUtils.isEmpty(userTmp.getMobile())) {
			intent = new Intent(this, BindingAccount.class);
			intent.putExtra("userid", userTmp.getUid() + "");
			intent.putExtra("mobile", userTmp.getMobile());
			intent.putExtra("isjump", "isjump");
			startActivity(intent);
		} else {
			inputView = new EditText(this);
			inputView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			inputView.setText(userTmp.getMobile());
			inputView.setFocusable(false);
			inputView.setSingleLine();
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog)) // click输入框
					.setView(inputView)
					.setTitle("是否修改绑定手机号")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									intent = new Intent(EditMyProfile.this,
											BindingAccount.class);
									intent.putExtra("userid", userTmp.getUid()
											+ "");
									intent.putExtra("mobile",
											userTmp.getMobile());
									intent.putExtra("isjump", "isjump");
									startActivity(intent);
								}
							}).show();
		}
	}

	// 修改身高
	private void showMyProfile_Item_Height() {
		// The picker covers 120–230 cm and starts at 170 when no height is set. Each scroll writes
		// into userTmp at once, so the dialog's listeners decide the final value.
		mPicker = new android.widget.NumberPicker(this);
		mPicker.setMinValue(120);
		mPicker.setMaxValue(230);
		if (userTmp.getHeight() == 0) {
			mPicker.setValue(170);
		} else {
			mPicker.setValue(userTmp.getHeight());
		}
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker,
					int oldVal, int newVal) {
				userTmp.setHeight(newVal);
			}
		});
		// Captured before the dialog opens so cancelling can undo the scroll-time writes.
		final int oldHeight = userTmp.getHeight();
		mAlertDialog = new AlertDialog.Builder(this).setTitle("修改身高 (cm)")
				.setView(mPicker).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						userTmp.setHeight(oldHeight);
					}
				})
				.setNegativeButton("确定", new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int nHeight = userTmp.getHeight();
						if (nHeight == 0) {
							nHeight = 170;
						}
						txtHeight.setText(nHeight + "");
						userTmp.setHeight(nHeight);
					}
				}).create();
		mAlertDialog.show();

	}

	// 修改体重
	private void showMyProfile_Item_Weight() {
		// Same flow as the height picker, with a 20–200 kg range and 60 as both the start value
		// and the fallback for a zero weight.
		mPicker = new android.widget.NumberPicker(this);
		mPicker.setMinValue(20);
		mPicker.setMaxValue(200);
		if (userTmp.getWeight() == 0) {
			mPicker.setValue(60);
		} else {
			mPicker.setValue(userTmp.getWeight());
		}
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker,
					int oldVal, int newVal) {
				userTmp.setWeight(newVal);
			}
		});
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		final int oldWeight = userTmp.getWeight();
		mAlertDialog = new AlertDialog.Builder(this).setTitle("修改体重 (kg)")
				.setView(mPicker).setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						userTmp.setWeight(oldWeight);
					}
				})
				.setNegativeButton("确定", new Dialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int nWeith = userTmp.getWeight();
						if (nWeith == 0) {
							nWeith = 60;
						}
						txtWeight.setText(nWeith + "");
						userTmp.setWeight(nWeith);
					}
				}).create();
		mAlertDialog.show();

	}

	// 修改城市
	private void showLinear_Item_City() {
		// Two-level pick: first a province from proviceNames, then a city from that province's
		// inner map.
		new AlertDialog.Builder(this).setItems(proviceNames,
				new DialogInterface.OnClickListener() {
					private String[] cityNames;
					private Integer[] cityCodes;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						strProvice = proviceNames[which];
						// Names and codes come from keySet and values of the same map, so index i
						// in both arrays refers to the same entry.
						cityNames = new String[Weather.map
								.get(proviceNames[which]).keySet().size()];
						cityCodes = new Integer[Weather.map
								.get(proviceNames[which]).keySet().size()];
						Weather.map.get(proviceNames[which]).keySet()
								.toArray(cityNames);
						Weather.map.get(proviceNames[which]).values()
								.toArray(cityCodes);

						new AlertDialog.Builder(EditMyProfile.this)
								.setItems(cityNames, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										strCity = cityNames[which];
										cityCode = cityCodes[which];
										txtCity.setText(strProvice + " "
												+ strCity);
										// Splits the packed code: for 123456, province = 12, city
										// = 1234 - 1200 = 34, and area = 123456 - 120000 - 3400 =
										// 56.
										int province = cityCode / 10000;
										int city = cityCode / 100
												- province * 100;
										int area = cityCode - province * 10000
												- city * 100;
										userTmp.setProvinceCode(province);
										userTmp.setCityCode(city);
										userTmp.setAreaCode(area);
									}
								}).show();
					}
				}).show();
	}

	// 修改密码
	@SuppressLint("InflateParams")
	private void showLinear_Item_Psw() {
		// Builds the dialog from edit_password. On confirm the three entries are copied into
		// fields, checked by isPswInputStatusOK, and sent from a worker thread.
		view = LayoutInflater.from(this).inflate(R.layout.edit_password, null);
		oldPsw = (EditText) view.findViewById(R.id.edit_psw_old);
		newPsw = (EditText) view.findViewById(R.id.edit_psw_new);
		confirmPsw = (EditText) view.findViewById(R.id.edit_psw_confirm);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog)) // click输入框
				.setTitle("修改密码")
				.setView(view)
				.setCancelable(true)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						strOldPsw = oldPsw.getText().toString();
						strNewPsw = newPsw.getText().toString();
						strConfirmPsw = confirmPsw.getText().toString();
						if (isPswInputStatusOK()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The message is obtained before the request, so a failure
									// still posts it with a null obj, which the handler shows as a
									// connection error.
									Message msg = handler
											.obtainMessage(131096);
									try {
										HashMap<String, Object> params = new HashMap<String, Object>() {
											{
												put("action", "setpwd");
												put("userid", userTmp.getUid());
												put("oldPassword", strOldPsw);
												// The confirm entry is sent as the new password;
												// validation has already required it to equal the
												// new entry.
												put("newPassword", strConfirmPsw);
												}
										};
										msg.obj = app.getResult(
												"https://app.health-api.example/app_api/v2.4.1/json_201411/user.jsp",
												params, null);

									} catch (Exception e) {
										e.printStackTrace();
									}

									handler.sendMessage(msg);

								}
							}).start();

						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled result is ignored. Request codes 0 (gallery) and 1 (camera) both lead to
		// startPhotoZoom, which returns here with code 2.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0: // 从图库获取图片
				if (data != null) {
					Uri uri = data.getData();
					// Tries three helpers in turn to turn the picked Uri into a file path, then
					// looks the path up again to get a Uri for the crop step. A failure at either
					// stage ends with a toast.
					String thePath = ImageUtils
							.getAbsolutePathFromNoStandardUri(uri);
					// 如果是标准Uri
					if (StringUtils.isEmpty(thePath)) {
						thePath = ImageUtils.getAbsoluteImagePath(this, uri);
					}
					if (thePath == null) {
						thePath = ImageUtils.getPath(this, uri);
					}
					if (thePath == null) {
						Util.toastS(this, "获取数据失败!");
						return;
					}
					// 就是contentProvider方法了
					uri = ImageUtils.queryUriforImage(this, thePath);
					if (uri == null) {
						Util.toastS(this, "获取数据失败!");
						return;
					}
					startPhotoZoom(uri);
				}
				break;
			case 1: // 相机结束
				// 判断存储卡是否可以用，
				if (hasSdcard()) {
					startPhotoZoom(Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ IMAGE_FILE_NAME)));
				} else {
					Util.toastL(this, R.string.no_storage);
				}
				break;
			case 2: // 对图片截取结束
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// imgicon显示头像
	private void getImageToView(Intent data) {
		// Takes the cropped bitmap from the "data" extra and scales it to 128 by 128, then shows
		// it. It writes the image as JPEG at quality 80 to the shared file and uploads that file
		// on a worker thread.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				Util.toastS(this, "获取数据失败!");
				return;
			}
			int w = photo.getWidth();
			int h = photo.getHeight();
			Matrix matrix = new Matrix();
			// These factors map any size to 128: a 320 by 320 crop gives 0.4 on each axis.
			float scaleWidth = ((float) 128) / w;
			float scaleHeight = ((float) 128) / h;
			matrix.postScale(scaleWidth, scaleHeight);
			// bitmap
			final Bitmap bmpMyFace = Bitmap.createBitmap(photo, 0, 0, w, h,
					matrix, true);
			imgIcon.setImageBitmap(bmpMyFace);
			// 保存本地的头像
			String strPath = Environment.getExternalStorageDirectory() + "/"
					+ IMAGE_FILE_NAME;
			file = new File(strPath);
			// A missing or unwritable file stops the upload with a no-storage toast; other I/O
			// errors stop it with an unknown-error toast.
			try {
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					bmpMyFace.compress(Bitmap.CompressFormat.JPEG, 80,
							byteArrayOutputStream);
					outputStream.write(byteArrayOutputStream.toByteArray());
				} finally {
					outputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Util.toastL(this, R.string.no_storage);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				Util.toastS(this, R.string.unknow_error);
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// obj stays null if changeIcon throws, and the handler then reports a
					// connection error.
					Message msg = handler.obtainMessage(131080);
					try {
						msg.obj = ApiClient.changeIcon(app,
								userTmp.getUid(), file);
					} catch (AppException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 加载基本信息
	 */
	public void loadBasicUserData() {
		// Requests the member record for userTmp's uid; getUserInfoShow receives the JSON response
		// and fills userTmp and the views. Exceptions raised while issuing the request are only
		// printed.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getMemberInfo");
		params.put("userid", ""+userTmp.getUid());
		LogUtil.d(TAG, "userTmp.getUid()+\"\":"+userTmp.getUid());
		try {
			LogUtil.d(TAG, "url:http://app.health-api.example:80/app_api/v2.4.1/json_201411/userdata.jsp");
			LogUtil.d(TAG, "params:"+params.toString());
			app.httpGet("https://app.health-api.example/app_api/v2.4.1/json_201411/userdata.jsp", params,	new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							getUserInfoShow(response);
							LogUtil.d(TAG, "*****  ******  *****:"+response);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 131080: // 头像上传结果
				if (msg.obj != null) {
					net.velsaro.app.bean.Result res = (net.velsaro.app.bean.Result) msg.obj;
					if (res.OK()) {
						String strFace = (String) res.getObject();
						if (!StringUtils.isEmpty(strFace)
								&& strFace.startsWith("http://")) {
							mBitmapManager.loadBitmap(strFace, imgIcon);
							user.setFace(strFace);
							app.saveLoginInfo(user);
							Intent intent = new Intent();
							intent.setAction("yx.nianjia.com.cn.PROFILE");
							intent.putExtra("action", 131080);
							intent.putExtra("url", strFace);
							Util.saveHeaderAiUrl(EditMyProfile.this, strFace);
							sendBroadcast(intent);
						}
					}
					// The server message is shown whether or not the result is OK.
					Util.toastS(EditMyProfile.this, res.getMessage());
				} else {
					Util.toastS(EditMyProfile.this, R.string.connection_error);
				}
				break;
			case 131096: // 修改密码结果
				if (msg.obj != null) {
					net.velsaro.app.bean.Result res = (net.velsaro.app.bean.Result) msg.obj;
					Util.toastS(EditMyProfile.this, res.getMessage());
					if (res.OK()) {
						// On success, a token computed by Util from the uid and strNewPsw is
						// stored under config/data_token.
						String token = Util.getLoginSeccPwd(user.getUid(),
								strNewPsw);
						Util.setDataToken(app, "config", "data_token", token);
					}
				} else {
					Util.toastS(EditMyProfile.this, R.string.connection_error);
				}
				break;
			case SHOWIMG:
				showInitImag();
				break;
			// There is no break here, so a -1 message shows the error toast and then also runs the
			// 131073 branch.
			case -1:
				Util.toastS(EditMyProfile.this, R.string.unknow_error);
			case 131073:
				// Rereads the cached login user for its mobile number and enters edit mode.
				user = app.getLoginInfo();
				txtphone.setText(user.getMobile());
				showInitImag();
				break;
			}

		}

	};

	/**
	 * Asks the system crop activity for a square 320 by 320 crop returned inline as the "data"
	 * extra. The result comes back with request code 2.
	 */
	public void startPhotoZoom(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320); // 320
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 判断修改密码输入状态是否OK
	 * 
	 * @return
	 */
	public boolean isPswInputStatusOK() {

		// Checks run in order and stop at the first failure with a toast. Each entry must be
		// non-empty, then each must be 3 to 32 characters, then confirm must equal new. For
		// example, "ab" as the old password fails the minimum-length check.
		if (strOldPsw == null || strOldPsw.length() < 1) {
			Util.toastL(this, "密码不能为空");
			return false;
		} else if (strNewPsw == null || strNewPsw.length() < 1) {
			Util.toastL(this, "密码不能为空");
			return false;
		} else if (strConfirmPsw == null || strConfirmPsw.length() < 1) {
			Util.toastL(this, "密码不能为空");
			return false;
		} else if (strOldPsw.length() < 3) {
			Util.toastL(this, "密码最小长度为3");
			return false;
		} else if (strOldPsw.length() > 32) {
			Util.toastL(this, "密码最大长度为32");
			return false;
		} else if (strNewPsw.length() < 3) {
			Util.toastL(this, "密码最小长度为3");
			return false;
		} else if (strNewPsw.length() > 32) {
			Util.toastL(this, "密码最大长度为32");
			return false;
		} else if (strConfirmPsw.length() < 3) {
			Util.toastL(this, "密码最小长度为3");
			return false;
		} else if (strConfirmPsw.length() > 32) {
			Util.toastL(this, "密码最大长度为32");
			return false;
		} else if (!strConfirmPsw.equals(strNewPsw)) {
			Util.toastL(this, "两次密码输入不一致!");
			return false;
		}
		return true;

	}

	/**
	 * 判断否存在sdcard
	 */
	public boolean hasSdcard() {
		// 判断存储卡是否可以用
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Mounted storage means the camera output file can be written and then read back for
			// cropping.
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whenever the screen comes back, for example after the contact or binding
		// screens.
		loadBasicUserData();

	}

	/**
	 * 键盘的单击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; edits held only in userTmp are not uploaded.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 将外网的json信息传进来
	private void getUserInfoShow(JSONObject object) {
		// Expects "type" to be true and an "emjson" member object. Otherwise it shows the server's
		// "msg" or a load-failed toast. The progress dialog is dismissed in every case.
		if (object != null) {
			if (object.optBoolean("type", false)) {
				try {
					JSONObject userObject = object.getJSONObject("emjson");
					userTmp.setFace(userObject.optString("mem_headpic"));
					// In edit mode the locally edited basic fields are left alone; only the face
					// URL and the contact list are refreshed.
					if(!isFlag){
					userTmp.setName(userObject.optString("mem_name"));
					userTmp.setAccount(userObject.optString("mem_username"));
					userTmp.setHeight(userObject.optInt("men_shengao"));
					userTmp.setWeight(userObject.optInt("men_tizhong"));
					userTmp.setShengfenzheng(userObject
							.optString("mem_cardId"));
					userTmp.setBirth(userObject.optString("mem_birth"));
					userTmp.setProvinceCode(userObject.optInt("mem_province",
							10128));
					userTmp.setCityCode(userObject.optInt("mem_city", 1));
					userTmp.setAreaCode(userObject.optInt("mem_area", 0));
					userTmp.setGender(userObject.optInt("mem_sex", 0));
					userTmp.setJinContact_Person(userObject.optString("linkmantel"));
					userTmp.setContact_Person(userObject.optString("sostel"));
					// fs_name is shown in the password row and is also sent along with the profile
					// upload.
					strRemark = userObject.optString("fs_name");
					userTmp.setMobile(userObject.optString("mem_mobile"));
					userTmp.setBlood_Type(userObject.optString("blood_type"));
					userTmp.setIllness(userObject.optString("critical_illness"));
					userTmp.setAllergy(userObject.optString("drug_allergy"));
					userTmp.setBind_Dervice(userObject.optString("bindDev"));
					}
					
					ur = new UserRelation();
					// getJSONArray throws when contactsArr is missing. The catch below then skips
					// the list, while the views are still refreshed from userTmp.
					JSONArray jsonArray = userObject
							.getJSONArray("contactsArr");
					if (jsonArray != null) {
						relationList = new ArrayList<UserRelation>();
						for (int i = 0; i < jsonArray.length(); i++) {
							ur = new UserRelation();
							JSONObject getJson = jsonArray.getJSONObject(i);
							ur.set_id(getJson.getInt("id"));
							ur.setRelation_Ship(getJson.getString("relationship"));
							ur.setRelation_Name(getJson.getString("name"));
							ur.setRelation_Phone(getJson.getString("mobile"));
							relationList.add(ur);
						}
						userTmp.setArryList(relationList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				hospital_Year.setText(MyUtils.getFormatYearData(userTmp
						.getBirth()) + "岁");
				// Gated so that a reload triggered by a contact deletion leaves the medical text
				// as it stands.
				if (isResult) {
					hospital_BloodGroup.setText(userTmp.getBlood_Type());
					hospital_CaseHistory.setText(userTmp.getIllness());
					hospital_Allergy.setText(userTmp.getAllergy());
				}
				bind_Device.setText(userTmp.getBind_Dervice());
				txtPsw.setText(strRemark);
				((TextView) findViewById(R.id.edit_myprofile_txt_psw_title))
						.setText("修改密码");
				if (!StringUtils.isEmpty(userTmp.getFace())
						&& userTmp.getFace().startsWith("http://")) {
					mBitmapManager.loadBitmap(userTmp.getFace(), imgIcon);
				} else {
					imgIcon.setImageResource(R.drawable.user);
				}
				txtNick.setText("自已");
				String nickName = userTmp.getName();
				edit_Myprofile_NickName.setText(nickName);
				// The account label shows the nickname and falls back to the account name when the
				// nickname is empty.
				txtAccount.setText(nickName);
				if (nickName.equals("")) {
					txtAccount.setText(userTmp.getAccount());
				}
				txtBirth.setText(userTmp.getBirth());
				if (userTmp.getHeight() > 0) {
					txtHeight.setText(userTmp.getHeight() + "");
				}
				if (userTmp.getWeight() > 0) {
					txtWeight.setText(userTmp.getWeight() + "");
				}
				if (userTmp.getGender() == 2) {
					txtSex.setText("女");
				} else {
					txtSex.setText("男");
				}
				// Packs the three codes back into one value to look up province and city names for
				// the label.
				cityCode = userTmp.getProvinceCode() * 10000
						+ userTmp.getCityCode() * 100 + userTmp.getAreaCode();
				String[] tempAddress = Weather.getAddress(cityCode);
				strProvice = tempAddress[0];
				strCity = tempAddress[1];
				txtphone.setText(userTmp.getMobile());
				if(userTmp.getShengfenzheng().length()<1){
					edit_Myprofile_shengfzheng.setText(" ");
				}else{
					// Masks the stored ID as its first 8 characters plus ten asterisks; an empty
					// ID shows a single space.
					String shengf = userTmp.getShengfenzheng().substring(0, 8)+"**********";
					edit_Myprofile_shengfzheng.setText(shengf);
				}
				txtCity.setText(strProvice + " " + strCity);
				List<SosContactsViewModel> contacts = new ArrayList<SosContactsViewModel>();
				for (int i = 0; relationList != null && i < relationList.size(); i++) {
					UserRelation r = relationList.get(i);
					contacts.add(new SosContactsViewModel(r.get_id(), r.getRelation_Ship(), r.getRelation_Name(), r.getRelation_Phone()));
				}
				// Each load builds a new adapter from the parsed contacts. It gets this activity
				// as the OnClickItem callback and the current isFlag.
				hospitalAdapter = new HospitalAdapter(this, contacts, this,
						isFlag);
				hospital_Listview.setAdapter(hospitalAdapter);
				MyUtils.setListViewHeightBasedOnChildren(hospital_Listview);
			} else {
				Util.toastS(this,
						object.optString("msg", getString(R.string.unknow_error)));
			}
		} else {
			Util.toastS(this, R.string.load_failed);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// 显示登录用户信息
	private void LoginUserInfoShow() {
		// Fills the views and userTmp from the cached login user without a network call. Name,
		// height, weight and birth are copied only when set, so userTmp keeps its defaults for the
		// missing ones.
		cityCode = user.getProvinceCode() * 10000 + user.getCityCode() * 100
				+ user.getAreaCode();
		String[] tempAddress = Weather.getAddress(cityCode);
		strProvice = tempAddress[0];
		strCity = tempAddress[1];
		if(!StringUtils.isEmpty(userTmp.getShengfenzheng())){
			String shengf = userTmp.getShengfenzheng().substring(0, 8)+"**********";
			edit_Myprofile_shengfzheng.setText(shengf);
		}else{
			edit_Myprofile_shengfzheng.setText(" ");
		}
		
		txtAccount.setText(user.getAccount());
		txtphone.setText(user.getMobile());
		txtCity.setText(strProvice + " " + strCity);
		userTmp.setProvinceCode(user.getProvinceCode());
		userTmp.setCityCode(user.getCityCode());
		userTmp.setAreaCode(user.getAreaCode());
		userTmp.setMobile(user.getMobile());
		userTmp.setAccount(user.getAccount());
		userTmp.setUid(user.getUid());
		userTmp.setGender(user.getGender());
		userTmp.setJinContact_Person(user.getJinContact_Person());
		userTmp.setContact_Person(user.getContact_Person());
		if (user.getGender() == 2) {
			txtSex.setText("女");
		} else {
			txtSex.setText("男");
		}
		if (user.getName() != null && user.getName().length() > 0) {
			txtNick.setText(user.getName());
			userTmp.setName(user.getName());
		}
		if (user.getHeight() > 0) {
			txtHeight.setText(user.getHeight() + "");
			userTmp.setHeight(user.getHeight());
		}
		if (user.getWeight() > 0) {
			txtWeight.setText(user.getWeight() + "");
			userTmp.setWeight(user.getWeight());
		}
		if (user.getBirth() != null && user.getBirth().length() > 0) {
			txtBirth.setText(user.getBirth());
			userTmp.setBirth(user.getBirth());
			userTmp.setAge(user.getAge());
		}
		if (!StringUtils.isEmpty(user.getFace())
				&& user.getFace().startsWith("http://")) {
			mBitmapManager.loadBitmap(user.getFace(), imgIcon);
		} else {
			imgIcon.setImageResource(R.drawable.user);
		}
	}

	// 接口回调实现家庭成员信息
	@Override
	public void addOnClidkItem(View view, int position, TextView txtPosition,
			TextView txtName, TextView txtPhone, long family_id) {
		// Opens the contact editor with the row's relation, name, phone and id, but only while the
		// save label reads 保存.
		if (edit_MyProfile_Save.getText().toString().equals("保存")) {
			intent = new Intent().setClass(this,
					EmergencyContactActivity.class);
			intent.putExtra("relation", txtPosition.getText().toString());
			intent.putExtra("name", txtName.getText().toString());
			intent.putExtra("phone", txtPhone.getText().toString());

			intent.putExtra("family_id", family_id + "");
			startActivity(intent);
		}
	}

	@Override
	public void IsPlayPhone(View view, int position, TextView txtPosition,
			TextView txtName, TextView txtPhone, ImageView mobileImage,
			long family_id) {
		// Outside edit mode the row's number is dialled with a CALL intent; in edit mode the
		// contact is deleted on the server and the adapter is refreshed.
		if (!isFlag) {

			String mobileNum = txtPhone.getText().toString();
			intent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + mobileNum));
			startActivity(intent);
		} else {
			deleteEditProfile(family_id);
			hospitalAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void familyConferManage(View view, int position, boolean isCheck) {

	}

	@Override
	public void deleteMyFamilyMember(View view, int position) {

	}

	@Override
	public void repeatSend(View view, String fs_id, TextView joinMember,
			int joinId) {
	}

	@Override
	public void repeatRefuseSend(View view, String fs_id,
			TextView refuseMember, int joinId) {
	}

	// 删除紧急联系人人信息
	public void deleteEditProfile(long family_id) {
		// On a response the server message is shown and the record is reloaded. isResult is
		// cleared, so when that reload's response is handled after this line, the medical views
		// keep their current text.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "delEmergencyContactPerson");
		params.put("userid", app.getLoginUid() + "");
		params.put("contactid", family_id + "");
		app.httpPostNormalEx("https://app.health-api.example/app_api/v2.4.1/json_201411/userdata.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Util.toastS(app, response.getString("msg"));
							loadBasicUserData();
							isResult = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
						Util.toastS(EditMyProfile.this, R.string.connection_error);
					}
				});
	}

	// 保存紧急医疗信息
	public void saveEditProfile(int family_id) {
		// Posts blood type, allergy and illness text, read from the views, as the emergency
		// medical info. The server message is shown on a response; errors show nothing.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "setEmergencyMedicalInfo");
		params.put("userid", app.getLoginUid() + "");
		params.put("bloodtype", hospital_BloodGroup.getText().toString());
		params.put("drug_allergy", hospital_Allergy.getText().toString());
		params.put("critical_illness", hospital_CaseHistory.getText().toString());
		app.httpPostNormalEx("https://app.health-api.example/app_api/v2.4.1/json_201411/userdata.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Util.toastS(app, response.getString("msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.getMessage();
					}
				});
	}

	// onclick标志位
	public boolean isOnclick(String text) {
		// True only when the label text is exactly 保存.
		boolean Flag;
		if (text.equals("保存")) {
			Flag = true;
		} else {
			Flag = false;
		}
		return Flag;
	}

	// 上传用户基本信息
	public class UploadProfileAsyncTask extends
			AsyncTask<User, Integer, net.velsaro.app.bean.Result> {
		/**
		 * Sends the edited User together with strRemark; any exception yields null, which
		 * onPostExecute reports as a connection error.
		 */
		@Override
		protected net.velsaro.app.bean.Result doInBackground(User... params) {
			net.velsaro.app.bean.Result result = null;
			try {
				result = ApiClient.changeProfile(app, params[0], strRemark);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the shared progressDialog; cancelling it also cancels this task.
			progressDialog = ProgressDialog.show(EditMyProfile.this, null,
					"提交中", true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							UploadProfileAsyncTask.this.cancel(true);
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		};

		@Override
		protected void onPostExecute(net.velsaro.app.bean.Result result) {
			if (result != null) {
				// On success the edited fields are copied into the cached user, saved and
				// broadcast with action 131079, and the screen closes. The server message is shown
				// whether or not the result is OK.
				if (result.OK()) {
					user.setName(userTmp.getName());
					user.setBirth(userTmp.getBirth());
					user.setGender(userTmp.getGender());
					user.setHeight(userTmp.getHeight());
					user.setWeight(userTmp.getWeight());
					user.setMobile(userTmp.getMobile());
					user.setShengfenzheng(userTmp.getShengfenzheng());
					user.setAge(userTmp.getAge());
					user.setProvinceCode(userTmp.getProvinceCode());
					user.setCityCode(userTmp.getCityCode());
					user.setAreaCode(userTmp.getAreaCode());
					user.setIllness(userTmp.getIllness());
					user.setAllergy(userTmp.getAllergy());
					user.setBlood_Type(userTmp.getBlood_Type());
					user.setJinContact_Person(userTmp.getJinContact_Person());
					user.setContact_Person(userTmp.getContact_Person());
					// 当这个用户缓存到在本地过程
					app.saveLoginInfo(user);
					// 广播给一个actition
					intent = new Intent();
					intent.setAction("yx.nianjia.com.cn.PROFILE");
					intent.putExtra("action", 131079);
					sendBroadcast(intent);
					finish();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Util.toastS(EditMyProfile.this, result.getMessage());
			} else {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				Util.toastS(EditMyProfile.this, R.string.connection_error);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Single-choice listener for blood type. It stores the picked index, writes areas[index] to
	 * the label and to userTmp, and closes the dialog.
	 */
	class RadioOnClick implements DialogInterface.OnClickListener {
		private int index;

		public RadioOnClick(int index) {
			this.index = index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			setIndex(whichButton);
			// 血型
			hospital_BloodGroup.setText(areas[index]);
			userTmp.setBlood_Type(areas[index]);
			
			dialog.dismiss();
		}
	}
}
