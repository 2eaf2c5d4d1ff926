/*
 * Shows one family member's sports data in three switchable panels: a daily list with a header
 * holding a step-progress ring and a step curve, a form for logging a custom activity, and a
 * history list searched by date range. Each request runs on a new thread. The thread builds a
 * parameter map, fetches JSON through the app object and posts a Message to ccHandler. ccHandler
 * re-enables the buttons and routes the reply by arg2: 0 goes to the daily list and header, 1 to
 * the history list and 3 to a result toast. The click handlers, the loaders and ccHandler share
 * the two lists, the record chosen for the header (sportsdoc) and the selected activity index.
 * onCreateView must run before anything else, because it binds the views the other methods use.
 */
package net.velsaro.app.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.obdetra.health.AppContext;
import net.tortavia.app.ui.MyFamily;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.tortavia.wp803.CircleProgress;
import net.tortavia.wp803.CurveView;
import net.velsaro.app.adapter.ListView_sports_Adapter;
import net.velsaro.app.adapter.ListView_sports_lishi_Adapter;
import net.velsaro.app.api.AjaxDate;
import net.velsaro.app.api.AjaxXml;
import net.velsaro.app.api.Doc;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FragmentSports extends Fragment {
	CircleProgress mCirecleProgress1 = null;
	CurveView mCurveView = null;
	
	private TextView tvStatus;
	/**目标步数，里程，热量*/
	private TextView tvTarget, tvSteps, tvDistance, tvKcal, tvTime;

	/**
	 * Activity names shown in the picker. Each position matches the same position in xiangmu_kcal,
	 * and xiangmuid selects from both arrays.
	 */
	private String[] xiangmu = { "走路", "跑步", "骑车", "爬楼梯", "游泳", "爬山",
			"兵兵球", "羽毛球", "篮球" };
	/**
	 * Per-minute factors, read with AjaxXml.getDouble and multiplied by the duration in minutes to
	 * give the kCal label. For example, the first entry, 3.5, over the default 30 minutes gives
	 * 105.0kCal.
	 */
	private String[] xiangmu_kcal = { "3.5", "8.5", "7.5", "6.4", "10.7", "8.0",
			"4.3", "4.8", "6.4" };
	/**
	 * Index into xiangmu and xiangmu_kcal. It starts at the first activity and only the activity
	 * picker changes it.
	 */
	private int xiangmuid = 0;
	private AppContext app;
	private Context context;
	private View fragmentview;
	private JSONArray familyArray;
	/**
	 * Last reply object handed to ccHandler, replaced by every message whose obj is not null.
	 */
	private JSONObject familyDataObject;
	private JSONObject dataObject;
	/**
	 * Kept so that init can inflate the list header. onCreateView assigns it before it calls init.
	 */
	private LayoutInflater inflater;

	private RadioButton radio_tab1, radio_tab2, radio_tab3;
	private PullToRefreshListView tab2listviewRefresh;
	private ListView tab2listview;
	private List<Doc> tab2listdata = new ArrayList<Doc>();
	/**
	 * Record whose fields fill the daily header. ccHandler replaces it on each daily reply, and
	 * changeData and changeuserDate test whether it is empty.
	 */
	private Doc sportsdoc = new Doc();
	/**
	 * Elapsed seconds, counted up by changetimeData and formatted by time.
	 */
	private int times = 0;
	private ListView_sports_Adapter tab2_adapter;

	private PullToRefreshListView tab4listviewRefresh;
	private ListView tab4listview;
	private ListView_sports_lishi_Adapter tab4_adapter;
	private List<Doc> tab4listdata = new ArrayList<Doc>();

	private Button shangyiri, xiayiri, tj, ss, bb, yundongfangan;
	private TextView now_date, start_date, end_date;
	private TextView sports_xiangmu, sports_kcal_title, sports_chixu_time,
			sports_time, sports_date;
	private LinearLayout tab1, tab2, tab3;

	/**
	 * Result flag that changeData passes to loadData. No shown code changes it from 0, so that
	 * reload always lands in the daily list.
	 */
	private int dangqian = 0;
	/**
	 * Server refresh time in seconds, read from "refresh_time" or defaulted to the current time.
	 */
	private long refreshTime;

	/**
	 * Packs the given string into the argument bundle under "arguments" and returns the new
	 * fragment.
	 */
	public static FragmentSports newInstance(String dataString) {
		FragmentSports fbp = new FragmentSports();
		Bundle b = new Bundle();
		b.putString("arguments", dataString);
		fbp.setArguments(b);
		return fbp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Context and app are set first because init's listeners and the loaders read them. The
		// inflater field is stored before init because init inflates the list header with it.
		context = inflater.getContext();
		app = (AppContext) context.getApplicationContext();
		fragmentview = inflater.inflate(R.layout.my_family_sports, null);
		this.inflater = inflater;
		// Order matters here: init binds controls and listeners, initview wires the tab radios,
		// and only then does changeuserDate fill the header, which it does only when sportsdoc is
		// not empty.
		init();
		initview();
		changeuserDate();
		return fragmentview;
	}

	public void init() {
		shangyiri = (Button) fragmentview.findViewById(R.id.shangyiri);
		now_date = (TextView) fragmentview.findViewById(R.id.now_date);

		xiayiri = (Button) fragmentview.findViewById(R.id.xiayiri);
		start_date = (TextView) fragmentview.findViewById(R.id.start_date);
		end_date = (TextView) fragmentview.findViewById(R.id.end_date);

		ss = (Button) fragmentview.findViewById(R.id.ss);
		bb = (Button) fragmentview.findViewById(R.id.bb);
		start_date.setText(AjaxXml.Get_Date("now", "YY04-MM-DD"));
		AjaxDate abc=new AjaxDate();
		// The search range defaults to the last seven days: start is today minus 7 days via
		// DateAdd, and end is today.
		start_date.setText(AjaxXml.Get_Date(abc.DateAdd("d",-7,"now"), "YY04-MM-DD"));
		end_date.setText(AjaxXml.Get_Date("now", "YY04-MM-DD"));
		now_date.setText(AjaxXml.Get_Date("now", "YY04-MM-DD"));
		tj = (Button) fragmentview.findViewById(R.id.tj);
		yundongfangan = (Button) fragmentview.findViewById(R.id.yundongfangan);

		sports_xiangmu = (TextView) fragmentview.findViewById(R.id.sports_xiangmu);
		sports_kcal_title = (TextView) fragmentview.findViewById(R.id.sports_kcal_title);
		sports_chixu_time = (TextView) fragmentview.findViewById(R.id.sports_chixu_time);
		sports_time = (TextView) fragmentview.findViewById(R.id.sports_time);
		sports_date = (TextView) fragmentview.findViewById(R.id.sports_date);

		sports_date.setText(AjaxXml.Get_Date("now", "YY04-MM-DD"));
		sports_time.setText(AjaxXml.Get_Date("now", "HH:MI"));
		// The next-day button starts hidden while the shown day is today. viewxiayiri recomputes
		// its visibility after every reply.
		xiayiri.setVisibility(View.GONE);
		tab2listviewRefresh = (PullToRefreshListView) fragmentview.findViewById(R.id.tab2listviewRefresh);
		// Only pull-down refresh is used. Loading on pull-up and on scroll is off, so
		// onPullUpToRefresh only logs.
		tab2listviewRefresh.setPullLoadEnabled(false);
		tab2listviewRefresh.setScrollLoadEnabled(false);
		tab2listview = tab2listviewRefresh.getRefreshableView();
		tab2_adapter = new ListView_sports_Adapter(context, tab2listdata, R.layout.listview_sports_item);
		// The header with the step, distance and kCal labels, the ring and the curve is added to
		// the daily list, so it scrolls with it. Because list positions then include the header,
		// pos does not index tab2listdata directly, and the long-click handler reads the record
		// from the row's tag instead.
		final View index_header = inflater.inflate(R.layout.my_family_sports_header, null);
		tvSteps = (TextView) index_header.findViewById(R.id.family_sports_tv_steps);
		tvDistance = (TextView) index_header.findViewById(R.id.family_sports_tv_distance);
		tvKcal = (TextView) index_header.findViewById(R.id.family_sports_tv_kcal);
		// 创建进度条1
		mCirecleProgress1 = (CircleProgress) index_header.findViewById(R.id.circleProgress1);
		// Each tap hides the tapped view and shows the other one, so the ring and the curve take
		// turns in the same header.
		mCirecleProgress1.setOnClickListener(new CircleProgress.OnClickListener() {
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
		tab2listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

			}
		});
		tab2listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				// The Doc comes from the row's own tag when the row is a TextView, and otherwise
				// from its baogaoid child. A row without either gives null, and then no dialog
				// opens.
				Doc post;
				if (v instanceof TextView) {
					post = (Doc) v.getTag();
				} else {
					TextView hpostid = (TextView) v.findViewById(R.id.baogaoid);
					post = hpostid != null ? (Doc) hpostid.getTag() : null;
				}
				if (post != null) {

					// The record id is captured as final so that the delete thread's parameter map
					// can read it.
					final int sportid = post.getIn("id");
					new AlertDialog.Builder(context)
							.setTitle("确认删除(" + post.get("sport_item") + ")？")
							.setMessage("此操作将解除当前记录")
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													// The Message is built before the try, so it is sent
													// even when the request throws; obj then stays null
													// and ccHandler shows the load-failed toast. arg2 of
													// 3 routes a successful reply to the message toast,
													// and arg1 of 0 keeps the offline warning, which
													// needs action 2, from showing.
													Message msg = new Message();
													HashMap<String, Object> params = new HashMap<String, Object>() {
														{
															put("action", "delsports");
															put("userid", app.getLoginUid());
															put("foruserid", MyFamily.userid);
															put("sportid", sportid);
														}
													};
													try {
														msg.arg1 = 0;
														msg.arg2 = 3;
														msg.what = 1;
														msg.obj = app.getJSONObject(
																0,
																"",
																"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",
																true, params);
													} catch (Exception e) {
														e.printStackTrace();
													}
													ccHandler.sendMessage(msg);
												}
											}).start();											
										}
									}).setNegativeButton(R.string.cancel, null).show();
				}
				return false;
			}
		});
		tab2listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Util.println("下拉");
				// Pull-down reloads the shown day with action 2, which sets isRefresh, into the
				// daily list (flag 0).
				loadData("getsports", 0, ccHandler, 2, 0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Util.println("上扬");
			}
		});

		tab4listviewRefresh = (PullToRefreshListView) fragmentview.findViewById(R.id.tab4listviewRefresh);
		tab4listviewRefresh.setPullLoadEnabled(false);
		tab4listviewRefresh.setScrollLoadEnabled(false);
		tab4listview = tab4listviewRefresh.getRefreshableView();
		tab4_adapter = new ListView_sports_lishi_Adapter(context, tab4listdata, R.layout.listview_sports_lishi_item);

		tab4listview.setAdapter(tab4_adapter);
		tab4listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

			}
		});
		tab4listviewRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Util.println("下拉");
				// Pull-down reruns the history search over the current start and end labels with
				// action 2.
				lsloadData("sssports", 0, ccHandler, 2, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Util.println("上扬");
			}
		});
		shangyiri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The header is reset first so the old day's figures are not left showing while
				// the new day loads.
				steupData();

				String nowdata = now_date.getText().toString();
				// A midnight time is appended so DateAdd gets a full date-time. The date steps
				// back one day, and the DateDiff of the new date against now decides whether the
				// next-day button shows.
				nowdata = nowdata + " 00:00:00";
				AjaxDate abc = new AjaxDate();
				String nextdata = abc.DateAdd("d", -1, nowdata);
				now_date.setText(AjaxXml.Get_Date(nextdata, "YY04-MM-DD"));
				
				if (abc.DateDiff("d", nextdata, "now") <= 0) {
					xiayiri.setVisibility(View.GONE);
				} else {
					xiayiri.setVisibility(View.VISIBLE);
				}
				// The button stays disabled until ccHandler re-enables it, which happens on every
				// message, so repeated taps cannot start overlapping loads.
				shangyiri.setClickable(false);
				// This load goes through blegetJSONObject and never sets arg2. A new Message has
				// arg2 of 0, so ccHandler treats the reply as a daily list.
				bleloadData("getsports", ccHandler, 1);
			}
		});
		xiayiri.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				steupData();
				String nowdata = now_date.getText().toString();
				nowdata = nowdata + " 00:00:00";
				AjaxDate abc = new AjaxDate();
				// Steps forward one day. Visibility is not rechecked here; viewxiayiri does that
				// when the reply arrives.
				String nextdata = abc.DateAdd("d", 1, nowdata);
				now_date.setText(AjaxXml.Get_Date(nextdata, "YY04-MM-DD"));
				xiayiri.setClickable(false);
				bleloadData("getsports", ccHandler, 1);
			}
		});
		sports_xiangmu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context).setItems(xiangmu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sports_xiangmu.setText(xiangmu[which]);
						xiangmuid = which;
						// Choosing an activity resets the duration to 0:30 and shows factor × 30.
						// For example, index 1 at 8.5 gives 255.0kCal.
						double k = AjaxXml.getDouble(xiangmu_kcal[xiangmuid]) * 30;
						sports_kcal_title.setText(String.valueOf(k) + "kCal");
						sports_chixu_time.setText("0:30");
					}
				}).show();
			}
		});
		sports_chixu_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int hour = 0;// 给一个默认值
				int minute = 30;// 给一个默认值
				// The duration picker opens at 0 hours 30 minutes in 24-hour mode.
				TimePickerDialog tpg = new TimePickerDialog(context,new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
								sports_chixu_time.setText(new StringBuilder()
										.append(hourOfDay).append(":")
										.append(minute));
								// The label is total minutes × factor. For example, 1 hour 15
								// minutes at 8.5 gives 75 × 8.5 = 637.5kCal.
								int fenzhong = (hourOfDay) * 60 + minute;
								double k = AjaxXml.getDouble(xiangmu_kcal[xiangmuid]) * fenzhong;
								sports_kcal_title.setText(String.valueOf(k) + "kCal");
							}
						}, hour, minute, true);
				tpg.setTitle("持续时间");
				tpg.show();
			}
		});
		sports_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The start-time picker opens at the current hour and minute from
				// AjaxDate.Getdate.
				int hour = AjaxDate.Getdate("H", "now");// 给一个默认值
				int minute = AjaxDate.Getdate("m", "now");// 给一个默认值
				new TimePickerDialog(context,new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
								sports_time.setText(new StringBuilder()
										.append(hourOfDay).append(":")
										.append(minute));
							}
						}, hour, minute, true).show();
			}
		});
		sports_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int myear = AjaxDate.Getdate("Y", "now");
				int mmonth = AjaxDate.Getdate("M", "now");
				int mday = AjaxDate.Getdate("D", "now");
				// DatePicker months are zero-based, so one is subtracted from the AjaxDate month
				// when the dialog opens, and the callback adds one before writing the label.
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The label is written without zero padding, so month 3 and day 5
								// end in "-3-5". The label is read as-is when an entry is
								// uploaded.
								sports_date.setText(String.valueOf(year) + "-"
										+ String.valueOf(monthOfYear + 1) + "-"
										+ String.valueOf(dayOfMonth));
							}
						}, myear, mmonth - 1, mday);
				datePickerDialog.setCancelable(true);
				datePickerDialog.setCanceledOnTouchOutside(true);
				datePickerDialog.show();
			}
		});
		start_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int myear = AjaxDate.Getdate("Y", "now");
				int mmonth = AjaxDate.Getdate("M", "now");
				int mday = AjaxDate.Getdate("D", "now");
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// This only sets the label. The search itself runs from ss or a
								// pull-down on the history list.
								start_date.setText(String.valueOf(year) + "-"
										+ String.valueOf(monthOfYear + 1) + "-"
										+ String.valueOf(dayOfMonth));
							}
						}, myear, mmonth - 1, mday);
				datePickerDialog.setCancelable(true);
				datePickerDialog.setCanceledOnTouchOutside(true);
				datePickerDialog.show();
			}
		});
		end_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int myear = AjaxDate.Getdate("Y", "now");
				int mmonth = AjaxDate.Getdate("M", "now");
				int mday = AjaxDate.Getdate("D", "now");
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								end_date.setText(String.valueOf(year) + "-"
										+ String.valueOf(monthOfYear + 1) + "-"
										+ String.valueOf(dayOfMonth));
							}
						}, myear, mmonth - 1, mday);
				datePickerDialog.setCancelable(true);
				datePickerDialog.setCanceledOnTouchOutside(true);
				datePickerDialog.show();
			}
		});
		now_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int myear = AjaxDate.Getdate("Y", "now");
				int mmonth = AjaxDate.Getdate("M", "now");
				int mday = AjaxDate.Getdate("D", "now");
				DatePickerDialog datePickerDialog = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The shown day is zero-padded as %04d-%02d-%02d and reloaded at
								// once with action 1, which leaves isRefresh false.
								now_date.setText(String.format("%04d-%02d-%02d",
										year, monthOfYear + 1, dayOfMonth));
								loadData("getsports", 0, ccHandler, 1, 0);
							}
						}, myear, mmonth - 1, mday);
				datePickerDialog.setCancelable(true);
				datePickerDialog.setCanceledOnTouchOutside(true);
				datePickerDialog.show();
			}
		});

		ss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled until ccHandler re-enables it. Flag 1 targets the history list, and
				// action 2 forces a refresh.
				ss.setClickable(false);
				// Flag 1 fills the history list with the searched range.
				lsloadData("sssports", 0, ccHandler, 2, 1);
			}
		});

		tj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tj.setClickable(false);
