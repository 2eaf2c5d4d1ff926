/*
 * Shows one post that arrives as JSON text in the launching Intent, then fetches the post's full
 * detail from the server and redraws the screen from that response. Loading, liking, commenting
 * and deleting each run their request on a new thread. Each thread posts a Message to the shared
 * handler, and the handler's message code decides on the UI thread how the result is applied. The
 * tweet field is the shared state: onCreate fills the views from the Intent copy, each successful
 * load replaces it, and refreshView then rebuilds the header, the counts, up to nine pictures, up
 * to five liker avatars and the comment rows. Successful delete, comment and like results are also
 * sent out as broadcasts carrying the post's ids.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class TweetDetailsNew extends BaseActivity {
	public static final String TAG = "TweetDetails";
	
	/**
	 * Largest side length, in pixels, of the share thumbnail: height is scaled down to this first,
	 * then width if it is still larger.
	 */
	private static final int THUMB_SIZE = 150;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
	private AppContext app;
	
	private PullToRefreshScrollView pullScrollView;
	private View contentView;
	private ViewGroup viewContainer;
	private ImageView imgIcon;
	private TextView txtDel;
	private TextView txtNick;
	private TextView txtTime;
	private TextView txtContent;
	private TextView txtShare;
	private TextView txtComment;
	private TextView txtLove;
	
	private BitmapManager imgBmpManager;
	private BitmapManager icoBmpManager;
	
	private Dialog dialog;
	private Window window;
	private EditText edtInput;
	private Button btnSend;
	
	/**
	 * Post JSON read by every view and click handler; it starts as the Intent copy and is replaced
	 * by each load response, so handlers that read it at click time see the newest data.
	 */
	private JSONObject tweet;
	
	/**
	 * Set once in onCreate from art_id and sent as fs_art_id in every request. It stays 0 when the
	 * key is missing or the extra fails to parse.
	 */
	private int tweetID;
	
	private IWXAPI api;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = (AppContext)this.getApplication();
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		
		try {
			// The "tweet" extra must hold the post as JSON text. A parse failure is only printed,
			// which leaves tweet null.
			this.tweet = new JSONObject(this.getIntent().getStringExtra("tweet"));
			this.tweetID = this.tweet.optInt("art_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Post pictures and avatars use separate managers, each built from its own drawable.
		imgBmpManager = new BitmapManager(
				BitmapFactory.decodeResource(getResources(), R.drawable.ico_share_up));
		icoBmpManager = new BitmapManager(
				BitmapFactory.decodeResource(getResources(), R.drawable.user));
		this.setContentView(R.layout.tweet_details_new);
		pullScrollView = (PullToRefreshScrollView)this.findViewById(R.id.tweet_details_pullview);
		ScrollView scrollView = pullScrollView.getRefreshableView();
		// With a non-null root, inflate attaches the layout to the ScrollView and returns that
		// root, so contentView is the scroll view and later lookups search the attached content.
		this.contentView = this.getLayoutInflater().inflate(R.layout.tweet_details_content, scrollView);
		// Pulling down forces a server load that bypasses cached data (refresh is true); pulling
		// up does nothing.
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView> () {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadData(tweetID, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
		this.viewContainer = (ViewGroup)contentView.findViewById(R.id.tweet_details_comment_container);
		this.imgIcon = (ImageView) this.contentView.findViewById(R.id.tweet_details_img_icon);
		// only the author of the tweet may delete it
		if (tweet.optInt("mem_userid", 0) != 0 
				&& tweet.optInt("mem_userid", 0) == app.getLoginUid()) {
			this.txtDel = (TextView) this.contentView.findViewById(R.id.tweet_details_img_del);
			this.txtDel.setVisibility(View.VISIBLE);
		}
		this.txtNick = (TextView) this.contentView.findViewById(R.id.tweet_details_txt_nick);
		this.txtTime = (TextView) this.contentView.findViewById(R.id.tweet_details_txt_time);
		this.txtContent = (TextView) this.contentView.findViewById(R.id.tweet_details_txt_content);
		this.txtShare = (TextView) this.findViewById(R.id.tweet_details_item_txt_share);
		this.txtComment = (TextView) this.findViewById(R.id.tweet_details_item_txt_comment);
		this.txtLove = (TextView) this.findViewById(R.id.tweet_details_item_txt_love);
		
		// Comment input dialog: transparent style, closed by back or by an outside tap, pinned
		// full-width to the bottom of the screen.
		this.dialog = new Dialog(this, R.style.TransparentDialog);
		this.dialog.setContentView(R.layout.comment_input_item);
		this.dialog.setCancelable(true);
		this.dialog.setCanceledOnTouchOutside(true);
		this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Clearing and then requesting focus makes the focus listener see a fresh gain, so
				// the soft keyboard opens even if the field already had focus.
				edtInput.clearFocus();				
				edtInput.requestFocus();
			}
			
		});
		this.window = dialog.getWindow();
		// A fresh LayoutParams replaces the window's attributes, giving full width and only the
		// height the content needs.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		
		this.edtInput = (EditText) this.dialog.findViewById(R.id.comment_edit_input);
		// The keyboard follows the field's focus: it opens on gain and hides on loss. The
		// comment-success path relies on this by moving focus to the send button.
		this.edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if(hasFocus) 
					imm.showSoftInput(v, 0);
				else 
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		this.btnSend = (Button) this.dialog.findViewById(R.id.comment_btn_send); 
		this.btnSend.setOnClickListener(new View.OnClickListener() {
			
			// Held in a field so the worker Runnable can read it. The button stops taking clicks
			// until the handler answers, so a second click cannot replace it during a send.
			private String content;
			
			@Override
			public void onClick(View v) {
				content = edtInput.getText().toString().trim();
				// Input that is empty or only whitespace sends nothing and leaves the button as it
				// is.
				if (content != null && content.length() > 0) {
					// The label and the disabled state last until handler case 131083 restores
					// both, whatever the result.
					btnSend.setText("发送中");
					btnSend.setClickable(false);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The message code is set before the request. If postResult throws,
							// obj stays null and the handler only resets the button.
							Message msg = handler.obtainMessage(131083);
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new NameValuePair("action", "addarticlecomm"));
							params.add(new NameValuePair("userid", app.getLoginUid() + ""));
							params.add(new NameValuePair("fs_art_id", tweetID + ""));
							params.add(new NameValuePair("content", content));				
							try {
								msg.obj = app.postResult("https://app.example/app_api/v2.4.1/json_201411/jigou.jsp", 
										params, "artJson");
							} catch (Exception e) { 
								e.printStackTrace();
							}
							handler.sendMessage(msg);
						}
					}).start();
				}	
			}
		});
		
		String imgUrl = tweet.optString("mem_headpic");
		if(imgUrl != null && !imgUrl.equals("") && imgUrl.length() >= 7 
				&& imgUrl.startsWith("http://")) 
			icoBmpManager.loadBitmap(imgUrl, imgIcon);	
		else 
			imgIcon.setImageResource(R.drawable.user);
		
		String nick = tweet.optString("mem_name");
		// Text and counts are set only when present or positive, so otherwise the layout's own
		// values remain.
		if (nick != null && !nick.equals("")) 
			txtNick.setText(nick);
		
		String time = tweet.optString("create_time");
		if (time != null && !time.equals("")) 
			txtTime.setText(time);
		
		String content = tweet.optString("content");
		if (content != null && !content.equals(""))
			txtContent.setText(content);
		
		int share_num = tweet.optInt("share_num", 0);
		if (share_num > 0)
			txtShare.setText(share_num + "");
		
		int comment_num = tweet.optInt("comment_num", 0);
		if (comment_num > 0)
			txtComment.setText(comment_num + "");
		
		int love_num = tweet.optInt("love_num", 0);
		if (love_num > 0)
			txtLove.setText(love_num + "");
		
		// Picture i of picArr goes into slot imageViewIDs[i]. The cap of 9 matches the number of
		// slots, and unused slots keep the layout's visibility.
		JSONArray imgArray = tweet.optJSONArray("picArr");
		for (int i = 0; imgArray != null && i < imgArray.length() 
				&& i < 9; i++) { 
			JSONObject imgObject = imgArray.optJSONObject(i);
			ImageView imageView = (ImageView)this.contentView.findViewById(imageViewIDs[i]);
			imgUrl = imgObject.optString("file_path");
			if(imgUrl != null && !imgUrl.equals("") && imgUrl.length() >= 7 
					&& imgUrl.startsWith("http://")) 
				imgBmpManager.loadBitmap(imgUrl, imageView);	
			else 
				imageView.setImageResource(R.drawable.ico_share_up);
			imageView.setVisibility(View.VISIBLE);
			// The listener rebuilds the full URL list from tweet when clicked, so after a reload
			// it uses the newer picArr.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONArray ja;
					if (tweet != null && tweet.has("picArr"))
						ja = tweet.optJSONArray("picArr");
					else {
						ja = tweet.optJSONArray("picArr");
					}
					List<String> imgUrls = new ArrayList<String>();
					for (int idx = 0; idx < ja.length() 
							&& idx < 9; idx++) {
						JSONObject jo = ja.optJSONObject(idx);
						// An invalid URL is replaced rather than skipped, so list index i still
						// matches slot i and the position extra points at the tapped picture.
						String url = jo.optString("file_path", "http://app.example:80");
						if(url == null || url.equals("") || !url.startsWith("http://")) 
							url = "http://app.example:80";
						// show the large version instead of the thumbnail
						if (url.contains("_100.")) {
							// For example ".../p_100.jpg" becomes ".../p_550.jpg"; URLs without
							// "_100." are left unchanged.
							url = url.replace("_100.", "_550.");
						}
						imgUrls.add(url);
					}
					Intent intent = new Intent(TweetDetailsNew.this, ImageShower.class);
					intent.putStringArrayListExtra("images", (ArrayList<String>)imgUrls);
					// Position is the index of the clicked view's id in imageViewIDs, which equals
					// its index in the URL list.
					for (int idx = 0; idx < imageViewIDs.length; idx++) 
						if (v.getId() == imageViewIDs[idx]) {
							intent.putExtra("position", idx);
							break;
						}
					startActivity(intent);
				}
			});
		}
		
		// The first load passes refresh false, so a cached copy may be used; the handler later
		// forces a refresh if that copy is older than an hour.
		this.loadData(this.tweetID, false);
	}
	
	/**
	 * Nine picture slots; every picture loop stops at 9 so that it never indexes past this array.
	 */
	private int[] imageViewIDs = {
			R.id.tweet_list_item_image_one,
			R.id.tweet_list_item_image_two,
			R.id.tweet_list_item_image_three,
			R.id.tweet_list_item_image_four,
			R.id.tweet_list_item_image_five,
			R.id.tweet_list_item_image_six,
			R.id.tweet_list_item_image_seven,
			R.id.tweet_list_item_image_eight,
			R.id.tweet_list_item_image_nine,
	};
	
	/**
	 * Five liker-avatar slots; the loveArr loop in refreshView stops at 5 for the same reason.
	 */
	private int[] imgLoveIcoIDs = {
			R.id.tweet_details_ico_one,
			R.id.tweet_details_ico_two,
			R.id.tweet_details_ico_three,
			R.id.tweet_details_ico_four,
			R.id.tweet_details_ico_five,
	};
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title:
			finish();
			break;
		// The delete runs only after the user confirms.
		case R.id.tweet_details_img_del: {
			new AlertDialog.Builder(TweetDetailsNew.this)
			.setMessage("确认删除？")
			.setPositiveButton(R.string.confirm, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 确定
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									Message msg = new Message();
									// what starts as -1, which no handler case matches, so an
									// AppException ends the attempt with nothing shown; only a
									// completed call sets 131082.
									msg.what = -1;
									try {
										msg.obj = ApiClient.deleteTweet(app, app.getLoginUid(), tweetID);
										msg.what = 131082;
									} catch (AppException e) {
										e.printStackTrace();
									}
									handler.sendMessage(msg);
								}
							}).start();
						}
					})
			.setNegativeButton(R.string.cancel, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 不删除
						}
					})
			.show();	
			break;
		}
		// Opens the author's avatar alone in the viewer, using the enlarged variant when the URL
		// has "_100.", or a placeholder URL when it is invalid.
		case R.id.tweet_details_img_icon: {
			List<String> imgUrls = new ArrayList<String>();
			String url;
			if (tweet != null && tweet.has("mem_headpic"))
				url = tweet.optString("mem_headpic");
			else {
				url = tweet.optString("mem_headpic");
			}
			if(url == null || url.equals("") || url.length() < 7 
					|| !url.startsWith("http://")) 
				url = "http://app.example:80";
			if (url.contains("_100.")) {
				url = url.replace("_100.", "_550.");
			}
			imgUrls.add(url);
			Intent intent = new Intent(TweetDetailsNew.this, ImageShower.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>)imgUrls);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		}
		// The like request is sent with getResult and a map of parameters, unlike the comment's
		// postResult with a list of pairs; the Result comes back as message 131084.
		case R.id.tweet_details_item_love:
			new Thread(new Runnable() {
    
				@Override
				public void run() {
					Message msg = handler.obtainMessage(131084);
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "addarticleclove");
							put("userid", app.getLoginUid());
							put("fs_art_id", tweetID);
						}
					};
					try {
						msg.obj = app.getResult(
								"https://app.example/app_api/v2.4.1/json_201411/jigou.jsp", 
								params, "artJson");
					} catch (Exception e) { 
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.tweet_details_item_comment:
			// Focus is requested after show so the dialog's listeners can open the keyboard.
			dialog.show();
			edtInput.requestFocus();
			break;
		case R.id.tweet_details_item_share: {
			// Choice 0 shares the post inside the app through PostMoment; choice 1 prepares an
			// image for the WeChat share.
			String[] items = {getString(R.string.share_to_miao_moment),
					getString(R.string.share_to_weichat)};
			new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {  
					case 0: {
						Intent intent = new Intent(TweetDetailsNew.this, PostMoment.class);
						intent.putExtra("isShare", true);
						intent.putExtra("tweet", Tweet.fromJSONObject(tweet));
						startActivity(intent);
						break;
					}
					case 1: {
						JSONArray ja;
						if (tweet != null && tweet.has("picArr"))
							ja = tweet.optJSONArray("picArr");
						else {
							ja = tweet.optJSONArray("picArr");
						}
						// The WeChat share needs at least one picture; without any, a toast is
						// shown and nothing starts.
						if (ja == null || ja.length() < 1) {
							Util.toastS(TweetDetailsNew.this, "只能分享图片哦");
							break;
						}
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								JSONArray ja;
								if (tweet != null && tweet.has("picArr"))
									ja = tweet.optJSONArray("picArr");
								else {
									ja = tweet.optJSONArray("picArr");
								}
								// Only the first picture is used, with the placeholder URL when
								// its path is invalid.
								String url = ja.optJSONObject(0).optString("file_path");
								if(url == null || url.equals("") || url.length() < 7 
										|| !url.startsWith("http://")) 
									url = "http://app.example:80";
								// The cached bitmap is used when present; otherwise the image is
								// downloaded. If decoding gives nothing, the thread returns
								// without scaling.
								Bitmap bmp = imgBmpManager.getBitmapFromCache(url);
								if (bmp == null) {
									try {
										URL iconURL = new URL(url);
										InputStream is =	iconURL.openStream();
										try {
											bmp = BitmapFactory.decodeStream(is);
										} finally {
											// The stream is closed in finally, so it is released
											// even if decoding throws.
											is.close();
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (bmp == null)
										return;
								} 

								// scale down to thumbnail size, keeping the aspect ratio
								if (bmp.getHeight() > THUMB_SIZE) {
									// Example: a 600x300 image has height 300 > 150, so rate 0.5
									// gives 300x150; width 300 > 150, so a second rate of 0.5
									// gives 150x75.
									double rate = (double)THUMB_SIZE / bmp.getHeight();
									bmp = Bitmap.createScaledBitmap(bmp, 
											(int)(rate * bmp.getWidth()), THUMB_SIZE, true);
								}
								if (bmp.getWidth() > THUMB_SIZE) {
									double rate = (double)THUMB_SIZE / bmp.getWidth();
									bmp = Bitmap.createScaledBitmap(bmp, 
											THUMB_SIZE, (int)(rate * bmp.getHeight()), true);
								}
							}
						}).start();
						
						// Shown at once on the UI thread while the download thread is still
						// running.
						Util.toastS(TweetDetailsNew.this, "正在下载图片，请稍后。");
						break;
					}
					}
				}
			}).show();
			break;
		}
		}
	}
	
	/**
	 * Fetches the post on a new thread and posts message 131081 carrying the JSONObject, or null
	 * when the call throws. refresh is passed through to getJSONObject unchanged.
	 */
	public void loadData(final int fsArtId, final boolean refresh) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getartdetail");
						put("userid", app.getLoginUid());
						put("fs_art_id", fsArtId);
						put("pic", "all");
					}
				};
				// Cache key made of the action, the login uid and the post id, for example
				// "getartdetail" + 12 + 345 gives "getartdetail12345".
				String key = "getartdetail" + app.getLoginUid() + fsArtId;
				Message msg = handler.obtainMessage(131081);
				try {
					msg.obj = app.getJSONObject(key, 
							"https://app.example/app_api/v2.4.1/json_201411/jigou.jsp", refresh,
							params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	// last refresh time in seconds
	private long refreshTime;
	
	/**
	 * Rebuilds every view from the current tweet. It touches views, so it runs on the UI thread;
	 * the handler calls it after each successful load.
	 */
	public void refreshView() {
		pullScrollView.setLastUpdatedLabel(
				dateFormat.format(new java.sql.Date(this.refreshTime * 1000)));
		// Unlike onCreate, an invalid avatar URL here is replaced with the placeholder URL and
		// still passed to the manager, instead of falling back to the drawable.
		String imgUrl = tweet.optString("mem_headpic", "http://app.example:80");
		if (imgUrl != null && !imgUrl.equals("") && imgUrl.length() >= 7 
				&& imgUrl.startsWith("http://")) {
		} else 
			imgUrl = "http://app.example:80";
		icoBmpManager.loadBitmap(imgUrl, imgIcon);
		
		// These are set unconditionally, so an empty value clears the text.
		txtNick.setText(tweet.optString("mem_name"));		
		txtTime.setText(tweet.optString("create_time"));		
		txtContent.setText(tweet.optString("content"));
		
		int share_num = tweet.optInt("share_num", 0);
		if (share_num > 0)
			txtShare.setText(share_num + "");
		
		int comment_num = tweet.optInt("comment_num", 0);
		if (comment_num > 0)
			txtComment.setText(comment_num + "");
		
		int love_num = tweet.optInt("love_num", 0);
		if (love_num > 0)
			txtLove.setText(love_num + "");
		
		JSONArray ja = tweet.optJSONArray("picArr");
		for (int i = 0; i < ja.length() 
				&& i < 9; i++) {
			JSONObject jo = ja.optJSONObject(i);
			imgUrl = jo.optString("file_path", "http://app.example:80");
			if(imgUrl == null || imgUrl.equals("") || imgUrl.length() < 7 
					|| !imgUrl.startsWith("http://")) 
				imgUrl = "http://app.example:80";
			ImageView imageView = (ImageView)contentView.findViewById(imageViewIDs[i]);
			imgBmpManager.loadBitmap(imgUrl, imageView);
			imageView.setVisibility(View.VISIBLE);
			// A new listener is set on each refresh and replaces the one set in onCreate for the
			// same slot.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)  {
					JSONArray ja = tweet.optJSONArray("picArr");
					List<String> imgUrls = new ArrayList<String>();
					for (int i = 0; i < ja.length() 
							&& i < 9; i++) {
						JSONObject jo = ja.optJSONObject(i);
						String imgUrl = jo.optString("file_path", "http://app.example:80");
						if(imgUrl == null || imgUrl.equals("") 
								|| !imgUrl.startsWith("http://")) 
							imgUrl = "http://app.example:80";
						if (imgUrl.contains("_100.")) {
							imgUrl = imgUrl.replace("_100.", "_550.");
						}
						imgUrls.add(imgUrl);
					}
					Intent intent = new Intent(TweetDetailsNew.this, ImageShower.class);
					intent.putStringArrayListExtra("images", (ArrayList<String>)imgUrls);
					for (int i = 0; i < imageViewIDs.length; i++) 
						if (v.getId() == imageViewIDs[i]) {
							intent.putExtra("position", i);
							break;
						}
					startActivity(intent);
				}
			});
		}
		
		// Up to five liker avatars are shown. A tap opens the avatars of up to nine likers,
		// starting at the tapped slot's index.
		ja = tweet.optJSONArray("loveArr");
		for (int i = 0; i < ja.length() 
				&& i < 5; i++) {
			JSONObject jo = ja.optJSONObject(i);
			imgUrl = jo.optString("mem_headpic", "http://app.example:80");
			if(imgUrl == null || imgUrl.equals("") || imgUrl.length() < 7 
					|| !imgUrl.startsWith("http://")) 
				imgUrl = "http://app.example:80";
			ImageView imageView = (ImageView)contentView.findViewById(imgLoveIcoIDs[i]);
			icoBmpManager.loadBitmap(imgUrl, imageView);
			imageView.setVisibility(View.VISIBLE);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)  {
					JSONArray ja = tweet.optJSONArray("loveArr");
					List<String> imgUrls = new ArrayList<String>();
					for (int i = 0; i < ja.length() 
							&& i < 9; i++) {
						JSONObject jo = ja.optJSONObject(i);
						String imgUrl = jo.optString("mem_headpic", "http://app.example:80");
						if(imgUrl == null || imgUrl.equals("") 
								|| !imgUrl.startsWith("http://")) 
							imgUrl = "http://app.example:80";
						if (imgUrl.contains("_100.")) {
							imgUrl = imgUrl.replace("_100.", "_550.");
						}
						imgUrls.add(imgUrl);
					}
					Intent intent = new Intent(TweetDetailsNew.this, ImageShower.class);
					intent.putStringArrayListExtra("images", (ArrayList<String>)imgUrls);
					for (int i = 0; i < imgLoveIcoIDs.length; i++) 
						if (v.getId() == imgLoveIcoIDs[i]) {
							intent.putExtra("position", i);
							break;
						}
					startActivity(intent);
				}
			});
		}
		// Old comment rows are removed first, so repeated loads do not stack duplicate rows.
		viewContainer.removeAllViews();
		JSONArray jaComments = tweet.optJSONArray("comArr");
		for (int i = 0; i < jaComments.length(); i++) {
			JSONObject jo = jaComments.optJSONObject(i);
			imgUrl = jo.optString("mem_headpic", "http://app.example:80");
			if(imgUrl == null || imgUrl.equals("") || imgUrl.length() < 7 
					|| !imgUrl.startsWith("http://")) 
				imgUrl = "http://app.example:80";
			// Inflated without a parent and then attached with addView, one row per entry in
			// comArr.
			View view = LayoutInflater.from(this).inflate(R.layout.comment_list_item, null);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.comment_list_img);
			icoBmpManager.loadBitmap(imgUrl, imgIcon);
			// The avatar URL is stored on the view, so the listener reads the clicked row's URL
			// from its tag.
			imgIcon.setTag(imgUrl);
			imgIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<String> imgUrls = new ArrayList<String>();
					String url = (String)v.getTag();
					if (url.contains("_100.")) {
						url = url.replace("_100.", "_550.");
					}
					imgUrls.add(url);
					Intent intent = new Intent(TweetDetailsNew.this, ImageShower.class);
					intent.putStringArrayListExtra("images", (ArrayList<String>)imgUrls);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			});
			TextView txtNick = (TextView) view.findViewById(R.id.comment_list_txt_nick);
			txtNick.setText(jo.optString("mem_name"));
			TextView txtTime = (TextView) view.findViewById(R.id.comment_list_txt_time);
			txtTime.setText(jo.optString("create_time"));
			TextView txtContent = (TextView) view.findViewById(R.id.comment_list_txt_content);
			txtContent.setText(jo.optString("content"));
			viewContainer.addView(view);
		}
	}
	
	/**
	 * Created when the activity is constructed and bound to that thread's Looper, so every worker
	 * thread's result is handled on the UI thread. msg.what selects the case.
	 */
	private Handler handler = new Handler() {
		
		private Result result;
		
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case 131081:
				// The pull indicator is stopped first, for success and for failure alike.
				pullScrollView.onPullDownRefreshComplete();
				if(msg.obj != null){					
					tweet = (JSONObject)msg.obj;	
					// A response whose "type" is true is treated as success; otherwise its "msg"
					// text is shown as a toast.
					if (tweet != null && tweet.optBoolean("type", false)) {
						long curTime = new Date().getTime();
						// A missing refresh_time defaults to now, which never forces a refresh.
						// Example: refresh_time 1000 and now 5000 gives 4000 > 3600, so a pull
						// refresh starts.
						refreshTime = tweet.optLong("refresh_time", 
								curTime/1000);
						// cached data older than an hour is refreshed from the server
						if ((curTime/1000 - refreshTime) > 3600 
								&& app.isNetworkConnected())
							pullScrollView.doPullRefreshing(true, 0);
						// The possibly older data is still drawn at once while the forced refresh
						// runs.
						refreshView();
					} else
						Util.toastS(TweetDetailsNew.this, tweet.optString("msg"));	
				} else
					Util.toastS(TweetDetailsNew.this, R.string.load_failed);					
				break;
			case 131082:
				// On success the delete is broadcast with the post's fs_id and tweet id, and the
				// screen closes.
				result = (Result)msg.obj;			
				Util.toastS(TweetDetailsNew.this, result.getMessage());
				if(result.OK()){
					Intent intent = new Intent();
					intent.setAction("yx.nianjia.com.cn.MOMENT");
					intent.putExtra("action", 131082);
					intent.putExtra("fsid", tweet.optInt("fs_id", 0));
					intent.putExtra("tweetid", tweetID);
					sendBroadcast(intent);

					finish();
				}					
				break;
			case 131083:
				result = (Result)msg.obj;	
				// A null result (the request threw) shows nothing, but the button below is reset
				// in every case.
				if (result != null) {
					Util.toastS(TweetDetailsNew.this, result.getMessage());
					if(result.OK()){
						loadData(tweetID, true);
						edtInput.clearFocus();
						// Moving focus to the button makes the field lose focus, and the keyboard
						// is also hidden explicitly before the dialog is dismissed.
						btnSend.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			        	dialog.dismiss();
			        	// The Result's object is the post JSON returned by the server; it is
			        	// broadcast as text so listeners get the updated post.
			        	JSONObject artJson = (JSONObject) result.getObject();
	        			Intent intent = new Intent();
						intent.setAction("yx.nianjia.com.cn.MOMENT");
						intent.putExtra("action", 131083);
						intent.putExtra("fsid", tweet.optInt("fs_id", 0));
						intent.putExtra("tweet", artJson.toString());
				        sendBroadcast(intent);	
					}
				}
				btnSend.setText("发送");
				btnSend.setClickable(true);
				break;
			case 131084:
				result = (Result)msg.obj;	
				// A failed like request ends silently, with no toast.
				if (result == null)
					break;
				Util.toastS(TweetDetailsNew.this, result.getMessage());
				if(result.OK()){	
					// A successful like reloads the post with refresh true, so the counts and the
					// liker avatars are drawn again.
					loadData(tweetID, true);
					
					JSONObject artJson = (JSONObject) result.getObject();
					Intent intent = new Intent();
					intent.setAction("yx.nianjia.com.cn.MOMENT");
					intent.putExtra("action", 131084);
					intent.putExtra("fsid", tweet.optInt("fs_id", 0));
					intent.putExtra("tweet", artJson.toString());
					sendBroadcast(intent);
				}
				break;
			}
		}		
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity directly and returns true, so the key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
