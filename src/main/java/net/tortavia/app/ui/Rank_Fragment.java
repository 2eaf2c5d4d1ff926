/*
 * Lists the ranking chosen by the "type" argument in a ListView. onCreateView reads the type,
 * binds RankAdapter to listDoc and calls loadData. loadData's thread sends the JSON from
 * AppContext.getJSONObject to handler, which replaces the list with the parsed dataArray when the
 * reply's "type" field is true. The empty label shows whenever listDoc is empty after a reply,
 * failed ones included.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.velsaro.app.adapter.RankAdapter;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.JSONString;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 关爱排行：type 1 为好友排行，2 为附近排行，按关爱值从高到低列出
 */
@SuppressLint("ValidFragment")
public class Rank_Fragment extends Fragment {
	private static final String RANK_URL = "https://service.example/app_api/v2.4.1/json_201411/care.jsp";

	private int type;
	private ListView listView;
	private TextView tvEmpty;
	private List<Doc> listDoc = new ArrayList<Doc>();
	private RankAdapter adapter;

	public Rank_Fragment() {
	}

	/** type is kept in the arguments, so a fragment the system recreates lists the same ranking. */
	public Rank_Fragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.rank_fragment, container, false);
		listView = (ListView) view.findViewById(R.id.rank_listview);
		tvEmpty = (TextView) view.findViewById(R.id.rank_tv_empty);
		adapter = new RankAdapter(getActivity(), listDoc, R.layout.rank_list_item);
		listView.setAdapter(adapter);
		loadData();
		return view;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// A missing reply or a false type leaves the previous list in place.
			if (json != null && json.optBoolean("type", false)) {
				listDoc.clear();
				// dataArray defaults to an empty array, so a successful reply without it clears
				// the list.
				listDoc.addAll(JSONString.getlist(json.optString("dataArray", "[]")));
				adapter.notifyDataSetChanged();
			}
			if (tvEmpty != null)
				tvEmpty.setVisibility(listDoc.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};

	private void loadData() {
		final AppContext app = (AppContext) getActivity().getApplicationContext();
		// Read on the calling thread before the worker starts, so the request uses the user
		// current at that moment.
		final long userId = UserSP.getUserInfo(app).getId();
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getranking");
				params.put("userid", userId);
				params.put("type", type);
				try {
					// Cache key per user and type, e.g. user 42 with type 2 gives
					// JSON_getranking_42_2. On an exception msg.obj stays null and the handler
					// only updates the empty label.
					msg.obj = app.getJSONObject("JSON_getranking_" + userId + "_" + type, RANK_URL, true, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
