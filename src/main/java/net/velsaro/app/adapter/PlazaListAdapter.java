/*
 * Shows a list of posts held as a JSON array, one inflated row per post with its author, group,
 * time, distance, text, counters, up to nine pictures and inline comments. Rows open profiles,
 * groups and an image viewer. Rows can also open a shared bottom comment dialog, send a like, or
 * start a share. Network calls run on background threads and post a Message to the handler. On the
 * UI thread the handler replaces the affected post with the server's copy and refreshes the list.
 * The comment dialog and the send thread find their target through the shared tweet field, which a
 * row click sets just before.
 */
package net.velsaro.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.Iterator;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.FriendSterNew;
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

/**
 * Backs a list view with a JSONArray of posts keyed by their art_id. Callers change the data
 * through the add, put and remove methods, then call notifyDataSetChanged themselves, except where
 * the handler does it.
 */
public class PlazaListAdapter extends BaseAdapter {

	private Window window;
	/**
	 * One comment dialog is built in the constructor and reused by every row; window is its
	 * window, laid out full width at the bottom of the screen.
	 */
	private Dialog dialog;

	private Button btnSend;
	private EditText edtInput;

	private Context context;
	private AppContext app;

	/**
	 * tweets is the shown data; tempData is a buffer that collects items passed to addDataToHead
	 * until putTempToData swaps it in.
	 */
	private JSONArray tweets, tempData;

	/**
	 * The post that the last comment, like or share click was made on; the send button thread
	 * reads it, so it must be set before the dialog is shown.
	 */
	private JSONObject tweet;

	/**
	 * Nine picture slots in row order; picture i of picArr goes into slot i, and the click handler
	 * maps a view id back to its index here.
	 */
	private int[] imageViewIDs = { R.id.tweet_list_item_image_one,
			R.id.tweet_list_item_image_two, R.id.tweet_list_item_image_three,
			R.id.tweet_list_item_image_four, R.id.tweet_list_item_image_five,
			R.id.tweet_list_item_image_six, R.id.tweet_list_item_image_seven,
			R.id.tweet_list_item_image_eight,
			R.id.tweet_list_item_image_nine };

	/**
	 * Both managers fall back to the user drawable as their default bitmap; icoBmpManager loads
	 * avatars, imgBmpManager loads post pictures.
	 */
	private BitmapManager imgBmpManager, icoBmpManager;

	/**
	 * Longest side, in pixels, that a share thumbnail is scaled down to.
	 */
	private final static int THUMB_SIZE = 150;
	private final static int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI api;

