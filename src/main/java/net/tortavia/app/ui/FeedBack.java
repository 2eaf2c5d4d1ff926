/*
 * Sends the user's feedback text to the server and reports the outcome with a toast. onCreate
 * reads the logged-in user, lifts StrictMode's thread checks on API levels above 9, and initViews
 * hooks FeedBackPublishListener to the publish button. submitFeedback performs its HTTP POST
 * synchronously on the calling thread and parses a 200 reply as JSON. When the reply's "type" is
 * true, it opens Settings with the user id.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import com.obdetra.health.AppContext;
import net.velsaro.app.bean.User;

import org.apache.http.HttpResponse;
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

public class FeedBack extends BaseActivity {
	EditText contentInput;
	AppContext appContext;
	/**
	 * Boxed Boolean, unboxed at the success check and in the toast; both read it only after
	 * getBoolean or the JSONException handler has assigned it.
	 */
	Boolean success;
	User user;

	private View.OnClickListener publishListener = new FeedBackPublishListener(this);
	private Button publishButton;

	private void initViews() {
		contentInput = (EditText) this.findViewById(R.id.feedback_content);
		publishButton = (Button) this.findViewById(R.id.feedback_publish);
		publishButton.setOnClickListener(publishListener);
	}

	public void submitFeedback() {
		HttpPost httpPost = null;
		try {
			// The content goes into the query string URL-encoded (for example "hi there" becomes
			// "hi+there") and again as a form field below, so the server receives it in both
			// places.
			String url="https://app.example/action/json/sysapp.jsp?action=userfeedback&apptype=android&userid="+user.getUid()+"&content="+URLEncoder.encode(contentInput.getText().toString().trim(),"utf-8");
			httpPost=new HttpPost(url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		List params = new ArrayList();
		params.add(new BasicNameValuePair("userid", user.getUid() + ""));
		params.add(new BasicNameValuePair("content", contentInput.getText().toString().trim()));
		UrlEncodedFormEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); 
		}
		// 设置请求参数
		httpPost.setEntity(entity);
		// 传递HttpPost对象执行
		HttpResponse response = null;
		HttpClient client = new DefaultHttpClient();
		try {
			// A transport failure is only printed; response stays null, and the else branch shows
			// the error toast.
			response = client.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String result = null;
		// Any other status, for example 500, skips parsing and shows the error toast.
		if(response != null && response.getStatusLine().getStatusCode()==200){
			try {
				result = EntityUtils.toString(response.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// A body that could not be read becomes an empty string, which JSONObject rejects,
				// so success is set to false.
				JSONObject jsonObject = new JSONObject(result == null ? "" : result);
				// A missing or non-boolean "type" lands in the catch below. Only a reply whose
				// "type" is true shows the success toast; any other shows the error toast.
				success = jsonObject.getBoolean("type");
					if(success){
						Intent intent = new Intent(this,Settings.class);
						intent.putExtra("userid", user.getUid());
						startActivity(intent);
					}
			} catch (JSONException e) {
				success = false;
				e.printStackTrace();
			}
			Toast.makeText(FeedBack.this, success ? "发送成功" : "请求错误", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(FeedBack.this, "请求错误", Toast.LENGTH_SHORT).show();
		}
		// Runs on both branches and closes the client's connections once the reply is handled.
		client.getConnectionManager().shutdown();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_tv_title:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginUser();
		if(android.os.Build.VERSION.SDK_INT > 9 ) {
	     // permitAll removes the thread policy checks, including the one that rejects network
	     // access on the main thread.
	     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	     StrictMode.setThreadPolicy(policy);
			 }
		initViews();

	}
}
