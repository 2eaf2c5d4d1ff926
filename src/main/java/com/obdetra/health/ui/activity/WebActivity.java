package com.obdetra.health.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import yx.nianjia.com.cn.R;

@SuppressLint("JavascriptInterface")
public class WebActivity extends BaseActivity {
	private ProgressBar progressBar;
	private ImageButton ibBack, ibForward, ibHome, ibRefresh;
	private TextView title;
	
	private String strTitle,action_http="";
	private WebView webview;
	/**
	 * Last reported progress; onClick reads it to decide whether forward means stop or go forward.
	 */
	private int loadProgress;  
	private AppContext appContext;  
	/**
	 * While ishuoqu is 1, the next polling tick asks the page for its title; while islunxun is 1,
	 * the loop keeps rescheduling, and the back key clears it.
	 */
	private int ishuoqu = 0, islunxun = 1;
	/**
	 * Created on the main thread, so work posted to it from JavaScript callbacks runs on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/miao/Portrait/";
	
	private AppContext app;
	/**
	 * Compared against the URL-decoded link, so an encoded prefix still matches.
	 */
	private final static String ANDROID_CALLBACK = "androidcallback://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web); 
		app = (AppContext) getApplication();
		Intent intent = this.getIntent();
		strTitle = intent.getStringExtra("title");
		action_http = intent.getStringExtra("http");

		appContext =(AppContext)getApplication();
		initview();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {  
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		title = (TextView) findViewById(R.id.web_tv_title);
		ibBack = (ImageButton) findViewById(R.id.web_ib_back);
		ibForward = (ImageButton) findViewById(R.id.web_ib_forward);
		ibHome = (ImageButton) findViewById(R.id.web_ib_home);
		ibRefresh = (ImageButton) findViewById(R.id.web_ib_refresh);

		title.setText(strTitle);
		// All four buttons stay disabled until the first progress callback below 100 enables them.
		ibBack.setEnabled(false);
		ibRefresh.setEnabled(false);
		ibForward.setEnabled(false);
		ibHome.setEnabled(false);
		
		webview = (WebView) findViewById(R.id.webview);
		// 支持JS
		webview.getSettings().setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setDomStorageEnabled(true);
		String dir = webview.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		// 设置数据库缓存路径
		webview.getSettings().setDatabasePath(dir);
		// 添加JavaScript接口
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		// 加载视图
		webview.setWebViewClient(new MyWebViewClient()); 
		// 监听加载进度  
		webview.setWebChromeClient(new WebChromeClient() {  
            @Override  
            public void onProgressChanged(WebView view, int progress) {  
                loadProgress = progress;
                if (progress == 100) {  
                	// Uses the WebView title only while strTitle is empty; once showSource stores
                	// a title, the header is no longer updated here.
                	if(StringUtils.isEmpty(strTitle)){
                		title.setText(webview.getTitle()); 
                	}
                	if(progressBar!=null)
                		progressBar.setVisibility(View.GONE);  
                	
                	if (webview.canGoBack()) { 
                		ibBack.setEnabled(true);
            		}else{
            			ibBack.setEnabled(false);
            		}
                	if (webview.canGoForward()) {  
                		ibForward.setEnabled(true);
            		}else{
            			ibForward.setEnabled(false);
            		}
                	ibForward.setImageResource(R.drawable.web_forward_selector);
                } else {  
                	// While loading, the forward button shows the stop icon and all four buttons
                	// are enabled.
                	ibForward.setImageResource(R.drawable.web_stop_selector);
                	ibBack.setEnabled(true);
                	ibForward.setEnabled(true);  
                	ibHome.setEnabled(true);
                	ibRefresh.setEnabled(true);
                } 
            }  
        }); 
		/**
		 * JS调用Android，
		 */
		webview.addJavascriptInterface(new Object() {
			public void clickOnAndroid(final String act, final String json) {
				// JavaScript interface calls arrive off the UI thread, so the handling is posted
				// to mHandler.
				mHandler.post(new Runnable() {  
	                @Override  
	                public void run() { 
	                	if (act.equals("savecookies")) { 
						} else if(act.equals("clearcookies")){  
						}
	                    
	                } 
	            }); 

			}
		}, "demo");
		
		// When offline, the bundled error page is shown instead of the start URL.
		if(appContext.isNetworkConnected()){
			webview.loadUrl(action_http);
		}else{
			webview.loadUrl("file:///android_asset/err.html");
		}
	}

