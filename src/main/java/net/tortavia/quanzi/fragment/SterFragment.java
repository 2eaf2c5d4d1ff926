/*
 * Shows one circle's page: a header with logo, name, note and article count above a
 * pull-to-refresh list of posts, and, when lookType is 1, join or post buttons in the host
 * activity. loadData fetches a page on a worker thread and sends the result to handler. Code
 * 131073 replaces the adapter and calls refreshView, while 131107 appends the next page. The
 * fragment must be built by newInstance so onCreate finds its arguments. page, json and retryTime
 * are shared by the pull listeners, the handler and the loader.
 */
package net.tortavia.quanzi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.PostDetails;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PostListAdapter;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class SterFragment extends Fragment {
	private Context context;
	private AppContext app;
	private PullToRefreshListView pullListView;
	private ListView listView;
	private View v;
	private ImageView ivLogo;
	private TextView tvFsname;
	private TextView tvFsnote;
	private TextView tvPopularity;
	private LayoutInflater inflater;
	private BitmapManager bmpManager;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * page is the 1-based page last requested: pull-up raises it before loading and the handler
	 * lowers it again on failure, so a failed page 3 leaves it at 2. retryTime counts the
	 * automatic refreshes started by refreshView.
	 */
	private int page = 1, retryTime = 0, fsid, lookType;
	private long refreshTime;
	private OnClickListener onClickListener;
	private JSONObject json;
	private PostListAdapter listAdapter;
	private String labelName = "";
	/**
	 * Created on the thread that builds the fragment, so results sent from loadData's worker
	 * thread are handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A full reload turns the whole response into a new PostListAdapter, dropping earlier
			// pages; the pull-down spinner is stopped whatever the outcome.
			case 131073:// 刷新
				if (msg.obj != null) {
					json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						listAdapter = new PostListAdapter(context, json);
						refreshView();
					} else {
						Util.showToastS(context, json.optString("msg", context.getString(R.string.unknow_error)));
					}
				} else {
					Util.showToastS(context, R.string.load_failed);
				}
				pullListView.onPullDownRefreshComplete();
				break;
			// Next-page result: rows from artArr are appended to the existing adapter, which an
			// earlier 131073 success must have created.
			case 131107:
				if (msg.obj != null) {
					json = (JSONObject) msg.obj;
					if (json.optBoolean("type", false)) {
						listAdapter.addData(json.optJSONArray("artArr"));
						listAdapter.notifyDataSetChanged();
						// pagesize is the server's page count, so with pagesize 4 and page 4
						// further pull-up is turned off; a missing pagesize defaults to page and
						// also turns it off.
						if (json.optInt("pagesize", page) > page) {
							pullListView.setPullLoadEnabled(true);
						} else {
							pullListView.setPullLoadEnabled(false);
						}
					} else {
						page--;
						Util.showToastS(context, json.optString("msg", context.getString(R.string.unknow_error)));
					}
				} else {
					page--;
					Util.showToastS(context, R.string.load_failed);
				}
				pullListView.onPullUpRefreshComplete();
				break;
			// On a successful Result the list restarts at page 1 and a centered custom toast
			// appears; the result's message is shown on success and failure alike.
			case 131084:
				if (msg.obj != null) {
					Result result = (Result) msg.obj;
					if (result.OK()) {
						page = 1;
						loadData(true, 131073);
						Toast toast = new Toast(context);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.setView(inflater.inflate(R.layout.signin_toast, null));
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					}
					Util.showToastS(context, result.getMessage());
				} else {
					Util.showToastS(context, R.string.unknow_error);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stores fsid and lookType in the arguments bundle that onCreate reads back, so they survive
	 * recreation of the fragment.
	 */
	public static SterFragment newInstance(int fsid, int lookType) {
		SterFragment sf = new SterFragment();
		Bundle b = new Bundle();
		b.putInt("fsid", fsid);
		b.putInt("lookType", lookType);
		sf.setArguments(b);
		return sf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null unless arguments were set, as newInstance does, and getInt would
		// then throw.
		Bundle bundle = getArguments();
		fsid = bundle.getInt("fsid");
		lookType = bundle.getInt("lookType", 0);
		onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.getId();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final android.widget.FrameLayout.LayoutParams lpFill = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		final android.widget.FrameLayout.LayoutParams lpCenter = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lpCenter.gravity = Gravity.CENTER;
		// The context, inflater and application are captured before loading starts below, because
		// the handler and loader use them.
		context = inflater.getContext();
		this.inflater = inflater;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.loginlog_top));
		app = (AppContext) context.getApplicationContext();

		FrameLayout container2 = new FrameLayout(getActivity());
		container2.setLayoutParams(lpFill);
		pullListView = new PullToRefreshListView(context);
		pullListView.setLayoutParams(lpFill);
		// Pull-down restarts at page 1 with code 131073; pull-up advances page first and loads
		// with code 131107.
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				loadData(true, 131073);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData(true, 131107);
			}
		});
		listView = pullListView.getRefreshableView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(R.color.black_e5));
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (view.getTag() != null) {
					JSONObject object = (JSONObject) view.getTag();
					if (id > 0) {
						Intent i = new Intent(context, PostDetails.class);
						i.putExtra("fsArtId", (int) id);
						i.putExtra("fsType", object.optInt("fs_type", 0));
						startActivity(i);
					} else {
						String url = object.optString("urladdress");
						if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
							Uri uri = Uri.parse(url);
							Intent i = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(i);
						}
					}
				}

			}
		});
		// The header layout is kept in v and is attached to the list only by refreshView, once
		// data exists.
		v = inflater.inflate(R.layout.quan_zi, null);

		ivLogo = (ImageView) v.findViewById(R.id.quan_iv_logo);
		tvFsname = (TextView) v.findViewById(R.id.quan_tv_name);
		tvFsnote = (TextView) v.findViewById(R.id.quan_tv_note);
		tvPopularity = (TextView) v.findViewById(R.id.quan_tv_popularity);
		// When the view is rebuilt while json is still held, the retained data is shown again
		// without a network call.
		if (json != null) {
			refreshView();
		} else {
			loadData(true, 131073);
		}
		container2.addView(pullListView);
		return container2;

	}

	private void refreshView() {
		String url = json.optString("fs_headpic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
			// The URL's _100. segment is replaced with _550. before loading it into the logo.
			bmpManager.loadBitmap(url.replace("_100.", "_550."), ivLogo);
		}

		tvFsname.setText(json.optString("fs_name", "妙圈"));
		tvFsnote.setText(json.optString("fs_note"));

		tvPopularity.setText(json.optInt("fs_article_num", 0) + "");
		// This guard stops repeated refreshes from adding the header more than once.
		if (listView.getHeaderViewsCount() < 1) {
			listView.addHeaderView(v);
		}
		listView.setAdapter(listAdapter);
		long currentTime = new Date().getTime();
		// refresh_time is in seconds; if it is missing, the current time is used, which suppresses
		// the automatic refresh below.
		refreshTime = json.optLong("refresh_time", currentTime / 1000);
		pullListView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(refreshTime * 1000)));
		// 1小时内刷新过，不再刷新
		if ((currentTime / 1000 - refreshTime) > 3600 && app.isNetworkConnected() && retryTime < 3) {
			// Data older than 3600 s starts a pull-down refresh whose result comes back through
			// refreshView, so retryTime caps this at three per instance. Example: refresh_time
			// 4000 s ago with the network up starts a refresh and sets retryTime to 1.
			pullListView.doPullRefreshing(true, 0);
			retryTime++;
		}
		if (json.optInt("pagesize", page) > page) {
			pullListView.setPullLoadEnabled(true);
		} else {
			pullListView.setPullLoadEnabled(false);
		}
		Activity parent = getActivity();// check join or not
		// Applies only when lookType is 1 and an activity is attached. Non-members (is_chengyuan
		// 0) get an invisible post button and a visible join button; members get a visible post
		// button and have the join button removed from the layout.
		if (lookType == 1 && parent != null) {
			if (json.optInt("is_chengyuan", 0) == 0) {
				View view = parent.findViewById(R.id.quan_btn_post);
				if (view != null) {
					view.setVisibility(View.INVISIBLE);
				}
				view = parent.findViewById(R.id.quan_btn_join);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
			} else {
				View view = parent.findViewById(R.id.quan_btn_post);
				if (view != null) {
					view.setVisibility(View.VISIBLE);
				}
				view = parent.findViewById(R.id.quan_btn_join);
				if (view != null) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Returns the last response received, or null before the first load completes.
	 */
	public JSONObject getData() {
		return json;
	}

	/**
	 * Public way to reload from page 1, the same as a pull-down.
	 */
	public void refreshData() {
		page = 1;
		loadData(true, 131073);
	}

	/**
	 * Runs the request on a new thread and always sends action to the handler. msg.obj stays null
	 * when the call throws, which the handler reports as a failed load. page is read when the
	 * thread runs, not when loadData is called.
	 */
	private void loadData(final boolean isRefresh, final int action) {
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage(action);
				try {
					HashMap<String, Object> params = new HashMap<String, Object>() {
						{
							put("action", "getFriendSterArticle");
							put("fs_id", fsid);
							put("look_type", lookType);
							put("userid", app.getLoginUid());
							put("pages", page);
							put("fs_tag_name", URLEncoder.encode(labelName, "utf-8"));
						}
					};
					// Example: fsid 12, lookType 0, an empty labelName and page 2 give
					// getFriendSterArticle12_0_2, so each circle, look type, label and page gets
					// its own key.
					String key = "getFriendSterArticle" + fsid + "_" + lookType
							+ URLEncoder.encode(labelName, "utf-8") + "_" + page;
					Object object = app
							.getJSONObject(
									key,
									"https://app.example/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
									isRefresh, params);
					msg.obj = object;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
