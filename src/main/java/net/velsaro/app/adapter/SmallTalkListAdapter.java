/*
 * Backs a list of posts held as a JSONArray of objects keyed by the int "art_id", inflating a
 * fresh row per position with author, time, text, counters, the first picture and inline comments.
 * Row buttons start network work on background threads: a comment is typed into one shared bottom
 * dialog and posted through app.postResult, and a like goes through app.getResult. Each reply
 * returns through the handler on its Looper thread, which swaps the returned object into the row
 * with the same id and refreshes. The field tweet holds the post last picked by a row button, so
 * comment and share act on it. Loaders either replace-or-append by id, push new items to the head,
 * or stage them in tempData until putTempToData swaps them in.
 */
package net.velsaro.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.ImageShower;
import net.tortavia.app.ui.MyProfile;
import net.tortavia.app.ui.PostMoment;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SmallTalkListAdapter extends BaseAdapter {
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	private static final int THUMB_SIZE = 150;
	private Context context;
	private AppContext app;
	/**
	 * Current rows, matched everywhere by each object's "art_id" int through getItemId;
	 * containsTweet, putObject and removeObject all depend on it.
	 */
	private JSONArray tweets;
	/**
	 * Staging list filled by addDataToHead; its contents only become the visible rows when
	 * putTempToData hands this array over to tweets.
	 */
	private JSONArray tempData;

	/**
	 * Both managers fall back to the bundled user drawable; this one loads post pictures and is
	 * also queried as a cache when sharing, while icoBmpManager loads avatars.
	 */
	private BitmapManager imgBmpManager;
	private BitmapManager icoBmpManager;

	private IWXAPI api;

	private Dialog dialog;
	private Window window;
	private EditText edtInput;
	private Button btnSend;
	/**
	 * Written on the UI thread by the send button and read by the posting thread it starts.
	 */
	private String content;
	/**
	 * Post chosen by the last comment, like or share click; the send button and the share dialog
	 * read it later, so it must be set before the dialog opens.
	 */
	private JSONObject tweet;

	@SuppressLint("NewApi")
	public SmallTalkListAdapter(Context context, String result) {
		this.context = context;
		this.app = (AppContext) context.getApplicationContext();
		// A parse failure is only printed, not rethrown.
		try {
			this.tweets = new JSONArray(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		imgBmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user));
		icoBmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user));
		api = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", true);
		dialog = new Dialog(context, R.style.TransparentDialog);
		dialog.setContentView(R.layout.comment_input_item);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Clearing and then requesting focus forces a real focus change even if the field already
		// had focus, so the focus listener below raises the soft keyboard on each opening.
		dialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				edtInput.clearFocus();
				edtInput.requestFocus();
			}
		});
		// Full width, content height and bottom gravity make the dialog sit as a bar along the
		// bottom edge.
		window = dialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		// The show listener above reads edtInput only when the dialog opens, by which time this
		// assignment has run.
		edtInput = (EditText) dialog.findViewById(R.id.comment_edit_input);
		edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) SmallTalkListAdapter.this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		btnSend = (Button) dialog.findViewById(R.id.comment_btn_send);
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input does nothing; otherwise the button is disabled
				// and relabelled until the handler's 131083 case restores it, which blocks a
				// second send while one is in flight.
				content = edtInput.getText().toString().trim();
				if (!StringUtils.isEmpty(content)) {
					btnSend.setClickable(false);
					btnSend.setText("发送中");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The message is obtained before the request so that, if postResult
							// throws, it is still sent with a null obj and the handler still
							// re-enables the button.
							Message msg = handler
									.obtainMessage(131083);
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new NameValuePair("action",
									"addarticlecomm"));
							params.add(new NameValuePair("userid", ""
									+ app.getLoginUid()));
							// Uses the post stored in tweet by the row's comment click before the
							// dialog was shown.
							params.add(new NameValuePair("fs_art_id", ""
									+ tweet.optInt("art_id")));
							params.add(new NameValuePair("content", content));
							try {
								msg.obj = app.postResult("https://api.example/app_api/v2.4.1/json_201411/jigou.jsp",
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
		try {
			tempData = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the adapter, so the
	 * worker threads' results are handled there, where views can be touched.
	 */
	private Handler handler = new Handler() {
		private Result result;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success, broadcasts the custom action with the ids carried in arg1 and arg2 so
			// listeners can refresh.
			case 131082:
				result = (Result) msg.obj;
				Util.toastS(context, result.getMessage());
				if (result.OK()) {// 刷新。
					Intent intent = new Intent();
					intent.setAction("yx.nianjia.com.cn.MOMENT");
					intent.putExtra("action", 131082);
					intent.putExtra("tweetid", msg.arg1);
					intent.putExtra("fsid", msg.arg2);
					context.sendBroadcast(intent);
				}
				break;
			// Comment reply: on success the returned object replaces the post with the same id and
			// the list refreshes only if a match existed; the dialog is closed and cleared. The
			// button is restored in every case, including failure or a null result.
			case 131083:
				result = (Result) msg.obj;
				if (result != null) {
					Util.toastS(context, result.getMessage());
				}
				if (result != null && result.OK()) {
					if (SmallTalkListAdapter.this
							.putObject((JSONObject) result.getObject())) {
						SmallTalkListAdapter.this.notifyDataSetChanged();
					}
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					edtInput.setText("");
				}
				btnSend.setText("发送");
				btnSend.setClickable(true);
				break;

			// Like reply: nothing is shown unless the result carries a message; on success the
			// returned post is swapped in the same way as for comments.
			case 131084:
				result = (Result) msg.obj;
				if (result != null && !StringUtils.isEmpty(result.getMessage())) {
					Util.toastS(context, result.getMessage());
					if (result.OK()) {
						if (SmallTalkListAdapter.this.putObject((JSONObject) result.getObject())) {
							SmallTalkListAdapter.this.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 添加新动态
	 * 
	 * @param tweetString
	 *            json格式
	 */
	public void addDataToHead(String tweetString) {
		// Each item is appended to tempData in order, then tweets is fed from the last item to the
		// first, each pushed to the head; e.g. [A,B,C] pushes C, then B, then A, leaving A,B,C on
		// top in their original order. Items whose id already exists are replaced in place instead
		// of moved.
		try {
			JSONArray jsonArray = new JSONArray(tweetString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				tempData.put(jsonObject);
			}
			for (int i = jsonArray.length() - 1; i >= 0; i--) {
				putObjectToHead(jsonArray.optJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除一条动态
	 * 
	 * @param id
	 * @return 是否成功删除
	 */
	public boolean removeObject(int id) {
		// Rebuilds the array without every entry whose art_id equals id, so duplicates are all
		// removed; tweets is only replaced when at least one match was found, otherwise it is left
		// untouched.
		boolean result = false;
		JSONArray array = new JSONArray();
		for (int i = 0; i < tweets.length(); i++) {
			JSONObject obj = tweets.optJSONObject(i);
			if (obj != null) {
				if (obj.optInt("art_id", 0) != id) {
					array.put(obj);
				} else {
					result = true;
				}
			}
		}
		if (result) {
			tweets = array;
		}
		return result;
	}

	/**
	 * 替换已有的同一条动态
	 * 
	 * @param jsonObject
	 * @return 是否已替换
	 */
	public boolean putObject(JSONObject jsonObject) {
		// Replaces only; an object whose id is not already listed is not added and false is
		// returned, which the handler uses to decide whether to refresh.
		int index = containsTweet(jsonObject.optInt("art_id"));
		if(index != -1){
			try {
				tweets.put(index, jsonObject);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 把json最新发布的放在头部，已存在则原位替换。
	 * 
	 * @param jsonObject
	 */
	public void putObjectToHead(JSONObject jsonObject) {
		// An existing id is overwritten at its current index; only a new id moves to position 0.
		int index = containsTweet(jsonObject.optInt("art_id"));
		try {
			if (index != -1) {
				tweets.put(index, jsonObject);
			} else {
				tweets = addObjectToHead(tweets, jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new JSONArray with object at index 0 followed by the entries of the list built
	 * from array, in order.
	 */
	public JSONArray addObjectToHead(JSONArray array, JSONObject object) {
		List<JSONObject> all = Util.asList(array);
		all.add(0, object);
		JSONArray ja = new JSONArray();
		for (JSONObject obj : all) {
			ja.put(obj);
		}
		return ja;
	}

	/**
	 * 添加
	 * 
	 * @param blogString
	 */
	public void addData(String blogString) {
		// Each incoming item replaces the row with its id or is appended; two items with the same
		// id in one batch end as one row holding the later item.
		try {
			JSONArray jsonArray = new JSONArray(blogString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				int index = containsTweet(jsonObject.optInt("art_id"));
				if(index != -1){
					tweets.put(index, jsonObject);
				}else{
					tweets.put(jsonObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用暂存的最新数据替换原有数据
	 */
	public void putTempToData() {
		// The staging array itself becomes the data, and a fresh empty array takes its place for
		// the next staging round.
		tweets = tempData;
		try {
			tempData = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空
	 */
	public void clearData() {
		try {
			tweets = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在所有json里有没有这个tweet
	 * 
	 * @param id
	 * @return 存在时返回位置，-1 不存在
	 */
	public int containsTweet(long id) {
		// Linear scan comparing getItemId (an int widened to long) with id; returns the first
		// matching position.
		for (int i = 0; i < tweets.length(); i++) {
			if (this.getItemId(i) == id)
				return i;
		}
		return -1;
	}

	public JSONArray getData() {
		return tweets;
	}

	@Override
	public int getCount() {
		return tweets.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return tweets.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// Missing "art_id" yields 0, so such rows all share id 0.
		return getItem(position).optInt("art_id");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no earlier state
		// has to be reset; counters below are only set when above zero and otherwise keep the
		// layout's own text.
		final JSONObject jsonObject = getItem(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.small_talk_item, null);
		TextView txtNick = (TextView) view
				.findViewById(R.id.tweet_list_item_txt_nick);
		txtNick.setText(jsonObject.optString("mem_name"));
		txtNick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyProfile.class);
				intent.putExtra("userid",
						getItem(position).optInt("mem_userid"));
				context.startActivity(intent);
			}
		});
		TextView timeText = (TextView) view
				.findViewById(R.id.tweet_list_item_txt_time);
		timeText.setText(jsonObject.optString("create_time"));
		TextView contentText = (TextView) view
				.findViewById(R.id.tweet_list_item_txt_content);
		contentText.setText(jsonObject.optString("content"));
		int num;
		if ((num = jsonObject.optInt("share_num")) > 0) {
			TextView text = (TextView) view
					.findViewById(R.id.tweet_list_item_txt_share);
			text.setText("" + num);
		}// 有多少转发。
		if ((num = jsonObject.optInt("comment_num")) > 0) {
			TextView text = (TextView) view
					.findViewById(R.id.tweet_list_item_txt_comment);
			text.setText("" + num);
		}// 有多少评论。
		if ((num = jsonObject.optInt("love_num")) > 0) {
			TextView text = (TextView) view
					.findViewById(R.id.tweet_list_item_txt_love);
			text.setText("" + num);
		}// 有多少赞。
		View cmtTV = view
				.findViewById(R.id.tweet_list_item_tv_comment);
		cmtTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before showing the dialog so the send button posts the comment to this
				// row's post.
				tweet = getItem(position);
				dialog.show();
				edtInput.requestFocus();
			}
		});
		View praise = view
				.findViewById(R.id.tweet_list_item_tv_love);
		praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captured in a final local for the worker thread; the request reads liked, not
				// the shared field.
				final JSONObject liked = getItem(position);
				tweet = liked;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Obtained first so a failed request still reaches the handler with a null
						// obj.
						Message msg = handler.obtainMessage(131084);
						HashMap<String, Object> params = new HashMap<String, Object>() {
							{
								put("action", "addarticleclove");
								put("userid", app.getLoginUid());
								put("fs_art_id", liked.optInt("art_id"));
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
			}
		});
		View forwardTV = view
				.findViewById(R.id.tweet_list_item_tv_share);
		forwardTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tweet = getItem(position);
				// Choice 0 opens the post screen with the post converted to a Tweet; choice 1
				// needs at least one picture.
				String[] items = new String[2];
				items[0] = context.getString(R.string.share_to_miao_moment);
				items[1] = context.getString(R.string.share_to_weichat);
				DialogInterface.OnClickListener ocListener = new DialogInterface.OnClickListener() {
					private JSONArray imageArray;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intent = new Intent(context,
									PostMoment.class);
							intent.putExtra("isShare", true);
							intent.putExtra("tweet",
									Tweet.fromJSONObject(tweet));
							context.startActivity(intent);
							break;
						case 1:
							imageArray = tweet.optJSONArray("picArr");
							if (imageArray == null || imageArray.length() < 1) {
								Util.toastS(context, "只能分享图片哦");
								break;
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									String imageUri = imageArray
											.optJSONObject(0).optString(
													"file_path", "http://api.example:80");
									if (imageUri == null
											|| imageUri.equals("")
											|| !imageUri
													.startsWith("http://")) {
										imageUri = "http://api.example:80";
									}
									// The bundled drawable is overwritten by the cache lookup; if
									// neither the cache nor the download yields a bitmap, the
									// thread returns early.
									Bitmap bmp = BitmapFactory
											.decodeResource(
													context.getResources(),
													R.drawable.nianjia);
									try {
										bmp = imgBmpManager
												.getBitmapFromCache(imageUri);
										if (bmp == null) {
											try {
												InputStream in = new URL(
														imageUri).openStream();
												try {
													bmp = BitmapFactory
															.decodeStream(in);
												} finally {
													in.close();
												}
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
											if (bmp == null) {
												return;
											}
										}
										// Height is capped first and width second, keeping the
										// aspect ratio; e.g. 600 wide by 300 high becomes 300 by
										// 150, then 150 by 75, while 300 by 600 becomes 75 by 150
										// and the width step is skipped.
										if (bmp.getHeight() > THUMB_SIZE) {
											bmp = Bitmap
													.createScaledBitmap(
															bmp,
															(int) (THUMB_SIZE
																	/ (double) bmp
																			.getHeight() * bmp
																			.getWidth()),
															THUMB_SIZE, true);
										}
										if (bmp.getWidth() > THUMB_SIZE) {
											bmp = Bitmap
													.createScaledBitmap(
															bmp,
															THUMB_SIZE,
															(int) (THUMB_SIZE
																	/ (double) bmp
																			.getWidth() * bmp
																			.getHeight()),
															true);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							// Shown right after the thread starts, before the download has
							// finished.
							Util.toastS(context, "正在下载图片，请稍后。");
							break;
						}

					}
				};
				new AlertDialog.Builder(context).setItems(items, ocListener)
						.show();
			}
		});
		final ImageView mLogo = (ImageView) view
				.findViewById(R.id.tweet_list_item_image_icon);
		String imageUri = jsonObject.optString("mem_headpic");
		if (imageUri != null && !imageUri.equals("")
				&& imageUri.startsWith("http://")) {
			icoBmpManager.loadBitmap(imageUri, mLogo);
		} else {
			mLogo.setImageResource(R.drawable.user);
		}
		mLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyProfile.class);
				intent.putExtra("userid",
						getItem(position).optInt("mem_userid"));
				context.startActivity(intent);
			}
		});
		JSONArray array = jsonObject.optJSONArray("picArr");
		if (array != null && array.length() > 0) {
			// The picture view is made visible whenever picArr has entries, even if the first path
			// can't be loaded.
			imageUri = array.optJSONObject(0).optString("file_path");
			ImageView imgMoment = (ImageView) view
					.findViewById(R.id.tweet_list_item_image);
			if (!StringUtils.isEmpty(imageUri)
					&& imageUri.startsWith("http://")) {
				imgBmpManager.loadBitmap(imageUri, imgMoment);
			}
			imgMoment.setVisibility(View.VISIBLE);
			imgMoment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONArray array = getItem(position)
							.optJSONArray("picArr");
					List<String> pics = new ArrayList<String>();
					if (array != null && array.length() > 0) {
						String uri = array.optJSONObject(0).optString(
								"file_path");
						if (StringUtils.isEmpty(uri)
								|| !uri.startsWith("http://")) {
							uri = "http://api.example:80";
						}
						// 用大图替换缩略图
						if (uri.contains("_100.")) {
							pics.add(uri.replace("_100.", "_550."));
						} else {
							pics.add(uri);
						}
					}
					Intent intent = new Intent(context, ImageShower.class);
					intent.putStringArrayListExtra("images",
							(ArrayList<String>) pics);
					intent.putExtra("position", 0);
					context.startActivity(intent);
				}
			});
		}
		array = jsonObject.optJSONArray("comArr");
		if (array != null) {
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.tweet_item_ll_photo);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				View tmpView = LayoutInflater.from(context).inflate(
						R.layout.list_comment_item, null);
				((TextView) tmpView.findViewById(R.id.comment_tv_nick))
						.setText(object.optString("mem_name", "游客") + "：");
				((TextView) tmpView.findViewById(R.id.comment_tv_content))
						.setText(object.optString("content"));
				ll.addView(tmpView);
			}
			// Comments beyond the inline ones, e.g. comment_num 7 with 3 inlined gives 4 and shows
			// "查看更多4条"; zero or fewer leaves the label hidden.
			num = jsonObject.optInt("comment_num") - array.length();
			if (num > 0) {
				TextView tv_comment = (TextView) view
						.findViewById(R.id.tweet_list_tv_morecomment);
				tv_comment.setText("查看更多" + num + "条");
				tv_comment.setVisibility(View.VISIBLE);
			}
		}
		// Same view as timeText, set to the same value again.
		TextView txtSource = (TextView) view
				.findViewById(R.id.tweet_list_item_txt_time);
		txtSource.setText(jsonObject.optString("create_time"));
		// The tag carries the post as a JSON string for code that reads it from the row.
		view.setTag(jsonObject.toString());
		return view;
	}
}