	/**
	 * If json does not parse, tweets stays null and getCount would throw, so callers must pass a
	 * valid array string, such as "[]" for an empty list.
	 */
	@SuppressLint("NewApi")
	public PlazaListAdapter(Context context, String json) {

		this.context = context;
		app = (AppContext) context.getApplicationContext();

		try {
			tweets = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		imgBmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user));
		icoBmpManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user));

		// Client used for sharing, created with the app id string as given.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);

		// Cancelable by back press or a touch outside, so a half-typed comment stays in edtInput
		// when the dialog is reopened.
		dialog = new Dialog(context, R.style.TransparentDialog);
		dialog.setContentView(R.layout.comment_input_item);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// onShow runs after the window appears; clearing then requesting focus fires the focus
		// listener again, which opens the soft keyboard.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				edtInput.clearFocus();
				edtInput.requestFocus();
			}
		});
		// The width and height are set on fresh LayoutParams so the dialog spans the screen and
		// sits at the bottom like an input bar.
		window = dialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		window.setGravity(Gravity.BOTTOM);
		edtInput = (EditText) dialog.findViewById(R.id.comment_edit_input);
		// The keyboard follows the field's focus: gaining focus shows it, losing focus hides it.
		edtInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean focus) {
				InputMethodManager inputManager = (InputMethodManager) PlazaListAdapter.this.context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (focus)
					inputManager.showSoftInput(view, 0);
				else
					inputManager.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		btnSend = (Button) dialog.findViewById(R.id.comment_btn_send);
		// Trims the input and ignores blank text; otherwise the button is locked until the handler
		// gets the 0x0002000B reply.
		btnSend.setOnClickListener(new View.OnClickListener() {

			private String content;

			@Override
			public void onClick(View view) {
				content = edtInput.getText().toString().trim();
				if (!StringUtils.isEmpty(content)) {
					// Disabling the button blocks a second send while the first request is still
					// running.
					btnSend.setClickable(false);
					btnSend.setText("发送中");
					new Thread(new Runnable() {

						@Override
						public void run() {
							// obtainMessage leaves obj null; if postResult throws, the handler
							// sees null and only unlocks the button.
							Message msg = handler.obtainMessage(0x0002000B);
							ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
							headers.add(new NameValuePair("action",
									"addarticlecomm"));
							headers.add(new NameValuePair("userid", app
									.getLoginUid() + ""));
							// The post id comes from the shared tweet field, which the comment
							// click set before showing the dialog.
							headers.add(new NameValuePair("fs_art_id", tweet
									.optInt("art_id") + ""));
							headers.add(new NameValuePair("content", content));
							try {
								msg.obj = app.postResult(
										"https://server.example/app_api/v2.4.1/json_201411/jigou.jsp", headers,
										"artJson");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The message is sent whether or not the request succeeded, so the
							// button is re-enabled in both cases.
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
		// Starts the buffer empty so addDataToHead can append to it.
		try {
			tempData = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a batch at the top of the list, keeping the batch order. Example: for tweets [X] and
	 * json [A,B,C], the loop puts C, then B, then A at the head, giving [A,B,C,X]. Any item whose
	 * art_id is already listed is replaced in place and does not move.
	 */
	public void addDataToHead(String json) {
		try {
			JSONArray items = new JSONArray(json);
			JSONObject item;
			// Each item is also copied into tempData, so a later putTempToData shows only what
			// arrived through this method.
			for (int i = 0; i < items.length(); i++) {
				item = items.optJSONObject(i);
				tempData.put(item);
			}
			for (int i = items.length() - 1; i >= 0; i--) {
				item = items.optJSONObject(i);
				putObjectToHead(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops every post whose art_id equals id, duplicates included. tweets is replaced only when
	 * something matched; non-object entries are skipped while scanning and are not copied into the
	 * new array.
	 */
	public boolean removeObject(int id) {
		JSONObject item;
		JSONArray newTweets = new JSONArray();
		boolean find = false;
		for (int i = 0; i < tweets.length(); i++) {
			item = tweets.optJSONObject(i);
			if (item == null)
				continue;
			if (item.optInt("art_id", 0) == id) {
				find = true;
			} else {
				newTweets.put(item);
			}
		}
		if (find)
			tweets = newTweets;
		return find;
	}

	/**
	 * Replaces an existing post with the same art_id and returns true; a post that is not listed
	 * is not added and false is returned.
	 */
	public boolean putObject(JSONObject tweet) {
		int index = containsTweet(tweet.optInt("art_id"));
		if (index != -1) {
			try {
				tweets.put(index, tweet);
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Replaces a listed post in place, or else inserts it at index 0 through a new array.
	 */
	public void putObjectToHead(JSONObject tweet) {
		int index = containsTweet(tweet.optInt("art_id"));
		try {
			if (index != -1)
				tweets.put(index, tweet);
			else
				tweets = addObjectToHead(tweets, tweet);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts tweet at index 0 of the list made from src, then copies the list into a new
	 * JSONArray. The array that was passed in is not the one returned.
	 */
	public JSONArray addObjectToHead(JSONArray src, JSONObject tweet) {
		List<JSONObject> lists = Util.asList(src);
		lists.add(0, tweet);
		JSONArray target = new JSONArray();
		Iterator<JSONObject> iter = lists.iterator();
		while (iter.hasNext()) {
			target.put(iter.next());
		}
		return target;
	}

	/**
	 * 添加数据
	 * 
	 * @param json
	 */
	public void addData(String json) {
		// Appends a page of posts at the end; a post whose art_id is already listed overwrites its
		// old slot instead, so the count grows only by new ids.
		try {
			JSONArray items = new JSONArray(json);
			JSONObject item;
			int index;
			for (int i = 0; i < items.length(); i++) {
				item = items.optJSONObject(i);
				index = containsTweet(item.optInt("art_id"));
				if (index != -1)
					tweets.put(index, item);
				else
					tweets.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the buffered head items in as the whole data set, discarding the previous tweets, and
	 * starts a fresh empty buffer.
	 */
	public void putTempToData() {
		tweets = tempData;
		try {
			tempData = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void clearData() {
		try {
			tweets = new JSONArray("[]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan by art_id through getItemId; returns the first matching index or -1 when none
	 * matches.
	 */
	public int containsTweet(long id) {
		for (int i = 0; i < tweets.length(); i++) {
			if (getItemId(i) == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the array held by the adapter itself, so changes made through it change what the
	 * list shows.
	 */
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

	/**
	 * The row id is the post's art_id, with 0 when the field is missing; containsTweet relies on
	 * this for its matching.
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).optInt("art_id");
	}

	/**
	 * Inflates a new row on each call and binds every part of it from the post at position. Click
	 * listeners read getItem(position) when clicked, so they act on whatever post sits at that
	 * index by then.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final JSONObject item = getItem(position);
		View view = LayoutInflater.from(context).inflate(
				R.layout.tweet_list_item_new, null);
		TextView textView = (TextView) view
				.findViewById(R.id.tweet_list_item_txt_nick);
		textView.setText(item.optString("mem_name"));
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, MyProfile.class);
				intent.putExtra("userid", getItem(position).optInt("mem_userid"));
				context.startActivity(intent);
			}
		});

		// The group label and link appear only when the post carries a non-empty fs_name.
		String mem_fsname = item.optString("fs_name");
		if (!StringUtils.isEmpty(mem_fsname)) {
			view.findViewById(R.id.tweet_list_item_txt_from).setVisibility(
					TextView.VISIBLE);
			textView = (TextView) view
					.findViewById(R.id.tweet_list_item_txt_from_ster);
			textView.setVisibility(TextView.VISIBLE);
			textView.setText(mem_fsname);

			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, FriendSterNew.class);
					intent.putExtra("fsid", getItem(position).optInt("fs_id"));
					context.startActivity(intent);
				}
			});
		}

		textView = (TextView) view.findViewById(R.id.tweet_list_item_txt_time);
		textView.setText(item.optString("create_time"));

		// Distance is shown only when positive; missing or 0 keeps the view hidden.
		int distance = item.optInt("distance", 0);
		if (distance > 0) {
			textView = (TextView) view
					.findViewById(R.id.tweet_list_item_txt_distance);
			textView.setText(" " + distance + "m");
			textView.setVisibility(TextView.VISIBLE);
		}

		textView = (TextView) view.findViewById(R.id.tweet_list_item_txt_content);
		textView.setText(item.optString("content"));

		int num;
		
		// Each counter is written only when above zero, so a zero count keeps the text the layout
		// gives it.
		num = item.optInt("share_num");
		if (num > 0) {
			textView = (TextView) view.findViewById(R.id.tweet_list_item_txt_share);
			textView.setText(num + "");
		}
		
		num = item.optInt("comment_num");
		if (num > 0) {
			textView = (TextView) view
					.findViewById(R.id.tweet_list_item_txt_comment);
			textView.setText(num + "");
		}
		
		num = item.optInt("love_num");
		if (num > 0) {
			textView = (TextView) view
					.findViewById(R.id.tweet_list_item_txt_love);
			textView.setText(num + "");
		}

		// Points the shared comment dialog at this row's post before showing it.
		view.findViewById(R.id.tweet_list_item_comment).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						tweet = getItem(position);
						dialog.show();
						// Focus is requested after show so the focus listener opens the soft
						// keyboard. onShow clears focus and requests it again, so a focus left
						// from a previous showing does not count.
						edtInput.requestFocus();
					}
				});
		// Like request runs off the UI thread; its reply arrives in the handler as message
		// 0x0002000C.
		view.findViewById(R.id.tweet_list_item_love).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						tweet = getItem(position);
						// The id is copied into a final local before the thread starts, so another
						// row click that changes tweet meanwhile does not change the target.
						final int artId = tweet.optInt("art_id");
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = handler.obtainMessage(0x0002000C);
								HashMap<String, Object> params = new HashMap<String, Object>() {
									{
										put("action", "addarticleclove");
										put("userid", app.getLoginUid());
										put("fs_art_id", artId);
									}
								};
								try {
									msg.obj = app.getResult(
											"https://server.example/app_api/v2.4.1/json_201411/jigou.jsp", params,
											"artJson");
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.sendMessage(msg);
							}
						}).start();
					}
				});
		// Offers two share targets: option 0 opens the post composer with this post attached,
		// option 1 needs at least one picture.
		view.findViewById(R.id.tweet_list_item_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						tweet = getItem(position);
						String[] items = new String[] {
								context.getString(R.string.share_to_miao_moment),
								context.getString(R.string.share_to_weichat) };
						new AlertDialog.Builder(context).setItems(items,
								new DialogInterface.OnClickListener() {

									private JSONArray imageArray;

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(context,
													PostMoment.class);
											intent.putExtra("isShare", true);
											intent.putExtra("tweet", Tweet
													.fromJSONObject(tweet));
											context.startActivity(intent);
											break;
										case 1:
											imageArray = tweet
													.optJSONArray("picArr");
											// A post with no picArr or an empty one shows a toast
											// and stops here.
											if (imageArray == null || imageArray.length() < 1) {
												Util.toastS(context, "只能分享图片哦");
												break;
											}
											new Thread(new Runnable() {

												@Override
												public void run() {
													String mImage_url = imageArray
															.optJSONObject(0)
															.optString(
																	"file_path",
																	"http://server.example:80");
													if (mImage_url == null
															|| mImage_url
																	.equals("")
															|| !mImage_url
																	.startsWith("http://")) {
														mImage_url = "http://server.example:80";
													}
													Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.nianjia);
													try {
														// The cached bitmap is tried first; on a miss the
														// URL is downloaded and decoded, and the thread
														// stops if decoding yields null.
														bmp = imgBmpManager.getBitmapFromCache(mImage_url);
														if (bmp == null) {
															try {
																InputStream in = new URL(mImage_url).openStream();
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
															if (bmp == null) 
																return;
														}
														// Scales so the longest side is at most THUMB_SIZE,
														// keeping proportions. Example: 300 wide by 600 high
														// gives width 150/600*300 = 75, so 75x150. For
														// 600x300 the first step gives 300x150; the second
														// then gives height 150/300*150 = 75, so 150x75.
														if (bmp.getHeight() > THUMB_SIZE) {
															int height = (int) (THUMB_SIZE * (1.0) / bmp.getHeight() * bmp.getWidth());
															bmp = Bitmap.createScaledBitmap(bmp, height,THUMB_SIZE, true);
														}
														if (bmp.getWidth() > THUMB_SIZE) {
															int width = (int) (THUMB_SIZE * (1.0) / bmp.getWidth() * bmp.getHeight());
															bmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, width, true);
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}).start();
											Util.toastS(context, "正在下载图片，请稍后。");
											break;
										}
									}
								}).show();
					}
				});
		ImageView mLogo = (ImageView) view
				.findViewById(R.id.tweet_list_item_image_icon);
		String mImage_url = item.optString("mem_headpic");
		if (mImage_url == null || mImage_url.equals("")
				|| !mImage_url.startsWith("http://")) {
			mLogo.setImageResource(R.drawable.user);
		} else {
			icoBmpManager.loadBitmap(mImage_url, mLogo);
		}
		mLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, MyProfile.class);
				intent.putExtra("userid", getItem(position).optInt("mem_userid"));
				context.startActivity(intent);
			}
		});

		// At most nine pictures are shown, one per slot, each made visible as it is filled.
		JSONArray array = item.optJSONArray("picArr");
		String attach_url;
		for (int i = 0; array != null && i < array.length(); i++) {
			if (i >= 9) {
				break;
			}
			final JSONObject attach = array.optJSONObject(i);
			attach_url = attach.optString("file_path",
					"http://server.example:80");

			ImageView imageView = (ImageView) view.findViewById(imageViewIDs[i]);

			if (attach_url == null || attach_url.equals("")
					|| !attach_url.startsWith("http://")) {
				imageView.setImageResource(R.drawable.user);
			} else {
				imgBmpManager.loadBitmap(attach_url, imageView);
			}
			imageView.setVisibility(ImageView.VISIBLE);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// The picture list is rebuilt from the current post when clicked, with the
					// same nine-item limit and URL fallback used when the row was drawn.
					final JSONArray attach_array = getItem(position).optJSONArray("picArr");
					List<String> images = new ArrayList<String>();
					String image_url;
					for (int i = 0; i < attach_array.length(); i++) {
						if (i >= 9) {
							break;
						}
						image_url = attach_array.optJSONObject(i).optString("file_path", "http://server.example:80");

						if (image_url == null || image_url.equals("")
								|| !image_url.startsWith("http://")) {
							image_url = "http://server.example:80";
						}
						// Small thumbnails are swapped for the larger file by name. Example:
						// a_100.jpg becomes a_550.jpg; other names pass unchanged.
						if (image_url.contains("_100."))
							images.add(image_url.replace("_100.", "_550."));
						else
							images.add(image_url);
					}
					
					Intent intent = new Intent(context, ImageShower.class);
					intent.putStringArrayListExtra("images", (ArrayList<String>) images);
					// The viewer starts at the clicked slot's index, found by matching the view id
					// against imageViewIDs.
					for (int i = 0; i < imageViewIDs.length; i++) {
						if (paramView.getId() == imageViewIDs[i]) {
							intent.putExtra("position", i);
							break;
						}
					}
					context.startActivity(intent);
				}
			});
		}

		// Each inline comment becomes its own inflated line in the photo layout, with a default
		// nickname when mem_name is missing.
		JSONArray comArr = item.optJSONArray("comArr");
		if (comArr != null) {
			LinearLayout ll = (LinearLayout) view
					.findViewById(R.id.tweet_item_ll_photo);
			for (int i = 0; i < comArr.length(); i++) {
				JSONObject comment = comArr.optJSONObject(i);
				View v = LayoutInflater.from(context).inflate(
						R.layout.list_comment_item, null);
				TextView tv_nick = (TextView) v.findViewById(R.id.comment_tv_nick);
				tv_nick.setText(comment.optString("mem_name", "游客") + "：");
				TextView tv_content = (TextView) v.findViewById(R.id.comment_tv_content);
				tv_content.setText(comment.optString("content"));
				ll.addView(v);
			}
			
			// The more-comments link shows how many comments are not inline. Example: comment_num
			// 7 with 3 inline shows 4.
			num = item.optInt("comment_num") - comArr.length();
			if (num > 0) {
				textView = (TextView) view.findViewById(R.id.tweet_list_tv_morecomment);
				textView.setText("查看更多" + num + "条");
				textView.setVisibility(TextView.VISIBLE);
			}
		}
		
		textView = (TextView) view.findViewById(R.id.tweet_list_item_txt_time);
		textView.setText(item.optString("create_time"));

		// The row's tag holds the post's JSON text.
		view.setTag(item.toString());

		return view;
	}

	/**
	 * Created with the field initializers, before the constructor body runs, and bound to the
	 * looper of the thread that builds the adapter. That is where server replies are applied and
	 * views are touched.
	 */
	private Handler handler = new Handler() {

		private Result result;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0x0002000B: {
				// A successful comment replaces the post with the server's copy, closes the dialog
				// and clears the input. The button is unlocked for any reply.
				result = (Result) msg.obj;
				// request failed before any result arrived
				if (result == null) {
					btnSend.setText("发送");
					btnSend.setClickable(true);
					break;
				}
				Util.toastS(context, result.getMessage());
				if (result.OK()) {
					if (putObject((JSONObject) result.getObject()))
						notifyDataSetChanged();
					if (dialog.isShowing())
						dialog.dismiss();
					edtInput.setText("");
				}
				btnSend.setText("发送");
				btnSend.setClickable(true);
			}
				break;
			case 0x0002000C: {
				result = (Result) msg.obj;
				// A failed like request brings a null result and is ignored; a successful one
				// refreshes the post the same way a comment does.
				if (result == null)
					break;
				Util.toastS(context, result.getMessage());
				if (result.OK()) {
					if (putObject((JSONObject) result.getObject()))
						notifyDataSetChanged();
				}
			}
				break;
			default:
				break;
			}
		}
	};

}
