/*
 * Lets the asker rate a finished doctor chat with one to five stars and an optional closing
 * remark, then submits that rating to the server. Star taps only update the star field and the
 * star images. The OK button hands the text to SendMsg, which shows a loading dialog and does the
 * request on a background thread. The thread reports back through mHandler, whose what code
 * decides the outcome: 0 or more sets RESULT_OK and finishes, -1 shows the AppException, and -2
 * shows a text toast.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.tortavia.app.AppException;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 发布留言
 * 
 */
public class DoctorChatContentEnd  extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "DoctorChatContentEnd";

	private AppContext app;
	private Intent intent ;

	
	private TextView tv_title;
	private EditText edit_content;
	private Button btn_ok;
	private boolean isShare;
	private String content;
	int problem_id;
	private ImageView iv_xings[];
	private Handler mHandler = null;
	/**
	 * Current rating sent as the star parameter. It starts at 3 and can drop to 0 when the first
	 * star is tapped again.
	 */
	public int star = 3;
	private String[] items;
	private LoadingDialog loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorchat_content_end);
		
		init();
		initview();
		initData();
	}
	
	public void initview(){
		//顶部
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(UIHelper.finish(this));
		//内容
		btn_ok = (Button)findViewById(R.id.btn_ok);
		edit_content = (EditText) findViewById(R.id.edit_content);
		iv_xings = new ImageView[5];
		iv_xings[0] = (ImageView) findViewById(R.id.iv_xing1);
		iv_xings[1] = (ImageView) findViewById(R.id.iv_xing2);
		iv_xings[2] = (ImageView) findViewById(R.id.iv_xing3);
		iv_xings[3] = (ImageView) findViewById(R.id.iv_xing4);
		iv_xings[4] = (ImageView) findViewById(R.id.iv_xing5);
		
		btn_ok.setOnClickListener(this);
		iv_xings[0].setOnClickListener(this);
		iv_xings[1].setOnClickListener(this);
		iv_xings[2].setOnClickListener(this);
		iv_xings[3].setOnClickListener(this);
		iv_xings[4].setOnClickListener(this);
	}

	public void init() {
		app = (AppContext) getApplication();
		intent = getIntent();
		// Falls back to 0 when the caller passes no problem_id, and that 0 is then sent to the
		// server as is.
		problem_id = getIntent().getIntExtra("problem_id", 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
				content = edit_content.getText().toString();
				// An empty remark is sent as an empty string, without the asker-comment prefix
				// that non-empty text gets.
				SendMsg(content.equals("")?content:"提问者评论："+content);
			break;
		case R.id.iv_xing1:
			changestarBackground(1);
			break;
		case R.id.iv_xing2:
			changestarBackground(2);
			break;
		case R.id.iv_xing3:
			changestarBackground(3);
			break;
		case R.id.iv_xing4:
			changestarBackground(4);
			break;
		case R.id.iv_xing5:
			changestarBackground(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Lights stars above the current rating, or clears from the tapped star upward. From 3,
	 * tapping 5 sets images 4 and 5 to dc_xing1 and star becomes 5. Tapping 2 then clears images 2
	 * to 5 and star becomes 1.
	 */
	public void changestarBackground(int star){
		if(this.star<star){
			for(int i=this.star+1;i<=star;i++)
				iv_xings[i-1].setImageResource(R.drawable.dc_xing1);
			this.star = star;
		}else{
			for(int i=star;i<=this.star;i++)
				iv_xings[i-1].setImageResource(R.drawable.dc_xing2);
			this.star = star-1;
		}
	}
	/**
	 * 初始化数据
	 * 
	 */
	private void initData(){
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if(loading != null)loading.dismiss();
				// Runs on the main thread, so the dialog and the toasts are touched safely. The
				// loading null check covers a message arriving before any dialog exists.
				if (msg.what >= 0) {
					DoctorChatContentEnd.this.setResult(RESULT_OK, new Intent());
					finish();
				}
				else if(msg.what == -1)
					((AppException)msg.obj).makeToast(DoctorChatContentEnd.this);
				else if(msg.what == -2)
					Toast.makeText(DoctorChatContentEnd.this, (String)msg.obj, Toast.LENGTH_SHORT).show();;
			}
		};
	}
	public void SendMsg(final String sendmessage){
		loading = new LoadingDialog(this);
		loading.setLoadText("正在提交");
		loading.show();
		// The network call stays off the UI thread. Every path ends in one sendMessage, so the
		// dialog is always dismissed.
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// The remark is URL-encoded here, before it goes into the parameter map,
					// rather than by the request call.
					final String sendmessageUTF8 = URLEncoder.encode(sendmessage, "UTF-8");
					HashMap params = new HashMap() {{
						put("action", "createProblemAssess"); 
						put("userid", DoctorChatContentEnd.this.user.getId());
						put("problem_id", problem_id);
						put("star",star);
						put("text", sendmessageUTF8);
					}};
					// The cache name is made per user and problem, for example user 7 and problem
					// 42 give JSON_CHUNYU_createProblemAssess_7_42.
					String cachename = "JSON_CHUNYU_createProblemAssess_"+DoctorChatContentEnd.this.user.getId()+"_"+problem_id;
					JSONString var = app.getJSONArray(0, cachename, "https://api.health.example/act/json/chunyu.jsp", true, params);
				
					// Only the first object of the returned array is read. The var.getfanhui call
					// below is only logged.
					JSONObject json = var.getArrry().getJSONObject(0);
					Util.println("favoriteList>>>"+var.getfanhui());

					// Success needs a boolean type field that is true. A missing or false field
					// counts as failure, and the server's msg is used as the toast text when
					// present.
					if(json.has("type") && json.getBoolean("type")) msg.what = 0;
					else{
						msg.what = -2;
						msg.obj = "";
						if(json.has("msg")) msg.obj = json.get("msg");
					}
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
					e.printStackTrace();
				} catch (JSONException e) {
					msg.what = -2;
					msg.obj = "JSON error";
					e.printStackTrace();
				}catch (UnsupportedEncodingException e) {
					msg.what = -2;
					msg.obj = "Encoding error";
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}


}