	/** 每秒轮询一次，在需要时重新读取页面标题，直到 islunxun 被清零 */
	private void foreachUserNotice() {
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (ishuoqu == 1) {
					// 获取 doucment.title
					webview.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('title')[0].innerHTML+'');");
					ishuoqu = 0;
				}

				if (islunxun == 1) {
					foreachUserNotice();
				}
			}
		};

		// The one-second sleep runs off the main thread; the resulting message, with what 1 or -1,
		// is handled the same way.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					sleep(1000);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			}
		}.start();

	}

	public void onClick(View v) {  
		// The pressed view is disabled until onProgressChanged re-enables it; home and refresh are
		// re-enabled only by progress below 100.
		v.setEnabled(false);
        switch (v.getId()) {  
        case R.id.web_ib_back: 
        	if (webview != null && webview.canGoBack()) {  
        	    webview.goBack();   
        	  } 
            break; 
        case R.id.web_ib_forward:
        	if(webview != null){
        		// Progress below 100 means a load is running, so this press stops it.
        		if(loadProgress!=100){
        			webview.stopLoading();
        			ibForward.setImageResource(R.drawable.web_forward_selector);
        		}else{
        			if (webview.canGoForward()) {  
        				webview.goForward();  
            		}  
        		}
			} 
            break;  
        case R.id.web_ib_home: 
			// Goes back to the start URL only when it is non-empty and the network is up;
			// otherwise it shows the error page.
			if(webview != null && !StringUtils.isEmpty(action_http) && appContext.isNetworkConnected()){
				webview.loadUrl(action_http); 
			}else{
				webview.loadUrl("file:///android_asset/err.html");
			} 
			break;
        case R.id.web_ib_refresh:  
        	if(webview != null) webview.reload();  
            break;  
        case R.id.web_tv_title:  
        	finish();
        	break;
        default:  
            break;
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 通过当前的网页浏览地址列表，判断是否到了最开始的页面
			if (webview != null && webview.canGoBack()) {
				webview.goBack();

				return true;
			}
			islunxun = 0;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called from shouldOverrideUrlLoading rather than by the WebView; it copies the app's stored
	 * "cookie" property into CookieManager for the URL before that URL loads.
	 */
	public void onLoadResource(WebView view, String url) {// webview同步cookies信息
		String cookies = AjaxXml.getString(((AppContext) this.getApplication())
				.getProperty("cookie"));
		if (cookies != null) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setCookie(url, cookies);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 4 with RESULT_OK reloads the page; super is not called.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			webview.reload();
		}
	}
	/** js访问本地方法 */
	final class InJavaScriptLocalObj {
		/** 获取title */
		public void showSource(String title) {
			// Called by page script off the UI thread; it only stores the title, and the header
			// picks it up only through the check in onProgressChanged.
			strTitle = title;
		}

	}

	final class MyWebViewClient extends WebViewClient {// 处理网页加载失败时
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String decodedUrl = url;
			try {
				decodedUrl = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if (decodedUrl.startsWith(ANDROID_CALLBACK)) {
				String jsonStr = decodedUrl.substring(ANDROID_CALLBACK.length(),decodedUrl.length());
				JSONTokener jsonTokener = new JSONTokener(jsonStr);
				JSONObject jsonObject = null;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
				} catch (JSONException e) {
				}
				// Text that is not valid JSON leaves jsonObject null, so the screen returns
				// RESULT_CANCELED and closes.
				if(jsonObject == null){
					Toast.makeText(WebActivity.this, "Service Error", Toast.LENGTH_SHORT).show();
					WebActivity.this.setResult(RESULT_CANCELED);
					WebActivity.this.finish();
					return true;
				}
			} else {
				if (appContext.isNetworkConnected()) {
	                // Shows the progress bar again, since the previous page's 100 progress hid it.
	                progressBar.setVisibility(View.VISIBLE);  
	                WebActivity.this.onLoadResource(view, url);
	                // The view loads the URL itself, and the true returned below stops the WebView
	                // from loading it a second time.
	                view.loadUrl(url);
				}else{
					view.loadUrl("file:///android_asset/err.html");
				}
            }  
			
			// Marks the title for re-reading after every intercepted link, callback or normal.
			ishuoqu = 1;
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ishuoqu = 1;
			// html加载完成之后，安卓调用JS代码
			view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('title')[0].innerHTML+'');");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any reported load error shows a toast and closes the activity rather than showing
			// the error page.
			Toast.makeText(WebActivity.this,"网络不给力",Toast.LENGTH_SHORT).show();
			WebActivity.this.finish();
			
		}

	}



}
