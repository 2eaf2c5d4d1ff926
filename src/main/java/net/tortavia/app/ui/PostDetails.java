/*
 * Shows one forum post or article with its paged comment list, and sends the user's actions on it
 * to a JSON API: like, favourite, comment, report, share, delete, and the admin actions that pin
 * or feature the post. Every network call runs on a new background thread. That thread posts a
 * Message, whose what is one of the ACTION_* codes, to the main-thread handler, which updates the
 * UI and often reloads page 1 through loadData. The shared field json holds the latest detail
 * response, and refreshView renders the header and adapter from it. Several click paths first
 * check that json is non-null and that the user is logged in.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.CommentListAdapter;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.PopupMenu;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 帖子详情
 */
public class PostDetails extends BaseActivity {
	/**
	 * App id passed to WXAPIFactory in onCreate to build the share API.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Base address for every request; each call appends "guanai_quanzi.jsp" and selects the server
	 * operation with its "action" parameter.
	 */
	private static final String API_URL = "https://app.sample.example/app_api/v2.4.1/json_201411/";
	/**
	 * Intent action used both for the receiver registered in onCreate and for the broadcasts the
	 * handler sends after pin, feature and delete succeed.
	 */
	private static final String BROADCAST_RECEIVER = "yx.nianjia.com.cn.MOMENT";

	/**
	 * These codes serve as Message.what values for the handler, and some are also sent as the
	 * "action" extra of broadcasts.
	 */
	private static final int ACTION_LOAD_NEW = 131073;
	private static final int ACTION_SETARTDEL = 131082;
	private static final int ACTION_SETCOMMENT = 131083;
	private static final int ACTION_LIKE = 131084;
	/**
	 * Shares its value with ACTION_LIKE, so the favourite reply is handled by the handler's
	 * ACTION_LIKE branch, which reloads page 1 on success.
	 */
	private static final int ACTION_SETFAVORITES = 131084;
	private static final int ACTION_SETTOPIC = 131087;
	private static final int ACTION_SETTOPIC_YES = 131088;
	private static final int ACTION_LOAD_MORE = 131107;
	private static final int ACTION_SETREPORT = 131116;

	private IWXAPI api;
	private PullToRefreshListView pullListView;
	private BitmapManager bmpManager;
	private AppContext app;
	private ListView listView;
	private TextView tvLike, tvComment, tvCollect, tvReport;
	private TextView tvFrameTitle;

	private View headView;
	private TextView tvArtTitle, tvNick, tvFsName, tvTime, tvTop, tvEssence, tvNotice;
	private TextView tvLikeMore;
	private ImageView ivIcon;
	private ImageView[] ivPhotos, ivIcons;
	private LinearLayout llTitle, llController;
	private TextView tvArtContent;
	/**
	 * Formats the pull-refresh "last updated" label from refreshTime, which is in seconds, after
	 * multiplying by 1000.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private Dialog commentDialog, reportDialog;
	private EditText edtInput;
	private Button btnSend;
	private CommentListAdapter listAdapter;
	private PopupMenu shareMenu, classifyMenu;
	private ImageButton btnShare;
	private Dialog stickDialog;
	private TextView tvZhiDing, tvJiaJing;

	/**
	 * Most recent successful or unsuccessful response from getArticleDetail, replaced by every
	 * ACTION_LOAD_NEW and ACTION_LOAD_MORE reply; null until the first load arrives.
	 */
	private JSONObject json;
	private int[] photoIDs = new int[] { R.id.post_iv_one, R.id.post_iv_two, R.id.post_iv_three, R.id.post_iv_four,
			R.id.post_iv_five, R.id.post_iv_six, R.id.post_iv_seven, R.id.post_iv_eight, R.id.post_iv_nine };
	private int[] iconIDs = new int[] { R.id.post_iv_like_one, R.id.post_iv_like_two, R.id.post_iv_like_three,
			R.id.post_iv_like_four, R.id.post_iv_like_five };
	/**
	 * Both come from the launching intent and default to 0; fsType 0 selects the post layout with
	 * author and admin controls, and any other value selects the article layout.
	 */
	private int fsArtID, fsType;
	/**
	 * One-based comment page; pull-down resets it to 1, pull-up increments it before loading.
	 */
	private int page = 1;
	/**
	 * Comment filter sent as look_type: 0 all, 1 original poster only, 2 newest, chosen in
	 * classifyMenu.
	 */
	private int lookType = 0;
	/**
	 * 0 when reporting the whole post from the report button, 1 when reporting a comment by long
	 * press; the handler reloads only after a type 0 report.
	 */
	private int reportType = 0;
	/**
	 * Comment id sent as fs_art_comm_id; 0 for a post report, the long-pressed row id for a
	 * comment report.
	 */
	private int reportCommentID = 0;
	/**
	 * Server refresh time in epoch seconds, read in refreshView; falls back to the current time
	 * when the response has no refresh_time.
	 */
	private long refreshTime;
	/**
	 * Counts automatic refreshes triggered by stale data, capping them at 3 per activity instance.
	 */
	private int retryTime = 0;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (AppContext) getApplication();
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		// The decoded user drawable is handed to BitmapManager, which uses it for avatar and photo
		// loads in refreshView.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.user));
		fsArtID = getIntent().getIntExtra("fsArtId", 0);
		fsType = getIntent().getIntExtra("fsType", 0);
		setContentView(R.layout.post_details_frame);

