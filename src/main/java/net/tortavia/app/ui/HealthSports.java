package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obdetra.health.activity.IndexActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.MyBLE;
import net.tortavia.app.ScanBleActivity;
import net.tortavia.app.adapter.SportHistoryListAdapter;
import net.tortavia.app.adapter.SportsItemAdapter;
import net.tortavia.app.myinterface.ListItemButtonClick;
import net.tortavia.app.ui.bean.SportBean;
import net.tortavia.app.ui.util.DateUtil;
import net.tortavia.app.ui.util.YiXingUtils;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.tortavia.wp803.CircleProgress;
import net.tortavia.wp803.CurveView;
import net.tortavia.wp803.DBAdapter;
import net.tortavia.wp803.MovementData;
import net.tortavia.wp803.Record;
import net.velsaro.app.adapter.ListView_sports_Adapter;
import net.velsaro.app.adapter.ListView_sports_lishi_Adapter;
import net.velsaro.app.api.AjaxDate;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;
import net.velsaro.app.widget.DrawChart;
import net.velsaro.app.widget.TestProgressDialog;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * The OnClickListener part is an empty onClick; ListItemButtonClick supplies onClicUrl, which
 * SportsItemAdapter calls because this activity is passed to it as the listener.
 */
public class HealthSports extends Activity implements OnClickListener, ListItemButtonClick {
	/**
	 * Checked for the value "yundong" by mHandler case 13 and by the current-steps reply in
	 * transform before the live counter is touched; being static, it keeps its value beyond this
	 * activity instance.
	 */
	public static String actionapp = "yundong";
	@SuppressLint("HandlerLeak")
	public static Handler mHandler = null;
	private static final int REFHISTORY = 1002;
	/**
	 * The cast to long comes before the multiplication, so 30*24*60*60*1000 = 2,592,000,000 ms is
	 * computed in long arithmetic; that value is larger than the int maximum of 2,147,483,647.
	 */
	private static final long DAY30 = (long) 30 * 24 * 60 * 60 * 1000;// 30天的毫秒数

	/**
	 * SharedPreferences file that init reads the last band name and address from, with keys
	 * prefixed by mstrRedName; mHandler case 11 reads the same file with unprefixed keys.
	 */
	private String PREFS_NAME = "BLE_Device";

	private AppContext app;// 全局Context
	private Context context;

	private DrawChart drawChart;
	private LinearLayout linearLayout;
	private TextView tvSteps;
	private TextView tvDistance;
	private TextView tvKcal;
	private TextView sporttarget, now_date;
	private TextView tv_sports_date;
	private TextView tv_sport_state;
	private JSONArray familyArray;
	private JSONObject familyDataObject;
	private ScrollView mScrollView;
	private ImageView btnBluebooth;
	private ImageView ivBluetooth;
	private Button btn_sport_con;
	private TextView tvLastDevice, tvLastAddress;
	private Button shangyiri, xiayiri;
	private LinearLayout sport_input_ll_xm;
	/**
	 * Seconds value taken from the server's refresh_time, or the current time in seconds when the
	 * reply has none.
	 */
	private long refreshTime;

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView lv_sports_baogao;
	private SportsItemAdapter sportsitemadapter;
	/**
	 * Date from the starting intent's key_time extra; loadsportData falls back to it when the
	 * current member has no key_time.
	 */
	private String keytime = "";
	/**
	 * JSON text of the last history list, filled by initHistoryList; history() refuses to open the
	 * report while it is empty and no manual range was chosen.
	 */
	private String dataStr = "";
	String time;
	/**
	 * Calories per hour for each sport, indexed by the xiangmu code minus one as uploadData maps
	 * it (0 walking … 8 basketball); getSportkcals multiplies by hours, so 1.5 h of running gives
	 * 402 × 1.5 = 603.
	 */
	private int[] xiangmu_kcal = { 87, 402, 500, 469, 436, 469, 201, 402, 469 };
	/**
	 * Steps per hour in the same index order; getSportSteps truncates the product, so 0.5 h of
	 * walking gives 4047 × 0.5 = 2023.5 → 2023.
	 */
	private int[] xiangmu_step = { 4047, 18698, 23256, 21814, 20279, 21814,
			9349, 18698, 21814 };
	/**
	 * Index into xiangmu_kcal for tjloadData; -1 is replaced by 0 there before use.
	 */
	private int xiangmuid = 0;
	/**
	 * Today's date split into year, month and day strings once in init, so inputStatusOK compares
	 * against the day the screen was created, not the current day.
	 */
	private String[] currentTime;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private LinearLayout sport_input_ll_cxtime, sport_input_ll_time, llData;
	private TextView sport_input_tv_cxtime, sport_input_tv_time,
			sports_input_tv_date, sport_input_tv_xm;
	private Button btn_save_data;
	private ImageView iv_sports_left, iv_sports_right;
	private String prvPageTime;
	private String nextPageTime;
	private int mhour;
	private int mminite;
	/**
	 * mMonth is 1-based: the date picker's 0-based month gets +1 when stored and -1 when the
	 * picker is reopened.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private List<Doc> tab2listdata = new ArrayList<Doc>();
	// listview变量定义
	private PullToRefreshListView tab2listviewRefresh;
	private ListView tab2listview;
	private ListView_sports_Adapter tab2_adapter;

	private Handler handler;
	private List<Doc> tab4listdata = new ArrayList<Doc>();

	private PullToRefreshListView tab4listviewRefresh;
	private ListView tab4listview;
	private ListView_sports_lishi_Adapter tab4_adapter;
	private LinearLayout tab1, tab2, tab3, tab4;
	private RadioButton radio_tab1, radio_tab3, radio_tab4;
	private Doc sportsdoc = new Doc();
	/**
	 * Tick counter raised once per case-13 message while the band reports connect stage 2; time()
	 * formats it as hours, minutes and seconds.
	 */
	private int times = 0;
	private int dangqian = 0;
	private Timer mTimerCursteps = null;
	private Timer mTimerSync = null;
	private CurveView curveView1;
	private LinearLayout layoutGraph1, layoutGraph2;
	private CircleProgress mCirecleProgress1 = null;
	private CurveView mCurveView = null;
	private boolean isCancel = false;
	/**
	 * Becomes true once a start or end date from the pickers passes validation; history() then
	 * sends that range instead of the fetched list.
	 */
	private boolean isByHand = false; // 判断是否是手动查询
	private MyBLE myble;
	private String mstrSelBLEName;
	private String mstrSelBLEAddress;
	/**
	 * Number of days pulled from the band; sizes marMovementData and is the denominator of both
	 * progress figures.
	 */
	private int mnMDSize = 0;
	/**
	 * Start hour of the next three-hour block to request: 0, 3, … 21, wrapping to 0 when the day
	 * advances.
	 */
	private int mnCurhour = 0;
	/**
	 * 1-based day of the block being read; once it exceeds mnMDSize the import is finished.
	 */
	private int mnCurday = 1;
	/**
	 * Count of 500 ms ticks since the band last answered; transform resets it, and on the ninth
	 * tick (about 4.5 s) mHandler resends the pending block request.
	 */
	private int mnNACount = 0;
	/**
	 * 0 before a sync, 1 while blocks are being read (set by doSync), 2 after all days arrived
	 * (set by transform); only 0 lets doSync start and only a value other than 1 lets current-step
	 * polling run.
	 */
	private int mnSyncState = 0;
	/**
	 * Which reply transform should expect: 4 three-hour block, 5 current steps, 6 settings
	 * acknowledgement, 0 nothing pending; case 13 sends a step request only at 0 or 5.
	 */
	private int mnBLEAction = 0;
	/**
	 * Assembly buffer for one 186-byte block; it is 1440 bytes because transform copies the whole
	 * array into each MovementData buffer.
	 */
	private byte[] mBuffer = null;
	private int mnTotalLen = 0;
	private int mnCopyLen = 0;
	private MovementData[] marMovementData = null;
	private Timer timerDeviceSetting = null;
	/**
	 * Suppresses the success toast for the first settings acknowledgement after the activity
	 * starts.
	 */
	private boolean m_bFirst = true;
	/**
	 * Passed to the scanner as "redname" and, with spaces removed, used as the key prefix, e.g.
	 * "808A_history_BthAddress".
	 */
	private String mstrRedName = "808A";
	/**
	 * 0 means no connection attempt is open; the connect button and onActivityResult set 1 after
	 * calling ble_connect, and timeout, disconnect or cancel set it back to 0.
	 */
	private int mnBLEState = 0; // 0: 未连接, 1: 已发起连接
	private TestProgressDialog mTPDialog = null;
	/**
	 * True when the day's first sportsArr entry has quxian 1; only then does tapping layoutGraph1
	 * switch to the curve view.
	 */
	private boolean mbQuxian = false;
	/**
	 * First-run flag; after the first 102 result mmhandler opens the transparent guide once and
	 * clears it.
	 */
	private boolean isguide_data = false;
	/**
	 * Filled from the tapped history row by the list's item click and read by handler case 188.
	 */
	String kaluli, status, all_data, minite, mydistance, get_target;

	// 返回
	public void back(View view) {
		// Public with a single View argument, the signature a layout can bind as a click handler.
		finish();
	}

	public MySport mysport = new MySport();

	/**
	 * Plain holder written by getSportData on a worker thread and read by UpViews after message
	 * 100 reaches the main thread; jingdu holds the completion percent text.
	 */
	public class MySport {
		public String bushu;
		public String juli;
		public String reliang;
		public String createtime;
		public String uploadtime;
		public String time;
		public String mubiao;
		public String jingdu;
		public String sport_state;
		public String msg;
	}

