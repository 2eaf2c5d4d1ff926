/*
 * Collects a user's profile (nickname, sex, birthday, height, weight, and an emergency contact
 * with phone) and posts it to the server. Each row opens its own dialog, which writes the chosen
 * value into a TextView, so those TextViews are the only store of the form's state. saveinfo reads
 * them back, strips the cm and kg suffixes, validates through checkEdit and sends a blocking HTTP
 * POST. The user id and password arrive as intent extras and are sent with the form. A result code
 * of 1 opens login, and the back key and the title also go to login and close this screen.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.LoginActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tortavia.app.ui.util.MyUtils;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.Util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import yx.nianjia.com.cn.R;

public class PerfectUserInfo extends Activity implements View.OnClickListener {

	/**
	 * Reset to today each time the birthday picker opens.
	 */
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	/**
	 * Scratch values for the two pickers: set from the current text when a picker opens, updated
	 * on each scroll, and written back on confirm.
	 */
	private int heightValue;
	private int weightValue;
	/**
	 * Shared by the nickname, phone and contact dialogs. Each opening replaces it, so a confirm
	 * button reads the EditText of the most recently opened dialog.
	 */
	private EditText inputView;
	private TextView tv_perfect_date;
	private TextView tv_perfect_height;
	private TextView tv_perfect_sex;
	private TextView tv_perfect_weight;
	private TextView tv_Perfect_Phone;
	private TextView tv_Perfect_Contact;
	private Button perfect_save_btn;
	private TextView tv_title;
	private TextView et_perfect_nick;
	private AlertDialog weightAlertDialog;
	private Intent intent;
	/**
	 * Both come from the launching intent and are sent with every save.
	 */
	private String userid;
	private String uPwd;
	private AppContext app;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_perfect);
		showInit();
	}

	private void showInit() {
		intent = getIntent();
		userid = intent.getStringExtra("userid");
		uPwd = intent.getStringExtra("upwd");
		app = (AppContext) getApplication();
		// 设置网络访问策略何从服务器访问到数据
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		perfect_save_btn = (Button) this.findViewById(R.id.perfect_save_btn);

		tv_perfect_date = (TextView) this.findViewById(R.id.tv_perfect_date);
		tv_perfect_height = (TextView) this
				.findViewById(R.id.tv_perfect_height);
		tv_perfect_sex = (TextView) this.findViewById(R.id.tv_perfect_sex);
		tv_perfect_weight = (TextView) this.findViewById(R.id.tv_perfect_weight);

		et_perfect_nick = (TextView) this.findViewById(R.id.et_perfect_nick);
		tv_Perfect_Phone = (TextView) this.findViewById(R.id.tv_perfect_phone);
		tv_Perfect_Contact = (TextView) this
				.findViewById(R.id.tv_perfect_contact);
	}

	@Override
	public void onClick(View view) {
		// Routes taps from the title, the save button and each row layout to its handler; ids not
		// listed are ignored.
		switch (view.getId()) {
		case R.id.tv_title:
			startUserLoginActivity();
			break;
		case R.id.perfect_save_btn:
			saveinfo();
			break;
		case R.id.linearperfectnick:
			showTv_PerfectNick();
			break;
		case R.id.linearperfectsex:
			showTv_Perfect_Sex();
			break;
		case R.id.linearperfectbirthday:
			showTv_Perfect_Date();
			break;
		case R.id.linearperfectheight:
			showTv_Perfect_Height();
			break;
		case R.id.linearperfectweight:
			showTv_Perfect_Weight();
			break;
		case R.id.linearperfect_contactphone:
			showLinear_Contact_Phone();
			break;
		case R.id.linearperfectjinjicontact:
			showLinear_JinContact_Person();
			break;
		}
	}

	/**
	 * 设置昵称
	 */
	private void showTv_PerfectNick() {
		inputView = new EditText(this);
		inputView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputView.setSingleLine();

		new AlertDialog.Builder(this)
				.setView(inputView)
				.setTitle("输入昵称")
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = inputView.getText().toString();
						// Empty input keeps the nickname already shown.
						if (input != null && input.length() > 0) {
							et_perfect_nick.setText(input);
						}
					}
				}).create().show();
	}

	/**
	 * 设置紧急联系人手机
	 */
	private void showLinear_Contact_Phone() {
		inputView = new EditText(this);
		inputView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputView.setSingleLine();
		inputView.setInputType(InputType.TYPE_CLASS_PHONE);
		inputView.setMaxLines(11);
		new AlertDialog.Builder(this)
				.setView(inputView)
				.setTitle("输入紧急联系人手机号")
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = inputView.getText().toString();
						// Input must pass MyUtils.isPhone and be non-empty; otherwise a toast
						// appears and the old number stays.
						if (MyUtils.isPhone(input) && input.length() > 0) {
							tv_Perfect_Phone.setText(input);
						} else {
							Util.toastL(PerfectUserInfo.this, "手机的格式错误!");
						}
					}
				}).create().show();
	}

	/**
	 * 设置体重
	 */
	private void showTv_Perfect_Weight() {
		NumberPicker numberPicker = new NumberPicker(this);
		// Weight is limited to 15 through 150 kg.
		numberPicker.setMinValue(15);
		numberPicker.setMaxValue(150);
		// The shown text carries a kg suffix, e.g. "70kg" becomes 70; an empty field starts the
		// picker at its minimum of 15.
		String weightValueStr = tv_perfect_weight.getText().toString()
				.replaceAll("kg", "");
		if (weightValueStr.length() > 0) {
			weightValue = Integer.parseInt(weightValueStr);
		} else {
			weightValue = numberPicker.getMinValue();
		}
		// weightValue is set before the listener is attached, so confirming without scrolling
		// still writes the starting value back.
		numberPicker.setValue(weightValue);
		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						weightValue = newVal;
					}
				});
		weightAlertDialog = new AlertDialog.Builder(this)
				.setTitle("体重")
				.setView(numberPicker)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirm appends the unit again, so the text stays in the form
								// parsed above.
								tv_perfect_weight.setText(weightValue + "kg");
							}
						}).create();

		weightAlertDialog.show();
	}

	/**
	 * 设置紧急联系人
	 */
	private void showLinear_JinContact_Person() {
		inputView = new EditText(this);
		inputView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		inputView.setSingleLine();
		new AlertDialog.Builder(this)
				.setView(inputView)
				.setTitle("输入紧急联系人")
				.setCancelable(true)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = inputView.getText().toString();
						// An empty name keeps the contact already shown.
						if (input != null && input.length() > 0) {
							tv_Perfect_Contact.setText(input);
						}
					}
				}).create().show();
	}

	/**
	 * 设置性别
	 */
	private void showTv_Perfect_Sex() {
		// Only the exact text 女 preselects the second item; empty or any other text preselects 男.
		int checkedItem = 0;
		String currentSex = (String) tv_perfect_sex.getText();
		if (currentSex.equals("女")) {
			checkedItem = 1;
		} else {
			checkedItem = 0;
		}
		final String[] items = new String[] { "男", "女" };

		new AlertDialog.Builder(this)
				.setTitle("性别")
				.setSingleChoiceItems(items, checkedItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Tapping an item updates the text at once. The 确定 button is a
								// negative button with no listener and only closes the dialog.
								if (0 == which) {
									tv_perfect_sex.setText("男");
								} else {
									tv_perfect_sex.setText("女");
								}
							}
						}).setNegativeButton("确定", null).show();
	}

	/**
	 * 设置身高
	 */
	private void showTv_Perfect_Height() {
		NumberPicker numberPicker = new NumberPicker(this);
		numberPicker.setMinValue(120);
		numberPicker.setMaxValue(250);
		String heightValueStr = tv_perfect_height.getText().toString()
				.replaceAll("cm", "");
		// Same scheme as weight with a 120 to 250 range, e.g. "175cm" parses to 175 and an empty
		// field starts at 120.
		if (heightValueStr.length() > 0) {
			heightValue = Integer.parseInt(heightValueStr);
		} else {
			heightValue = numberPicker.getMinValue();
		}
		numberPicker.setValue(heightValue);
		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						heightValue = newVal;
					}
				});
		new AlertDialog.Builder(this).setTitle("身高").setView(numberPicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_perfect_height.setText(heightValue + "cm");
					}
				}).create().show();
	}

	/**
	 * 设置生日
	 */
	private void showTv_Perfect_Date() {
		// The picker always opens on today's date, not on the birthday already shown.
		final Calendar c = Calendar.getInstance(); // 获取日历对象
		year = c.get(Calendar.YEAR); // 获取当前年份
		monthOfYear = c.get(Calendar.MONTH);// 获取当前月份
		dayOfMonth = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		DatePickerDialog datePick = new DatePickerDialog(this,
												new DatePickerDialog.OnDateSetListener() {
													@Override
													public void onDateSet(DatePicker datePicker,
															int i, int i1,
															int i2) {
														// The picker month is zero-based, so 1990, 4, 9
														// shows as 1990-5-9; month and day are not
														// zero-padded.
														tv_perfect_date
																.setText(
																		i+ "-"
																		+ (i1+1) + "-"+i2);
													}
												}, this.year, this.monthOfYear,
												this.dayOfMonth);
		datePick.show();
	}

	/**
	 * 保存信息
	 */
	public void saveinfo() {
		// Sex defaults to 1; only the exact text 女 maps to 2.
		int sexInt = 1;
		String sex = this.tv_perfect_sex.getText().toString();
		if (sex.equals("女")) {
			sexInt = 2;
		} else if (sex.equals("男")) {
			sexInt = 1;
		}

		// Validation runs before any request is built, so a failed check sends nothing.
		if (!checkEdit()) {
			return;
		}

		HttpPost httpRequest = new HttpPost(
				"https://service.example/act/newjson/user.jsp");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			params.add(new BasicNameValuePair("action", "memberinfoedits"));
			params.add(new BasicNameValuePair("id", "" + userid));
			params.add(new BasicNameValuePair("userid", userid));
			// Nickname and contact name are percent-encoded as UTF-8 here, before the form entity
			// encodes the whole body, so the server sees these two already encoded once.
			params.add(new BasicNameValuePair("mem_name",
					URLEncoder.encode( et_perfect_nick.getText().toString(), "utf-8")));
			params.add(new BasicNameValuePair("mem_birth", tv_perfect_date
					.getText().toString().trim()));
			params.add(new BasicNameValuePair("mem_sex", "" + sexInt));
			params.add(new BasicNameValuePair("men_shengao",
					tv_perfect_height.getText().toString().replace("cm", "")));
			params.add(new BasicNameValuePair("men_tizhong",
					tv_perfect_weight.getText().toString().replace("kg", "")));
			params.add(new BasicNameValuePair("linkmantel",URLEncoder.encode(tv_Perfect_Contact.getText().toString(), "utf-8")  ));
			params.add(new BasicNameValuePair("sostel", tv_Perfect_Phone
					.getText().toString()));
			// Region fields are always sent empty.
			params.add(new BasicNameValuePair("mem_province", ""));
			params.add(new BasicNameValuePair("mem_city", ""));
			params.add(new BasicNameValuePair("mem_area", ""));
			params.add(new BasicNameValuePair("foruserid", userid));
			params.add(new BasicNameValuePair("password", uPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpResponse httpResponse = null;
		UrlEncodedFormEntity urlEntity = null;
		try {
			urlEntity = new UrlEncodedFormEntity(params, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 发出HTTP request
		httpRequest.setEntity(urlEntity);

		HttpClient client = new DefaultHttpClient();
		try {
			// Blocks the calling thread, here the UI thread, until the server answers. On a
			// network or protocol error httpResponse stays null and the method returns without a
			// message.
			httpResponse = client.execute(httpRequest);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 获取HTTP response
		if (httpResponse == null) {
			return;
		}
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		// Only status 200 is handled; any other status ends the save silently.
		if (responseCode == 200) {
			try {
				String result = EntityUtils.toString(httpResponse.getEntity());
				Result res = Result.fromJSON(result);
				// The server's message is shown whatever the code; only code 1 moves on to login,
				// passing the user id.
				Util.toastL(this, res.getMessage());
				if (res.getCode() == 1) {
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean checkEdit() {
		// Fields are checked in form order and only the first empty one gets a toast;
		// whitespace-only text counts as empty.
		if (et_perfect_nick.getText().toString().trim().equals("")) {
			Util.toastL(this,"昵称不能为空!");
		} else if (tv_perfect_sex.getText().toString().trim().equals("")) {
			Util.toastL(this,"性别不能为空!");
		} else if (tv_perfect_date.getText().toString().trim().equals("")) {
			Util.toastL(this,"生日不能为空!");
		} else if (tv_perfect_height.getText().toString().trim().equals("")) {
			Util.toastL(this,"身高不能为空!");
		} else if (tv_perfect_weight.getText().toString().trim().equals("")) {
			Util.toastL(this,"体重不能为空!");
		} else if (tv_Perfect_Phone.getText().toString().trim().equals("") ) {
			Util.toastL(this,"紧急联系人手机号不能为空!");
		} else if (tv_Perfect_Contact.getText().toString().trim().equals("")) {
			Util.toastL(this,"紧急联系人不能空!");
		} else{
			// Reached only when every field holds non-blank text.
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fresh back press goes to login instead of the previous screen; repeats from holding
		// the key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			startUserLoginActivity();
			// Returning true consumes the event, so the default back handling does not also run.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void startUserLoginActivity() {
		startActivity(new Intent(this, LoginActivity.class));
		// finish removes this screen, so backing out of login does not return to the form.
		finish();
	}
}
