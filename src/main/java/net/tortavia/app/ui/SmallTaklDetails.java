/*
 * Shows one post, which arrives as a JSON string extra. The user can refresh it, comment on it,
 * like it, delete it when they wrote it, open its images full size and pick a share target.
 * onCreate parses the extra, fills the views from it at once and then calls loadData. Each network
 * call runs on a new thread and posts its result, tagged with a numeric message code, to the
 * shared handler. The handler runs on the main thread: it replaces the tweet field with the fresh
 * detail and redraws through refreshView, or, for delete, comment and like, shows a toast and
 * sends a broadcast with the post ids. The fields tweet, tweetID and refreshTime are the shared
 * state that every click handler reads.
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
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Activity for a single post. Every result from a worker thread comes back through the handler
 * field, and the handler is the only code here that touches views after a request.
 */
public class SmallTaklDetails extends BaseActivity {
	public static final String TAG = "TweetDetails";

	// 调用微信SDK
	private IWXAPI api;
	// 支持微信朋友圈
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	// 缩略图大小
	private static final int THUMB_SIZE = 150;

	/**
	 * The application object, cast to AppContext. It supplies the login uid, the network state and
	 * the request helpers that every background call uses.
	 */
	private AppContext app;

	private PullToRefreshScrollView pullScrollView;
	private View contentView;
	private Dialog dialog;
	private Window window;

	private ViewGroup viewContainer;

	/**
	 * The current post. It starts as the parsed intent extra, and the handler replaces it with
	 * each non-null detail response, so click handlers always read the copy loaded last.
	 */
	private JSONObject tweet;
	/**
	 * The post id from the extra's "art_id" field, which optInt turns into 0 when it is absent. It
	 * stays fixed for the activity and is sent as fs_art_id in every request.
	 */
	private int tweetID;
	/**
	 * The server's refresh time in seconds since the epoch. The handler sets it, and refreshView
	 * multiplies it by 1000 for the "last updated" label.
	 */
	private long refreshTime;

	private TextView txtDel;
	private TextView txtNick;
	private TextView txtContent;
	private TextView txtTime;
	private TextView txtComment;
	private TextView txtLove;

	private EditText edtInput;
	private Button btnSend;

	private ImageView imgIcon;
	/**
	 * Five slots for the avatars of users who liked the post. The array's length caps how many
	 * likers refreshView shows, and the index of a tapped slot becomes the start position in the
	 * image viewer.
	 */
	private int[] imgLoveIcoIDs = { R.id.tweet_details_ico_one,
			R.id.tweet_details_ico_two, R.id.tweet_details_ico_three,
			R.id.tweet_details_ico_four, R.id.tweet_details_ico_five };

