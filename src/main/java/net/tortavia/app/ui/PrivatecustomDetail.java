/*
 * Shows the detail page of a PrivateCustom passed in the launching Intent and fetches its HTML
 * body in the background to render in a WebView. onCreate starts the load through initData, and
 * then fills the header views from fields already on the object. loadData runs doInBackground on a
 * worker thread. That method fetches JSON through AppContext, stores the "content" string into the
 * object's gys field and signals ccHandler, which calls upView on the main thread. The share
 * button offers a single WeChat item in a dialog.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import net.velsaro.app.bean.PrivateCustom;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONObject;
import org.xutils.x;

import yx.nianjia.com.cn.R;

public class PrivatecustomDetail extends BaseActivity {
	/**
	 * Read from the "privateCustom" Intent extra; its gys field starts unloaded and is filled by
	 * doInBackground before upView renders it.
	 */
	private PrivateCustom privateCustom;
	private Handler ccHandler;
	private AppContext app;

	private WebView webContent;
	private ImageView imgImage;
	private TextView txtTitle,txtName,txtTime,txtJs;

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	// 是否支持微信朋友圈api
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// 缩略图大小
	private static final int THUMB_SIZE = 150;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();

		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		setContentView(R.layout.custom_service_detail);

		Intent intent = getIntent();
		privateCustom = (PrivateCustom) intent.getSerializableExtra("privateCustom");

		// The load starts before the views below are looked up, but ccHandler runs on the main
		// thread, so its message is handled only after onCreate returns and webContent is
		// assigned.
		initData();
		webContent = (WebView)findViewById(R.id.tv_pcservice_content);
		// The server HTML is shown with JavaScript off, and the zoom settings let the user scale
		// it.
		webContent.getSettings().setJavaScriptEnabled(false);
		webContent.getSettings().setSupportZoom(true);
		webContent.getSettings().setBuiltInZoomControls(true);
		webContent.getSettings().setDefaultFontSize(15);
		txtTitle = (TextView)findViewById(R.id.tv_title);
		imgImage = (ImageView)findViewById(R.id.iv_pcservice_appfile);
		txtName = (TextView)findViewById(R.id.tv_pcservice_shop_name);
		txtTime = (TextView)findViewById(R.id.tv_pcservice_time);
		txtJs = (TextView)findViewById(R.id.tv_pcservice_js);


		// Title and shop name both show getShopname(), and the image is bound asynchronously by
		// xUtils from the appfile URL.
		x.image().bind(imgImage, privateCustom.getAppfile());
		txtTitle.setText(privateCustom.getShopname());
		txtName.setText(privateCustom.getShopname());
		txtTime.setText(privateCustom.getPaytime());
		txtJs.setText(privateCustom.getJs());

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_title:
				finish();
				break;
			case R.id.ib_share:
				String[] actions = { getString(R.string.share_to_weichat) };
				new AlertDialog.Builder(this)
						.setItems(
								actions,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The dialog lists one action, so index 0 is the only
										// choice.
										if (which == 0) {
											new Thread(
													new Runnable() {
														public void run() {
															final String picPath = privateCustom
																	.getAppfile();
															if (!StringUtils
																	.isEmpty(picPath)) {
																picPath.startsWith("http://");
															}
														}
													}).start();

											// The toast is shown right away on the main thread and
											// does not wait for the worker thread above.
											Util.toastS(PrivatecustomDetail.this,
													"正在下载图片，请稍后...");
										}
									}
								}).show();
				break;

			default:
				break;
		}
	}


	public void upView(){
		// A null base URL means relative links in the gys HTML have no base to resolve against.
		webContent.loadDataWithBaseURL(null, privateCustom.getGys(), "text/html", "utf-8",null);
	}
	/**
	 * Opens the source URL, decodes the stream into a Drawable and sizes its bounds to the image's
	 * intrinsic width and height. It blocks on the network, so it is not meant for the main
	 * thread.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			try{
				URL url = new URL(source);
				InputStream isBitmap = (InputStream) url.getContent();
				Drawable drawable = Drawable.createFromStream(isBitmap, "src");
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				isBitmap.close();
				return drawable;
			}catch(Exception e){
				Util.println("获取失败");
				return null;
			}
		}
	};


	private void initData() {
		// what 1 renders the loaded HTML, and what -1 shows a load-failure toast; other codes are
		// ignored.
		ccHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					upView();
				} else if (msg.what == -1) {
					Util.toastS(PrivatecustomDetail.this, "加载失败，请稍后重试");
				}
			}
		};
		loadData(ccHandler);

	}

	private void loadData(final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// isRead stays true if doInBackground throws, so the -1 message is still sent;
				// when doInBackground returns false, nothing is sent here.
				boolean isRead = true;
				try {
					isRead = doInBackground();
					sleep(10);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				if (isRead)
					handler.sendMessage(msg);
			}
		}.start();
	}

	protected boolean doInBackground() throws Exception {
		HashMap params = new HashMap();
		params.put("action", "loveLTipsDetail");
		params.put("id", privateCustom.getId());
		params.put("userid", user.getId());

		JSONObject jsonObject;
		String url = "https://app.vendor.example/app_api/v2.4.1/json_201411/jigou.jsp";
		// 缓存文件名
		String key = Util.MD5Lower16(url + "loveLTipsDetail" + privateCustom.getId() + "_" + user.getId());
		// The cache key hashes url + action + id + "_" + user id, so each item and user pair gets
		// its own data file. The boolean passed is false when that file exists and true otherwise.
		if (app.isExistDatafile(key)) {
			jsonObject = app.getJSONObject(key, url, false, params);
		} else {
			jsonObject = app.getJSONObject(key, url, true, params);
		}

		if (jsonObject != null) {
			// Uses only the first element of "sterArr"; a missing or empty array throws, and
			// loadData turns that into message -1.
			JSONObject act = jsonObject.getJSONArray("sterArr").getJSONObject(0);
			privateCustom.setGys(act.getString("content"));
			// On success the message is sent here and false is returned, so loadData does not send
			// a second one.
			ccHandler.sendEmptyMessage(1);
		} else {
			// With no JSON, true makes loadData send what 1, and upView renders whatever gys
			// already holds.
			return true;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String share = bundle.getString("PrivatecustomDetail");
		}
	}

}
