/*
 * Displays circle rows from a JSONArray and lets a logged-in user join a circle from the list.
 * Later pages are merged into the same array by fs_id. Each join runs the network call on a
 * background thread and hands the Result to a Handler. The Handler updates the row JSON in place,
 * raises the added flag and redraws. Because the stored row objects themselves are changed, the
 * new membership and member count survive later redraws.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.tortavia.app.ui.UserLogin;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 圈子列表（热门圈子、我加入的圈子、搜索结果）：每行圈子头像、名称、简介、成员数和“加入”按钮
 * （is_chengyuan 为 1 时显示“已加入”）。行 id 为 fs_id，getItem 为该行的 JSON。
 * 从这里加入过圈子后 isAdded() 为 true，列表需要重新加载；加入后广播 USER（131075）和 STER，我的圈子重新加载。
 */
public class QuanziSearchAdapter extends BaseAdapter {

	private Context context;
	private AppContext app;
	private JSONArray array;
	private BitmapManager bmpManager;
	private boolean added;

	public QuanziSearchAdapter(Context context, JSONArray array) {
		this.context = context;
		this.app = (AppContext) context.getApplicationContext();
		// A null array becomes an empty one, so getCount and addData work before any data arrives.
		this.array = array == null ? new JSONArray() : array;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_default4));
	}

	/** 从这个列表加入过圈子 */
	public boolean isAdded() {
		return added;
	}

	/** 追加一页；已有的同一圈子就地替换 */
	public void addData(JSONArray rows) {
		if (rows == null)
			return;
		try {
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				int index = -1;
				// The scan covers rows appended earlier in this same call, so a circle repeated
				// within one page is stored once; the last match found is the one replaced.
				for (int j = 0; j < getCount(); j++)
					if (getItemId(j) == row.optInt("fs_id"))
						index = j;
				// JSONArray.put at index length appends, so this one call handles both appending
				// and replacing in place.
				array.put(index == -1 ? array.length() : index, row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return array.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return array.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).optInt("fs_id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so the join button's disabled state and click
		// listener never carry over from another circle.
		View view = LayoutInflater.from(context).inflate(R.layout.lv_quanzi_search_item, parent, false);
		final JSONObject row = getItem(position);
		((TextView) view.findViewById(R.id.quanzi_tv_name)).setText(row.optString("fs_name"));
		((TextView) view.findViewById(R.id.quanzi_tv_note)).setText(row.optString("fs_note"));
		((TextView) view.findViewById(R.id.quanzi_tv_num)).setText(row.optInt("fs_num", 0) + "人");
		ImageView logo = (ImageView) view.findViewById(R.id.quanzi_iv_logo);
		String url = row.optString("fs_headpic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://"))
			bmpManager.loadBitmap(url, logo);
		Button join = (Button) view.findViewById(R.id.quanzi_btn_join);
		if (row.optInt("is_chengyuan", 0) == 1) {
			join.setText("已加入");
			join.setEnabled(false);
		} else {
			join.setText("加入");
			join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					join(row);
				}
			});
		}
		return view;
	}

	private void join(final JSONObject row) {
		// When the user is not logged in, show a prompt and open the login screen instead of
		// calling the server.
		if (!app.isLogin()) {
			Util.showToastS(context, "登录后才能操作哦~");
			context.startActivity(new Intent(context, UserLogin.class));
			return;
		}
		// Created on the thread that handles the click, so handleMessage runs there and can update
		// views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Result result = (Result) msg.obj;
				// A null result means joinSter threw AppException and msg.obj was never set.
				if (result == null) {
					Util.showToastS(context, R.string.unknow_error);
					return;
				}
				Util.showToastS(context, result.getMessage());
				if (result.OK()) {
					try {
						// Changes the array's own row object. For example, fs_num 12 becomes 13,
						// so the redraw shows 已加入 and 13人.
						row.put("is_chengyuan", 1).put("fs_num", row.optInt("fs_num", 0) + 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					added = true;
					notifyDataSetChanged();
					// 我的圈子重新加载（同 QuanZi 加入后）
					Intent user = new Intent("yx.nianjia.com.cn.USER");
					user.putExtra("action", 131075);
					context.sendBroadcast(user);
					context.sendBroadcast(new Intent("yx.nianjia.com.cn.STER"));
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				// The message is sent even when the call fails, so the handler always reports an
				// outcome.
				try {
					msg.obj = ApiClient.joinSter(app, app.getLoginUid(), row.optInt("fs_id"));
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