/** 自定义运动上传 **/
				tjloadData("savesports", 1, ccHandler, 2, 3);
			}
		});

		bb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Binds the three panels and their radio buttons. Each radio shows its panel through
	 * setCurPoint.
	 */
	public void initview() {
		tab1 = (LinearLayout) fragmentview.findViewById(R.id.tab1);
		tab2 = (LinearLayout) fragmentview.findViewById(R.id.tab2);
		tab3 = (LinearLayout) fragmentview.findViewById(R.id.tab3);
		radio_tab1 = (RadioButton) fragmentview.findViewById(R.id.radio_tab1);
		radio_tab2 = (RadioButton) fragmentview.findViewById(R.id.radio_tab2);
		radio_tab3 = (RadioButton) fragmentview.findViewById(R.id.radio_tab3);
		radio_tab1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurPoint(1);
			}
		});
		radio_tab2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurPoint(2);
			}
		});
		radio_tab3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurPoint(3);
				// History loads on first open only while its list is empty, with action 1 and no
				// forced refresh. Later loads come from ss or pull-down.
				if (tab4listdata.size() == 0) {
					lsloadData("sssports", 0, ccHandler, 1, 1);
				}
			}
		});
	}
	/**
	 * Hides all three panels, then shows the one matching index. Any other index leaves all three
	 * hidden.
	 */
	private void setCurPoint(int index) {
		tab1.setVisibility(View.GONE);
		tab2.setVisibility(View.GONE);
		tab3.setVisibility(View.GONE);
		if (index == 1) {
			tab1.setVisibility(View.VISIBLE);
		}
		if (index == 2) {
			tab2.setVisibility(View.VISIBLE);
		}
		if (index == 3) {
			tab3.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Fills the header from sportsdoc: tvSteps gets the "target" field, distance and kCal are
	 * shown to one decimal, and the ring is drawn from am_data through changesportData. When
	 * quxian is 1 and all_data is not empty, the curve gets 720 type/step pairs.
	 */
	public void changeuserDate() {
        Util.println("changeuser");
		if (!sportsdoc.isEmpty()) {
			sportsdoc.getIn("am_data");
			sportsdoc.getIn("target");
			double distance = AjaxXml.getDouble(sportsdoc.get("distance"));
			double kcal = AjaxXml.getDouble(sportsdoc.get("kcal"));
			tvSteps.setText("" + sportsdoc.get("target"));
			tvDistance.setText(String.format("%1.1f", distance));
			tvKcal.setText(String.format("%1.1f", kcal));
			changesportData(sportsdoc.getIn("am_data"));
            Util.println("quxian"+sportsdoc.getIn("quxian"));
            if (sportsdoc.getIn("quxian")==1) {
                String all_data=AjaxXml.getString(sportsdoc.get("all_data"));
                if (!all_data.equals("")) {
                    // all_data is a comma list of "type:steps" entries, and getInt turns
                    // non-numeric parts into 0. For example, "2:130" gives type 2 and 130 steps.
                    // split with limit -1 keeps a trailing empty field, so index 1 exists for an
                    // entry such as "5:".
                    String [] all_datas=all_data.split(",");
                    int [] type = new int [720];
                    int [] stepss = new int [720];
                    for (int p=0;p<720;p++){
                        type[p]=AjaxXml.getInt(all_datas[p].split(":")[0], 0);
                        stepss[p]=AjaxXml.getInt(all_datas[p].split(":", -1)[1], 0);
                    }
                    mCurveView.setDate(type, stepss);
                }
            }
		}
	}
	/**
	 * Shows the next-day button only while DateDiff from the shown date to now is positive. An
	 * empty label is treated as today.
	 */
	public void viewxiayiri() {
		AjaxDate abc = new AjaxDate();
		String nowdata = now_date.getText().toString();
		if (nowdata.equals("")) {
			nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
		}
		if (abc.DateDiff("d", nowdata + " 00:00:00", "now") <= 0) {
			xiayiri.setVisibility(View.GONE);
		} else {
			xiayiri.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the header before a day change: labels become "--", the ring shows 0 of 10000 with
	 * the 0.0 percentage text, and the curve gets 720 zero pairs.
	 */
	public void steupData() {
		this.tvSteps.setText("--");
		this.tvDistance.setText("--");
		this.tvKcal.setText("--");
		mCirecleProgress1.setBkgndColor(0xFFF4F4F4);
		mCirecleProgress1.setRange(0, 10000);
		mCirecleProgress1.setPos(0);
		mCirecleProgress1.setText("0", false);
		mCirecleProgress1.setTextT(String.format("%s 0.0%s",
				getResources().getText(R.string.main_finishpercentage), "%"), false);
		mCirecleProgress1.setTextB((String) getResources().getText(R.string.main_targetright), true);
		int[] type = new int[720];
		int[] stepss = new int[720];
		for (int p = 0; p < 720; p++) {
			type[p] = 0;
			stepss[p] = 0;
		}
		mCurveView.setDate(type, stepss);
	}

	/**
	 * Loads one day, the one in now_date or today when that label is empty. Actions 2 and 3 set
	 * isRefresh. action goes to arg1 and falg to arg2. what is 0 on success and -1 when the
	 * request throws, and in that case obj stays null.
	 */
	private void loadData(final String tag, final int pageIndex,final Handler handler, final int action, final int falg) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2||action==3) {
					isRefresh = true;
				}
				String nowdata = now_date.getText().toString();
				if (nowdata.equals("")) {
					nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
				}
				final String csnowdata = nowdata;
				try {
					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("action", tag);
							put("pageIndex", pageIndex);
							put("userid", app.getLoginUid());
							put("nowdate", AjaxXml.escape(csnowdata));
							put("foruserid", MyFamily.userid);
						}
					};
					// The key combines tag, day and family member id, so each day and each member
					// get a distinct key.
					String key = "JSON_" + tag + "_" + csnowdata + "_for"+ MyFamily.userid;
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
			}
		}.start();
	}
	/**
	 * Uses the same day and key format as loadData but reads through blegetJSONObject with an
	 * empty second argument. arg2 is left at 0.
	 */
	private void bleloadData(final String tag, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2||action==3) {
					isRefresh =true;
				}
				String nowdata = now_date.getText().toString();
				if (nowdata.equals("")) {
					nowdata = AjaxXml.Get_Date("now", "YY04-MM-DD");
				}
				final String csnowdata = nowdata;
				try {
					String key = "JSON_" + tag + "_" + csnowdata + "_for"+ MyFamily.userid;					
					msg.obj = app.blegetJSONObject(key, "", isRefresh);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * History search. The start and end labels are sent exactly as their pickers wrote them,
	 * without padding.
	 */
	private void lsloadData(final String tag, final int pageIndex,final Handler handler, final int action, final int falg) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2||action==3) {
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
							put("foruserid", MyFamily.userid);
						}
					};
					String key = "JSON_" + tag + "_" + startdata + "_"+ enddata + "_for" + MyFamily.userid;
					Util.println(key);
					msg.obj = app.getJSONObject(
									pageIndex,key,
									"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",isRefresh, cansu);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				msg.arg2 = falg;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Uploads one custom entry from the form labels and the chosen activity. uploadtime is the
	 * date, a space, the time and ":00", so a time label of 7:30 ends in "7:30:00".
	 */
	private void tjloadData(final String tag, final int pageIndex,final Handler handler, final int action, final int falg) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2||action==3) {
					isRefresh = true;
				}
				final String cxtime = sports_chixu_time.getText().toString();
				final String spdate = sports_date.getText().toString();
				final String sptime = sports_time.getText().toString();
				// Guards the index before it is used on both activity arrays.
				if (xiangmuid == -1) {
					xiangmuid = 0;
				}
				try {
					HashMap<String, Object> cansu = new HashMap<String, Object>() {
						{
							put("action", tag);
							put("pageIndex", pageIndex);
							put("userid", app.getLoginUid());
							put("foruserid", MyFamily.userid);
							put("cxtime", cxtime);
							put("uploadtime", AjaxXml.escape(spdate + " "+ sptime + ":00"));
							put("xiangmu", AjaxXml.escape(xiangmu[xiangmuid]));
							put("xiangmu_kcal", xiangmu_kcal[xiangmuid]);
							
						}
					};
					// Unlike the other loaders, this key is built from the login uid and the
					// family member, not from a date.
					String key = "JSON_" + tag + "_"+ app.getLoginUid() + "_for" + MyFamily.userid;
					msg.obj = app.getJSONObject(pageIndex, key,
									"https://api.sports.example/app_api/v2.4.1/json_201411/sports.jsp",isRefresh, cansu);
					msg.what = 0;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				msg.arg1 = action;
				msg.arg2 = falg;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Every message first re-enables tj, shangyiri, xiayiri and ss and rechecks the next-day
	 * button. Then a null obj gives the load-failed toast and stops both pull-down spinners. A
	 * reply whose "type" is false gives the server message toast. A reply whose "type" is true is
	 * routed by arg2.
	 */
	public Handler ccHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
			}
			if (msg.what >= 0) {
			}
			if (msg.arg2 == 3) {
			}
			tj.setClickable(true);
			shangyiri.setClickable(true);
			xiayiri.setClickable(true);
			ss.setClickable(true);
			viewxiayiri();
			if (msg.obj != null) {
				familyDataObject = (JSONObject) msg.obj;
				// When offline and the request came from a pull-down (action 2), the reply's
				// message or the network error string is shown, and the reply is still processed
				// below.
				if (!app.isNetworkConnected() && msg.arg1 == 2) {
					Util.toastS(context,
							familyDataObject.optString("msg",
									context.getString(R.string.error_network)));
				}
				if (familyDataObject.optBoolean("type", false)) {
					long currentTime = new Date().getTime();
					refreshTime = familyDataObject.optLong("refresh_time",currentTime / 1000);
					// refresh_time is in seconds, and 12 * 3600 = 43200 seconds, so this branch is
					// taken when the reply is more than twelve hours old.
					if (currentTime / 1000 - refreshTime > 12 * 3600) {
						if (app.isNetworkConnected()) {
						}
					}
					if (msg.arg2 == 0) {
						// Only actions 1, 2 and 4 replace the daily list; the adapter is notified
						// either way. sportsdoc is reset, then set to the first entry whose
						// sport_item equals the fixed name and whose am_data is above 0, and k
						// stops later matches. If nothing matches, sportsdoc stays empty.
						JSONArray familyArray = familyDataObject.optJSONArray("sterArr");
                        Util.println(familyArray.toString());
						sportsdoc = new Doc();
						List<Doc> abc = Util.getlist(familyArray);
						int k = 0;
						switch (msg.arg1) {
						case 4:
						case 2:
						case 1:
							tab2listdata.clear();
							tab2listdata.addAll(abc);
							for (Doc p : tab2listdata) {
                                Util.println(""+p);
								if (AjaxXml.getString(p.get("sport_item")).equals("步行")&&p.getIn("am_data")>0&&k==0) {
									sportsdoc = p;
									k++;
								}
							}
							break;
						}
						if (tab2listdata.size() > 0) {
						}
						tab2_adapter.notifyDataSetChanged();
						tab2listviewRefresh.onPullDownRefreshComplete();
						tab2listviewRefresh.onPullUpRefreshComplete();
						changeuserDate();
					}
					if (msg.arg2 == 1) {
						// History reply. Actions 1, 2 and 4 replace tab4listdata wholesale, and
						// the spinners are stopped on both ends.
						JSONArray familyArray = familyDataObject.optJSONArray("sterArr");
						List<Doc> abc = Util.getlist(familyArray);
						switch (msg.arg1) {
						case 4:
						case 2:
						case 1:
							tab4listdata.clear();
							tab4listdata.addAll(abc);
							break;
						}
						tab4_adapter.notifyDataSetChanged();
						tab4listviewRefresh.onPullDownRefreshComplete();
						tab4listviewRefresh.onPullUpRefreshComplete();
					}
					// Upload and delete replies only show the server's message, or the
					// unknown-error string when it has none.
					if (msg.arg2 == 3) {
						Util.toastS(context,
								familyDataObject.optString("msg", context.getString(R.string.unknow_error)));
					}
				} else {
					tab2listviewRefresh.onPullDownRefreshComplete();
					tab4listviewRefresh.onPullDownRefreshComplete();
					Util.toastS(
							context,
							familyDataObject.optString("msg",
									context.getString(R.string.unknow_error)));
				}
			} else {
				tab2listviewRefresh.onPullDownRefreshComplete();
				tab4listviewRefresh.onPullDownRefreshComplete();
				Util.toastS(context, R.string.load_failed);
			}
		}
	};
	/**
	 * Reloads the shown day only while no header record has been chosen.
	 */
	public void changeData() {
        Util.println("轮播");
        if (sportsdoc.isEmpty()) {
            Util.println("步数数据");
            loadData("getsports", 0, ccHandler, 1, dangqian);
        }
	}
	/**
	 * Forwards a live step count to the ring only when now_date equals today's formatted date, so
	 * past days keep their stored value.
	 */
	public void nowdaysportDate(int nCurrentsteps) {
        String nowdata = now_date.getText().toString();
        if (nowdata.equals(AjaxXml.Get_Date("now", "YY04-MM-DD"))) {
            changesportData(nCurrentsteps);
        }
	}
	/**
	 * Draws the ring against a fixed target of 10000, and counts of 0 or less leave it unchanged.
	 * n is the count in tenths of a percent, capped at 1000, and a dot is inserted before its last
	 * digit. For example, 2345 gives 234 and "23.4"; 50 gives 5, then "05" and "0.5"; 12000 caps
	 * at "100.0".
	 */
	public void changesportData(int nCurrentsteps) {
		if (nCurrentsteps > 0) {
			mCirecleProgress1.setText(String.format("%d", nCurrentsteps), false);
			int mnUserTargetSteps = 10000;
			int n = (int) (1000.0 * nCurrentsteps / mnUserTargetSteps);
			n = Math.min(1000, n);
			String s = "00";
			if (n > 0) {
				if (n < 10) {
					s = "0" + n;
				} else {
					s = "" + n;
				}
			}
			StringBuffer s2 = new StringBuffer(s);
			s2.insert(s.length() - 1, '.');
			mCirecleProgress1.setBkgndColor(0xFFF4F4F4);
			mCirecleProgress1.setRange(0, mnUserTargetSteps);
			mCirecleProgress1.setPos(nCurrentsteps);
			mCirecleProgress1.setTextT(String.format("%s " + s2.toString() + "%s", "已完成", "%"), false);
			mCirecleProgress1.setTextB("步", true);
		}
	}
	/**
	 * Adds one second to times and formats the total with time().
	 */
	public void changetimeData() {
		times++;
		time();
	}
	/**
	 * Formats times as hours, minutes and seconds, each padded to two digits. For example, 3725
	 * gives 1 h, (125 / 60) = 2 min and 5 s, so "01:02:05", and 59 gives "00:00:59".
	 */
	private  String time() {
		int shi = 0;
		if (times >= 3600) {
			shi = times / 3600;
		}
		String shis = String.valueOf(shi);
		if (shi < 10) {
			shis = "0" + String.valueOf(shi);
		}
		int fen = 0;
		if (shi > 0) {
			fen = (times % 3600) / 60;
		} else {
			fen=times / 60;
		}
		String fens = String.valueOf(fen);
		if (fen < 10) {
			fens = "0" + String.valueOf(fen);
		}
		int miao = 0;
		if (fen > 0 || shi > 0) {
			miao = (times % 60);
		} else {
			miao = times;
		}
		String miaos = String.valueOf(miao);
		if (miao < 10) {
			miaos = "0" + String.valueOf(miao);
		}
		return shis + ":" + fens + ":" + miaos;

	}
}
