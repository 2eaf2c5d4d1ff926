/*
 * Lists the SOS help records of the user whose id comes in the "userId" argument, and plays each
 * record's voice clip. onCreateView finds the views and calls loadData. loadData requests the
 * records on a new thread and posts the result to handler as message 131122. handler then runs
 * ResolveFromJSONObject, which fills the list and hides the empty-state text. Row taps go to the
 * FragmentCallbacks host set in onAttach. The adapter reports voice-button taps through
 * onClickVoic, which plays the clip with SosPlayerVoice, and onDestroyView stops playback.
 */
package net.tortavia.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.ui.fragment.BaseFragment;

import java.util.HashMap;
import java.util.List;

import net.tortavia.app.adapter.SosDistoryRecordAdapter;
import net.tortavia.app.myinterface.FragmentCallbacks;
import net.tortavia.app.myinterface.ListItemClickVoice;
import net.tortavia.app.ui.bean.SosEntitiy;
import net.tortavia.app.ui.util.SosPlayerVoice;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * SOS求助记录
 * 
 */
public class SosDistoryRecordActivity extends BaseFragment implements ListItemClickVoice {
	private static final String TAG = "DistoryRecordActivity";
	private ListView sosDistoryRecordListView; // 记录列表
	private View view;
	private Activity activity;
	private SosPlayerVoice sosPlayVoice; // 播放语音
	private TextView nodistoytext; // 没有历史信息

	/**
	 * Set only from a non-empty parse. Row taps and voice taps index it by position.
	 */
	private List<SosEntitiy> sosdistorylist;
	private SosDistoryRecordAdapter distoryRecordlistAdapter;
	private static String FILENAME = "sosVoiceTmp";
	/**
	 * The path under external storage where a record's voice file name is joined to build the path
	 * that onClickVoic logs.
	 */
	private String dirSosVoice = Environment.getExternalStorageDirectory() + "/" + FILENAME + "/"; // 求助语音文件地址
	private AppContext app;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.distoryrecord, null);
		activity = getActivity();
		app = (AppContext) activity.getApplication();
		initview(savedInstanceState);
		return view;
	}

	private void initview(Bundle savedInstanceState) {
		sosDistoryRecordListView = (ListView) view.findViewById(R.id.distory_listview);
		nodistoytext = (TextView) view.findViewById(R.id.nodistorytis);
		init();
		// Runs after the views are found, because the handler's result writes to them.
		loadData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		sosPlayVoice = new SosPlayerVoice();
	}

	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				// The message is taken before the request, so it is sent even if the request
				// throws. Its obj then stays null, which ResolveFromJSONObject ignores.
				Message msg = handler.obtainMessage(131122);
				final String path = "https://app.health-app.example/app_api/v2.4.1/json_201411/sos.jsp";
				// The cache key depends only on the id of user. For example, an id of 42 gives
				// "sosdistoryrecord42".
				String cacheskey = "sosdistoryrecord" + user.getId();
				HashMap<String, Object> map = new HashMap<String, Object>() {
					{
						put("action", "getSOSHistoryInfo");
						put("userid", String.valueOf(user.getId()));
						// Bundle.getLong returns 0 when "userId" is absent. The value goes into
						// the map as a Long, not a String.
						put("foruserid", getArguments().getLong("userId"));
					}
				};
				JSONObject jsonObject;
				try {
					jsonObject = app.getJSONObject(cacheskey, path, true, map);
					msg.obj = jsonObject;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the request succeeded, so the main thread always gets one
				// reply per load.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 131122:
				ResolveFromJSONObject((JSONObject) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void ResolveFromJSONObject(JSONObject object) {
		if (object == null) {
			return;
		}
		// A missing "type" counts as failure, and nothing is shown.
		boolean type = object.optBoolean("type", false);
		if (type) {
			JSONArray array = object.optJSONArray("sos");
			// An empty or absent "sos" array leaves the "no history" text visible.
			if (array != null && array.length() > 0) {
				sosdistorylist = new SosEntitiy().getSosEntitys(array);
				if (sosdistorylist != null && sosdistorylist.size() > 0) {
					nodistoytext.setVisibility(View.GONE);
					sosDistoryRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
							// Ignores positions outside the list before the record is handed to
							// the host.
							if (i >= 0 && i < sosdistorylist.size()) {
								mCallbacks.onItemSelected(sosdistorylist.get(i));
							}
						}
					});
					// Passes the fragment itself as the ListItemClickVoice, so the adapter's voice
					// buttons reach onClickVoic.
					distoryRecordlistAdapter = new SosDistoryRecordAdapter(activity, sosdistorylist, this);
					sosDistoryRecordListView.setAdapter(distoryRecordlistAdapter);
				}
			}
		}
	}

	/**
	 * @Description: 退出页面
	 * @param view
	 */
	public void onClick(View view) {
		// Finishes the host activity when the back button is clicked.
		int id = view.getId();
		switch (id) {
		case R.id.location_ib_back:
			activity.finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops playback when the view goes away, so audio started here does not outlive the list.
		if (sosPlayVoice != null) {
			sosPlayVoice.stop();
		}

	}

	/**
	 * 播放录音
	 * 
	 * @param button
	 *            播放按钮
	 * @param position
	 *            列表的位置
	 * @param id
	 *            按钮id
	 */
	@Override
	public void onClickVoic(View button, int position, int id) {
		switch (id) {
		case R.id.sos_imgaudio:
			if (sosdistorylist != null) {
				SosEntitiy sosEntity = sosdistorylist.get(position);
				if (sosEntity != null) {
					String voicePath = sosEntity.getVoice();
					// Takes the text after the last '/' as the file name. For example, "x/y/z"
					// gives "z".
					String[] temp = voicePath.split("/");
					String voiceName = temp[temp.length - 1];
					String sosVoicePlayPath = dirSosVoice + voiceName; // 本地语音文件路径
					Util.v(TAG, "=========> sosVoicePlayPath = " + sosVoicePlayPath);
					// Plays from the record's own voice path. The local path built above is only
					// logged.
					sosPlayVoice.playUrl(voicePath); // 播放语音
					sosPlayVoice.play();
				}
			}
			break;
		}
	}

	private FragmentCallbacks mCallbacks = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails early if the host cannot take item selections, since row taps call mCallbacks.
		if (!(activity instanceof FragmentCallbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (FragmentCallbacks) activity;
	}
}