	/**
	 * Format for the pull-to-refresh label, for example month-day hour:minute such as 03-07 14:05.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Loader for post pictures, built around the ico_share_up bitmap.
	 */
	private BitmapManager imgBmpManager;
	/**
	 * Loader for avatars, built around the user bitmap.
	 */
	private BitmapManager icoBmpManager;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AppContext) this.getApplication();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		try {
			// If the extra is absent or is not valid JSON, the exception is printed and tweet
			// stays null.
			tweet = new JSONObject(getIntent().getStringExtra("tweet"));
			tweetID = tweet.optInt("art_id");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		imgBmpManager = new BitmapManager(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ico_share_up));
		icoBmpManager = new BitmapManager(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.user));
		
		// The layout must be set before the findViewById calls below can find anything.
		setContentView(R.layout.small_talk_details);

		pullScrollView = (PullToRefreshScrollView) findViewById(R.id.tweet_details_pullview);
		// The content layout is inflated straight into the ScrollView that the pull-to-refresh
		// widget wraps, so contentView holds all of the post's own views.
		ScrollView mRefreshScrollView = pullScrollView.getRefreshableView();
		// 通过LayoutInflater获取到滑动内容页布局
		contentView = getLayoutInflater().inflate(
				R.layout.small_talk_details_content, mRefreshScrollView);
		// 设置滑动监听器
		pullScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down forces a server reload (isRefresh true). Pulling up does
						// nothing.
						loadData(tweetID, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}

				});

		viewContainer = (ViewGroup) contentView
				.findViewById(R.id.tweet_details_comment_container);

		imgIcon = (ImageView) contentView
				.findViewById(R.id.tweet_details_img_icon);

		// The delete label is shown only when the author id is non-zero and equals the login uid.
		// The non-zero test keeps a missing mem_userid, which optInt reads as 0, from matching a
		// uid of 0. Example: mem_userid 42 and login uid 42 make it visible.
		if (tweet.optInt("mem_userid", 0) != 0
				&& tweet.optInt("mem_userid", 0) == app.getLoginUid()) {
			txtDel = (TextView) contentView
					.findViewById(R.id.tweet_details_img_del);
			txtDel.setVisibility(View.VISIBLE);
		}

		txtNick = (TextView) contentView
				.findViewById(R.id.tweet_details_txt_nick);
		txtTime = (TextView) contentView
				.findViewById(R.id.tweet_details_txt_time);
		txtContent = (TextView) contentView
				.findViewById(R.id.tweet_details_txt_content);
		// The two counters are looked up on the whole window rather than on contentView.
		txtComment = (TextView) this
				.findViewById(R.id.tweet_list_item_txt_comment);
		txtLove = (TextView) this.findViewById(R.id.tweet_list_item_txt_love);

		// The comment input dialog. Both back and a tap outside close it.
		dialog = new Dialog(this, R.style.TransparentDialog);
		dialog.setContentView(R.layout.comment_input_item);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Runs after the comment box's requestFocus: clearing and requesting focus again
				// makes the focus listener show the keyboard, whatever a previous showing left.
				edtInput.clearFocus();
				edtInput.requestFocus();
			}
		});

		// The dialog window spans the full width, is as tall as its content and sits at the bottom
		// of the screen.
		window = dialog.getWindow();
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
		layout.width = WindowManager.LayoutParams.MATCH_PARENT;
		layout.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layout);
		window.setGravity(Gravity.BOTTOM);

		edtInput = (EditText) dialog.findViewById(R.id.comment_edit_input);

		// The keyboard follows the input's focus: gaining focus shows it and losing focus hides
		// it. onShow and the comment-result case drive it through this listener.
		edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		btnSend = (Button) dialog.findViewById(R.id.comment_btn_send);
		// The trimmed text is kept in the listener's field so that the worker thread reads the
		// value captured at click time.
		btnSend.setOnClickListener(new View.OnClickListener() {
			private String content;

			public void onClick(View v) {
				content = edtInput.getText().toString().trim();
				// Whitespace-only input sends nothing, since trim turns "   " into a string of
				// length 0.
				if (content != null && content.length() > 0) {
					// The label shows that the comment is being sent. The comment-result case in
					// the handler puts it back.
					btnSend.setText("发送中");
					new Thread(new Runnable() {
						public void run() {
							// 评论发送结果
							Message msg = handler.obtainMessage(131083);

							// The message is taken with the comment-result code before the
							// request, so a failed request still sends it, with obj left null.
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new NameValuePair("action", "addarticlecomm"));
							params.add(new NameValuePair("userid", "" + app.getLoginUid()));
							params.add(new NameValuePair("fs_art_id", "" + tweetID));
							params.add(new NameValuePair("content", content));

							try {
								// postResult sends the form pairs. On an exception, obj keeps its
								// null.
								msg.obj = app.postResult("https://api.example/app_api/v2.4.1/json_201411/jigou.jsp", params, "artJson");
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The handler was created on the main thread, so its handleMessage
							// runs there and may change views.
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		});

		String str = this.tweet.optString("mem_headpic");
		if (str != null && !str.equals("") && str.length() >= 7
				&& str.startsWith("http://")) {
			icoBmpManager.loadBitmap(str, imgIcon);
		} else {
			imgIcon.setImageResource(R.drawable.user);
		}

		// These fields are set only when the value is non-empty, so the layout's text stays
		// otherwise. refreshView sets them every time.
		str = this.tweet.optString("mem_name");
		if (str != null && !str.equals("")) {
			txtNick.setText(str);
		}

		str = this.tweet.optString("create_time");
		if (str != null && !str.equals("")) {
			txtTime.setText(str);
		}

		str = this.tweet.optString("content");
		if (str != null && !str.equals("")) {
			txtContent.setText(str);
		}

		// Counts are shown only when positive. A zero or missing count leaves the layout's text.
		int n = this.tweet.optInt("comment_num", 0);
		if (n > 0) {
			txtComment.setText("" + n);
		}

		n = this.tweet.optInt("love_num", 0);
		if (n > 0) {
			txtLove.setText("" + n);
		}

		// Only the first entry of picArr is shown. A path that is not http leaves the image
		// visible but with no picture loaded.
		JSONArray jsArray = this.tweet.optJSONArray("picArr");
		if (jsArray != null && jsArray.length() > 0) {
			JSONObject jsobject = jsArray.optJSONObject(0);
			ImageView img = (ImageView) contentView
					.findViewById(R.id.tweet_list_item_image);
			String imagesrc = jsobject.optString("file_path");
			if (!StringUtils.isEmpty(imagesrc)) {
				if (imagesrc.startsWith("http://")) {
					imgBmpManager.loadBitmap(imagesrc, img);
				}
			}

			img.setVisibility(View.VISIBLE);
			// A tap opens ImageShower with one URL. "_100." in the name becomes "_550.", so
			// "p_100.jpg" turns into "p_550.jpg". An empty or non-http path is replaced by a fixed
			// fallback URL.
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONArray imgs = null;
					if (tweet != null && tweet.has("picArr")) {
						imgs = tweet.optJSONArray("picArr");
					} else {
						imgs = tweet.optJSONArray("picArr");
					}

					List<String> images = new ArrayList<String>();
					if (imgs != null && imgs.length() > 0) {
						String url = imgs.optJSONObject(0).optString(
								"file_path");
						if (StringUtils.isEmpty(url)
								|| !url.startsWith("http://")) {
							url = "http://api.example:80";
						}
						if (url.contains("_100.")) {
							images.add(url.replace("_100.", "_550."));
						} else {
							images.add(url);
						}
					}

					Intent intent = new Intent(SmallTaklDetails.this,
							ImageShower.class);
					intent.putStringArrayListExtra("images",
							(ArrayList<String>) images);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			});
		}

		// The first load passes isRefresh false, unlike a pull-down, which passes true.
		loadData(tweetID, false);
	}

	/**
	 * Routes clicks by view id. Each case reads the tweet field as it stands at the moment of the
	 * click.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title: // 点击标题返回
			finish();
			break;
		// The avatar tap uses the same fallback and the same "_100." to "_550." swap as the
		// picture tap, and opens the viewer at position 0.
		case R.id.tweet_details_img_icon: // 点击头像
			List<String> icons = new ArrayList<String>();
			String ico = null;
			if (tweet != null && tweet.has("mem_headpic")) {
				ico = tweet.optString("mem_headpic");
			} else {
				ico = tweet.optString("mem_headpic");
			}

			if (ico == null || ico.equals("") || ico.length() < 7
					|| !ico.startsWith("http://")) {
				ico = "http://api.example:80";
			}

			if (ico.contains("_100.")) {
				icons.add(ico.replace("_100.", "_550."));
			} else {
				icons.add(ico);
			}

			Intent intent = new Intent(this, ImageShower.class);
			intent.putStringArrayListExtra("images", (ArrayList<String>) icons);
			intent.putExtra("position", 0);
			startActivity(intent);
			break;
		// Delete asks for confirmation first. Only the positive button starts the request thread.
		case R.id.tweet_details_img_del: // 删除
			new AlertDialog.Builder(this)
					.setMessage("确认删除？")
					.setPositiveButton(R.string.confirm,
							new android.content.DialogInterface.OnClickListener() {
								// 确定删除
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread() {
										public void run() {
											// what starts as -1, so when deleteTweet throws, the
											// message matches no case in the handler and nothing
											// happens.
											Message msg = new Message();
											msg.what = -1;
											try {
												Result res = ApiClient
														.deleteTweet(
																app,
																app.getLoginUid(),
																tweetID);
												// The delete-result code and the Result are set only
												// once deleteTweet returns.
												msg.what = 131082;
												msg.obj = res;
											} catch (AppException e) {
												e.printStackTrace();
											}
											handler.sendMessage(msg);
										}
									}.start();
								}
							})
					.setNegativeButton(R.string.cancel,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 取消
								}
							}).show();

			break;
		// The dialog is shown before focus is requested. onShow then clears the focus and requests
		// it again, which fires the focus listener and opens the keyboard.
		case R.id.tweet_details_item_comment:
			dialog.show();
			edtInput.requestFocus();
			break;
		case R.id.tweet_details_item_love:

			// Like request. It uses getResult with a map of parameters, unlike the comment, which
			// posts name-value pairs.
			new Thread(new Runnable() {
				public void run() {
					// 点赞结果
					Message msg = handler.obtainMessage(131084);

					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "addarticleclove");
							put("userid", app.getLoginUid());
							put("fs_art_id", tweetID);
						}
					};

					try {
						msg.obj = app.getResult("https://api.example/app_api/v2.4.1/json_201411/jigou.jsp", params, "artJson");
					} catch (Exception e) {
						e.printStackTrace();
					}

					handler.sendMessage(msg);
				}
			}).start();
			break;
		// Share menu. Index 0 of items is handled in case 0 and index 1 in case 1.
		case R.id.tweet_details_item_share:
			String[] items = { getString(R.string.share_to_miao_moment),
					getString(R.string.share_to_weichat) };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(items, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0: // 分享到喵邻
						Intent intent = new Intent(SmallTaklDetails.this,
								PostMoment.class);
						// Sharing to the in-app feed opens PostMoment with the isShare flag and a
						// Tweet built from the current JSON.
						intent.putExtra("isShare", true);
						intent.putExtra("tweet",
								Tweet.fromJSONObject(tweet));
						startActivity(intent);
						break;
					case 1: // 分享给微信好友
						JSONArray imgs = null;
						if (tweet != null && tweet.has("picArr")) {
							imgs = tweet.optJSONArray("picArr");
						} else {
							imgs = tweet.optJSONArray("picArr");
						}
						// The second target needs a picture. With no picArr entries it shows a
						// toast and stops before starting the thread.
						if (imgs == null || imgs.length() < 1) {
							Util.toastS(SmallTaklDetails.this, "只能分享图片哦");
							break;
						}

						// The worker builds a thumbnail of the first picture, from the loader's
						// cache if it is there and from a download otherwise.
						new Thread(new Runnable() {

							@Override
							public void run() {
								JSONArray imgs = null;
								if (tweet != null && tweet.has("picArr")) {
									imgs = tweet.optJSONArray("picArr");
								} else {
									imgs = tweet.optJSONArray("picArr");
								}

								String url = imgs.optJSONObject(0).optString(
										"file_path");
								if (url == null || url.equals("")
										|| url.length() < 7
										|| !url.startsWith("http://")) {
									url = "http://api.example:80";
								}
								// The cache is checked with the same URL, fallback included, that
								// a download would use.
								Bitmap bmp = imgBmpManager.getBitmapFromCache(url);
								if (bmp == null) {
									try {
										URL bmpUrl = new URL(url);
										InputStream in = bmpUrl.openStream();
										try {
											bmp = BitmapFactory.decodeStream(in);
										} finally {
											in.close();
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
									// If decoding fails or the download throws, bmp stays null and
									// the thread ends here.
									if (bmp == null)
										return;
								}
								// Two passes scale the bitmap, keeping its aspect ratio, to fit
								// inside THUMB_SIZE on both sides. Example: 600x300 becomes
								// 300x150 after the height pass, then 150x75 after the width pass.
								if (bmp.getHeight() > THUMB_SIZE) {
									bmp = Bitmap
											.createScaledBitmap(
													bmp,
													(int) (THUMB_SIZE
															/ (double) bmp.getHeight() * bmp
																.getWidth()),
													THUMB_SIZE, true);
								}

								if (bmp.getWidth() > THUMB_SIZE) {
									bmp = Bitmap
											.createScaledBitmap(
													bmp,
													THUMB_SIZE,
													(int) (THUMB_SIZE
															/ (double) bmp.getWidth() * bmp
																.getHeight()),
													true);
								}
							}
						}).start();

						// This toast appears at once, before the worker thread has finished.
						Util.toastS(SmallTaklDetails.this, "正在下载图片，请稍后。");
						break;
					}
				}
			});

			builder.show();
			break;
		}
	}

	/**
	 * Fetches the post's details on a new thread and passes isRefresh on to getJSONObject. The key
	 * joins the action, the uid and the id: uid 7 and id 35 give "getartdetail735".
	 */
	public void loadData(final int fsArtId, final boolean isRefresh) {
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getartdetail");
						put("userid", app.getLoginUid());
						put("fs_art_id", fsArtId);
						put("pic", "all");
					}
				};
				String key = "getartdetail" + app.getLoginUid() + fsArtId;
				// 详情加载结果
				Message msg = handler.obtainMessage(131081);
				try {
					msg.obj = app.getJSONObject(key, "https://api.example/app_api/v2.4.1/json_201411/jigou.jsp",
							isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs on the main thread. result is shared by the delete, comment and like cases and is
	 * reassigned by each of them.
	 */
	private Handler handler = new Handler() {

		private Result result;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The detail result. The pull animation is stopped first, whatever the outcome.
			case 131081:
				// 数据加载完毕
                pullScrollView.onPullDownRefreshComplete();
				
				if (msg.obj != null) {
					// tweet is overwritten before "type" is checked, so a reply marked as a
					// failure still becomes the data that later clicks read.
					tweet = (JSONObject) msg.obj;
					if (tweet != null
							&& tweet.optBoolean("type", false)) { /* LOAD SUCCESS */
						// A missing refresh_time defaults to now, which means no refresh. Data
						// more than 3600 seconds old, with the network up, triggers a pull-down
						// and so a forced loadData. Example: now 10000 and refresh 6000 give 4000,
						// which is over the limit.
						long ltimenow = new Date().getTime();
						refreshTime = tweet.optLong("refresh_time", ltimenow / 1000);
						if (ltimenow / 1000 - refreshTime > 3600
								&& app.isNetworkConnected()) {
							// 判断刷新时间
							pullScrollView.doPullRefreshing(true, 0);
						}

						refreshView();
					} else {
						// When "type" is false, the server's msg text is shown as a toast.
						Util.toastS(SmallTaklDetails.this, tweet.optString("msg"));
					}
				} else {
					Util.toastS(SmallTaklDetails.this, R.string.load_failed);
				}
				break;
			// The delete result. On success it broadcasts the post's fs_id and tweetID, then
			// closes the page.
			case 131082: // 删除结果
				result = (Result) msg.obj;
				Util.toastS(SmallTaklDetails.this, result.getMessage());

				if (result.OK()) {
					Intent intent = new Intent();
					intent.setAction("yx.nianjia.com.cn.MOMENT");
					intent.putExtra("action", 131082);
					intent.putExtra("fsid", tweet.optInt("fs_id", 0));
					intent.putExtra("tweetid", tweetID);
					sendBroadcast(intent);

					SmallTaklDetails.this.finish();
				}
				break;
			case 131083: // 评论结果
				result = (Result) msg.obj;
				Util.toastS(SmallTaklDetails.this, result.getMessage());

				// The comment succeeded. The page reloads from the server, focus moves to the send
				// button so the input's listener hides the keyboard, and the dialog closes.
				if (result.OK()) {
					loadData(tweetID, true);

					edtInput.clearFocus();
					btnSend.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtInput.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					dialog.dismiss();
					
					// This local tweet, the new comment's JSON from the result, hides the field.
					// That is why fsid is read through SmallTaklDetails.this.tweet.
					JSONObject tweet = (JSONObject) result.getObject();
					Intent intent = new Intent();
					intent.setAction("yx.nianjia.com.cn.MOMENT");
					intent.putExtra("action", 131083);
					intent.putExtra("fsid", SmallTaklDetails.this.tweet.optInt("fs_id", 0));
					intent.putExtra("tweet", tweet.toString());
					sendBroadcast(intent);
				}
				// The send label and the button's clickability are restored whatever the result
				// was.
				btnSend.setText("发送");
				btnSend.setClickable(true);
				break;
			// The like result gets the same reload and broadcast as a comment, but there is no
			// dialog to close.
			case 131084: // 点赞结果
				result = (Result) msg.obj;
				Util.toastS(SmallTaklDetails.this, result.getMessage());

				if (result.OK()) {
					loadData(tweetID, true);
					
					JSONObject tweet = (JSONObject) result.getObject();
					Intent intent = new Intent();
					intent.setAction("yx.nianjia.com.cn.MOMENT");
					intent.putExtra("action", 131084);
					intent.putExtra("fsid", SmallTaklDetails.this.tweet.optInt("fs_id", 0));
					intent.putExtra("tweet", tweet.toString());
					sendBroadcast(intent);
				}
				break;
			}
		}
	};

	/**
	 * The back key is consumed and finishes the page, so the super handler is never reached for
	 * it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SmallTaklDetails.this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Redraws every view from the tweet field. It must run on the main thread, and the detail case
	 * of the handler calls it.
	 */
	public void refreshView() {
		// Seconds are turned into milliseconds. java.sql.Date is a java.util.Date subclass, so the
		// format accepts it.
		pullScrollView.setLastUpdatedLabel(dateFormat
				.format(new java.sql.Date(refreshTime * 1000)));

		// Unlike onCreate, an avatar that is missing or not http is swapped for the fallback URL
		// and still loaded, not for the local drawable.
		String icon = tweet.optString("mem_headpic", "http://api.example:80");

		if (icon == null || icon.equals("") || icon.length() < 7
				|| !icon.startsWith("http://")) {
			icon = "http://api.example:80";
		}

		icoBmpManager.loadBitmap(icon, imgIcon);

		// Set every time. A missing key gives the empty string.
		txtNick.setText(this.tweet.optString("mem_name"));
		txtTime.setText(this.tweet.optString("create_time"));
		txtContent.setText(this.tweet.optString("content"));

		// Only positive counts are written, so a count that falls to zero keeps the number shown
		// before.
		int n = this.tweet.optInt("comment_num", 0);
		if (n > 0) {
			txtComment.setText("" + n);
		}

		n = this.tweet.optInt("love_num", 0);
		if (n > 0) {
			txtLove.setText("" + n);
		}

		// The picture works the same way as in onCreate. Each refresh sets a new click listener,
		// replacing the old one.
		JSONArray jsArray = this.tweet.optJSONArray("picArr");
		if (jsArray != null && jsArray.length() > 0) {
			JSONObject jsobject = jsArray.optJSONObject(0);

			ImageView img = (ImageView) contentView
					.findViewById(R.id.tweet_list_item_image);

			String imagesrc = jsobject.optString("file_path");
			if (!StringUtils.isEmpty(imagesrc)) {
				if (imagesrc.startsWith("http://")) {
					imgBmpManager.loadBitmap(imagesrc, img);
				}
			}

			img.setVisibility(View.VISIBLE);

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONArray imgs = null;
					if (tweet != null && tweet.has("picArr")) {
						imgs = tweet.optJSONArray("picArr");
					} else {
						imgs = tweet.optJSONArray("picArr");
					}

					List<String> images = new ArrayList<String>();
					if (imgs != null && imgs.length() > 0) {
						String url = imgs.optJSONObject(0).optString(
								"file_path");
						if (StringUtils.isEmpty(url)
								|| !url.startsWith("http://")) {
							url = "http://api.example:80";
						}
						if (url.contains("_100.")) {
							images.add(url.replace("_100.", "_550."));
						} else {
							images.add(url);
						}
					}

					Intent intent = new Intent(SmallTaklDetails.this,
							ImageShower.class);
					intent.putStringArrayListExtra("images",
							(ArrayList<String>) images);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			});
		}

		JSONObject jsobject;
		ImageView img;

		// Likers fill at most five slots, and any beyond that are skipped. Slots past the current
		// number of likers keep whatever they showed before.
		jsArray = this.tweet.optJSONArray("loveArr");
		for (int i = 0; i < jsArray.length(); i++) {
			if (i >= imgLoveIcoIDs.length)
				break;
			jsobject = jsArray.optJSONObject(i);

			icon = jsobject.optString("mem_headpic", "http://api.example:80");
			if (icon == null || icon.equals("") || icon.length() < 7
					|| !icon.startsWith("http://")) {
				icon = "http://api.example:80";
			}

			img = (ImageView) contentView.findViewById(imgLoveIcoIDs[i]);
			icoBmpManager.loadBitmap(icon, img);
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONArray jsArray = tweet.optJSONArray("loveArr");
					JSONObject jsobject;

					List<String> images = new ArrayList<String>();
					String url;
					// Tapping a liker avatar opens a gallery of up to nine liker avatars, each
					// passed through the "_550." swap.
					for (int i = 0; i < jsArray.length() && i < 9; i++) {
						jsobject = jsArray.optJSONObject(i);
						url = jsobject.optString("mem_headpic",
								"http://api.example:80");
						if (url == null || url.equals("")
								|| !url.startsWith("http://")) {
							url = "http://api.example:80";
						}
						if (url.contains("_100.")) {
							images.add(url.replace("_100.", "_550."));
						} else {
							images.add(url);
						}
					}
					Intent intent = new Intent(SmallTaklDetails.this,
							ImageShower.class);
					intent.putStringArrayListExtra("images",
							(ArrayList<String>) images);
					// The start position is the index of the tapped slot's id, from 0 to 4.
					for (int i = 0; i < imgLoveIcoIDs.length; i++) {
						if (v.getId() == imgLoveIcoIDs[i]) {
							intent.putExtra("position", i);
							break;
						}
					}
					startActivity(intent);
				}
			});
		}

		// The container is emptied before rows are added, so a repeated refresh does not duplicate
		// comments.
		jsArray = this.tweet.optJSONArray("comArr");
		viewContainer.removeAllViews();

		for (int i = 0; i < jsArray.length(); i++) {
			jsobject = jsArray.optJSONObject(i);

			icon = jsobject.optString("mem_headpic", "http://api.example:80");

			if (icon == null || icon.equals("") || icon.length() < 7
					|| !icon.startsWith("http://")) {
				icon = "http://api.example:80";
			}

			// Each row is inflated without a parent and attached by addView at the end of the
			// loop.
			View view = LayoutInflater.from(this).inflate(
					R.layout.comment_list_item, null);

			img = (ImageView) view.findViewById(R.id.comment_list_img);
			icoBmpManager.loadBitmap(icon, img);
			// The tag keeps this row's URL for its click listener, which reads it back from the
			// view that was tapped.
			img.setTag(icon);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<String> icons = new ArrayList<String>();
					String ico = (String) v.getTag();

					if (ico.contains("_100.")) {
						icons.add(ico.replace("_100.", "_550."));
					} else {
						icons.add(ico);
					}

					Intent intent = new Intent(SmallTaklDetails.this,
							ImageShower.class);
					intent.putStringArrayListExtra("images",
							(ArrayList<String>) icons);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			});

			// These locals hide the fields of the same names and only touch the row's own views.
			TextView txtNick = (TextView) view
					.findViewById(R.id.comment_list_txt_nick);
			txtNick.setText(jsobject.optString("mem_name"));

			TextView txtTime = (TextView) view
					.findViewById(R.id.comment_list_txt_time);
			txtTime.setText(jsobject.optString("create_time"));

			TextView txtContent = (TextView) view
					.findViewById(R.id.comment_list_txt_content);
			txtContent.setText(jsobject.optString("content"));

			// Rows are added in the order the server sent them.
			viewContainer.addView(view);
		}
	}

}
