/*
 * Shows a pull-to-refresh grid of users fetched from the userdata service with action
 * getUserFriendMost. loadData fetches on a background thread through AppContext.getJSONObject and
 * posts the result to the handler. The handler fills the grid on the UI thread, updates the
 * refresh label and ends the pull-down. The first load passes false as the refresh flag and a
 * pull-down passes true; tapping a cell opens that user's profile.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.obdetra.health.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshGridView;
import net.velsaro.app.adapter.TarentoAdapter;
import net.velsaro.app.common.Util;

import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * 关爱达人
 * 
 */
public class CareTarento extends BaseActivity {

	private AppContext app;
	/**
	 * Created in onCreate before the first loadData call, because loadData's thread obtains its
	 * message from it.
	 */
	private Handler handler;

	/** PullToRefreshGridView */
	private PullToRefreshGridView pullGridView;
	/** GridView */
	private GridView gridView;
	/** 数据 */
	private JSONObject tarentoJsonObject;

	/**
	 * Formats the last-updated label as month-day and hours:minutes.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppContext) getApplication();
		setContentView(R.layout.care_tarento);

		pullGridView = (PullToRefreshGridView) findViewById(R.id.pull_grid_view);
		pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadData(true);
			}

			// Pull-up is left empty, so only pull-down reloads.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

			}
		});

		gridView = pullGridView.getRefreshableView();
		gridView.setNumColumns(GridView.AUTO_FIT);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// Columns are 113 dp wide and auto-fit, and stretching spreads the leftover width across
		// them.
		gridView.setColumnWidth(Util.dip2px(this, 113));
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setPadding(Util.dip2px(this, 8), 0, Util.dip2px(this, 8), 0);

		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Must match the what value requested in loadData.
				case 131081:
					// A null obj means the fetch threw, so the load-failed toast is shown.
					if (msg.obj != null) {
						tarentoJsonObject = (JSONObject) msg.obj;
						if (tarentoJsonObject.optBoolean("type", false)) {
							gridView.setAdapter(new TarentoAdapter(CareTarento.this, tarentoJsonObject
									.optJSONArray("dataArr").toString()));
						} else {
							Util.toastS(CareTarento.this,
									tarentoJsonObject.optString("msg", getString(R.string.unknow_error)));
						}
					} else
						Util.toastS(CareTarento.this, R.string.load_failed);

					// The label update and the end of the pull-down run on every outcome, so the
					// spinner also stops after a failure.
					long currentTime = new Date().getTime();
					pullGridView.setLastUpdatedLabel(dateFormat.format(new Date(currentTime)));
					pullGridView.onPullDownRefreshComplete();
					break;
				}
			}
		};
		loadData(false);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CareTarento.this, MyProfile.class);
				// The adapter's item id is cast to int and passed as userid.
				intent.putExtra("userid", (int) id);
				startActivity(intent);
			}
		});
	}

	private void loadData(final boolean isRefresh) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				@SuppressWarnings("serial")
				Message msg = handler.obtainMessage(131081);
				// Cache key handed to getJSONObject together with the refresh flag.
				final String key = "getUserFriendMost";// 缓存标识
				// 请求参数
				HashMap<String, Object> params = new HashMap<String, Object>() {
					{
						put("action", "getUserFriendMost");
					}
				};
				try {
					msg.obj = app
							.getJSONObject(
									key,
									"https://app.service.example/app_api/v2.4.1/json_201411/userdata.jsp", isRefresh, params);
				} catch (Exception e) {
					// On failure msg.obj stays null and the message is still sent, so the handler
					// reports the failure.
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Tapping the title closes the screen, and the search button opens SearchUser.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索
		case R.id.ib_search:
			startActivity(new Intent(this, SearchUser.class));
			break;
		case R.id.tv_title:
			finish();
			break;
		}
	}

}