		pullListView = (PullToRefreshListView) findViewById(R.id.post_pulllistview);
		// Pull-down always restarts at page 1; pull-up asks for the next page, and the handler
		// undoes the increment if that load fails.
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(true, ACTION_LOAD_NEW);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData(true, ACTION_LOAD_MORE);
			}

		});
		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(R.color.black_e5));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);
		// Starting the load before the remaining views are looked up is fine, because the reply is
		// handled on the main thread only after onCreate returns.
		loadData(false, ACTION_LOAD_NEW);

		tvLike = (TextView) findViewById(R.id.post_tv_like);
		tvComment = (TextView) findViewById(R.id.post_tv_comment);
		tvCollect = (TextView) findViewById(R.id.post_tv_collect);
		tvReport = (TextView) findViewById(R.id.post_tv_report);

		tvFrameTitle = (TextView) findViewById(R.id.post_tv_title);
		llTitle = (LinearLayout) findViewById(R.id.post_ll_title);
		// Articles (non-zero fsType) get a fixed title and cannot open the comment-filter menu
		// from the title bar.
		if (fsType != 0) {
			tvFrameTitle.setText("专题详情");
			llTitle.setClickable(false);
			findViewById(R.id.post_iv_arrow).setVisibility(View.GONE);
		}

		//评论弹框
		commentDialog = new Dialog(PostDetails.this, R.style.TransparentDialog);
		commentDialog.setContentView(R.layout.comment_input_item);
		commentDialog.setCancelable(true);
		commentDialog.setCanceledOnTouchOutside(true);
		// Clearing focus before requesting it makes the focus listener fire even when the field
		// already had focus, so the keyboard opens on every show.
		commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				edtInput.clearFocus();
				edtInput.requestFocus();
			}
		});
		Window commentWindow = commentDialog.getWindow();
		commentWindow.getAttributes().width = LayoutParams.MATCH_PARENT;
		commentWindow.setGravity(Gravity.BOTTOM);
		edtInput = (EditText) commentDialog.findViewById(R.id.comment_edit_input);
		edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					imm.showSoftInput(v, 0);
				} else {
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		btnSend = (Button) commentDialog.findViewById(R.id.comment_btn_send);
		btnSend.setOnClickListener(new OnClickListener() {
			private String content;

			@Override
			public void onClick(View v) {
				// Empty input sends nothing. Otherwise the button is disabled and relabelled until
				// the handler's ACTION_SETCOMMENT branch restores it, which stops duplicate posts
				// while one is in flight.
				content = edtInput.getText().toString();
				if (content != null && content.length() > 0) {
					btnSend.setClickable(false);
					btnSend.setText("发送中");
					new Thread(new Runnable() {

						@Override
						public void run() {
							// If postResult throws, msg.obj stays null and the handler shows the
							// unknown-error toast.
							Message msg = handler.obtainMessage(ACTION_SETCOMMENT);
							ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
							params.add(new NameValuePair("action", "setArticleCommentAdd"));
							params.add(new NameValuePair("userid", app.getLoginUid() + ""));
							params.add(new NameValuePair("fs_art_id", fsArtID + ""));
							params.add(new NameValuePair("content", content));
							// reply_id 0 posts a top-level comment on the post rather than a
							// reply.
							params.add(new NameValuePair("reply_id", "0"));
							try {
								msg.obj = app.postResult(API_URL + "guanai_quanzi.jsp", params, "now_num");
							} catch (AppException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		});
		//举报弹框
		reportDialog = new Dialog(PostDetails.this, R.style.halfTransparentDialog);
		reportDialog.setContentView(R.layout.report_dialog);
		reportDialog.setCancelable(true);
		reportDialog.setCanceledOnTouchOutside(true);
		Window reportWindow = reportDialog.getWindow();
		reportWindow.getAttributes().width = LayoutParams.MATCH_PARENT;
		reportWindow.setGravity(Gravity.BOTTOM);
		// Shared by the four report reasons and the cancel row. Each click dismisses the dialog
		// first, and cancel or any unknown id returns through the default branch without a
		// request.
		OnClickListener onClickListener = new OnClickListener() {
			String string;

			@Override
			public void onClick(View v) {
				reportDialog.dismiss();
				switch (v.getId()) {
					case R.id.report_tv_advertisement:
						string = "广告信息";
						break;
					case R.id.report_tv_erotic:
						string = "情色话题";
						break;
					case R.id.report_tv_abuse:
						string = "人身攻击";
						break;
					case R.id.report_tv_unconcerned:
						string = "无关内容";
						break;
					default:
						return;
				}
				try {
					// The reason text is URL-encoded as UTF-8 before being put in params; if
					// encoding failed, the raw text would be sent unchanged.
					string = URLEncoder.encode(string, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = handler.obtainMessage(ACTION_SETREPORT);
						// reportType and reportCommentID were set by whichever path opened the
						// dialog, so the same request covers both post and comment reports.
						HashMap<String, Object> params = new HashMap<String, Object>() {
							{
								put("action", "setReportAdd");
								put("userid", app.getLoginUid());
								put("report_type", reportType);
								put("fs_id", json.optInt("fs_id"));
								put("fs_art_id", fsArtID);
								put("fs_art_comm_id", reportCommentID);
								put("report_title", string);
							}
						};
						try {
							msg.obj = app.getResult(API_URL + "guanai_quanzi.jsp", params, null);
						} catch (AppException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}).start();
			}
		};
		reportDialog.findViewById(R.id.report_tv_advertisement).setOnClickListener(onClickListener);
		reportDialog.findViewById(R.id.report_tv_erotic).setOnClickListener(onClickListener);
		reportDialog.findViewById(R.id.report_tv_abuse).setOnClickListener(onClickListener);
		reportDialog.findViewById(R.id.report_tv_unconcerned).setOnClickListener(onClickListener);
		reportDialog.findViewById(R.id.report_tv_cancel).setOnClickListener(onClickListener);
		//置顶、置精选择弹框
		stickDialog = new Dialog(PostDetails.this, R.style.halfTransparentDialog);
		stickDialog.setContentView(R.layout.stick_dialog);
		stickDialog.setCancelable(true);
		stickDialog.setCanceledOnTouchOutside(true);
		// Back or an outside tap re-enables the pin button, which the post_tv_zhiding click
		// disabled.
		stickDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				tvZhiDing.setClickable(true);
			}
		});
		Window stickWindow = stickDialog.getWindow();
		stickWindow.getAttributes().width = LayoutParams.MATCH_PARENT;
		stickWindow.setGravity(Gravity.BOTTOM);
		// Shown only when the post is already pinned. Unpinning sends reason 2 or 0 through
		// stickPost, and the cancel row re-enables the pin button without a request.
		OnClickListener clickListener = new OnClickListener() {

			int reason;

			@Override
			public void onClick(View v) {
				stickDialog.dismiss();
				switch (v.getId()) {
					case R.id.stick_tv_invalid:
						reason = 2;
						break;
					case R.id.stick_tv_down:
						reason = 0;
						break;
					case R.id.stick_tv_cancel:
						tvZhiDing.setClickable(true);
						return;
					default:
						return;
				}
				stickPost(reason);
			}
		};
		stickDialog.findViewById(R.id.stick_tv_invalid).setOnClickListener(clickListener);
		stickDialog.findViewById(R.id.stick_tv_down).setOnClickListener(clickListener);
		stickDialog.findViewById(R.id.stick_tv_cancel).setOnClickListener(clickListener);
		//分类弹框
		classifyMenu = new PopupMenu(this, R.layout.post_classify, llTitle);
		classifyMenu.setWidth(LayoutParams.MATCH_PARENT);
		classifyMenu.setHeight(LayoutParams.WRAP_CONTENT);
		int[] ids = new int[] { R.id.classify_tv_all, R.id.classify_tv_bolgger, R.id.classify_tv_newest };
		// Picking the filter already in use only closes the menu; a new filter resets to page 1,
		// reloads with isRefresh false and updates the title text.
		classifyMenu.setOnClickListener(ids, new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.classify_tv_all:
						if (lookType != 0) {
							lookType = 0;
							page = 1;
							loadData(false, ACTION_LOAD_NEW);
							tvFrameTitle.setText("全部");
						}
						break;
					case R.id.classify_tv_bolgger:
						if (lookType != 1) {
							lookType = 1;
							page = 1;
							loadData(false, ACTION_LOAD_NEW);
							tvFrameTitle.setText("楼主");
						}
						break;
					case R.id.classify_tv_newest:
						if (lookType != 2) {
							lookType = 2;
							page = 1;
							loadData(false, ACTION_LOAD_NEW);
							tvFrameTitle.setText("最新");
						}
						break;
					default:
						break;
				}
				classifyMenu.dismiss();
			}
		});
		//分享菜单
		btnShare = (ImageButton) findViewById(R.id.post_ib_share);
		shareMenu = new PopupMenu(this, R.layout.share_popup, btnShare);
		shareMenu.setOnClickListener(new int[] { R.id.share_pop_wechat, R.id.share_pop_moment },
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both share targets need the client installed and supporting the API;
						// otherwise a toast is shown and the menu still closes.
						if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
							switch (v.getId()) {
								case R.id.share_pop_wechat:
									new Thread(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent();
											// Sends the post text as plain text straight to the
											// client's share activity, built from a background
											// thread.
											intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
											intent.setAction(Intent.ACTION_SEND);
											intent.setType("text/plain");
											intent.putExtra(Intent.EXTRA_TEXT, json.optString("content"));
											startActivity(intent);
										}
									}).start();
									break;
								case R.id.share_pop_moment:
									// Timeline sharing needs at least one image; refreshView hides
									// this row when picArr is empty.
									if (json.optJSONArray("picArr").length() < 1) {
										Util.showToastS(PostDetails.this, "没有图片，不能分享到朋友圈哦");
										return;
									}
									new Thread(new Runnable() {

										@Override
										public void run() {
											Intent intent = new Intent();
											ArrayList<Uri> imageUris = new ArrayList<Uri>();
											JSONArray picArray = json.optJSONArray("picArr");

											intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
											intent.setAction(Intent.ACTION_SEND_MULTIPLE);
											intent.setType("image/*");
											try {
												for (int i = 0; i < picArray.length(); i++) {
													// Each image is fetched in its "_550." size variant,
													// e.g. "a_100.jpg" becomes "a_550.jpg", and saved
													// locally by BitmapManager so a file Uri can be
													// shared.
													String url = picArray.optJSONObject(i).optString("file_path").replace("_100.", "_550.");
													File f = bmpManager.getPicFile(url, PostDetails.this);
													imageUris.add(Uri.fromFile(f));
												}
												intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
												startActivity(intent);
											} catch (NullPointerException e) {
												e.printStackTrace();
												handler.sendEmptyMessage(-1);
											}
										}
									}).start();
									// Shown at once while the background thread is still
									// downloading the images.
									Util.showToastS(PostDetails.this, "正在下载图片，请稍后");
									break;
							}
						} else {
							Util.showToastS(PostDetails.this, "未安装微信或者微信不可用");
						}
						shareMenu.dismiss();
					}
				});
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_RECEIVER);
		// Reloads page 1 only for an ACTION_SETCOMMENT broadcast carrying this post's fsArtID. The
		// ACTION_SETARTDEL broadcasts this screen sends itself fall into the default branch and
		// are ignored here.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				switch (intent.getIntExtra("action", 0)) {
					case ACTION_SETCOMMENT:
						if (fsArtID == intent.getIntExtra("fsArtID", 0)) {
							page = 1;
							loadData(true, ACTION_LOAD_NEW);
						}
						break;
					default:
						break;
				}
			}
		};
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
		// Long-pressing a comment row opens the report dialog in comment mode. Rows with a
		// non-positive id, such as the header view, are ignored, and returning false leaves the
		// event unconsumed.
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!app.isLogin()) {
					Util.showToastS(PostDetails.this, "登录后才能操作哦~");
					Intent i = new Intent(PostDetails.this, UserLogin.class);
					startActivity(i);
				} else if (json != null && id > 0) {
					reportType = 1;
					reportCommentID = (int) id;
					reportDialog.show();
				}
				return false;
			}
		});
	}

	/**
	 * Handles the screen's button clicks by view id; most actions require loaded data (json
	 * non-null) and a logged-in user, and otherwise send the user to UserLogin.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.post_ib_back:
				finish();
				break;
			case R.id.post_tv_delete:
				// Deletion runs only after confirmation, and the handler's ACTION_SETARTDEL branch
				// broadcasts the change and closes the screen on success.
				new AlertDialog.Builder(this).setTitle("删除").setMessage("确定删除该帖子？").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = handler.obtainMessage(ACTION_SETARTDEL);
								HashMap<String, Object> params = new HashMap<String, Object>() {
									{
										put("action", "setArticleDel");
										put("userid", app.getLoginUid());
										put("fs_art_id", fsArtID);
									}
								};
								try {
									msg.obj = app.getResult(API_URL + "guanai_quanzi.jsp", params, "fs_id");
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.sendMessage(msg);
							}
						}).start();
					}
				}).setNegativeButton(R.string.cancel, null).show();
				break;
			case R.id.post_tv_comment:
				if (json != null) {
					if (app.isLogin()) {
						//评论
						commentDialog.show();
						// Requested again after show so the input gets focus and the focus
						// listener raises the keyboard.
						edtInput.requestFocus();
					} else {
						Util.showToastS(this, "登录后才能操作哦~");
						Intent i = new Intent(this, UserLogin.class);
						startActivity(i);
					}
				}
				break;
			case R.id.post_tv_collect:
				if (json != null) {
					if (app.isLogin()) {
						//收藏
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = handler.obtainMessage(ACTION_SETFAVORITES);
								HashMap<String, Object> params = new HashMap<String, Object>() {
									{
										put("action", "setFavoritesAdd");
										put("userid", app.getLoginUid());
										put("fs_art_id", fsArtID);
										// Toggles the favourite: is_shoucang is 1 when
										// mem_yi_shoucang is 0, e.g. not yet favourited (0) sends
										// 1 and favourited (1) sends 0.
										put("is_shoucang", json.optInt("mem_yi_shoucang", 0) == 0 ? 1 : 0);
									}
								};
								try {
									msg.obj = app.getResult(API_URL + "guanai_quanzi.jsp", params, null);
								} catch (AppException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.sendMessage(msg);
							}
						}).start();
					} else {
						Util.showToastS(this, "登录后才能操作哦~");
						Intent i = new Intent(this, UserLogin.class);
						startActivity(i);
					}
				}
				break;
			case R.id.post_ib_share:
				if (json != null)
					shareMenu.show();
				break;
			case R.id.post_tv_report:
				if (json != null) {
					if (app.isLogin()) {
						//举报
						reportType = 0;
						reportCommentID = 0;
						reportDialog.show();
					} else {
						Util.showToastS(this, "登录后才能操作哦~");
						Intent i = new Intent(this, UserLogin.class);
						startActivity(i);
					}
				}
				break;
			case R.id.post_tv_zhiding:
				// The button stays disabled until the handler's ACTION_SETTOPIC_YES branch or the
				// stick dialog's cancel paths re-enable it.
				tvZhiDing.setClickable(false);
				if (json != null) {
					// A pinned post asks why it is being unpinned; an unpinned post is pinned
					// directly with is_top 1.
					if (json.optInt("is_top", 0) == 1) {
						stickDialog.show();
					} else
						stickPost(1);
				}
				break;
			case R.id.post_tv_jiajing:
				// Disabled until the ACTION_SETTOPIC reply re-enables it in the handler.
				tvJiaJing.setClickable(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						Message msg = handler.obtainMessage(ACTION_SETTOPIC);
						HashMap<String, Object> params = new HashMap<String, Object>() {
							{
								put("action", "setArticleJing");
								put("userid", app.getLoginUid());
								put("fs_art_id", fsArtID);
								// Toggles the featured flag the same way the favourite toggle
								// does: current is_jing 0 sends 1, and anything else sends 0.
								put("is_jing", json.optInt("is_jing") == 0 ? 1 : 0);
							}
						};
						try {
							msg.obj = app.getResult(API_URL + "guanai_quanzi.jsp", params, "fs_art_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					}
				}).start();
				break;
			case R.id.post_ll_title:
				classifyMenu.show();
				break;
			case R.id.post_tv_like:
				if (json != null) {
					if (app.isLogin()) {
						//赞
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = handler.obtainMessage(ACTION_LIKE);
								HashMap<String, Object> params = new HashMap<String, Object>() {
									{
										put("action", "setArticleLoveAdd");
										put("userid", app.getLoginUid());
										put("fs_art_id", fsArtID);
									}
								};
								try {
									msg.obj = app.getResult(API_URL + "guanai_quanzi.jsp", params, "now_num");
								} catch (AppException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.sendMessage(msg);
							}
						}).start();
					} else {
						Util.showToastS(this, "登录后才能操作哦~");
						Intent i = new Intent(this, UserLogin.class);
						startActivity(i);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 刷新界面
	 */
	private void refreshView() {
		// The header is inflated and added only once; later refreshes reuse the same views and
		// only rebind their content.
		if (listView.getHeaderViewsCount() < 1) {
			// The post-only views (author, badges, admin controls) are found only for fsType 0, so
			// they stay null for articles, and every later use is guarded by fsType == 0.
			if (fsType == 0) {
				headView = LayoutInflater.from(this).inflate(R.layout.post_details, null);
				tvNick = (TextView) headView.findViewById(R.id.post_tv_nick);
				tvFsName = (TextView) headView.findViewById(R.id.post_tv_fsname);
				ivIcon = (ImageView) headView.findViewById(R.id.post_iv_icon);
				tvTop = (TextView) headView.findViewById(R.id.post_tv_top);
				tvEssence = (TextView) headView.findViewById(R.id.post_tv_essence);
				tvNotice = (TextView) headView.findViewById(R.id.post_tv_notice);
				llController = (LinearLayout) headView.findViewById(R.id.post_ll_controller);
				tvZhiDing = (TextView) headView.findViewById(R.id.post_tv_zhiding);
				tvJiaJing = (TextView) headView.findViewById(R.id.post_tv_jiajing);
			} else {
				headView = LayoutInflater.from(this).inflate(R.layout.article_details, null);
			}
			tvArtTitle = (TextView) headView.findViewById(R.id.post_tv_title);
			tvTime = (TextView) headView.findViewById(R.id.post_tv_time);
			tvLikeMore = (TextView) headView.findViewById(R.id.post_tv_like_more);
			tvArtContent = (TextView) headView.findViewById(R.id.post_tv_content);

			ivPhotos = new ImageView[photoIDs.length];
			for (int i = 0; i < photoIDs.length; i++) {
				ivPhotos[i] = (ImageView) headView.findViewById(photoIDs[i]);
			}
			ivIcons = new ImageView[iconIDs.length];
			for (int i = 0; i < iconIDs.length; i++) {
				ivIcons[i] = (ImageView) headView.findViewById(iconIDs[i]);
			}
			listView.addHeaderView(headView);
		}
		if (json != null) {
			if (fsType == 0) {
				tvNick.setText(json.optString("mem_name"));
				tvFsName.setText(json.optString("fs_name"));
				// Reads json at click time, so the circle id comes from the latest response.
				tvFsName.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(PostDetails.this, QuanZi.class);
						i.putExtra("fsid", json.optInt("fs_id"));
						startActivity(i);
					}
				});
				String url = json.optString("mem_headpic");
				if (!StringUtils.isEmpty(url) && url.startsWith("http://"))
					bmpManager.loadBitmap(url, ivIcon);
				// The pin and feature controls appear only when the response marks the user as an
				// admin.
				if (json.optInt("is_guanliyuan", 0) > 0)
					llController.setVisibility(View.VISIBLE);
			}
			tvArtTitle.setText(json.optString("article_title"));
			tvTime.setText(json.optString("create_time"));
			tvArtContent.setText(json.optString("content"));
			// Once liked, the like button is disabled and shows the count, e.g. love_num 7 gives
			// "已赞(7)".
			if (json.optInt("mem_yi_zan", 0) != 0) {
				tvLike.setText("已赞(" + json.optInt("love_num", 0) + ")");
				tvLike.setEnabled(false);
			} else {
				tvLike.setText("赞(" + json.optInt("love_num", 0) + ")");
			}
			tvComment.setText("评论(" + json.optInt("comment_num", 0) + ")");
			if (json.optInt("mem_yi_shoucang", 0) != 0) {
				tvCollect.setText("已收藏");
				tvCollect.setSelected(true);
			} else {
				tvCollect.setText("收藏");
				tvCollect.setSelected(false);
			}
			// A reported post disables the report button; the page 1 reload after a post report
			// picks up the new mem_yi_jubao flag.
			if (json.optInt("mem_yi_jubao", 0) != 0) {
				tvReport.setText("已举报");
				tvReport.setEnabled(false);
			} else {
				tvReport.setText("举报");
				tvReport.setEnabled(true);
			}
			if (fsType == 0) {
				if (json.optInt("is_top", 0) == 1) {
					tvTop.setVisibility(View.VISIBLE);
					tvZhiDing.setSelected(true);
					tvZhiDing.setText("取消置顶");
				} else {
					tvTop.setVisibility(View.GONE);
					tvZhiDing.setSelected(false);
					tvZhiDing.setText("置顶");
				}

				if (json.optInt("is_jing", 0) != 0) {
					tvEssence.setVisibility(View.VISIBLE);
					tvJiaJing.setSelected(true);
					tvJiaJing.setText("取消加精");
				} else {
					tvEssence.setVisibility(View.GONE);
					tvJiaJing.setSelected(false);
					tvJiaJing.setText("加精");
				}

				if (json.optInt("is_gong", 0) != 0) {
					tvNotice.setVisibility(View.VISIBLE);
				} else
					tvNotice.setVisibility(View.GONE);
			}

			JSONArray picArray = json.optJSONArray("picArr");
			String url;
			// The timeline share row is shown only when there is at least one picture.
			if (picArray != null && picArray.length() > 0) {
				shareMenu.findViewById(R.id.share_pop_moment).setVisibility(View.VISIBLE);
			} else
				shareMenu.findViewById(R.id.share_pop_moment).setVisibility(View.GONE);
			// At most 9 pictures are shown, one per ivPhotos slot; extra entries are skipped.
			for (int i = 0; picArray != null && i < picArray.length() && i < 9; i++) {
				url = picArray.optJSONObject(i).optString("file_path");
				// A lone picture is swapped to its larger "_550." variant and stretched to full
				// width below, keeping its aspect ratio.
				if (picArray.length() == 1 && url.contains("_100.")) {
					url = url.replace("_100.", "_550.");
				}
				if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
					bmpManager.loadBitmap(url, ivPhotos[i]);
				}
				if (picArray.length() == 1) {
					ivPhotos[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					ivPhotos[i].setAdjustViewBounds(true);
					ivPhotos[i].setScaleType(ScaleType.FIT_CENTER);
				}
				ivPhotos[i].setVisibility(View.VISIBLE);
				// The full picture array is stored on each view so the click handler can build the
				// viewer list without touching json.
				ivPhotos[i].setTag(picArray);
				ivPhotos[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONArray array = (JSONArray) v.getTag();
						List<String> strings = new ArrayList<String>();
						String url;
						// Builds the viewer list from each entry's file_readme value, using a
						// fixed fallback address when that value is empty or not http, and upsizes
						// "_100." names. The tapped view's index in photoIDs becomes the start
						// position.
						for (int i = 0; i < array.length() && i < photoIDs.length; i++) {
							url = array.optJSONObject(i).optString("file_readme");
							if (StringUtils.isEmpty(url) || !url.startsWith("http://")) {
								url = "http://app.sample.example:80";
							}
							if (url.contains("_100."))
								strings.add(url.replace("_100.", "_550."));
							else
								strings.add(url);
						}
						Intent i = new Intent(PostDetails.this, ImageShower.class);
						i.putStringArrayListExtra("images", (ArrayList<String>) strings);
						for (int j = 0; j < photoIDs.length; j++) {
							if (v.getId() == photoIDs[j]) {
								i.putExtra("position", j);
								break;
							}
						}
						startActivity(i);
					}
				});
			}
			JSONArray likeArray = json.optJSONArray("loveArr");
			// Shows up to 5 liker avatars. Each avatar's tag holds love_user_id, and a tap opens
			// that user's homepage only for a positive id.
			for (int i = 0; i < likeArray.length() && i < 5; i++) {
				JSONObject likeObject = likeArray.optJSONObject(i);
				url = likeObject.optString("mem_headpic");
				if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
					bmpManager.loadBitmap(url, ivIcons[i]);
				}
				ivIcons[i].setVisibility(View.VISIBLE);
				ivIcons[i].setTag(likeObject.optInt("love_user_id"));
				ivIcons[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int userID = (Integer) v.getTag();
						if (userID > 0) {
							Intent i = new Intent(PostDetails.this, PersonalHomepage.class);
							i.putExtra("userID", userID);
							startActivity(i);
						}
					}
				});
			}
			// Counts the likers beyond the five shown, e.g. 8 likers gives "等3人觉得很赞".
			if (likeArray.length() > 5) {
				tvLikeMore.setText("等" + (likeArray.length() - 5) + "人觉得很赞");
				tvLikeMore.setVisibility(View.VISIBLE);
			}
		}
		// listAdapter was rebuilt from this same response just before refreshView was called.
		listView.setAdapter(listAdapter);
		long currentTime = new Date().getTime();
		// If the data is more than 3600 seconds old and the network is up, a pull-refresh starts
		// automatically, at most 3 times. For example, a refresh_time two hours ago triggers it
		// while retryTime is 0, 1 or 2.
		refreshTime = json.optLong("refresh_time", currentTime / 1000);
		pullListView.setLastUpdatedLabel(dateFormat.format(new Date(refreshTime * 1000)));
		if (currentTime / 1000 - refreshTime > 3600 && app.isNetworkConnected() && retryTime < 3) {
			pullListView.doPullRefreshing(true, 0);
			retryTime++;
		}
		// pagesize is the page count: with pagesize 4, pull-up stays enabled on pages 1 to 3 and
		// is off on page 4. A missing pagesize defaults to page, which disables it.
		if (json.optInt("pagesize", page) > page)
			pullListView.setPullLoadEnabled(true);
		else
			pullListView.setPullLoadEnabled(false);
	}

	private boolean iLike() {
		JSONArray likeArray = json.optJSONArray("loveArr");
		for (int i = 0; i < likeArray.length(); i++) {
			if (likeArray.optJSONObject(i).optInt("love_user_id") == app.getLoginUid())
				return true;
		}
		return false;
	}

	/**
	 * 置顶
	 * @param isTop 取消置顶的原因 0-自己取消，2-违规取消
	 */
	private void stickPost(int isTop) {
		// Sends setArticleTop with is_top 1 to pin, or 0 or 2 to unpin for the stated reason; the
		// reply comes back as ACTION_SETTOPIC_YES.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage(ACTION_SETTOPIC_YES);
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "setArticleTop");
						put("userid", app.getLoginUid());
						put("fs_art_id", fsArtID);
						put("is_top", isTop);
					}
				};
				try {
					msg.obj = app.getResult(API_URL + "guanai_quanzi.jsp", params, "fs_art_id");
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the main thread when the activity is built, so every reply from the worker
	 * threads is handled on the UI thread. A null msg.obj means the request threw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ACTION_SETCOMMENT: {//发表评论
					// On success, reloads the comments, drops focus and hides the keyboard, then
					// closes the dialog. The send button is restored whatever the outcome, so the
					// user can retry.
					if (msg.obj != null) {
						Result result = ((Result) msg.obj);
						if (result.OK()) {
							page = 1;
							loadData(true, ACTION_LOAD_NEW);
							edtInput.clearFocus();
							btnSend.requestFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(edtInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							commentDialog.dismiss();
						}
						Util.showToastS(PostDetails.this, result.getMessage());
					} else
						Util.showToastS(PostDetails.this, R.string.unknow_error);
					btnSend.setText("发送");
					btnSend.setClickable(true);
					break;
				}
				// Handles both like and favourite replies, which share this code; a success
				// reloads page 1 so the counters and labels update.
				case ACTION_LIKE: {//赞、收藏
					if (msg.obj != null) {
						Result result = ((Result) msg.obj);
						if (result.OK()) {
							page = 1;
							loadData(true, ACTION_LOAD_NEW);
						}
						Util.showToastS(PostDetails.this, result.getMessage());
					} else {
						Util.showToastS(PostDetails.this, R.string.unknow_error);
					}
					break;
				}
				case ACTION_SETTOPIC_YES: {//置顶
					if (msg.obj != null) {
						Result result = ((Result) msg.obj);
						// Besides reloading, tells other listeners of BROADCAST_RECEIVER that the
						// post changed, passing the author id and circle id from json.
						if (result.OK()) {
							page = 1;
							loadData(true, ACTION_LOAD_NEW);
							Intent i = new Intent();
							i.setAction(BROADCAST_RECEIVER);
							i.putExtra("action", ACTION_SETARTDEL);
							i.putExtra("userID", json.optInt("mem_userid"));
							i.putExtra("fsID", json.optInt("fs_id"));
							sendBroadcast(i);
						}
						Util.showToastS(PostDetails.this, result.getMessage());
					} else {
						Util.showToastS(PostDetails.this, R.string.unknow_error);
					}
					// Re-enabled after any reply so the pin button can be used again.
					tvZhiDing.setClickable(true);
					break;
				}
				case ACTION_SETTOPIC: {//加精
					if (msg.obj != null) {
						Result result = ((Result) msg.obj);
						if (result.OK()) {
							page = 1;
							loadData(true, ACTION_LOAD_NEW);
							Intent i = new Intent();
							i.setAction(BROADCAST_RECEIVER);
							i.putExtra("action", ACTION_SETARTDEL);
							i.putExtra("userID", json.optInt("mem_userid"));
							i.putExtra("fsID", json.optInt("fs_id"));
							sendBroadcast(i);
						}
						Util.showToastS(PostDetails.this, result.getMessage());
					} else {
						Util.showToastS(PostDetails.this, R.string.unknow_error);
					}
					tvJiaJing.setClickable(true);
					break;
				}
				case ACTION_SETREPORT: {//举报
					if (msg.obj != null) {
						Result result = ((Result) msg.obj);
						if (result.OK()) {
							// Only a whole-post report reloads, so the report button switches to
							// its reported state; a comment report only shows the message.
							if (reportType == 0) {
								page = 1;
								loadData(true, ACTION_LOAD_NEW);
							}
						}
						Util.showToastS(PostDetails.this, result.getMessage());
					} else {
						Util.showToastS(PostDetails.this, R.string.unknow_error);
					}
					break;
				}
				case ACTION_SETARTDEL: {//删除帖子
					if (msg.obj != null) {
						Result result = ((Result) msg.obj);
						// On success, other screens are notified with the post's author and circle
						// ids before this screen closes.
						if (result.OK()) {
							Intent i = new Intent();
							i.setAction(BROADCAST_RECEIVER);
							i.putExtra("action", ACTION_SETARTDEL);
							i.putExtra("userID", json.optInt("mem_userid"));
							i.putExtra("fsID", json.optInt("fs_id"));
							sendBroadcast(i);
							finish();
						}
						Util.showToastS(PostDetails.this, result.getMessage());
					} else{
						Util.showToastS(PostDetails.this, R.string.unknow_error);
					}
					break;
				}
				case ACTION_LOAD_NEW: {//列表数据加载完成
					if (msg.obj != null) {
						json = (JSONObject) msg.obj;
						// "type" true marks a good response. A new adapter is built from it and
						// the header rebound; otherwise the server's msg or a generic error is
						// shown. json is replaced in both cases.
						if (json.optBoolean("type", false)) {
							listAdapter = new CommentListAdapter(PostDetails.this, json);
							refreshView();
						} else {
							Util.showToastS(PostDetails.this, json.optString("msg", getString(R.string.unknow_error)));
						}
					} else {
						Util.showToastS(PostDetails.this, R.string.load_failed);
					}
					// Always ends the pull-down animation, including the first load, which was not
					// started by a pull.
					pullListView.onPullDownRefreshComplete();
					break;
				}
				case ACTION_LOAD_MORE: {//列表加载更多数据完成
					if (msg.obj != null) {
						json = (JSONObject) msg.obj;
						if (json.optBoolean("type", false)) {
							// Appends the new page's comments to the existing adapter instead of
							// replacing it, then recomputes whether a further page exists.
							listAdapter.addData(json.optJSONArray("comArr"));
							listAdapter.notifyDataSetChanged();
							if (json.optInt("pagesize", page) > page)
								pullListView.setPullLoadEnabled(true);
							else
								pullListView.setPullLoadEnabled(false);
						} else {
							// Undoes the increment made in onPullUpToRefresh so the next pull asks
							// for the same page again.
							page--;
							Util.showToastS(PostDetails.this, json.optString("msg", getString(R.string.unknow_error)));
						}
					} else {
						page--;
						Util.showToastS(PostDetails.this, R.string.load_failed);
					}
					pullListView.onPullUpRefreshComplete();
					break;
				}
				// Sent by the timeline share thread when an image could not be fetched.
				case -1: {
					Util.showToastS(PostDetails.this, R.string.msg_load_image_fail);
				}
				default:
					break;
			}
		}

	};

	/**
	 * 获取帖子实体
	 */
	private void loadData(final boolean isRefresh, final int action) {
		// Fetches the detail and one page of comments using the current lookType and page; the
		// reply goes to the handler under the caller's action code, ACTION_LOAD_NEW or
		// ACTION_LOAD_MORE.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage(action);
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getArticleDetail");
						put("userid", app.getLoginUid());
						put("fs_art_id", fsArtID);
						put("look_type", lookType);
						put("pages", page);
					}
				};
				// Cache key concatenated with no separators, e.g. user 12, post 345, lookType 0,
				// page 2 give "getArticleDetail1234502".
				String key = "getArticleDetail" + app.getLoginUid() + fsArtID + lookType + page;
				try {
					// isRefresh is passed through to getJSONObject with the key. The first load
					// and filter changes pass false, while pulls, broadcasts and post-action
					// reloads pass true.
					msg.obj = app.getJSONObject(key, API_URL + "guanai_quanzi.jsp", isRefresh, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
