/*
 * Shows and extends the conversation thread for one problem id. loadData fetches the thread on a
 * worker thread and hands it to txHandler, which replaces listData and refreshes the
 * pull-to-refresh list. The user can reply with text, emoji picked from paged grids, a gallery
 * image, a camera photo or a held-button voice clip. SendMsg appends a local entry at once, writes
 * the updated list into the disk cache under the key loadData reads, posts the message and any
 * attachment on a worker thread, reloads the thread and reports the outcome to the `handle`
 * handler. Intent extras read in init decide which footer controls initview shows, and
 * onActivityResult reacts to the screens opened with request codes 0 to 4.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.utils.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppException;
import net.tortavia.app.ui.util.SoundMeter;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.DoctorChatContentAdapter;
import net.velsaro.app.adapter.DoctorChatContentBqAdapter;
import net.velsaro.app.adapter.MyViewPagerAdapter;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.Doc;
import net.velsaro.app.api.StringUtil;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.LoadingDialog;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class DoctorChatContent extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Attachments for the next send. Every caller uses the single key "img0", so at most one file
	 * is pending; SendMsg uploads it and clears the map after the server call.
	 */
	Map<String, File> files;
	private ImageView btn_biaoqin;
	private Button btn_sendphoto;
	private Button btn_sendpic;
	private Button btn_sendMsg;
	private Button btn_pinglun;
	private Button btn_tiwen;
	private TextView tv_title;
	private ImageView img1;
	private ImageView sc_img1;
	private ImageView ivPopUp;
	private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_rcding,
			voice_rcd_hint_tooshort;
	private RelativeLayout rl_bottom;
	private LinearLayout del_re;
	private ImageView volume;
	private TextView btn_rcd, btn_overqus;
	private SoundMeter mSensor;
	private RelativeLayout bqfootlayout;
	private LinearLayout ll_zhuiwen;
	private LinearLayout ll_pinglun;
	/**
	 * Main-thread handler that runs the recording hint switches and the amplitude poll loop;
	 * stop() removes the poll and sleep tasks from it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Millisecond timestamps of the press and release on the record button; startVoiceT also names
	 * the clip as that number followed by ".amr".
	 */
	private long startVoiceT, endVoiceT;
	private LoadingDialog loading;  
    private InputMethodManager imm;
    List<Doc> bqapps = null;
    private ArrayList<GridView> bqarray = null;
    private MyViewPagerAdapter bqadapter;
    private ViewPager bqviewPager;
    private ListView lvMsg;
	private AppContext app;
	/**
	 * Emoji per grid page: with 89 emoji, bqinitViews builds ceil(89/24) = 4 pages, the last
	 * holding 17.
	 */
	private static final int APP_PAGE_SIZE = 24;
	/**
	 * Page index passed to loadData; pull-up raises it only while it is below mnPageCount.
	 */
	private int mnCurpage = 1;
	private int mnPageCount = 0;
	/**
	 * Index of the page dot currently drawn as selected, kept by bqchangePointView.
	 */
	private int countpage = 0;
	/**
	 * Recording state for onTouchEvent: 1 idle, 2 recording. A press starts a clip only in state 1
	 * and a release ends one only in state 2, so a repeated press or release is ignored.
	 */
	private int flag = 1;

	/**
	 * is_my, yi_statu, yi_pinglun, yi_huifu and problem_id are copied from the intent extras in
	 * init and read by initview and by the send and load threads.
	 */
	boolean is_my;
	int yi_statu;
	int yi_pinglun;
	int yi_huifu;
	int problem_id;
	/**
	 * True while the too-short hint shows; the delayed runnable from a press then leaves the
	 * recording hint hidden.
	 */
	private boolean isShosrt = false;
	/**
	 * True in hold-to-talk mode, toggled by ivPopUp; onTouchEvent skips all recording logic while
	 * it is false.
	 */
	private boolean btn_vocie = false;
	/**
	 * Number of emoji drawables, named f000 to f088.
	 */
	public static final int express_counts = 89;
	/**
	 * Audio settings used by RecordThread: 8 kHz, mono, 16-bit PCM.
	 */
	public static final int SAMPLE_RATE_IN_HZ = 8000;
	public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private String voiceName;
	private String docstring = "";
	private String title = "";
	String datestr;

	private List<Doc> listData;
	private DoctorChatContentAdapter tixinglistAdapter;

	private int sendingCount = 0;
	/**
	 * Milliseconds between amplitude polls while recording.
	 */
	private static final int POLL_INTERVAL = 300;

	 private PullToRefreshListView tixinglist;
	 private TextView tixinglist_text;
	 
	 private Handler txHandler;

	 /**
	  * Refresh time in seconds: the handler multiplies it by 1000 for the list label, and SendMsg
	  * writes it into the cached thread.
	  */
	 long refresh_time = 0;
	 int day = 30;
	 /**
	  * Application property keys; the text watcher stores the current draft under tempTweetKey on
	  * every change.
	  */
	 private String tempTweetKey = "temp_tweet";
	 private String tempTweetImageKey = "temp_tweet_image";
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// photoUri is restored before anything else so that a camera result arriving after the
		// activity is recreated still finds its file.
		if (savedInstanceState != null)
			photoUri = savedInstanceState.getParcelable("photoUri");
		setContentView(R.layout.doctorchat_content);
		// init must come first because initview reads the intent flags and hands listData to the
		// adapter, and initData needs the adapter and list view that initview creates.
		init();
		initview();
		initData();
	}
	public void initview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title
		.setOnClickListener(UIHelper.finish(this));
		btn_biaoqin = (ImageView) findViewById(R.id.btn_biaoqin);
		btn_sendMsg = (Button) findViewById(R.id.btn_sendMsg);
		btn_pinglun = (Button) findViewById(R.id.btn_pinglun);
		btn_tiwen = (Button) findViewById(R.id.btn_tiwen);
		btn_sendpic = (Button) findViewById(R.id.btn_sendpic);
		btn_sendphoto = (Button) findViewById(R.id.btn_sendphoto);

		btn_rcd = (TextView) findViewById(R.id.btn_rcd);
		btn_overqus = (TextView) findViewById(R.id.btn_overqus);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

		ivPopUp = (ImageView) findViewById(R.id.ivPopUp);
		ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
		img1 = (ImageView) findViewById(R.id.img1);
		sc_img1 = (ImageView) findViewById(R.id.sc_img1);
		del_re = (LinearLayout) findViewById(R.id.del_re);
		volume = (ImageView) findViewById(R.id.volume);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);

		ivPopUp.setOnClickListener(this);
		btn_sendMsg.setOnClickListener(this);
		btn_pinglun.setOnClickListener(this);
		btn_biaoqin.setOnClickListener(this);
		btn_tiwen.setOnClickListener(this);
		btn_sendpic.setOnClickListener(this);
		btn_sendphoto.setOnClickListener(this);

		ll_zhuiwen = (LinearLayout) findViewById(R.id.ll_zhuiwen);

		// Own question not yet commented: the reply area stays and the comment button shows only
		// after at least one doctor reply. Otherwise the reply area and comment button are hidden,
		// and the ask button shows for someone else's question or the ended label for one's own.
		// bqfootlayout is looked up only in the first branch.
		if(is_my&&yi_pinglun<=0){
			if (yi_huifu < 1) {
				ll_pinglun.setVisibility(View.GONE);
			} 
			bqfooterinit();
		}else{
			ll_zhuiwen.setVisibility(View.GONE);
			btn_pinglun.setVisibility(View.GONE);
			if(!is_my){
				btn_tiwen.setVisibility(View.VISIBLE);
			}else{
					btn_overqus.setVisibility(View.VISIBLE);
			}
		}
		mSensor = new SoundMeter();
		// Saves the draft to an application property on every edit so the text is kept outside
		// this activity.
		et_sendmessage.addTextChangedListener(new TextWatcher(){   
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
           	 ((AppContext) getApplication()).setProperty(tempTweetKey, s.toString());
            }  
      
            @Override  
            public void afterTextChanged(Editable s) {  
                   
            }  
      
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {   
            }  
           });
		// Returning false leaves the touch unconsumed; recording is driven by the activity's
		// onTouchEvent instead.
		btn_rcd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;

			}
		});

		tixinglistAdapter = new DoctorChatContentAdapter(this,
				listData, yi_statu);
		tixinglist = (PullToRefreshListView) findViewById(R.id.listview);
		// Pull-up and scroll loading are off, so pull-down is the usual way to reload.
		tixinglist.setPullLoadEnabled(false);
		tixinglist.setScrollLoadEnabled(false);
		lvMsg = tixinglist.getRefreshableView();
		lvMsg.setAdapter(tixinglistAdapter);

		tixinglist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Action 2 reloads the current page as a refresh; action 3 below loads the
						// next page.
						loadData(mnCurpage, txHandler, 2);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (mnCurpage < mnPageCount) {
							mnCurpage++;
							loadData(mnCurpage, txHandler, 3);
						}
					}
				});
		// Touching the message list hides the keyboard and the emoji panel.
		lvMsg.setOnTouchListener(new MyOnTouchListener());
	}
	
	public void init() {
		app = (AppContext) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Defaults when an extra is missing: not own, yi_pinglun 1 (treated as already commented),
		// no replies, id 0, yi_statu 1.
		is_my = getIntent().getBooleanExtra("is_my", false);
		yi_pinglun = getIntent().getIntExtra("yi_pinglun", 1);
		yi_huifu = getIntent().getIntExtra("yi_huifu", 0);
		problem_id = getIntent().getIntExtra("id", 0);
		yi_statu = getIntent().getIntExtra("yi_statu", 1);
		
		// These lists must exist before initview, since the adapter is built over listData;
		// txHandler later refills this same list and calls notifyDataSetChanged.
		files = new HashMap<String, File>();
		listData = new ArrayList<Doc>();
		bqapps = new ArrayList<Doc>();
		bqarray = new ArrayList<GridView>();
	}
	private EditText et_sendmessage;

	public void bqfooterinit() {
		bqfootlayout = (RelativeLayout) findViewById(R.id.bqfootlayout);
	}
	/**
	 * Tag 1 marks the keyboard as wanted; showOrHideIMM shows it for a non-null tag and hides it
	 * for null.
	 */
	private void showIMM(){
		et_sendmessage.setTag(1);
		showOrHideIMM();
		bqfootlayout.setVisibility(View.GONE);
	}
    public void hideIMM(View view){
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        }
    }
	private void showOrHideIMM(){
        if(et_sendmessage.getTag() == null){
            imm.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        }else{
            imm.showSoftInput(et_sendmessage, 0);
        }
    }
	/**
	 * Draws the dot at countpage as unselected and the dot at pos as selected. If either child is
	 * missing it returns without touching countpage.
	 */
	public void bqchangePointView(int pos) {
		LinearLayout linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View preView = linear.getChildAt(countpage);
		View v = linear.getChildAt(pos);
		if (preView == null || v == null) {
			return;
		}
		ImageView previmg = (ImageView) preView;
		ImageView img = (ImageView) v;
		previmg.setBackgroundResource(R.drawable.kakalib_huoyan_download1_clicked);
		img.setBackgroundResource(R.drawable.kakalib_huoyan_download_clicked);
		countpage = pos;
	}

	/**
	 * Builds one Doc per emoji holding the drawable id found by name, e.g. i = 7 gives "f007".
	 * Each grid page gets the whole list plus its page index and `handle`, and a page dot is added
	 * per page, the first drawn selected. Each call appends to bqapps.
	 */
	public void bqinitViews() {
		for (int i = 0; i < express_counts; i++) {
			int appicon = StringUtil.getResourceId(R.drawable.class, String.format("f%03d", i));
			Doc doc = new Doc();
			doc.putIn("appicon", appicon);
			bqapps.add(doc);
		}
		LinearLayout linear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        int pageCount = (int) Math.ceil(bqapps.size() * 1.0 / APP_PAGE_SIZE);
        bqarray = new ArrayList<GridView>();
        for (int i = 0; i < pageCount; i++) {
            GridView view0 = new GridView(this);
            view0.setAdapter(new DoctorChatContentBqAdapter(this, bqapps, i, handle));
            view0.setNumColumns(6);
            final int index = i;
            view0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                	// Turns the position within a page into a list index: position 5 on page 2
                	// gives 5 + 2 * 24 = 53, so the code "f053" is inserted.
                	position = position + index*APP_PAGE_SIZE;
                	Bitmap bitmap = BitmapFactory.decodeResource(DoctorChatContent.this.getResources(), bqapps.get(position).getIn("appicon"));
                	ImageSpan span = new ImageSpan(bitmap); 
                	String msg = String.format("f%03d", position);
                	SpannableString spannable = new SpannableString(msg);  
                	// The image span covers the whole code, so the box shows a picture while the
                	// text that is sent is the code itself.
                	spannable.setSpan(span, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                	et_sendmessage.append(spannable);
                	bqfootlayout.setVisibility(View.GONE);
                }
            });
            bqarray.add(view0);
            ImageView img = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 0, 10, 0);
			img.setLayoutParams(params);
			img.setPadding(5, 0, 5, 0);
			img.setVisibility(View.VISIBLE);
			if (i == 0) {
				img.setBackgroundResource(R.drawable.kakalib_huoyan_download_clicked);
			} else {
				img.setBackgroundResource(R.drawable.kakalib_huoyan_download1_clicked);
			}
			linear.addView(img);
        } 
	}

	/**
	 * Drives recording from touches that reach the activity, and only in voice mode. Without
	 * external storage it shows a toast and returns false before anything else.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!Environment.getExternalStorageDirectory().exists()) {
			Toast.makeText(DoctorChatContent.this, "No SDCard",
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (btn_vocie) {
			Util.println("1");
			// Window positions of the record button and the cancel zone, compared below with the
			// event coordinates.
			int[] img1_location = new int[2];
			btn_rcd.getLocationInWindow(img1_location);
			int vY = img1_location[1];
			int vX = img1_location[0];
			int[] del_re_location = new int[2];
			del_re.getLocationInWindow(del_re_location);
			int delY = del_re_location[1];
			int delX = del_re_location[0];

			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
				if (!Environment.getExternalStorageDirectory().exists()) {
					Toast.makeText(DoctorChatContent.this, "No SDCard",
							Toast.LENGTH_LONG).show();
					return false;
				}
				Util.println("2");
				// A press starts recording only below and right of the button's top-left corner.
				if (event.getY() > vY && event.getX() > vX) {
					Util.println("3");
					btn_rcd.setBackgroundResource(R.drawable.chat_button_p);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_tooshort.setVisibility(View.GONE);
					// After 10 ms the loading hint gives way to the recording hint, unless the
					// too-short hint has taken over.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShosrt) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding
										.setVisibility(View.VISIBLE);
							}
						}
					}, 10);
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);
					startVoiceT = System.currentTimeMillis();
					voiceName = startVoiceT + ".amr";
					start(voiceName);
					flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
				btn_rcd.setBackgroundResource(R.drawable.chat_button_n);
				if (event.getY() >= delY
						&& event.getY() <= delY + del_re.getHeight()
						&& event.getX() >= delX
						&& event.getX() <= delX + del_re.getWidth()) {
					Util.println("41");
					img1.setVisibility(View.VISIBLE);
					del_re.setVisibility(View.GONE);

					endVoiceT = System.currentTimeMillis();
					stop();
					flag = 1;
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ voiceName);
					if (file.exists()) {
						file.delete();
					}

				} else {
					Util.println("42" + voiceName);
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/" + voiceName);
					if (file.exists()) {
						Util.println("存在" + voiceName);
					}
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					endVoiceT = System.currentTimeMillis();
					Util.println("currentTime:" + System.currentTimeMillis());

					stop();
					flag = 1;
					// The time the button was held, in milliseconds. A value under 1 shows the
					// too-short hint and stops handling this event.
					int time = (int) (endVoiceT - startVoiceT);
					if (time < 1) {
						isShosrt = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_tooshort
										.setVisibility(View.GONE);
								isShosrt = false;
							}
						}, 10);
						return false;
					}
					// The clip goes under the same "img0" key as images, so SendMsg uploads it as
					// the single attachment together with any text in the box.
					files.put("img0", file);
					try {
						SendMsg(null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs for every event in voice mode: above the button the cancel zone shows, and
			// inside it the zone is highlighted and both animations start; lower down the mic
			// image returns.
			if (event.getY() < vY) {
				Util.println("5");
				Animation mLitteAnimation = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc);
				Animation mLitteAnimation2 = AnimationUtils.loadAnimation(this,
						R.anim.cancel_rc2);
				img1.setVisibility(View.GONE);
				del_re.setVisibility(View.VISIBLE);
				del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
				if (event.getY() >= delY
						&& event.getY() <= delY + del_re.getHeight()
						&& event.getX() >= delX
						&& event.getX() <= delX + del_re.getWidth()) {
					del_re
							.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
					sc_img1.startAnimation(mLitteAnimation);
					sc_img1.startAnimation(mLitteAnimation2);
				}
			} else {
				img1.setVisibility(View.VISIBLE);
				del_re.setVisibility(View.GONE);
				del_re.setBackgroundResource(0);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts recording the named file, then schedules the first poll; mPollTask reposts itself, so
	 * polling runs until stop removes it.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes both tasks before anything else so no poll runs on a stopped meter. The meter is
	 * stopped only when the hold lasted more than 1 ms, and the volume icon is reset to its lowest
	 * level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		int time = (int) (endVoiceT - startVoiceT);
		Util.println(endVoiceT + "time:" + time + ";" + startVoiceT);
		if (time > 1) {
			mSensor.stop();
		}
		volume.setImageResource(R.drawable.amp1);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the meter's amplitude, updates the icon and schedules itself again every POLL_INTERVAL
	 * ms.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();

			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	/**
	 * Truncates the amplitude to an int and maps each pair of values to one icon: 5.8 becomes 5
	 * and shows amp3. Values of 12 or more, and negatives, fall to the default icon, amp7.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.amp2);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.amp6);
			break;
		default:
			volume.setImageResource(R.drawable.amp7);
			break;
		}
	}
			
	private void initData() {
		// Created on the main thread, so results from the load thread are applied there. A
		// non-negative `what` replaces listData with the loaded list and ends both refresh states;
		// -1 with an AppException shows its toast. Action 2 ends the refresh states even on
		// failure, so the spinner stops.
		txHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what >= 0) {
					@SuppressWarnings("unchecked")
					List<Doc> list = (List<Doc>) msg.obj;
					listData.clear();
					listData.addAll(list);
					tixinglistAdapter.notifyDataSetChanged();
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
					tixinglist.setHasMoreData(false);
					if (msg.arg1 == 1)
						tixinglist.setLastUpdatedLabel(refresh_time*1000L);
					
				} else if (msg.what == -1 && msg.obj instanceof AppException) {
					((AppException) msg.obj).makeToast(DoctorChatContent.this);
				}
				if (msg.arg1 == 2) {
					tixinglist.onPullDownRefreshComplete();
					tixinglist.onPullUpRefreshComplete();
				}
			}
		};
		// The first load is a refresh of the current page.
		loadData(mnCurpage, txHandler, 2);
	}
	/**
	 * Loads the thread on a new worker thread. Actions 2 and 3 pass isRefresh true. The cache key
	 * joins the user id and problem id, the same key SendMsg writes, so a locally added message
	 * can appear before the server has it.
	 */
	private void loadData(final int pagindex, final Handler handler,
			final int action) {
		 new Thread() {
		        public void run() {
		                Message msg = new Message();
		                boolean isRefresh = false;
		                if (action == 2 || action == 3)
		                        isRefresh = true;
		                String entry = "JSON_CHUNYU_getProblemDetail_"+ user.getId()+"_"+ problem_id;
		                HashMap<String,Object> data = new HashMap<String,Object>() {{
		                	put("action", "getProblemDetail");
	                   	 	put("userid", user.getId());
	                   	 	put("problem_id", problem_id);
		                }};
		                try {
		                	JSONString sr = app.getJSONArray(pagindex, entry,"https://api.example/act/json/chunyu.jsp",isRefresh,data);
		                    // Only the first array element is read. Its dataArr list gives `what`
		                    // 0, a missing dataArr gives -2, and any exception gives -1 with the
		                    // exception in obj.
		                    JSONObject obj = sr.getArrry().getJSONObject(0);
		                    if(obj.has("dataArr")){
		                    	List<Doc> pagesize = JSONString.getlist(obj.getString("dataArr"));
		                    	msg.what = 0;
		                        msg.obj = pagesize;
		                    	Util.println("pagesize "+msg.what);
		                    }else{
		                    	msg.what = -2;
		                    }
		                    
		                } catch (Exception e) {
		                        msg.what = -1;
		                        e.printStackTrace();
		                        msg.obj = e;
		                }
		                // The action travels back in arg1 so the handler can tell a refresh from a
		                // page load.
		                msg.arg1 = action;
		                handler.sendMessage(msg);
		        }
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_biaoqin: 
			// Closing the emoji panel brings the keyboard back; opening it clears the tag and
			// hides the keyboard so the panel is not covered.
			if(bqfootlayout.getVisibility() == View.VISIBLE){
				bqfootlayout.setVisibility(View.GONE);
				btn_biaoqin.setImageResource(R.drawable.add_1);
				showIMM();
			}else{
				bqfootlayout.setVisibility(View.VISIBLE);
				btn_biaoqin.setImageResource(R.drawable.chaoshang);
				et_sendmessage.setTag(null);
				showOrHideIMM();
			}
			break;
		case R.id.et_sendmessage: 
			showIMM();
			break;
		case R.id.btn_pinglun:
			{
				// Request codes used by onActivityResult: 2 for the comment screen, 3 for the ask
				// screen, 0 for the gallery, 1 for the camera.
				Intent intent = new Intent(this, DoctorChatContentEnd.class);
				intent.putExtra("problem_id", problem_id);
				startActivityForResult(intent,2);
			}
			break;
		case R.id.btn_tiwen:
			{
				Intent intent = new Intent(this, DoctorChatContentStart.class);
				intent.putExtra("datestr", datestr);
				startActivityForResult(intent,3);
			}
			break;
		case R.id.btn_sendpic:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_sendphoto:
			Intent innt = new Intent("android.media.action.IMAGE_CAPTURE");
			if (hasSdcard()) {
				// The photo goes to a file at the storage root named by the current time; photoUri
				// is kept so the result handler and a recreated activity can find it.
				String name = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
						.format(new Date()) + ".jpg";
				photoUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), name));
				innt.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(innt, 1);
			} else {

				Util.toastS(this, R.string.no_storage);
			}
			break;
		case R.id.btn_sendMsg:
			// The emptiness check is on the untrimmed text; SendMsg trims it and returns when only
			// spaces remain and nothing is attached.
			if (!et_sendmessage.getText().toString().equals("")) {
				try {
					SendMsg(null);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "提交内容不能为空!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.ivPopUp:
			// Switches between the text bar and the hold-to-talk button, and closes the emoji
			// panel either way.
			if (btn_vocie) {
				btn_rcd.setVisibility(View.GONE);
				rl_bottom.setVisibility(View.VISIBLE);
				btn_vocie = false;
				ivPopUp.setImageResource(R.drawable.chatting_setmode_msg_btn);
			} else {
				rl_bottom.setVisibility(View.GONE);
				btn_rcd.setVisibility(View.VISIBLE);
				ivPopUp.setImageResource(R.drawable.chatting_setmode_voice_btn);
				btn_vocie = true;
			}
			bqfootlayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * uri is a local image path shown in the new entry; it is null for text and voice. The entry
	 * with the user as sender, empty doctor fields and the current time is appended and shown
	 * before the network call, and the box is cleared first so the text cannot be sent twice.
	 */
	public void SendMsg(final String uri) throws UnsupportedEncodingException {
		final String sendmessage = et_sendmessage.getText().toString().trim();
		if (sendmessage.equals("")&&files.size()<1)
			return;
		et_sendmessage.setText("");
		Doc doc = new Doc();
		doc.put("isuser",user.getId());
		doc.put("mem_userid", user.getId());
		doc.put("problem_title", sendmessage);
		doc.put("problem_image", "");
		doc.put("time_str", AjaxXml.Get_Date("now", "HH:MI"));
		doc.put("audio_url", "");

		doc.put("doctor_id", 0);
		doc.put("doctor_title", "");
		doc.put("doctor_name", "");
		doc.put("doctor_image", "");
		if (uri != null && !uri.equals(""))
			doc.put("uri_image", uri);
		listData.add(doc);
		tixinglistAdapter.notifyDataSetChanged();
		new Thread() {
			public void run() {
				Message msg = new Message();
				Result result = null;
				try {
					
					// Writes the whole list, new entry included, into the disk cache under the key
					// loadData uses, so a reload shows the message at once.
					String entry = "JSON_CHUNYU_getProblemDetail_"
							+ user.getId() + "_"
							+ problem_id;
					JSONString js = new JSONString();
					String con = js.Updatefanhui(listData,
							"dataArr", "refresh_time", refresh_time+"");
					app.setDiskCache(entry, con);
					
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("action",
							"createProblemAdd"));
					params.add(new NameValuePair("problem_id", problem_id + ""));
					String tempTweet = sendmessage;
					// The text is URL-encoded as UTF-8, and filenum is added only when an
					// attachment is pending.
					params.add(new NameValuePair("text", URLEncoder.encode(tempTweet, "UTF-8")));
					params.add(new NameValuePair("userid", user.getId() + ""));
					if (files != null && files.size()>0)
						params.add(new NameValuePair("filenum", files.size()+""));
					params.add(new NameValuePair("sign", Util.getDataToken(app, "config", "data_token")));
					result = ApiClient.chunyu_doublesendmsg(app,params,files);
					if(files!=null&&files.size()>0)files.clear();
					if (result.OK()) {
						msg.what = 0;
					} else {
						msg.what = -1;
					}
					msg.obj = result.getMessage();
					// A reload runs after both accepted and refused sends; an exception jumps past
					// it to the -2 result.
					loadData(mnCurpage, txHandler, 2);
				} catch (UnsupportedEncodingException e) {
					msg.what = -2;
					e.printStackTrace();
				} catch (AppException e) {
					msg.what = -2;
					e.printStackTrace();
				} catch (IOException e) {
					msg.what = -2;
					e.printStackTrace();
				}
				// what 0 hides the keyboard after a successful send. -1 shows the server's reason
				// for refusing the message, and -2 that the server could not be reached.
				handle.sendMessage(msg);
			}
		}.start();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Doc item = (Doc) parent.getItemAtPosition(position);
			// Sets the activity title from the tapped item's appicon value.
			setTitle(item.get("appicon"));
		}
	}

	/**
	 * Target file of the camera intent; saved in onSaveInstanceState and restored in onCreate.
	 */
	private Uri photoUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 4 is the new thread opened after asking a question; when it returns, this screen
		// closes too.
		if(requestCode==4){
			finish();
			return;
		}
		// -1 is Activity.RESULT_OK; cancelled results are ignored.
		if (resultCode == -1) {
			switch (requestCode) {
			case 0:
				if (data != null) {
					getImageFile(data.getData());
				}
				break;
			case 3:
				// The ask screen returns the new question's id, which opens this screen again as
				// one's own question with no comment and no reply.
				Intent intent = new Intent(this, DoctorChatContent.class);
				intent.putExtra("id", data.getIntExtra("id", 0));
				intent.putExtra("yi_pinglun", 0);
				intent.putExtra("yi_huifu", 0);
				intent.putExtra("is_my", true);
				startActivityForResult(intent,4);
				break;
			case 1:
				if (hasSdcard()) {
					getImageFile(photoUri);
				} else {
					Toast.makeText(DoctorChatContent.this, R.string.no_storage,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// Records that this problem has been commented, then hides the reply controls and
				// shows the ended label.
				saveMode("ypl", problem_id, 1);
				ll_zhuiwen.setVisibility(View.GONE);
				btn_pinglun.setVisibility(View.GONE);
				btn_overqus.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the file path through the MediaStore data column, falling back to the uri's own
	 * path when the query fails. The file is compressed and rotated with 1024 passed as the size
	 * argument, attached as "img0" and sent. If the query failed, filePath stays "", so SendMsg
	 * adds no uri_image to the entry.
	 */
	private void getImageFile(Uri uri) {
		File file = null;
		String filePath = "";
		String[] imgs = { MediaStore.Images.Media.DATA };
		try {
			Cursor c = managedQuery(uri, imgs, null, null, null);
			int index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			c.moveToFirst();
			filePath = c.getString(index);
			file = new File(filePath);

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (file == null) {
			file = new File(uri.getPath());
		}
		try {
			file = ImageUtils.getCompressCacheImageAndRotate(getBaseContext(),
					file, null, 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		files.put("img0", file);
		try {
			SendMsg(filePath);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when external storage is mounted.
	 */
	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * Receives send results from SendMsg and messages from the emoji adapters and RecordThread.
	 * Codes 6 and 7 decrement sendingCount and set sendstate on the bqapps entry at that index,
	 * "0" when arg1 is 6 and "1" otherwise. Code 4 falls to the default and does nothing.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			Util.println("what " + what);
			switch (what) {
			case 6:
			case 7:
				sendingCount--;
				int position = sendingCount;
				if (msg.arg1 == 6)
					bqapps.get(position).put("sendstate", "0");
				else
					bqapps.get(position).put("sendstate", "1");
				tixinglistAdapter.notifyDataSetChanged();
				break;
			case 1:
				Message m = (Message) msg.obj;
				break;
			case 0:
				hideIMM(null);
				break;
			case -1:
				Util.toastS(DoctorChatContent.this, (String) msg.obj);
				break;
			case -2:
				Util.toastS(DoctorChatContent.this, R.string.error_collect_server_fail);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the mode as a string under a key built from the user id, key and id, e.g. key "ypl"
	 * and id 42 end in "_ypl_42". readMode parses it back and returns 0 when it is absent.
	 */
	public void saveMode(String key, int id, int mode) {
		SharedPreferences preferences = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("chunyu_"+user.getId()+"_"+key+"_" + id, mode + "");
		editor.commit();
	}

	public int readMode(String key, int id) {
		SharedPreferences preferences = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		String s = preferences.getString("chunyu_"+user.getId()+"_"+key+"_" + id, "0");
		return Integer.parseInt(s);
	}

	public final class MyOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    DoctorChatContent.this.hideIMM(v);
                    break;
                default:
                    break;
            }
            // The null check matters because bqfootlayout is looked up only for one's own
            // uncommented question.
            if (bqfootlayout != null && bqfootlayout.isShown()) {
            	bqfootlayout.setVisibility(View.GONE);
            }
            return false;
        }

    }

	/**
	 * Reads raw PCM from the microphone into a buffer of the platform's minimum size and writes
	 * every read to the stream. It averages the level over windows of reads and posts a message
	 * with `what` 4 when a window is loud enough.
	 */
	public final class RecordThread extends Thread {
		private int bufferSize = 100;
		private boolean isRun = true;
		private int BLOW_BOUNDARY = 30;
		private BufferedOutputStream output;
		private AudioRecord audioRecord;

		public RecordThread(BufferedOutputStream bos) {
			super();
			output = bos;
			// Replaces the default of 100 with the minimum buffer for 8 kHz mono 16-bit audio.
			bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
					CHANNEL_CONFIG, AUDIO_FORMAT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE_IN_HZ, CHANNEL_CONFIG, AUDIO_FORMAT,
					bufferSize);
		}

		public void run() {
			audioRecord.startRecording();
			byte[] buffer = new byte[bufferSize];
			int amplitude = 0;
			int amrate = -1;
			long stopTime = 0l;
			int i = 0;
			while (isRun) {
				try {
					i++;
					long start = System.currentTimeMillis();
					int bufferReadResult = audioRecord.read(buffer, 0,
							bufferSize);

					// Sums absolute byte values, not 16-bit samples; amplitude then adds the
					// average per byte read.
					int sum = 0;
					for (int j = 0; j < buffer.length; j++) {
						sum += Math.abs((int) buffer[j]);
					}
					output.write(buffer, 0, bufferReadResult);
					// average level of this read, summed over the current window
					amplitude += sum / bufferReadResult;

					stopTime += (System.currentTimeMillis() - start);
					// A window closes once 500 ms of reading have passed or a sixth read is done;
					// e.g. with 120 ms reads the fifth read brings 600 ms and closes it.
					if (stopTime < 500 && i <= 5) {
						continue;
					}
					// Mean of the per-read averages in the window; above BLOW_BOUNDARY (30) it is
					// posted to `handle`.
					amrate = amplitude / i;

					if (amrate > BLOW_BOUNDARY) {
						Message msg = handle.obtainMessage();
						msg.obj = amrate;
						msg.what = 4;
						handle.sendMessage(msg);
					}
					// Reset for the next window.
					i = 0;
					amplitude = 0;
					stopTime = 0l;

				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			// After the loop ends, by pause or by an exception, the stream is closed and the
			// recorder stopped and released.
			try {
				output.close();
				audioRecord.stop();
				audioRecord.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Ends the loop after the read in progress and closes the stream.
		 */
		public void pause() {
			isRun = false;
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Starts the thread only if pause has not already been called.
		 */
		@Override
		public void start() {
			if (isRun)
				super.start();
		}
	}
	
}