	/**
	 * Receives loadData, bleloadData and delete results: what 1 (only the delete thread sets it)
	 * updates the ring chart, then arg2 picks the target: 0 day list into tab 2, 1 history into
	 * tab 4, 3 a server message toast; arg1 1, 2 or 4 replaces the list contents.
	 */
	@SuppressLint("HandlerLeak")
	public Handler ccHandler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			SimpleDateFormat mDateFormat = new SimpleDateFormat(
					"MM-dd HH:mm");
			mPullRefreshScrollView.onPullDownRefreshComplete();
			mPullRefreshScrollView.onPullUpRefreshComplete();
			mPullRefreshScrollView.setLastUpdatedLabel(mDateFormat
					.format(new Date()));
			if (msg.what == 1) {
				if (msg.obj != null) {
					JSONObject onDayObject = (JSONObject) msg.obj;
					if (onDayObject.optBoolean("type", false)) {
						JSONObject object = onDayObject.optJSONObject("datajson");
						if (object != null && drawChart != null) {
							// Example: 6500 steps against a target of 10000 shows "65.0%" and a
							// position of 6500 / 10000.001 × 360 = 233.99 → 233 degrees; adding
							// 0.001 keeps the divisor non-zero when target is 0.
							int steps = object.optInt("am_data", 0)
									+ object.optInt("pm_data", 0);
							int aim = object.optInt("target", 0);
							if (steps <= 0 || aim <= 0) {
								drawChart.setTextT("已完成0%", false);
							} else {
								drawChart.setTextT(String.format("已完成%1.1f%s",
										100.0 * steps / aim, "%"), false);
							}
							drawChart.setPos((int) (steps / (aim + 0.001) * 360.0));
							drawChart.Animation(800L);
						}
						long currentTime = new Date().getTime();
						refreshTime = onDayObject.optLong("refresh_time",
								currentTime / 1000);
					} else {
						Util.toastS(context, onDayObject.optString("msg",
								getString(R.string.unknow_error)));
					}
				} else {
					Util.toastS(context, R.string.load_failed);
				}
			}
			// Recomputed after every reply, and the previous-day button, disabled by its own
			// click, is enabled again here.
			viewxiayiri();
			shangyiri.setClickable(true);
			if (msg.obj != null) {
				familyDataObject = (JSONObject) msg.obj;
				// The network error text is shown only when offline and the request was a forced
				// refresh (arg1 2).
				if (!app.isNetworkConnected() && msg.arg1 == 2) {
					Util.toastS(context, familyDataObject.optString("msg",
							getString(R.string.error_network)));
				}
				if (familyDataObject.optBoolean("type", false)) {
					long currentTime = new Date().getTime();
					refreshTime = familyDataObject.optLong("refresh_time",
							currentTime / 1000);
					List<Doc> docs;
					if (msg.arg2 == 0) {
						JSONArray familyArray = familyDataObject
								.optJSONArray("sterArr");
						Util.println(familyArray.toString());
						// Reset first so changeuserDate sees an empty Doc when no walking record
						// has steps; k stops the loop from replacing the first match, so the
						// earliest qualifying record wins.
						sportsdoc = new Doc();
						docs = Util.getlist(familyArray);
						int k = 0;
						switch (msg.arg1) {
						case 1:
						case 2:
						case 4:
							tab2listdata.clear();
							tab2listdata.addAll(docs);
							// 取第一条有步数的步行记录
							for (Doc p1 : docs) {
								Util.println("" + p1);
								if (AjaxXml.getString(p1.get("sport_item")).equals("步行")
										&& p1.getIn("am_data") > 0 && k == 0) {
									sportsdoc = p1;
									k++;
								}
							}
							break;
						default:
							break;
						}
						// Both list refresh spinners are ended here whatever arg1 was, so a
						// pull-down never stays stuck.
						tab2_adapter.notifyDataSetChanged();
						tab2listviewRefresh.onPullDownRefreshComplete();
						tab2listviewRefresh.onPullUpRefreshComplete();
						changeuserDate();
					}
					if (msg.arg2 == 1) {
						JSONArray familyArray = familyDataObject
								.optJSONArray("sterArr");
						docs = Util.getlist(familyArray);
						switch (msg.arg1) {
						case 1:
						case 2:
						case 4:
							tab4listdata.clear();
							tab4listdata.addAll(docs);
							break;
						default:
							break;
						}
						tab4_adapter.notifyDataSetChanged();
						tab4listviewRefresh.onPullDownRefreshComplete();
						tab4listviewRefresh.onPullUpRefreshComplete();
					}
					if (msg.arg2 == 3) {
						Util.toastS(context, familyDataObject.optString("msg",
								getString(R.string.unknow_error)));
					}
				} else {
					tab2listviewRefresh.onPullDownRefreshComplete();
					tab4listviewRefresh.onPullDownRefreshComplete();
					Util.toastS(context, familyDataObject.optString("msg",
							getString(R.string.unknow_error)));
				}
			} else {
				tab2listviewRefresh.onPullDownRefreshComplete();
				tab4listviewRefresh.onPullDownRefreshComplete();
				Util.toastS(context, R.string.load_failed);
			}
		}
	};

	/**
	 * Renders the day summary: 100 fills from mysport, 101 shows zeros, 102 parses the full reply
	 * whose sportsArr drives the totals, the optional two-minute curve and the report list below.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mmhandler = new Handler() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void handleMessage(Message msg) {
			SimpleDateFormat mDateFormat = new SimpleDateFormat(
					"MM-dd HH:mm");
			mPullRefreshScrollView.onPullDownRefreshComplete();
			mPullRefreshScrollView.onPullUpRefreshComplete();
			mPullRefreshScrollView.setLastUpdatedLabel(mDateFormat
					.format(new Date()));
			switch (msg.what) {
			case 100:
				UpViews();
				break;
			case 101:
				UpViews1();
				break;
			case 102:
				Util.println(msg.obj + "运动进来102");
				if (msg.obj != null) {
					familyDataObject = (JSONObject) msg.obj;
					familyArray = familyDataObject.optJSONArray("sportsArr");
					if (familyArray.length() > 0) {
						try {
							JSONObject jsonObject = familyArray.getJSONObject(0);
							// quxian 1 means the record carries all_data; otherwise the compact
							// layout is forced back on.
							mbQuxian = jsonObject.optInt("quxian") == 1;
							if (!mbQuxian) {
								layoutGraph1.setVisibility(View.VISIBLE);
								layoutGraph2.setVisibility(View.GONE);
							} else {
								String strAlldata = jsonObject.optString("all_data");
								// 十六进制字符串，每两字符一个字节，FF 视为 0
								if (strAlldata.length() == 2880) {
									// Exactly 2880 characters give the 1440 bytes decoded here;
									// any other length leaves curveView1 with its previous data.
									byte[] buffer = new byte[1440];
									for (int i = 0; i < 1440; i++) {
										String s = strAlldata.substring(i * 2, i * 2 + 2);
										if (!s.equals("FF") && !s.equals("ff")) {
											buffer[i] = (byte) Integer.parseInt(s, 16);
										} else {
											buffer[i] = 0;
										}
									}
									// Each of the 720 two-byte slots holds a 2-bit type in the top
									// bits and a 14-bit step count: bytes 0x41 0x2C give type 65
									// >> 6 = 1 and steps (65 & 0x3F) × 256 + 44 = 300. Byte2Int
									// stops signed bytes from turning negative.
									int[] type = new int[720];
									int[] steps = new int[720];
									for (int i = 0; i < 720; i++) {
										type[i] = Byte2Int(buffer[i * 2]) >> 6;
										steps[i] = ((Byte2Int(buffer[i * 2]) & 0x3F) * 256)
												+ Byte2Int(buffer[i * 2 + 1]);
									}
									curveView1.setDate(type, steps);
								}
							}
							if (jsonObject.optString("uploadtime") == null) {
								tv_sports_date.setText("");
							} else {
								tv_sports_date.setText(""
										+ jsonObject.optString("uploadtime"));
							}
							// Shown steps are morning plus afternoon counts, read as ints with 0
							// for a missing key.
							tvSteps.setText(""
									+ (jsonObject.optInt("am_data") + jsonObject
											.optInt("pm_data")));
							tvDistance.setText(jsonObject.optString("distance"));
							tvKcal.setText(jsonObject.optString("kcal"));
							sporttarget.setText("目标"
									+ jsonObject.optString("target"));
							tv_sport_state.setText(""
									+ jsonObject.optString("status"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SportBean sportBean = new SportBean();
						List<SportBean> sportBeanList = sportBean
								.getSportPressures(familyArray);
						// Empty or unparsable arrays leave the report list and adapter as they
						// are; the adapter is created once and later only given new beans.
						if (sportBeanList != null && sportBeanList.size() > 0) {
							if (sportsitemadapter == null) {
								sportsitemadapter = new SportsItemAdapter(app,
										sportBeanList, HealthSports.this);
								lv_sports_baogao.setVisibility(View.VISIBLE);
								lv_sports_baogao.setAdapter(sportsitemadapter);
							} else {
								sportsitemadapter.setSportBeans(sportBeanList);
								sportsitemadapter.notifyDataSetChanged();
							}
							// 按所有子项高度设置列表高度
							int totalHeight = 0;
							// A ListView inside a ScrollView is given an explicit height: each row
							// is measured with unspecified specs (0, 0) and summed, plus dividers
							// and 15 px; three 100 px rows with 2 px dividers give 300 + 2 × 2 +
							// 15 = 319.
							for (int i = 0; i < sportsitemadapter.getCount(); i++) {
								View listItem = sportsitemadapter.getView(i, null,
										lv_sports_baogao);
								listItem.measure(0, 0);
								totalHeight += listItem.getMeasuredHeight();
							}
							ViewGroup.LayoutParams params = lv_sports_baogao
									.getLayoutParams();
							params.height = lv_sports_baogao.getDividerHeight()
									* (sportsitemadapter.getCount() - 1)
									+ totalHeight + 15;
							lv_sports_baogao.setLayoutParams(params);
						}
					} else {
						lv_sports_baogao.setVisibility(View.GONE);
					}
				} else {
					Util.toastS(HealthSports.this, R.string.load_failed);
				}
				mPullRefreshScrollView.onPullDownRefreshComplete();
				// isguide_data is read only here, after the first reply, so the guide opens over
				// filled data and only once.
				if (isguide_data) {
					Util.toTransparentActivity(HealthSports.this, 2);
					isguide_data = false;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the loader thread. The first sterArr entry fills mysport; getString throws on any
	 * missing key and parseDouble on non-numeric text, both reaching the caller's catch. Example:
	 * 4500 steps against 10000 gives 45%. An empty array instead stores the day after nowdata in
	 * createtime and posts 101.
	 */
	private void getSportData(JSONArray resultArray, String nowdata)
			throws JSONException {
		if (resultArray != null && resultArray.length() > 0) {
			JSONObject jo2 = resultArray.optJSONObject(0);
			mysport.bushu = jo2.getString("am_data");
			mysport.juli = jo2.getString("distance");
			mysport.reliang = jo2.getString("kcal");
			mysport.createtime = jo2.getString("createtime");
			mysport.uploadtime = jo2.getString("uploadtime");
			mysport.mubiao = jo2.getString("target");
			mysport.sport_state = jo2.getString("status");

			// Only am_data is used as the step count here, unlike mmhandler case 102 which adds
			// pm_data.
			double percent = (Double.parseDouble(mysport.bushu) / Double
					.parseDouble(mysport.mubiao)) * 100;

			mysport.jingdu = (int) percent + "%";
			Message msgbp = mmhandler.obtainMessage(100);
			mmhandler.sendMessage(msgbp);
		} else {
			// nowdata arrives URL-encoded from the loaders; only an empty value is replaced by
			// today before the day offset.
			if (nowdata.equals("")) {
				nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
			}
			try {
				nowdata = URLEncoder.encode(nowdata, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			AjaxDate abc = new AjaxDate();
			mysport.createtime = abc.DateAdd("d", 1, nowdata);
			Message msgbp = mmhandler.obtainMessage(101);
			mmhandler.sendMessage(msgbp);
		}
	}

	// 修改数据
	private void UpViews() {
		// Copies the mysport strings into the summary views; an empty status is replaced by "--"
		// and the sport label is reset to walking.
		tv_sports_date.setText("" + mysport.uploadtime);
		tvSteps.setText("" + mysport.bushu);
		tvDistance.setText("" + mysport.juli);
		tvKcal.setText("" + mysport.reliang);
		tv_sport_state.setText("" + mysport.sport_state);
		if (StringUtils.isEmpty(mysport.sport_state)) {
			tv_sport_state.setText("--");
		}
		sport_input_tv_xm.setText("步行");
	}

	private void UpViews1() {
		// Shown when the day has no record: counts become "0" and only the upload time from
		// mysport, if any, is kept.
		if (mysport.uploadtime == null) {
			tv_sports_date.setText("");
		} else {
			tv_sports_date.setText("" + mysport.uploadtime);
		}

		tvSteps.setText("0");
		tvDistance.setText("0");
		tvKcal.setText("0");
		tv_sport_state.setText("");
		sport_input_tv_xm.setText("步行");
	}

	/**
	 * Order matters: intiPullRefreshScrollView inflates linearLayout used by the SDK branch, init
	 * reads the saved band name that initview shows, and initview creates btnBluebooth hidden by
	 * the SDK branch.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields hold the application object; init assigns them again.
		this.context = getApplication();
		this.app = (AppContext) context.getApplicationContext();
		setContentView(R.layout.my_family_sports);
		Intent intent = getIntent();
		keytime = intent.getStringExtra("key_time");

		intiPullRefreshScrollView();
		tvSteps = (TextView) findViewById(R.id.tvCurSteps);

		tvDistance = (TextView) findViewById(R.id.family_sports_tv_distance);

		tvKcal = (TextView) findViewById(R.id.family_sports_tv_kcal);
		sporttarget = (TextView) findViewById(R.id.sporttarget);
		btn_sport_con = (Button) findViewById(R.id.btn_sport_con);
		tv_sports_date = (TextView) findViewById(R.id.tv_sports_date);

		tv_sport_state = (TextView) findViewById(R.id.tv_sports_state);

		btn_sport_con.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 重连蓝牙
				if (mnBLEState == 0) {
					// With no saved address the scanner opens with request code 4, handled in
					// onActivityResult; otherwise the saved address is connected directly.
					if (mstrSelBLEAddress.isEmpty()) {
						// 打开扫描窗口
						Intent intent = new Intent();
						intent.setClass(HealthSports.this, ScanBleActivity.class);
						intent.putExtra("redname", mstrRedName);
						startActivityForResult(intent, 4);
					} else {
						myble.ble_setAddress(mstrSelBLEAddress);

						// The progress dialog and state 1 are set only when ble_connect returns
						// true; a dialog already open is reused.
						if (myble.ble_connect(context)) {
							if (mTPDialog == null) {
								String[] steps = { "正在连接设备", "导出设备数据",
										"上传数据", "完成" };
								mTPDialog = new TestProgressDialog(
										HealthSports.this, "运动手环", "取消",
										steps);
								mTPDialog
										.setOnClickWhenStateIsZHENGCHANG(mOnBoxClickedListener);
								mTPDialog.show();
							}
							mnBLEState = 1;
						}
					}
				} else if (mnBLEState == 2) {

				}
			}
		});
		// Handler for results on the main thread: 188 shows the tapped history entry on tab 1,
		// 131111 carries the Result of uploadData.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 188:
					tv_sports_date.setText(minite);
					tvSteps.setText(all_data);
					tvDistance.setText(mydistance);
					tvKcal.setText(kaluli);
					tv_sports_date.setText(time);
					sporttarget.setText("目标" + get_target);
					setCurPoint(1);
					radio_tab1.setClickable(true);
					radio_tab1.setChecked(true);
					radio_tab1.isSelected();
					break;

				case 131111:// 保存运动数据
					if (msg.obj != null) {
						Result res = (Result) msg.obj;
						Util.toastS(HealthSports.this, res.getMessage());
						if (res.OK()) {
							// The summary date is set to the saved date first because
							// loadsportData1 reads tv_sports_date, so the reload fetches the day
							// just saved.
							tv_sports_date.setText(sports_input_tv_date.getText()
									.toString());
							loadsportData1(2, mmhandler);
							setCurPoint(1);
						}
					} else {
						Util.toastS(HealthSports.this, R.string.load_failed);
					}
					// Re-enabled on every outcome, matching the click handler that disabled it
					// before uploading.
					btn_save_data.setClickable(true);

					break;
				default:
					break;
				}
			}
		};

		init();
		initview();

		// Build.VERSION.SDK is the API level as text; below level 18 the connect UI and both
		// Bluetooth buttons are hidden and a toast explains why.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			LinearLayout layoutConnect = (LinearLayout) findViewById(R.id.layoutConnect);
			layoutConnect.setVisibility(View.GONE);
			Toast.makeText(this, "您的手机不支持蓝牙4.0设备的数据传输",
					Toast.LENGTH_SHORT).show();
			btnBluebooth.setVisibility(View.GONE);
			btn_sport_con.setVisibility(View.GONE);
		} else {
			LinearLayout layoutConnect = (LinearLayout) linearLayout
					.findViewById(R.id.layoutConnect);
			layoutConnect.setVisibility(View.GONE);
		}

		// IndexActivity.currentMember must already be set; the name and head image are applied
		// only when present.
		String headImage = IndexActivity.currentMember.get("key_headpic");
		String Myname = IndexActivity.currentMember.get("key_name");
		String intent_Myname = Myname + "的运动";
		String name = intent_Myname;

		if (Myname != null) {
			((TextView) findViewById(R.id.tvMyname)).setText(name);
		}
		if (headImage != null) {
			ImageView imageViewxx = (ImageView) findViewById(R.id.iv_headpic);
			BitmapManager bitmapManager = new BitmapManager(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.user));
			bitmapManager.loadBitmap(headImage, imageViewxx);
		}

		// Action 2 forces a refresh past any cache; the reply arrives as message 102 on mmhandler.
		loadsportData(2, mmhandler);

		changeuserDate();

		// Read after the load starts, yet in time: handler messages run on this thread only after
		// onCreate returns.
		isguide_data = Util.isFirstRun(app, "config", "guide_data");

	}

	/**
	 * Reads the last band from preferences, prepares seven empty day buffers, opens the database,
	 * registers the band receiver, creates mHandler and wires every input, picker and list.
	 */
	@SuppressLint("HandlerLeak")
	public void init() {
		this.context = getApplication();
		this.app = (AppContext) context.getApplicationContext();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		mstrSelBLEName = settings.getString(removeAllSpace(mstrRedName)
				+ "_history_BthName", "");
		mstrSelBLEAddress = settings.getString(removeAllSpace(mstrRedName)
				+ "_history_BthAddress", "");
		myble = new MyBLE();
		mBuffer = new byte[1440];

		// Placeholder days are dated 2010-01-(1…7); transform caches only days whose year is above
		// 2010, so days the band never filled are skipped.
		mnMDSize = 7;
		marMovementData = new MovementData[mnMDSize];
		for (int i = 0; i < mnMDSize; i++) {
			marMovementData[i] = new MovementData(2010, 1, i + 1, i + 1, 0);
		}
		mdb = new DBAdapter(this);
		mdb.open();
		// The receiver is registered before mHandler exists, but its callbacks run on the main
		// thread after init returns, when mHandler is set.
		BlueOparetor();
		mHandler = new Handler() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void handleMessage(Message msg) {
				SimpleDateFormat mDateFormat = new SimpleDateFormat(
						"MM-dd HH:mm");
				// Every message, including timer ticks, first ends the scroll view's refresh
				// spinners and restamps its label.
				mPullRefreshScrollView.onPullDownRefreshComplete();
				mPullRefreshScrollView.onPullUpRefreshComplete();
				mPullRefreshScrollView.setLastUpdatedLabel(mDateFormat
						.format(new Date()));

				switch (msg.what) {
				// Sent every 500 ms by doSync's timer: step 0 of the dialog is advanced, and step
				// 1 shows ((day-1)×24 + hour)/(7×24)×100, e.g. day 3 hour 6 gives 54/168 → 32%.
				case 3:// 同步进度定时刷新
					if (mTPDialog != null) {
						int nCursel = mTPDialog.getCursel();
						if (nCursel == 0) {
							mTPDialog.next();
						} else if (nCursel == 1) {
							float fProgress = (float) ((mnCurday - 1) * 24 + mnCurhour)
									/ (float) (mnMDSize * 24) * 100;
							mTPDialog.setCurselText(String.format("正在导出数据(%d%s)",
									(int) fProgress, "%"));
						}
					}

					// Watchdog: while a request is pending, more than 8 ticks without a reply
					// resends the current block request; other actions are only counted.
					if (mnBLEAction != 0) {
						mnNACount++;
						if (mnNACount > 8) {
							mnNACount = 0;
							if (mnBLEAction == 4) {
								// 重发请求
								myble.ble_get3hDate(mnCurday, mnCurhour);
							}
						}
					}

					break;

				// Reconnects to the name and address stored under unprefixed keys; the old client
				// is closed before the new connect, and nothing happens with an empty address.
				case 11:// 手环连线传递当前地址
					SharedPreferences settings = getSharedPreferences(
							PREFS_NAME, Context.MODE_PRIVATE);
					mstrSelBLEName = settings.getString("history_BthName", "");
					mstrSelBLEAddress = settings.getString(
							"history_BthAddress", "");

					myble.ble_setName(mstrSelBLEName);
					myble.ble_setAddress(mstrSelBLEAddress);
					Util.println("mstrSelBLEAddress:" + mstrSelBLEAddress);
					if (mstrSelBLEAddress.length() > 0) {
						myble.ble_closeClient();
						myble.ble_connect(HealthSports.this);
					}

					break;
				// Posted once about 3.7 s after connecting. Sync is skipped when today's cached
				// JSON has a refresh_time under 600 s old; transform stores that time in
				// milliseconds, so the difference is divided by 1000. A missing cache throws into
				// the catch and the sync proceeds.
				case 12:// 手环同步数据
					if (mnSyncState == 0) {
						Util.println("连接成功,发送数据+case 12");

						String tag = "getsports";

						String csnowdata = AjaxXml.Get_Date("now",
								"YY04-MM-DD");

						String key = "JSON_" + tag + "_" + csnowdata + "_for"
								+ IndexActivity.currentMember.get("key_userid");

						try {
							JSONObject jsonObject = app.blegetJSONObject(key,
									"", false);
							String refreshStr = jsonObject.optString(
									"refresh_time", "");
							if (!refreshStr.equals("")) {
								long refreshDate = Long
										.parseLong(refreshStr);
								long mRefresh2 = (System.currentTimeMillis() - refreshDate) / 1000;// 参照的秒数
								if (refreshDate > 0 && mRefresh2 < 10 * 60) {// 10分钟内已同步过则不再同步
									if (mTPDialog != null) {
										mTPDialog.dismiss();
										mTPDialog = null;
									}
									// This break leaves the switch, so doSync below is not
									// reached.
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// 否则开始同步
						doSync();
					}
					break;
				// Posted every second from 5 s after connecting: advances the tick counter while
				// connected, then asks for current steps unless a sync is running or another
				// request is pending.
				case 13:// 手环当前步数
					if (actionapp.equals("yundong")) {
						if (myble.ble_getConnectStage() == 2) {
							changetimeData();
						}
					}

					if (mnSyncState != 1 && (mnBLEAction == 0 || mnBLEAction == 5)) {
						// 取当前步数
						mnBLEAction = 5;

						myble.ble_getCursteps();
						Util.println("连接成功,发送数据取当前步数");
					}
					break;
				// First posted 1 s after connecting and then every 5 s; it cancels its own
				// repeating timer, so it normally acts once, and clears any pending action.
				case 20:
				{
					Util.println("连接成功,发送数据+case 20");
					if (myble.ble_IsConnected()) {
						mnBLEAction = 6;

					}
					if (timerDeviceSetting != null) {
						timerDeviceSetting.cancel();
						timerDeviceSetting = null;
					}
					mnBLEAction = 0;
					StateChanged();
				}
					break;
				// Posted once 2 s after connecting: marks the connect step done in the dialog and
				// sends the phone's time to the band.
				case 21:// 设置手环时间
				{
					Util.println("连接成功,发送数据+case 21");
					if (mTPDialog != null) {
						if (mTPDialog.getCursel() == 0) {
							mTPDialog.setCurselText("连接成功");
							mTPDialog.next();
						}
					}

					myble.ble_setTime();

				}
					break;
				// Posted by transform after all days are read: starts the upload and moves the
				// dialog to its upload step.
				case 100:// 所有数据读取后,传递服务器
					post805Data(mHandler);
					if (mTPDialog != null) {
						mTPDialog.next();
					}

					break;
				// Posted by the receiver on connect timeout; the dialog goes back to step 0 with a
				// failure text.
				case 101:// 手环连接超时
					if (mTPDialog != null) {
						mTPDialog.setCursel(0);
						mTPDialog.setCurselText("连接失败!设备没有响应.");
					}
					break;

				// Upload progress from post805Data, with the percentage in arg1.
				case 102:
					if (mTPDialog != null) {
						mTPDialog.setCurselText(String.format("正在上传数据(%d%s)",
								msg.arg1, "%"));
					}
					break;
				// Upload finished: closes the dialog and triggers a pull refresh so the new data
				// is fetched.
				case 103:
					if (mTPDialog != null) {
						mTPDialog.dismiss();
						mTPDialog = null;
					}
					mPullRefreshScrollView.doPullRefreshing(true, 2000);
					break;
				// 1001–1009 set the sport label; these codes are the only way the label changes
				// after SelectSportActivity is opened.
				case 1001:
					sport_input_tv_xm.setText("步行");
					break;
				case 1002:
					sport_input_tv_xm.setText("跑步");
					break;
				case 1003:
					sport_input_tv_xm.setText("骑车");
					break;
				case 1004:
					sport_input_tv_xm.setText("爬楼梯");
					break;
				case 1005:
					sport_input_tv_xm.setText("游泳");
					break;
				case 1006:
					sport_input_tv_xm.setText("爬山");
					break;
				case 1007:
					sport_input_tv_xm.setText("乒乓球");
					break;
				case 1008:
					sport_input_tv_xm.setText("羽毛球");
					break;
				case 1009:
					sport_input_tv_xm.setText("篮球");
					break;
				default:
					break;
				}
			}

		};

		iv_sports_left = (ImageView) findViewById(R.id.iv_sports_left);
		iv_sports_right = (ImageView) findViewById(R.id.iv_sports_right);

		sport_input_tv_cxtime = (TextView) findViewById(R.id.sport_input_tv_cxtime);
		sport_input_tv_time = (TextView) findViewById(R.id.sport_input_tv_time);

		sport_input_ll_cxtime = (LinearLayout) findViewById(R.id.sport_input_ll_cxtime);
		sport_input_ll_time = (LinearLayout) findViewById(R.id.sport_input_ll_time);
		shangyiri = (Button) findViewById(R.id.shangyiri);
		now_date = (TextView) findViewById(R.id.now_date);
		xiayiri = (Button) findViewById(R.id.xiayiri);
		btn_save_data = (Button) findViewById(R.id.btn_save_data);
		sports_input_tv_date = (TextView) findViewById(R.id.sports_input_tv_date);
		sport_input_tv_xm = (TextView) findViewById(R.id.sport_input_tv_xm);
		sport_input_tv_xm.setText("步行");
		llData = (LinearLayout) findViewById(R.id.sports_input_ll_date);

		// Both range pickers open on today; their listeners validate the choice against the other
		// end.
		start_date = (TextView) this.findViewById(R.id.tv_time_start);
		start_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dialog = new DatePickerDialog(
						HealthSports.this, startdatelistener, year, month, day);
				dialog.setCancelable(false);
				dialog.setTitle("选择起始时间");
				dialog.show();
			}
		});

		end_date = (TextView) this.findViewById(R.id.tv_time_end);
		end_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();

				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog dialog = new DatePickerDialog(
						HealthSports.this, enddatelistener, year, month, day);
				dialog.setCancelable(false);
				dialog.setTitle("选择结束时间");
				dialog.show();
			}
		});

		// The date string is split on "-" so the parts can be parsed as numbers.
		currentTime = dateFormat.format(new Date(new Date().getTime()))
				.split("-");

		mYear = Integer.parseInt(currentTime[0]);
		mMonth = Integer.parseInt(currentTime[1]);
		mDay = Integer.parseInt(currentTime[2]);

		Calendar c = Calendar.getInstance();
		mhour = c.get(Calendar.HOUR_OF_DAY);
		mminite = c.get(Calendar.MINUTE);
		sports_input_tv_date.setText(Util.getData(mYear, mMonth, mDay));
		// The duration field starts at 00:30 and is read as "HH:mm" by gettimeIndex; the time
		// field starts at the current time.
		sport_input_tv_cxtime.setText(Util.getTime(0, 30));
		sport_input_tv_time.setText(Util.getTime(mhour, mminite));
		sport_input_ll_cxtime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						HealthSports.this, new OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minite) {
								// The duration picker writes mhour and mminite too, which the
								// time-of-day picker later uses as its starting values.
								mhour = hour;
								mminite = minite;
								sport_input_tv_cxtime.setText(Util.getTime(mhour,
										mminite));
							}
						}, 0, 30, true);
				timePickerDialog.setCancelable(true);
				timePickerDialog.setCanceledOnTouchOutside(true);
				timePickerDialog.show();
			}
		});

		sport_input_ll_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						HealthSports.this,
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker view, int hour,
									int minite) {

								// mhour and mminite are updated before the check, so a rejected
								// future time is still the next dialog's starting point; only the
								// label stays unchanged.
								mhour = hour;
								mminite = minite;
								String time = Util.getTime(mhour, mminite);
								long cur = System.currentTimeMillis();
								long setting = DateUtil
										.getTimestamp(sports_input_tv_date.getText()
												+ " " + time + ":00");
								if (setting > cur) {
									Util.toastS(HealthSports.this,
											"不能选择未来的时间");
								} else {
									sport_input_tv_time.setText(time);
								}
							}
						}, mhour, mminite, true);
				timePickerDialog.setCancelable(true);
				timePickerDialog.setCanceledOnTouchOutside(true);
				timePickerDialog.show();

			}
		});

		llData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker takes a 0-based month, so mMonth - 1 is passed; the chosen date is
				// combined with the current time field to reject future moments.
				DatePickerDialog datePickerDialog = new DatePickerDialog(
						HealthSports.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The fields change even when the date is rejected, and
								// inputStatusOK later checks these fields rather than the label.
								mYear = year;
								mMonth = monthOfYear + 1;
								mDay = dayOfMonth;
								String date = Util.getData(mYear, mMonth, mDay);
								long cur = System.currentTimeMillis();
								long setting = DateUtil
										.getTimestamp(date
												+ " "
												+ sport_input_tv_time.getText()
														.toString() + ":00");
								if (setting > cur) {
									Util.toastS(HealthSports.this,
											"不能选择未来的时间");
								} else {
									sports_input_tv_date.setText(date);
								}
							}
						}, mYear, mMonth - 1, mDay);

				datePickerDialog.setCancelable(true);
				datePickerDialog.setCanceledOnTouchOutside(true);
				datePickerDialog.show();

			}
		});

		// now_date holds the browsed day in the same format loadData and bleloadData read back;
		// the next-day button starts hidden because today is the latest day.
		now_date.setText(AjaxXml.Get_Date("now", "YY04-MM-DD"));

		xiayiri.setVisibility(View.GONE);

		tab2listviewRefresh = (PullToRefreshListView) findViewById(R.id.tab2listviewRefresh);
		tab2listviewRefresh.setPullLoadEnabled(false);
		tab2listviewRefresh.setScrollLoadEnabled(false);
		tab2listview = tab2listviewRefresh.getRefreshableView();
		tab2_adapter = new ListView_sports_Adapter(context, tab2listdata,
				R.layout.listview_sports_item);

		// The header holds a ring and a curve that replace each other on tap, so only one is
		// visible at a time.
		View index_header = LayoutInflater.from(context).inflate(
				R.layout.my_family_sports_header, null);
		mCirecleProgress1 = (CircleProgress) index_header
				.findViewById(R.id.circleProgress1);
		mCirecleProgress1
				.setOnClickListener(new CircleProgress.OnClickListener() {

					@Override
					public void onClick() {
						mCurveView.setVisibility(View.VISIBLE);
						mCirecleProgress1.setVisibility(View.GONE);
					}
				});
		mCirecleProgress1.setBkgndColor(0xFFF4F4F4);
		mCirecleProgress1.setPos(0);
		mCirecleProgress1.setText("0", false);
		mCurveView = (CurveView) index_header.findViewById(R.id.curveView1);
		mCurveView.setOnClickListener(new CurveView.OnClickListener() {

			@Override
			public void onClick() {
				mCurveView.setVisibility(View.GONE);
				mCirecleProgress1.setVisibility(View.VISIBLE);
			}
		});

		tab2listview.addHeaderView(index_header);
		tab2listview.setAdapter(tab2_adapter);
		// 得到ListView并设置ListView点击事件
		tab2listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {

			}
		});

		// The long-pressed Doc is taken from the row's tag or its baogaoid view's tag; without one
		// the press is ignored.
		tab2listview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				final Doc post;
				if (view instanceof TextView) {
					post = (Doc) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(R.id.baogaoid);
					post = tv != null ? (Doc) tv.getTag() : null;
				}

				if (post == null) {
					return false;
				}
				final int sportid = post.getIn("id");
				new AlertDialog.Builder(HealthSports.this)
						.setTitle(
								"确认删除(" + post.get("sport_item") + ")？")
						.setMessage("此操作将解除当前记录")
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Delete runs on a new thread and reports through
										// ccHandler with what 1, arg1 0 (lists untouched) and arg2
										// 3 (show the server message); if the call throws, obj
										// stays null and the load-failed toast is shown.
										new Thread() {
											public void run() {
												Message msg = new Message();
												HashMap<String, Object> params = new HashMap<String, Object>() {
													{
														put("action",
																"delsports");
														put("userid", app
																.getLoginUid());
														put("foruserid",
																IndexActivity.currentMember
																		.get("key_userid"));

														put("sportid", sportid);

													}
												};
												try {
													msg.arg1 = 0;
													msg.arg2 = 3;
													msg.what = 1;

													msg.obj = app
															.getJSONObject(
																	0,
																	"",
																	"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
																	true, params);

												} catch (Exception e) {
													e.printStackTrace();
												}
												ccHandler.sendMessage(msg);
											}
										}.start();

									}
								}).setNegativeButton(R.string.cancel, null)
						.show();

				// Returns false in every case, so the long press is not marked consumed.
				return false;
			}
		});

		tab2listviewRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down on the day list forces a refresh (action 2) and arg2 0 routes
						// the reply into tab 2.
						loadData("getsports", 0, ccHandler, 2, 0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Util.println("上扬");
					}
				});

		// tab4listviewRefresh is the same view initPull later takes as mRefreshListView, whose
		// listener replaces the empty one set below.
		tab4listviewRefresh = (PullToRefreshListView) findViewById(R.id.tab4listviewRefresh);
		tab4listviewRefresh.setPullLoadEnabled(false);
		tab4listviewRefresh.setScrollLoadEnabled(false);
		tab4listview = tab4listviewRefresh.getRefreshableView();
		tab4_adapter = new ListView_sports_lishi_Adapter(context,
				tab4listdata, R.layout.listview_sports_lishi_item);
		tab4listview.setAdapter(tab4_adapter);
		// 得到ListView并设置ListView点击事件
		tab4listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {

			}
		});

		tab4listviewRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		shangyiri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the figures first, then steps now_date back one day; the next-day button
				// shows only when the new day lies before today.
				steupData();
				String nowdata = now_date.getText().toString();
				nowdata = nowdata + " 00:00:00";

				AjaxDate abc = new AjaxDate();
				String nextdata = abc.DateAdd("d", -1, nowdata);
				now_date.setText(AjaxXml.Get_Date(nextdata, "YY04-MM-DD"));
				long days = abc.DateDiff("d", nextdata, "now");
				if (days <= 0) {
					xiayiri.setVisibility(View.GONE);
				} else {
					xiayiri.setVisibility(View.VISIBLE);
				}
				// Disabled until ccHandler handles the reply, so rapid taps cannot queue several
				// loads; bleloadData leaves arg2 at 0, which ccHandler treats as a day list.
				shangyiri.setClickable(false);
				bleloadData("getsports", ccHandler, 1);
			}
		});

		iv_sports_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// prvPageTime and nextPageTime come from the last loadsportData or arrow reply; a
				// null or empty value means there is no page that way.
				if (prvPageTime != null && prvPageTime.length() > 0) {
					now_date.setText(AjaxXml.Get_Date(prvPageTime,
							"YY04-MM-DD"));
					loadsportsleftData(2, mmhandler, prvPageTime);
				} else {
					Util.toastS(context, R.string.history_data);
				}
			}
		});

		iv_sports_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nextPageTime != null && nextPageTime.length() > 0) {
					now_date.setText(AjaxXml.Get_Date(nextPageTime,
							"YY04-MM-DD"));
					loadsportsrightData(2, mmhandler, nextPageTime);
				} else {
					Util.toastS(context, R.string.update_data);
				}
			}
		});

		btn_save_data.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the date is validated; on success the view returns to tab 1 and saving is
				// blocked until the 131111 result re-enables it.
				if (inputStatusOK()) {
					radio_tab1.setClickable(true);
					radio_tab1.setChecked(true);
					radio_tab1.isSelected();
					btn_save_data.setClickable(false);
					uploadData();
				}
			}
		});

		now_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// AjaxDate.Getdate's month is treated as 1-based, hence mmonth - 1 for the picker.
				int myear = AjaxDate.Getdate("Y", "now");
				int mmonth = AjaxDate.Getdate("M", "now");
				int mday = AjaxDate.Getdate("D", "now");
				DatePickerDialog datePickerDialog = new DatePickerDialog(HealthSports.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Written without zero padding, so month 3 day 5 becomes "-3-5".
								now_date.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
								loadData("getsports", 0, ccHandler, 1, 0);
							}
						}, myear, mmonth - 1, mday);

				datePickerDialog.setCancelable(true);
				datePickerDialog.setCanceledOnTouchOutside(true);
				datePickerDialog.show();
			}
		});
	}

	private TextView start_date, end_date;
	/**
	 * Validates an end date: "----/--/--" in the start field means no start was chosen. With a
	 * start, it must not be after the end, the end cannot be in the future, and the span may be at
	 * most DAY30; both ends are taken at midnight.
	 */
	private DatePickerDialog.OnDateSetListener enddatelistener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (!isCancel) {
				String starttime = start_date.getText().toString();
				String endtime = String.format("%4d-%02d-%02d", year,
						(monthOfYear + 1), dayOfMonth);
				long end_timestamp = DateUtil.getTimestamp(endtime
						+ " 00:00:00");
				long cur = System.currentTimeMillis();
				// Example: start on day 1 and end on day 31 of a 31-day month is exactly 30 days
				// and passes because the test is strictly greater; one more day is rejected.
				if (!starttime.equals("----/--/--")) {
					long start_timestamp = DateUtil.getTimestamp(starttime
							+ " 00:00:00");
					if (start_timestamp > end_timestamp) {
						Toast.makeText(HealthSports.this, "结束时间不能小于开始时间",
								Toast.LENGTH_SHORT).show();
					} else if (end_timestamp > cur) {
						Toast.makeText(HealthSports.this, "不能选择未来的时间",
								Toast.LENGTH_SHORT).show();
					} else if ((end_timestamp - start_timestamp) > DAY30) {
						Toast.makeText(HealthSports.this, "时间间隔不能超过30天",
								Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true;
						isCancel = false;
						end_date.setText(endtime);
					}
				} else {
					if (starttime.equals("----/--/--")) {
						if (end_timestamp > cur) {
							Toast.makeText(HealthSports.this, "不能选择未来的时间",
									Toast.LENGTH_SHORT).show();
						} else {
							isByHand = true;
							isCancel = false;
							end_date.setText(endtime);
						}
					}
				}
			}
		}
	};

	/**
	 * Mirror of enddatelistener for the start date: with an end set it checks order, a future
	 * start, then the 30-day span; with no end set only a future start is rejected.
	 */
	private DatePickerDialog.OnDateSetListener startdatelistener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (!isCancel) {
				String starttime = String.format("%4d-%02d-%02d", year,
						(monthOfYear + 1), dayOfMonth);
				String endtime = end_date.getText().toString();
				long start_timestamp = DateUtil.getTimestamp(starttime
						+ " 00:00:00");
				long cur = System.currentTimeMillis();
				if (!endtime.equals("----/--/--")) {
					long end_timestamp = DateUtil.getTimestamp(endtime
							+ " 00:00:00");
					if (start_timestamp > end_timestamp) {
						Toast.makeText(HealthSports.this, "起始时间不能大于结束时间",
								Toast.LENGTH_SHORT).show();
					} else if (start_timestamp > cur) {
						Toast.makeText(HealthSports.this, "不能选择未来的时间",
								Toast.LENGTH_SHORT).show();
					} else if ((end_timestamp - start_timestamp) > DAY30) {
						Toast.makeText(HealthSports.this, "时间间隔不能超过30天",
								Toast.LENGTH_SHORT).show();
					} else {
						isByHand = true;
						isCancel = false;
						start_date.setText(starttime);
					}
				} else {
					if (endtime.equals("----/--/--")) {
						if (start_timestamp > cur) {
							Toast.makeText(HealthSports.this, "不能选择未来的时间",
									Toast.LENGTH_SHORT).show();
						} else {
							isByHand = true;
							isCancel = false;
							start_date.setText(starttime);
						}
					}
				}
			}
		}
	};

	/** 点击历史纪录 */
	public void history(View view) {
		// A valid manual range wins over the fetched list; otherwise the list JSON is passed on,
		// and an empty list shows a toast instead.
		if (isByHand) {

			String start = start_date.getText().toString();
			String end = end_date.getText().toString();
			Intent i = new Intent(this, HistoryYundongActivity.class);
			i.putExtra("hand", true);
			i.putExtra("start", start);
			i.putExtra("end", end);
			startActivity(i);
		} else {
			if (StringUtils.isEmpty(dataStr)) {
				Toast.makeText(this, "无数据，无法查看数据报表", Toast.LENGTH_SHORT)
						.show();
			} else {

				Intent i = new Intent(this, HistoryYundongActivity.class);
				i.putExtra("hand", false);
				i.putExtra("data", dataStr);
				startActivity(i);
			}
		}
	}

	/** 初始化VIEW */
	public void initview() {
		// Wires tab 1's sport picker, the Bluetooth button, the tab radios and the graph toggles;
		// runs after init because it reads the saved band name and address.
		lv_sports_baogao = (ListView) findViewById(R.id.lv_sports_baogao);
		lv_sports_baogao.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});
		// SelectSportActivity is started without a request code; the chosen sport comes back only
		// as mHandler messages 1001–1009.
		sport_input_ll_xm = (LinearLayout) findViewById(R.id.sport_input_ll_xm);
		sport_input_ll_xm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HealthSports.this, SelectSportActivity.class);

				startActivity(intent);
			}
		});

		btnBluebooth = (ImageView) findViewById(R.id.moment_img_post);
		// Any open client is closed before scanning; the scanner's result comes back as request 4.
		btnBluebooth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myble.ble_closeClient();

				// 打开扫描窗口
				Intent intent = new Intent();
				intent.setClass(HealthSports.this, ScanBleActivity.class);
				intent.putExtra("redname", mstrRedName);
				startActivityForResult(intent, 4);

			}
		});

		tvLastDevice = (TextView) findViewById(R.id.tvLastDevice);
		tvLastAddress = (TextView) findViewById(R.id.tvLastAddress);
		if (!mstrSelBLEName.isEmpty()) {
			tvLastDevice.setText("您上次连接的蓝牙设备:" + mstrSelBLEName);
		}
		if (!mstrSelBLEAddress.isEmpty()) {
			tvLastAddress.setText("设备地址:" + mstrSelBLEAddress);
		}

		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		tab3 = (LinearLayout) findViewById(R.id.tab3);
		tab4 = (LinearLayout) findViewById(R.id.tab4);

		radio_tab1 = (RadioButton) findViewById(R.id.radio_tab1);
		radio_tab3 = (RadioButton) findViewById(R.id.radio_tab3);
		radio_tab4 = (RadioButton) findViewById(R.id.radio_tab4);

		// The third tab's radio is hidden when YiXingUtils.chenkUser returns false.
		if (!YiXingUtils.chenkUser(context)) {
			radio_tab3.setVisibility(View.GONE);
		}

		radio_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurPoint(1);
			}
		});
		radio_tab3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurPoint(3);
			}
		});
		radio_tab4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// initPull must run first on every click, because handler2 and the item click use
				// mRefreshListView and mListView, which it assigns.
				initPull();
				setCurPoint(4);
				loadHistoryList(false);
				mRefreshListView.doPullRefreshing(true, 20);
			}
		});

		curveView1 = (CurveView) findViewById(R.id.curveView1);

		layoutGraph1 = (LinearLayout) findViewById(R.id.layoutGraph1);
		layoutGraph1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expanded curve is reachable only when the last 102 reply carried quxian 1.
				if (mbQuxian) {
					layoutGraph1.setVisibility(View.GONE);
					layoutGraph2.setVisibility(View.VISIBLE);
				}
			}
		});
		layoutGraph2 = (LinearLayout) findViewById(R.id.layoutGraph2);
		layoutGraph2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutGraph2.setVisibility(View.GONE);
				layoutGraph1.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Hides all four tabs and shows the requested one; only tab 1 keeps the scroll view's
	 * pull-to-refresh enabled.
	 */
	private void setCurPoint(int index) {
		tab1.setVisibility(View.GONE);
		tab2.setVisibility(View.GONE);
		tab3.setVisibility(View.GONE);
		tab4.setVisibility(View.GONE);
		mPullRefreshScrollView.setPullRefreshEnabled(false);
		if (index == 1) {
			tab1.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.setPullRefreshEnabled(true);
		}

		if (index == 2) {
			tab2.setVisibility(View.VISIBLE);
		}
		if (index == 3) {
			tab3.setVisibility(View.VISIBLE);
		}
		if (index == 4) {
			tab4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs after a day list reply and in onCreate; with an empty sportsdoc nothing changes. The
	 * steps text first gets the target, then changesportData replaces it with am_data when
	 * positive, and all_data is parsed as the "type:steps," list that transform writes.
	 */
	@SuppressLint("SimpleDateFormat")
	public void changeuserDate() {
		Util.println("changeuser");
		if (!sportsdoc.isEmpty()) {
			int sportskcal = sportsdoc.getIn("am_data");
			int target = sportsdoc.getIn("target");

			double distance = AjaxXml.getDouble(sportsdoc.get("distance"));
			double kcal = AjaxXml.getDouble(sportsdoc.get("kcal"));

			tvSteps.setText("" + sportsdoc.get("target"));
			tvDistance.setText(String.format("%1.1f", distance));
			tvKcal.setText(String.format("%1.1f", kcal));
			if (sportsdoc.get("createtime") == null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new java.util.Date());
				tv_sports_date.setText(date);
			} else {
				tv_sports_date.setText("" + sportsdoc.get("createtime"));
			}

			changesportData(sportsdoc.getIn("am_data"));
			Util.println("quxian" + sportsdoc.getIn("quxian"));
			if (sportsdoc.getIn("quxian") == 1) {
				String all_data = AjaxXml.getString(sportsdoc.get("all_data"));
				if (!all_data.equals("")) {
					// split drops the trailing empty piece after the final comma, so transform's
					// text yields exactly 720 "type:steps" entries.
					String[] all_datas = all_data.split(",");
					int[] type = new int[720];
					int[] stepss = new int[720];
					for (int p = 0; p < 720; p++) {
						type[p] = AjaxXml.getInt(all_datas[p].split(":")[0], 0);
						stepss[p] = AjaxXml.getInt(all_datas[p].split(":")[1], 0);
					}
					mCurveView.setDate(type, stepss);
				}
			}

		}

	}

	/** 根据当前日期显示或隐藏下一日按钮 */
	public void viewxiayiri() {
		// Next day is offered only when the browsed date is before today; an empty label is taken
		// as today.
		AjaxDate abc = new AjaxDate();
		String nowdata = now_date.getText().toString();
		if (nowdata.equals("")) {
			nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
		}
		try {
			nowdata = URLEncoder.encode(nowdata, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		long days = abc.DateDiff("d", nowdata + " 00:00:00", "now");
		if (days <= 0) {
			xiayiri.setVisibility(View.GONE);
		} else {
			xiayiri.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets the summary to placeholders, the ring to 0 on a 0–10000 range, and the curve to 720
	 * zero slots before a new day loads.
	 */
	public void steupData() {
		tvSteps.setText("--");
		tvDistance.setText("--");
		tvKcal.setText("--");
		sporttarget.setText("--");
		tv_sport_state.setText("--");
		mCirecleProgress1.setBkgndColor(0xFFF4F4F4);
		mCirecleProgress1.setRange(0, 10000);
		mCirecleProgress1.setPos(0);
		mCirecleProgress1.setText("0", false);
		mCirecleProgress1.setTextT(
				String.format("%s 0.0%s", getResources().getText(
						R.string.main_finishpercentage), "%"), false);
		mCirecleProgress1.setTextB(
				(String) getResources().getText(R.string.main_targetright),
				true);
		int[] type = new int[720];
		int[] stepss = new int[720];
		for (int p = 0; p < 720; p++) {
			type[p] = 0;
			stepss[p] = 0;
		}
		mCurveView.setDate(type, stepss);
	}

	/**
	 * msg.what：0 成功，-1 失败；arg1 为操作类型（2、3 时强制刷新）；arg2 为 falg
	 */
	private void loadData(final String tag, final int pageIndex,
			final Handler handler, final int action, final int falg) {

		// action 2 or 3 forces a refresh. The cache key "JSON_" + tag + "_" + date + "_for" +
		// member id has the same shape transform writes, and URL-encoding leaves digits and "-"
		// unchanged, so band data stored for a day matches it. what is 0 on success and -1 on
		// failure; arg1 and arg2 carry action and falg.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				String nowdata = now_date.getText().toString();
				if (nowdata.equals("")) {
					nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
				}
				try {
					nowdata = URLEncoder.encode(nowdata, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				final String csnowdata = nowdata;
				try {
					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("action", tag);
							put("pageIndex", pageIndex);
							put("userid", app.getLoginUid());
							put("nowdate", AjaxXml.escape(csnowdata));
							put("foruserid",
									IndexActivity.currentMember.get("key_userid"));
						}
					};
					String key = "JSON_" + tag + "_" + csnowdata + "_for"
							+ IndexActivity.currentMember.get("key_userid");
					msg.obj = app.getJSONObject(pageIndex, key,
							"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
							isRefresh, cansu);
					msg.what = 0;

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				msg.arg2 = falg;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Inflates the summary layout into the pull-to-refresh scroll view; pulling down reloads the
	 * day in tv_sports_date and ends the spinner at once instead of waiting for the reply.
	 */
	private void intiPullRefreshScrollView() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView);
		mPullRefreshScrollView.setPullRefreshEnabled(true); // 下拉刷新
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		linearLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.my_family_sports_cout, null);

		mScrollView.addView(linearLayout);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadsportData1(2, mmhandler);
						mPullRefreshScrollView.onPullDownRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
		ivBluetooth = (ImageView) linearLayout
				.findViewById(R.id.moment_img_post);
		ivBluetooth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	// 运动手环相关
	private void bleloadData(final String tag, final Handler handler,
			final int action) {
		// Same as loadData but reads through blegetJSONObject with a key ending in "_" + member id
		// + "_" + login id, and sends no request parameters; arg2 stays 0.
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				String nowdata = now_date.getText().toString();
				if (nowdata.equals("")) {
					nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
				}
				try {
					nowdata = URLEncoder.encode(nowdata, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				final String csnowdata = nowdata;
				try {
					String key = "JSON_" + tag + "_" + csnowdata + "_"
							+ IndexActivity.currentMember.get("key_userid") + "_"
							+ app.getLoginUid();
					msg.obj = app.blegetJSONObject(key, "", isRefresh);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Range variant: the start and end labels are sent as given and form part of the cache key.
	 */
	private void lsloadData(final String tag, final int pageIndex,
			final Handler handler, final int action, final int falg) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3) {
					isRefresh = true;
				}

				final String startdata = start_date.getText().toString();

				final String enddata = end_date.getText().toString();

				try {
					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("action", tag);
							put("pageIndex", pageIndex);
							put("userid", app.getLoginUid());
							put("start_date", startdata);
							put("end_date", enddata);
							put("foruserid",
									IndexActivity.currentMember.get("key_userid"));
						}
					};

					String key = "JSON_" + tag + "_" + startdata + "_" + enddata
							+ "_for"
							+ IndexActivity.currentMember.get("key_userid");

					Util.println(key);

					msg.obj = app.getJSONObject(pageIndex, key,
							"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
							isRefresh, cansu);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				msg.arg2 = falg;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Save variant indexed by xiangmuid; an index outside xiangmu_kcal throws inside the map
	 * initializer and is reported as what -1.
	 */
	private void tjloadData(final String tag, final int pageIndex,
			final Handler handler, final int action, final int falg) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3) {
					isRefresh = true;
				}
				if (xiangmuid == -1) {
					xiangmuid = 0; // 如果选择的不是里面的项目，则默认为步行
				}
				try {
					final int daid = xiangmuid;
					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("action", "savesports");
							put("userid", app.getLoginUid());
							put("foruserid",
									IndexActivity.currentMember.get("key_userid"));
							put("uploadtime", sports_input_tv_date.getText()
									.toString()
									+ "%20"
									+ sport_input_tv_time.getText().toString());
							put("xiangmu", sport_input_tv_xm.getText().toString());
							put("xiangmu_kcal", xiangmu_kcal[daid]);
							put("cxtime", sport_input_tv_cxtime.getText().toString());
						}
					};

					String key = "JSON_" + tag + "_" + app.getLoginUid() + "_for"
							+ IndexActivity.currentMember.get("key_userid");

					msg.obj = app.getJSONObject(pageIndex, key,
							"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
							isRefresh, cansu);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				msg.arg2 = falg;
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 修改数据
	public void changeData() {
		// Reloads only when no walking record was picked from the last list, using dangqian as
		// arg2.
		if (sportsdoc.isEmpty()) {
			loadData("getsports", 0, ccHandler, 1, dangqian);
		}
	}

	/**
	 * @param nCurrentsteps
	 *            手环当前步数
	 */
	public void nowdaysportDate(int nCurrentsteps) {
		// Live steps are shown only when now_date equals today's text exactly, so browsing another
		// day is not overwritten.
		String nowdata = now_date.getText().toString();
		Util.i("nowdaysportDate","nowdaysportDate" +nCurrentsteps +"|||" + nowdata +"|||" + AjaxXml.Get_Date("now", "YY04-MM-DD"));
		if (nowdata.equals(AjaxXml.Get_Date("now", "YY04-MM-DD"))) {
			changesportData(nCurrentsteps);
		}
	}

	// 修改数据
	public void changesportData(int nCurrentsteps) {
		// Zero or negative counts are ignored, so an empty reading never clears the shown value.
		if (nCurrentsteps > 0) {
			tvSteps.setText("" + nCurrentsteps);
		}
	}

	// 运动记时
	public void changetimeData() {
		times++;
		time();
	}

	/**
	 * Formats the tick count as HH:mm:ss, e.g. 3725 gives 1 hour, 125 / 60 = 2 minutes and 3725 %
	 * 60 = 5 seconds → "01:02:05"; 45 gives "00:00:45".
	 */
	private String time() {
		int shi = 0;
		if (times > 3600) {
			shi = times / 3600;
		}
		String shis = String.valueOf(shi);
		if (shi < 10) {
			shis = "0" + String.valueOf(shi);
		}
		int fen;
		if (shi > 0) {
			fen = times % 3600 / 60;
		} else {
			fen = times / 60;
		}
		String fens = String.valueOf(fen);
		if (fen < 10) {
			fens = "0" + String.valueOf(fen);
		}
		int miao;
		if (fen > 0 || shi > 0) {
			miao = times % 60;
		} else {
			miao = times;
		}
		String miaos = String.valueOf(miao);
		if (miao < 10) {
			miaos = "0" + String.valueOf(miao);
		}
		return shis + ":" + fens + ":" + miaos;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Date priority: the member's key_time, then the intent's keytime, then today, URL-encoded.
	 * The same request runs twice, once for the sterArr path through getSportData and once for the
	 * JSON handed to mmhandler as 102 when it has sportsArr; prv/next page dates are kept for the
	 * arrows. Any exception sends 102 with a null object, which shows the load-failed toast.
	 */
	public void loadsportData(final int action, final Handler handler) {

		new Thread(
				new Runnable() {
					public void run() {
						boolean isRefresh = false;
						Message msg2 = handler.obtainMessage(102);
						if (action == 2) {
							isRefresh = true;
						}
						String key = "getsports"
								+ (String) IndexActivity.currentMember.get("key_userid")
								+ "_";

						String nowdata;
						if (!IndexActivity.currentMember.get("key_time").equals("")
								&& !IndexActivity.currentMember.get("key_time").equals(
										null)) {
							nowdata = IndexActivity.currentMember.get("key_time");
						} else {
							nowdata = keytime;
						}

						if (nowdata == null || nowdata.equals("")) {
							nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
						}
						try {
							nowdata = URLEncoder.encode(nowdata, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						final String csnowdata = nowdata;
						Util.println("000000=" + csnowdata);
						HashMap<String, Object> params = new HashMap<String, Object>() {
							{
								put("action", "getsports");
								put("userid", app.getLoginUid());
								put("foruserid",
										IndexActivity.currentMember.get("key_userid"));

								put("nowdate", csnowdata);
							}
						};
						try {
							JSONString favoriteList = app.getJSONArray(0, key,
									"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
									isRefresh, params);

							msg2.obj = app.getJSONObject(key,
									"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
									isRefresh, params);

							JSONObject jo = favoriteList.getObject();
							if (jo.getString("type").equals("true")) {
								mysport.msg = jo.getString("msg");
								prvPageTime = jo.getString("prvdate");

								nextPageTime = jo.getString("nextdate");

								if (jo.has("sterArr")) {
									JSONArray resultArray = new JSONArray(
											jo.getString("sterArr"));
									getSportData(resultArray, nowdata);
								}
								if (jo.has("sportsArr")) {
									mmhandler.sendMessage(msg2);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
							msg2.obj = null;
							mmhandler.sendMessage(msg2);
						}
					}
				}).start();
	}

	/**
	 * Same as loadsportData but the date comes from tv_sports_date and the page dates are not
	 * updated; an exception sends no message.
	 */
	public void loadsportData1(final int action, final Handler handler) {

		new Thread(
				new Runnable() {
					public void run() {
						boolean isRefresh = false;
						Message msg2 = handler.obtainMessage(102);
						if (action == 2) {
							isRefresh = true;
						}
						String key = "getsports"
								+ (String) IndexActivity.currentMember.get("key_userid")
								+ "_";

						String nowdata = tv_sports_date.getText().toString();

						if (nowdata.equals("")) {
							nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
						}
						try {
							nowdata = URLEncoder.encode(nowdata, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						final String csnowdata = nowdata;
						Util.println("000000=" + csnowdata);
						HashMap<String, Object> params = new HashMap<String, Object>() {
							{
								put("action", "getsports");
								put("userid", app.getLoginUid());
								put("foruserid",
										IndexActivity.currentMember.get("key_userid"));

								put("nowdate", csnowdata);
							}
						};
						try {

							JSONString favoriteList = app.getJSONArray(0, key,
									"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
									isRefresh, params);

							msg2.obj = app.getJSONObject(key,
									"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
									isRefresh, params);

							JSONObject jo = favoriteList.getObject();
							if (jo.getString("type").equals("true")) {
								mysport.msg = jo.getString("msg");
								if (jo.has("sterArr")) {
									JSONArray resultArray = new JSONArray(
											jo.getString("sterArr"));
									getSportData(resultArray, nowdata);
								}
								if (jo.has("sportsArr")) {
									mmhandler.sendMessage(msg2);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
	}

	/**
	 * Compares the chosen year, then month, then day with the creation date, so a later day in the
	 * same month fails; the time of day is not checked here.
	 */
	public boolean inputStatusOK() {
		boolean flag = true;
		if (mYear > Integer.parseInt(currentTime[0])) {
			Util.toastL(HealthSports.this, "日期不能超过今天");
			flag = false;
		} else if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth > Integer.parseInt(currentTime[1])) {
			Util.toastL(HealthSports.this, "日期不能超过今天");
			flag = false;
		} else if (mYear == Integer.parseInt(currentTime[0])
				&& mMonth == Integer.parseInt(currentTime[1])
				&& mDay > Integer.parseInt(currentTime[2])) {
			Util.toastL(HealthSports.this, "日期不能超过今天");
			flag = false;
		}
		return flag;
	}

	/**
	 * Converts "HH:mm" to hours: "01:30" gives 1 + 30/60 = 1.5 and "00:45" gives 0.75; input
	 * without a colon throws.
	 */
	private double gettimeIndex(String sport_Time) {
		String[] times = sport_Time.split(":");
		double sporttime;
		if (!times[0].equals("00")) {
			sporttime = Double.parseDouble(times[0])
					+ (Double.parseDouble(times[1]) / 60);
		} else {
			sporttime = (Double.parseDouble(times[1]) / 60);
		}
		return sporttime;
	}

	/**
	 * Truncates toward zero: walking for 0.75 h gives 4047 × 0.75 = 3035.25 → "3035".
	 */
	private String getSportSteps(double sporttime, int id) {
		int dsteps = (int) (xiangmu_step[id] * sporttime);
		String steps = String.valueOf(dsteps);
		return steps;
	}

	/**
	 * Formatting uses the default locale with at most two decimals, so 87 × 0.75 gives "65.25",
	 * and values of 1000 or more may include a grouping separator, e.g. 402 × 3 as "1,206".
	 */
	private String getSportkcals(double sporttime, int id) {
		NumberFormat df = NumberFormat.getNumberInstance();
		df.setMaximumFractionDigits(2);
		double dkcals = xiangmu_kcal[id] * sporttime;
		String kcals = df.format(dkcals);
		return kcals;
	}

	/**
	 * Nothing happens without a current member. The sport label maps to xiangmu 1–9 and table
	 * index id - 1; an unknown label keeps id 1 and sends no xiangmu. cxtime is sent as decimal
	 * hours, and the uploadtime text includes a literal "%20" between date and time. Result or
	 * null goes to handler as 131111.
	 */
	public void uploadData() {
		if (IndexActivity.currentMember != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {

					String str_SportTime = sport_input_tv_cxtime
							.getText().toString();

					Message msg = handler.obtainMessage(131111);
					try {
						double sportTime = gettimeIndex(str_SportTime);

						HashMap<String, Object> params = new HashMap<String, Object>() {
							{
								int id = 1;
								put("action", "savesports");
								put("userid", app.getLoginUid());
								put("foruserid",
										IndexActivity.currentMember.get("key_userid"));
								put("uploadtime", sports_input_tv_date.getText()
										.toString()
										+ "%20"
										+ sport_input_tv_time.getText().toString());
								String sport_type = sport_input_tv_xm
										.getText().toString();
								if (sport_type.equals("步行")) {

									put("xiangmu", 1);
									id = 1;
								} else if (sport_type.equals("跑步")) {

									put("xiangmu", 2);
									id = 2;
								} else if (sport_type.equals("骑车")) {

									put("xiangmu", 3);
									id = 3;
								} else if (sport_type.equals("爬楼梯")) {

									put("xiangmu", 4);
									id = 4;
								} else if (sport_type.equals("游泳")) {

									put("xiangmu", 5);
									id = 5;
								} else if (sport_type.equals("爬山")) {

									put("xiangmu", 6);
									id = 6;
								} else if (sport_type.equals("乒乓球")) {

									put("xiangmu", 7);

									id = 7;
								} else if (sport_type.equals("羽毛球")) {

									put("xiangmu", 8);
									id = 8;
								} else if (sport_type.equals("篮球")) {

									put("xiangmu", 9);
									id = 9;
								}

								String kcals = getSportkcals(sportTime, id - 1);

								String steps = getSportSteps(sportTime, id - 1);

								put("xiangmu_kcal", kcals);

								put("cxtime", sportTime);

								put("xiangmu_steps", steps);

							}
						};
						Util.println(params + "____________params");

						msg.obj = app.getResult(
								"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
								params, null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					handler.sendMessage(msg);

				}
			}).start();
		}

	}

	/**
	 * Handles one BLE notification on the main thread. The length is clamped to the buffer, a
	 * connect packet clears the pending action, and the rest is routed by mnBLEAction: 6 settings
	 * acknowledgement, 4 block assembly, 5 current steps. Only the steps branch returns true.
	 */
	boolean transform(byte[] buffer, int length) {
		Util.println("transform 001");
		// Any arrival counts as a reply for the watchdog in mHandler case 3.
		mnNACount = 0;
		if (buffer == null) {
			return false;
		}
		length = Math.max(0, Math.min(length, buffer.length));
		if (length>=7) {
			if (buffer[0]==0x22 && buffer[1]==0x04) {
				//连接成功
				mnBLEAction = 0;
			}
		}
		// Any packet ends the settings wait; only 0x23 0x00 0x00 also cancels the settings timer.
		if (mnBLEAction == 6) {
			if (length >= 3) {
				if (buffer[0] == 0x23 && buffer[1] == 0x00 && buffer[2] == 0x00) {
					if (timerDeviceSetting != null) {
						timerDeviceSetting.cancel();
						timerDeviceSetting = null;
					}
					if (!m_bFirst) {
						Toast.makeText(
								this,
								getResources().getText(R.string.main_infomodifysucceed),
								3000).show();
					}
					m_bFirst = false;
				}
			}
			mnBLEAction = 0;
		}
		boolean bMyDevice = true;
		if (bMyDevice) {
			Util.println("接收数据" + mnBLEAction);
			if (mnBLEAction == 6) {
			}
			if (mnBLEAction == 4) { // 读取3小时数据
				boolean bCheckFinish = false;
				mnNACount = 0;
				// A block begins with 0x24 0xB7; 0xB7 is 183, and 183 + 3 = 186 is the total
				// checkData requires, so mnTotalLen is set to 186.
				if (mnCopyLen == 0 && length >= 2
						&& (buffer[0] == 0x24 && buffer[1] == (byte) 0xB7)) {// 第一次连续包
					mnTotalLen = 186;
					int nLen = Math.min(mnTotalLen - mnCopyLen, length);
					System.arraycopy(buffer, 0, mBuffer, mnCopyLen, nLen);
					mnCopyLen += nLen;
				} else if (mnCopyLen == 0 && length >= 2
						&& (buffer[0] == 0x24 && buffer[1] == 0x00)) {// 这个时段没数据
					// 0x24 0x00 means the block is empty: the hour moves on by 3, and 21 + 3 = 24
					// wraps to hour 0 of the next day.
					bCheckFinish = true;
					Util.i("", "没有数据 " + mnCurday + "_" + mnCurhour);
					mnCurhour += 3;
					if (mnCurhour >= 24) {
						mnCurhour = 0;
						mnCurday++;
					}

					float f = (float) ((mnCurday - 1) * 24 + mnCurhour)
							/ (float) (mnMDSize * 24) * 100;
				} else if (mnCopyLen == 0 && length >= 3
						&& (buffer[0] == 0x04 && buffer[1] == 0 && buffer[2] == 0)) // 手表收到App的指令正在回复数据
				{ // 这个可以忽略
				} else {
					// Continuation packets are appended at mnCopyLen, capped at the bytes still
					// missing from the 186.
					int nLen = Math.min(mnTotalLen - mnCopyLen, length);
					System.arraycopy(buffer, 0, mBuffer, mnCopyLen, nLen);
					mnCopyLen += nLen;
				}
				// The 90 sample pairs at offsets 5…184 (i = 5, 7 … 183) have 0xFF 0xFF replaced by
				// zero before the checksum is checked.
				if (mnCopyLen == mnTotalLen && mnTotalLen == 186) {
					bCheckFinish = true;
					for (int i = 5; i <= 184; i += 2) {
						if (mBuffer[i] == -1 && mBuffer[i + 1] == -1) {
							mBuffer[i] = 0;
							mBuffer[i + 1] = 0;
						}
					}
					// Block layout as read here: byte 2 is the year minus 2000, byte 3 the month,
					// byte 4 the day, bytes 5–184 the samples, byte 185 the XOR of bytes 2–184.
					if (checkData(mBuffer, mnTotalLen)) {
						int n = 5;
						// A day has 720 two-minute slots (24 × 30), so a block starting at hour 6
						// fills slots 180–269.
						int m2 = mnCurhour * 30;
						MovementData d = marMovementData[mnCurday - 1];

						d.year = Byte2Int(mBuffer[2]) + 2000;
						d.month = mBuffer[3];
						d.day = mBuffer[4];
						System.arraycopy(mBuffer, 0, d.mBuffer, 0, 1440);
						for (int i = 0; i < 90; i++) {
							int type = Byte2Int(mBuffer[n]) >> 6;
							int steps = ((Byte2Int(mBuffer[n]) & 0x003F) * 256)
									+ Byte2Int(mBuffer[n + 1]);
							d.set2mDate(m2, type, steps);
							// Slots of type 1 are left out of the day total; the sleep pass below
							// counts exactly those slots.
							if (type != 1) {
								d.steps += steps;
							}
							n += 2;
							m2++;
						}
						float f = (float) ((mnCurday - 1) * 24 + mnCurhour)
								/ (float) (mnMDSize * 24) * 100;

						mnCurhour += 3;
						if (mnCurhour >= 24) {
							mnCurhour = 0;
							mnCurday++;
						}

					} else {
						// On a checksum failure the counters reset without advancing the hour, so
						// the branch below asks for the same block again.
						mnTotalLen = 0;
						mnCopyLen = 0;
					}

				}

				if (bCheckFinish) {
					// Done after day mnMDSize. Sleep for each day takes type-1 slots from the
					// previous day's 360–719 (noon to midnight) into step2mSleep 0–359 and its own
					// 0–359 into 360–719; each slot adds 2 minutes to a level by count: above 12,
					// 5–12, 1–4, or 0.
					if (mnCurday > mnMDSize) {
						mnSyncState = 2;
						StateChanged();
						for (int i = 0; i < mnMDSize; i++) {
							MovementData d = marMovementData[i];
							int cursor;
							int sleepstart = 360;
							// The oldest of the seven days has no earlier buffer, so it gets only
							// its own morning slots.
							MovementData dYesterday = getYesterdayMovemenData(d);
							if (dYesterday != null) {
								for (int j = sleepstart; j < 720; j++) {
									if (dYesterday.dtype[j] == 1) {
										d.step2mSleep[j - sleepstart] = dYesterday.step2m[j];
										cursor = dYesterday.step2m[j];
										int minute = 2;
										if (cursor > 12) {
											d.mnSleep3 += minute;
										} else if (cursor >= 5) {
											d.mnSleep2 += minute;
										} else if (cursor >= 1) {
											d.mnSleep1 += minute;
										} else if (cursor == 0) {
											d.mnSleep0 += minute;
										}
									}
								}
							}

							for (int j = 0; j < sleepstart; j++) {
								if (d.dtype[j] == 1) {
									d.step2mSleep[j + 360] = d.step2m[j];
									cursor = d.step2m[j];
									int minute = 2;
									if (cursor > 12) {
										d.mnSleep3 += minute;
									} else if (cursor >= 5) {
										d.mnSleep2 += minute;
									} else if (cursor >= 1) {
										d.mnSleep1 += minute;
									} else if (cursor == 0) {
										d.mnSleep0 += minute;
									}
								}
							}
							d.mnSleepTotal = d.mnSleep0 + d.mnSleep1
									+ d.mnSleep2 + d.mnSleep3;
						}
						for (int i = 0; i < mnMDSize; i++) {
							MovementData d = marMovementData[i];
							if (d.dtype[i] == 1) {
								d.set2mDate(i, 0, 0);
							}

							// 存入本地缓存
							if (d.year > 2010) {
								// Each filled day is cached as a one-record reply with target
								// 10000 and quxian 1, so loadData and changeuserDate can show it
								// offline.
								String strDate = formatDate(d.year,
										d.month, d.day);
								String tag = "getsports";
								String key = "JSON_" + tag + "_" + strDate
										+ "_for"
										+ IndexActivity.currentMember.get("key_userid");
								try {
									String strText = "";

									// Builds the 720-entry "type:steps," text with a trailing
									// comma that changeuserDate parses back.
									for (int k = 0; k < 720; k++) {
										strText += String.format("%d:%d,",
												d.dtype[k], d.step2m[k]);
									}

									JSONObject jsonObject = new JSONObject();
									try {
										JSONArray sterArr = new JSONArray();

										JSONObject sjson = new JSONObject();
										sjson.put("id", AjaxXml.Getrandom(9));
										sjson.put("device_id", mstrSelBLEAddress);
										sjson.put("all_data", strText);
										sjson.put("evaluation", "");
										sjson.put("sport_item", "步行");
										sjson.put("minite", "");
										sjson.put("am_data", d.steps);
										sjson.put("kcal", "");
										sjson.put("fat", "");
										sjson.put("distance", "");
										sjson.put("target", 10000);
										sjson.put("isupdate", 0);
										sjson.put("quxian", 1);
										sterArr.put(sjson);

										jsonObject.put("type", true);
										jsonObject.put("msg", "获取成功");
										jsonObject.put("nowdate", strDate);
										jsonObject.put("refresh_time",
												System.currentTimeMillis());
										jsonObject.putOpt("sterArr", sterArr);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Util.println(key);
									Util.println(jsonObject.toString());

									app.setDiskCache(key,
											jsonObject.toString());
								} catch (IOException e) {
									e.printStackTrace();
								}

							}

							Calendar calendarToday = Calendar.getInstance(TimeZone
									.getTimeZone("GMT+08:00"));
							if (d.year == calendarToday.get(Calendar.YEAR)
									&& d.month == calendarToday
											.get(Calendar.MONTH) + 1
									&& d.day == calendarToday
											.get(Calendar.DAY_OF_MONTH)) {
							}

						}
						// Posting 100 hands the collected days to post805Data.
						mnBLEAction = 0;
						Message msg = mHandler.obtainMessage(100);
						mHandler.sendMessage(msg);
					} else {

						// The next block is requested after an 80 ms pause, with the counters
						// cleared for its first packet.
						mnTotalLen = 0;
						mnCopyLen = 0;
						SystemClock.sleep(80);
						mnBLEAction = 4;
						myble.ble_get3hDate(mnCurday, mnCurhour);
					}
				}
			}
			else if (mnBLEAction == 5) { // 手环当前步数响应

				// The pending action is cleared before the check, so a malformed reply lets case
				// 13 simply ask again.
				mnBLEAction = 0;
				if (length >= 2 && buffer[0] == 0x26 && buffer[1] == 0x03) {
					if (checkData(buffer, Math.min(6, buffer.length))) {
						// Three bytes big-endian: 0x00 0x1F 0x40 give 31 × 256 + 64 = 8000 steps;
						// checkData on six bytes means byte 1 is 3 and byte 5 is the XOR of bytes
						// 2–4.
						int nCurrentsteps = Byte2Int(buffer[2]) * 256 * 256
								+ Byte2Int(buffer[3]) * 256
								+ Byte2Int(buffer[4]);
						Util.println("nCurrentsteps:" + nCurrentsteps);
						if (actionapp.equals("yundong")) {
							this.nowdaysportDate(nCurrentsteps);
						}

					}
				}
				return true;
			}
		}
		return false;
	}
	
	// 校验数据
	private boolean checkData(byte[] buffer, int len) {
		// Byte 1 is the payload length and the whole packet must be that plus 3 bytes; a
		// zero-length payload passes without a checksum. Otherwise the XOR of bytes 2 to len-2
		// must equal the last byte; fewer than 3 bytes always fail.
		if (len >= 3) {
			int nlen2 = Byte2Int(buffer[1]);
			if (nlen2 + 3 == len) {
				if (nlen2 == 0) {
					return true;
				} else {
					byte check = buffer[2];
					for (int i = 3; i < len - 1; i++) {
						check ^= buffer[i];
					}
					if (check == buffer[len - 1]) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads a signed byte as 0–255, e.g. -1 becomes 255 and -63 becomes 193.
	 */
	public int Byte2Int(byte b) {
		return (b < 0) ? b + 256 : b;
	}

	/**
	 * Zero-pads month and day to two digits, so month 3 and day 7 give "-03-07", matching the
	 * yyyy-MM-dd dates used in cache keys.
	 */
	public String formatDate(int y, int m, int d) {
		String strRet = String.format("%d", y);
		if (m < 10) {
			strRet += String.format("-0%d", m);
		} else {
			strRet += String.format("-%d", m);
		}
		if (d < 10) {
			strRet += String.format("-0%d", d);
		} else {
			strRet += String.format("-%d", d);
		}
		return strRet;
	}

	private DBAdapter mdb;
	/**
	 * A date without a stored record is given the default target of 10000.
	 */
	public Record db_GetToday(String strDate) {
		Record record = mdb.getDateRecord(strDate);
		if (!record.bFromdb) {
			record.target = 10000;
		}
		return record;
	}

	public MovementData getTomorrowMovemenData2(MovementData d) {
		MovementData dRet = null;
		Calendar calendar = Calendar.getInstance();
		calendar.set(d.year, d.month, d.day);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < mnMDSize; i++) {
			MovementData dd = marMovementData[i];
			if (dd.year == calendar.get(Calendar.YEAR)
					&& dd.month == calendar.get(Calendar.MONTH)
					&& dd.day == calendar.get(Calendar.DAY_OF_MONTH)) {
				dRet = dd;
				break;
			}
		}
		return dRet;
	}

	/**
	 * Converts the 1-based month for Calendar and back; Calendar.add crosses month and year ends,
	 * so day 1 of month 3 looks for the last day of month 2. Returns the first matching buffer or
	 * null.
	 */
	public MovementData getYesterdayMovemenData(MovementData d) {
		MovementData dRet = null;
		Calendar calendar = Calendar.getInstance();
		calendar.set(d.year, d.month - 1, d.day);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		for (int i = 0; i < mnMDSize; i++) {
			MovementData dd = marMovementData[i];
			if (dd.year == calendar.get(Calendar.YEAR)
					&& dd.month == calendar.get(Calendar.MONTH) + 1
					&& dd.day == calendar.get(Calendar.DAY_OF_MONTH)) {
				dRet = dd;
				break;
			}
		}
		return dRet;
	}

	/**
	 * Example: 135 minutes gives 2 hours and 15 minutes, with the unit words taken from string
	 * resources.
	 */
	private String min2HourMin(int min) {
		int h = min / 60;
		int m = min % 60;
		String s = String.format("%d%s%d%s", h,
				getResources().getText(R.string.app_hours).toString(), m,
				getResources().getText(R.string.app_minutes).toString());
		return s;
	}

	/**
	 * Starts only from state 0, so repeated case-12 messages cannot restart an import; the first
	 * request uses the current day and hour, and a daemon timer posts 3 every 500 ms for progress
	 * and the watchdog.
	 */
	private void doSync() {
		if (mnSyncState == 0) {
			mnSyncState = 1;
			StateChanged();
			mnBLEAction = 4;
			myble.ble_get3hDate(mnCurday, mnCurhour);

			Util.i("doSync", "doSync...................");
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 3;
					mHandler.sendMessage(message);
				}
			};

			mTimerSync = new Timer(true);
			mTimerSync.schedule(task, 500, 500);
		}
	}

	public void StateChanged() {
		if (mstrSelBLEAddress.length() == 0) {

		} else {
			switch (myble.ble_getConnectStage()) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receiver registered in init is removed, and the band client and the repeating timers
		// are stopped before the activity goes.
		unregisterReceiver(mReceiver);
		myble.ble_closeClient();
		myble.exit();
		if (mTimerCursteps != null) {
			mTimerCursteps.cancel();
			mTimerCursteps = null;
		}
		if (timerDeviceSetting != null) {
			timerDeviceSetting.cancel();
			timerDeviceSetting = null;
		}
		if (mTimerSync != null) {
			mTimerSync.cancel();
			mTimerSync = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 4:
			Util.i("", "新的设备？");
			if (resultCode == 1) // 新的设备
			{
				mstrSelBLEName = data.getStringExtra("name");
				mstrSelBLEAddress = data.getStringExtra("address");
				if (myble.ble_IsConnected()) {
					myble.ble_closeClient();
					mnBLEState = 0;
				}
				if (mstrSelBLEAddress.length() > 0) {
				if (mTPDialog == null) {
							String[] steps = { "正在连接设备", "导出设备数据",
									"上传数据", "完成" };
							mTPDialog = new TestProgressDialog(
									HealthSports.this, "运动手环", "取消", steps);

							mTPDialog
									.setOnClickWhenStateIsZHENGCHANG(mOnBoxClickedListener);
							mTPDialog.show();
						}
						myble.ble_closeClient();
						myble.ble_setAddress(mstrSelBLEAddress);
						myble.ble_connect(HealthSports.this);
						mnBLEState = 1;

					}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Removes only ASCII spaces; other whitespace stays.
	 */
	public String removeAllSpace(String str) {

		String tmpstr = str.replace(" ", "");

		return tmpstr;
	}

	public static String getStringDate() {
		// 新建一个Date类
		Date currentTime = new Date();
		// 设置格式
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 判断两个日期（格式 yyyy-MM-dd）是否相差至少一天
	 *
	 * @param str1
	 *            the first date
	 * @param str2
	 *            the second date
	 */
	public Boolean DateCompare(String str1, String str2) throws Exception {
		// Both strings are parsed at midnight in yyyy-MM-dd form and whole-day differences are
		// compared, so any two different calendar days give true; text in another form throws
		// ParseException.
		Boolean isdayafter = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date d1 = df.parse(str1);
		Date d2 = df.parse(str2);
		long diff = Math.abs((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));
		if (diff >= 1) {
			Util.println("下一天");
			isdayafter = true;
		} else {
			Util.println("不能超过今天的日期");
			isdayafter = false;
		}

		return isdayafter;
	}

	/**
	 * Loads the page date given by the right arrow; dateTime is sent as is, while an empty sterArr
	 * falls back to the tv_sports_date text for getSportData. Failures send nothing.
	 */
	public void loadsportsrightData(final int action, final Handler handler,
			final String dateTime) {
		new Thread(new Runnable() {
			public void run() {
				boolean isRefresh = false;
				Message msg2 = handler.obtainMessage(102);
				if (action == 2) {
					isRefresh = true;
				}
				String key = "getsports"
						+ (String) IndexActivity.currentMember.get("key_userid")
						+ "_";
				String nowdata = tv_sports_date.getText().toString();
				String csnowdata = dateTime;
				Util.println("000000loadsportsleftData=" + csnowdata);
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getsports");
						put("userid", app.getLoginUid());
						put("foruserid",
								IndexActivity.currentMember.get("key_userid"));
						put("nowdate", dateTime);
					}
				};
				try {
					JSONString favoriteList = app.getJSONArray(0, key,
							"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
							isRefresh, params);
					msg2.obj = app.getJSONObject(key,
							"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
							isRefresh, params);
					JSONObject jo = favoriteList.getObject();
					if (jo.getString("type").equals("true")) {
						mysport.msg = jo.getString("msg");
						prvPageTime = jo.getString("prvdate");
						nextPageTime = jo.getString("nextdate");
						if (jo.has("sterArr")) {
							JSONArray resultArray = new JSONArray(
									jo.getString("sterArr"));
							getSportData(resultArray, nowdata);
						}
						if (jo.has("sportsArr")) {
							mmhandler.sendMessage(msg2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Left-arrow twin of loadsportsrightData; both also refresh the page dates.
	 */
	public void loadsportsleftData(final int action, final Handler handler,
			final String dateTime) {
		new Thread(new Runnable() {
			public void run() {
				boolean isRefresh = false;
				Message msg2 = handler.obtainMessage(102);
				if (action == 2) {
					isRefresh = true;
				}
				String key = "getsports"
						+ (String) IndexActivity.currentMember.get("key_userid")
						+ "_";
				String nowdata = tv_sports_date.getText().toString();
				String csnowdata = dateTime;
				Util.println("000000loadsportsleftData=" + csnowdata);
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getsports");
						put("userid", app.getLoginUid());
						put("foruserid",
								IndexActivity.currentMember.get("key_userid"));
						put("nowdate", dateTime);
					}
				};
				try {
					JSONString favoriteList = app.getJSONArray(0, key,
							"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
							isRefresh, params);
					msg2.obj = app.getJSONObject(key,
							"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
							isRefresh, params);
					JSONObject jo = favoriteList.getObject();
					if (jo.getString("type").equals("true")) {
						mysport.msg = jo.getString("msg");
						prvPageTime = jo.getString("prvdate");
						nextPageTime = jo.getString("nextdate");
						if (jo.has("sterArr")) {
							JSONArray resultArray = new JSONArray(
									jo.getString("sterArr"));
							getSportData(resultArray, nowdata);
						}
						if (jo.has("sportsArr")) {
							mmhandler.sendMessage(msg2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 手环传递服务器数据
	private void post805Data(final Handler handler) {
		// Sends one POST per day with the date as yyyyMMdd and the day's step total; after each,
		// 102 carries i / 7 × 100, giving 0, 14, 28, 42, 57, 71, 85. The first failure stops the
		// loop and sends -1 instead of 103.
		new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < mnMDSize; i++) {
						MovementData d = marMovementData[i];
						ArrayList<NameValuePair> cansu = new ArrayList<NameValuePair>();
						cansu.add(new NameValuePair("action",
								"SportsdataAddBlue"));
						cansu.add(new NameValuePair("userid", ""
								+ app.getLoginUid()));
						cansu.add(new NameValuePair("foruserid",
								IndexActivity.currentMember.get("key_userid")));
						cansu.add(new NameValuePair("xiangmu", "0"));
						cansu.add(new NameValuePair("device_id",
								mstrSelBLEAddress));
						cansu.add(new NameValuePair("uploadtime", ""
								+ d.year
								+ ""
								+ ((d.month < 10) ? "0" + d.month
										: d.month) + ""
								+ ((d.day < 10) ? "0" + d.day : d.day)));
						cansu.add(new NameValuePair("all_data", d
								.get805AlldataString()));

						cansu.add(new NameValuePair("bushu", "" + d.steps));

						Message msg = new Message();
						msg.obj = app.postResult(
								"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
								cansu, "");// 发送请求
						msg.what = 102;
						msg.arg1 = (int) (i / (float) mnMDSize * 100);
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
					return;
				}
				Message msg = new Message();
				msg.what = 103;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The dialog's cancel button closes it, drops the band connection and allows a new connect
	 * attempt.
	 */
	private TestProgressDialog.OnBtnClickedListener mOnBoxClickedListener = new TestProgressDialog.OnBtnClickedListener() {
		@Override
		public void onClick(String code) {
			mTPDialog.dismiss();
			mTPDialog = null;
			myble.ble_closeClient();
			mnBLEState = 0;
		}
	};

	private BroadcastReceiver mReceiver;

	/**
	 * Listens for the band service's broadcasts; from API 33 the receiver is registered as not
	 * exported.
	 */
	private void BlueOparetor() {
		// 接收广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yx.nianjia.com.cn.PROFILE");
		intentFilter.addAction("ACTION_RECVDATA");
		intentFilter.addAction("ACTION_WRITEOK");
		intentFilter.addAction("ACTION_CONNECTED");
		intentFilter.addAction("ACTION_DISCONNECTED");
		intentFilter.addAction("ACTION_CONNECTTIMEOUT");
		intentFilter.addAction("ACTION_TIAOZHUAN");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Util.i("", "mGattUpdateReceiver + " + action + ">");
				Util.println("连接" + action);
				if ("ACTION_CONNECTED".equals(action)) {
					myble.ble_connectSucceed();
					StateChanged();
					// mTimerCursteps is only cleared in onDestroy, so the connect timers are
					// scheduled once per activity even after reconnects: 20 at 1 s then every 5 s,
					// 21 at 2 s, 12 at about 3.7 s, 13 from 5 s every second.
					if (mTimerCursteps == null) {
						// 20 时间响应
						TimerTask task2 = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 20;
								mHandler.sendMessage(message);
							}
						};
						timerDeviceSetting = new Timer(true);
						timerDeviceSetting.schedule(task2, 1000, 5000);

						// 21 设置手环时间
						task2 = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 21;
								mHandler.sendMessage(message);
							}
						};
						Timer timerDeviceSetting2 = new Timer(true);
						timerDeviceSetting2.schedule(task2, 2000);

						// 13 手环当前步数
						task2 = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 13;
								mHandler.sendMessage(message);
							}
						};
						mTimerCursteps = new Timer(true);
						mTimerCursteps.schedule(task2, 5000, 1000);

						// 12 手环同步数据
						task2 = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 12;
								mHandler.sendMessage(message);
							}
						};
						Timer timertt = new Timer(true);
						timertt.schedule(task2, 3678);
					}

				} else if ("ACTION_TIAOZHUAN".equals(action)) {
					String CurrentMemberStr = intent
							.getStringExtra("currentmember");

				} else if ("ACTION_CONNECTTIMEOUT".equals(action)) {
					// Timeout resets the dialog through message 101, shows an error and allows a
					// new attempt.
					Util.println("连接超时");
					Message msg = mHandler.obtainMessage(101);
					mHandler.sendMessage(msg);
					Toast.makeText(
							HealthSports.this,
							getResources()
									.getText(R.string.main_connectederror),
							3000).show();
					myble.ble_connectunSucceed();
					StateChanged();
					mnBLEState = 0;
				} else if ("ACTION_DISCONNECTED".equals(action)) {
					mnBLEState = 0;
					Toast.makeText(
							HealthSports.this,
							getResources()
									.getText(R.string.main_connectederror),
							3000).show();
				} else if ("ACTION_RECVDATA".equals(action)) {
					// A missing length becomes 0 and a missing buffer makes transform return at
					// once.
					int length = intent.getIntExtra("length", 0);
					byte[] buffer = intent.getByteArrayExtra("buffer");
					transform(buffer, length);
				} else if ("ACTION_WRITEOK".equals(action)) {
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, intentFilter);
		}
	}

	// 历史
	ArrayList<HashMap<String, Object>> mHistoryList = new ArrayList<HashMap<String, Object>>();
	SportHistoryListAdapter sportHistoryListAdapter;
	ListView mListView;
	PullToRefreshListView mRefreshListView;

	/**
	 * Receives REFHISTORY from loadHistoryList; a null object (request failed) only ends the
	 * spinner, and a reply with type false shows its message.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler2 = new Handler() {
		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			SimpleDateFormat mDateFormat = new SimpleDateFormat(
					"MM-dd HH:mm");
			mRefreshListView.onPullDownRefreshComplete();
			mRefreshListView.onPullUpRefreshComplete();
			mRefreshListView.setLastUpdatedLabel(mDateFormat
					.format(new Date()));
			switch (msg.what) {
			case REFHISTORY:
				JSONObject jsonObject = (JSONObject) msg.obj;
				if (jsonObject != null) {
					if (jsonObject.optBoolean("type")) {
						initHistoryList(jsonObject.optJSONArray("jsonarray"));
					} else {
						Util.showToastS(context,
								jsonObject.optString("msg", "发生未知错误"));
					}
				}
				break;

			default:
				break;
			}

		}
	};

	/** 接口请求 */
	JSONObject getHistoryData(boolean isRef) throws Exception {

		// The cache key is Util.MD5Lower16 of the endpoint address followed by action, login id
		// and member id, so each member's list is cached separately.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getsportslist");
		params.put("userid", app.getLoginUid() + "");
		params.put("foruserid",
				(String) IndexActivity.currentMember.get("key_userid"));

		String key = Util.MD5Lower16("https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp"
				+ params.get("action")
				+ params.get("userid")
				+ params.get("foruserid"));
		JSONObject jsonObject = app.getJSONObject(key,
				"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
				isRef, params);

		return jsonObject;
	}

	/**
	 * what is set before the request, so a failure still reaches handler2 as REFHISTORY with a
	 * null object.
	 */
	private void loadHistoryList(final boolean isREF) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				try {
					message.what = REFHISTORY;
					message.obj = getHistoryData(isREF);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler2.sendMessage(message);
			}
		}).start();
	}

	/**
	 * The divider is 16 dp converted to pixels, e.g. 32 px at density 2.0; the refresh listener
	 * reloads the list with a forced refresh.
	 */
	private void initPull() {
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.tab4listviewRefresh);
		mRefreshListView.setPullLoadEnabled(false);
		mRefreshListView.setPullRefreshEnabled(true);
		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadHistoryList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}
				});

		mListView = mRefreshListView.getRefreshableView();
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setDivider(getResources().getDrawable(
				android.R.color.transparent));
		mListView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics()));
		mListView.setSelector(android.R.color.transparent);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header is added to this list, so position indexes mHistoryList directly; the
				// values are copied into activity fields and shown by handler case 188.
				HashMap<String, Object> str = mHistoryList.get(position);
				Message msg = new Message();
				msg.what = 188;
				kaluli = str.get("kcal").toString();
				status = str.get("status").toString();
				minite = str.get("minite").toString();
				time = str.get("time").toString();
				mydistance = str.get("distance").toString();
				all_data = str.get("all_data").toString();
				get_target = str.get("target").toString();
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Takes the last element's date as the range start and the first's as the end, using the first
	 * 10 characters of uploadtime; the placeholder is exactly 10 characters. all_data holds the
	 * am_data steps. An empty array keeps the previous adapter.
	 */
	private void initHistoryList(JSONArray jsonArray) {
		mHistoryList.clear();
		if (jsonArray.length() != 0) {
			String str=jsonArray.optJSONObject(jsonArray.length() - 1).optString("uploadtime", "----/--/--").substring(0, 10);
			Util.println(str);
			start_date.setText(jsonArray.optJSONObject(jsonArray.length() - 1).optString("uploadtime", "----/--/--").substring(0, 10));
			end_date.setText(jsonArray.optJSONObject(0).optString("uploadtime", "----/--/--").substring(0, 10));
			dataStr = jsonArray.toString();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("minite",
						jsonObject.optString("minite", ""));
				hashMap.put("kcal",
						jsonObject.optString("kcal", ""));
				hashMap.put("time",
						jsonObject.optString("uploadtime", ""));
				hashMap.put("all_data",
						jsonObject.optString("am_data", ""));
				hashMap.put("distance",
						jsonObject.optString("distance", ""));
				hashMap.put("type", jsonObject.optInt("sport_item"));
				hashMap.put("status",
						jsonObject.optString("status", ""));
				hashMap.put("target",
						jsonObject.optInt("target"));
				mHistoryList.add(hashMap);
			}
			sportHistoryListAdapter = new SportHistoryListAdapter(
					mHistoryList, this);
			mListView.setAdapter(sportHistoryListAdapter);
		} else if (sportHistoryListAdapter != null) {
			mListView.setAdapter(sportHistoryListAdapter);
		}
	}

	@Override
	public void onClicUrl(View item, String url) {
		Intent intent = new Intent(this, PhoneCareService.class);
		intent.putExtra("http", url);
		intent.putExtra("title", "运动健康贴士");
		startActivity(intent);
	}

	@Override
	public void onClicUrl(View item, String url, String title) {

	}

}
