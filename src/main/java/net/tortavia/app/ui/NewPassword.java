/*
 * Lets a user set a new password, using the userid and yzma extras from the intent. The submit
 * button runs updatenewpwd, which rejects an empty entry via checkEdit. It then posts a form to
 * the login endpoint synchronously on the UI thread, which the permissive StrictMode policy set in
 * onCreate allows. A successful reply opens the login screen with the same userid, and every
 * parsed reply shows its msg. The eye control toggles whether the password is shown, and the title
 * opens ForgotPassword.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.ui.activity.LoginActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class NewPassword extends BaseActivity implements OnClickListener  {

	private TextView tv_title;
	private EditText et_newpwd;
	private LinearLayout ll_newpwd_isvisible;
	private Button btn_update_newpwd;
	private String userid ;
	private String yzma;
	private Intent intent;
	private AppContext app;
	/**
	 * Holds the type flag of the last parsed server reply.
	 */
	private Boolean type;
	/**
	 * Tracks whether the password is currently shown; flipped on each click of
	 * ll_newpwd_isvisible.
	 */
	private Boolean isvisible = false;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_newpassword);
		
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		yzma = intent.getStringExtra("yzma");
		app = (AppContext) getApplication();
		// Above version 9 the default policy can reject network calls on the main thread;
		// permitAll lets updatenewpwd run there.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		btn_update_newpwd = (Button) findViewById(R.id.btn_update_newpwd);
		btn_update_newpwd.setOnClickListener(this);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		ll_newpwd_isvisible = (LinearLayout) findViewById(R.id.ll_newpwd_isvisible);
		ll_newpwd_isvisible.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update_newpwd:
			updatenewpwd();
			break;
			
		case R.id.ll_newpwd_isvisible:
			if(!isvisible)
			{
				// Text class plus the visible-password variation shows the characters; the other
				// branch switches back to masked password input.
				et_newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
				isvisible = true;
			}else{
				et_newpwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
				isvisible = false;
			}
			break;
			
		case R.id.tv_title:
			Intent intent = new Intent(this,ForgotPassword.class);
			startActivity(intent);
			break;
		}
	}
	
	
	/**
	 * Blocks the UI thread until the server answers. No response, a non-200 status or an unreadable body shows "请求错误".
	 */
	public void updatenewpwd(){
		if(!checkEdit())return;
		HttpPost httpPost = new HttpPost(
				"https://app.clinic.example/app_api/v2.4.1/json_201411/login.jsp");
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();

		pairList.add(new BasicNameValuePair("action", "setpwd"));
		pairList.add(new BasicNameValuePair("userid", userid+""));
		pairList.add(new BasicNameValuePair("yzma", yzma));
		// The password is trimmed the same way checkEdit trims it, so surrounding spaces are never
		// sent.
		pairList.add(new BasicNameValuePair("newPassword", et_newpwd
				.getText().toString().trim()));
		
		
		UrlEncodedFormEntity requestHttpEntity = null;
		try {
			// The form fields are encoded as UTF-8.
			requestHttpEntity = new UrlEncodedFormEntity(pairList, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		httpPost.setEntity(requestHttpEntity);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response = null;
		try {
			response = client.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// response stays null when execute threw, so that case takes the else branch too.
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			String json = "";
			try {
				// If reading the body fails, json stays empty, the JSONObject constructor then
				// throws, and the catch below shows the error toast.
				json = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			JSONObject jobj;
			try {
				jobj = new JSONObject(json);
				// type defaults to false, so a reply without it counts as failure and the screen
				// stays open.
				type = jobj.optBoolean("type", false);
				if(type){
					Intent intent = new Intent(NewPassword.this, LoginActivity.class);
					intent.putExtra("userid", userid );
					startActivity(intent);
				}
				// The message is shown for both outcomes; optString gives an empty toast when msg
				// is absent.
				Toast.makeText(this, jobj.optString("msg"), Toast.LENGTH_SHORT)
						.show();
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请求错误", Toast.LENGTH_SHORT).show();
		}
	
	}
	
	/**
	 * Returns false and shows a toast when the trimmed entry is empty, e.g. three spaces trim to
	 * an empty string and are rejected.
	 */
	public boolean  checkEdit(){
		String pwd = et_newpwd.getText().toString().trim();
		pwd.trim();
		if(et_newpwd.getText().toString().trim().equals("")){
			Toast.makeText(this, "密码不能为空",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	
	
}
