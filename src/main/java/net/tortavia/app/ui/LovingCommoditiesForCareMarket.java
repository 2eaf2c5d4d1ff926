/*
 * A self-contained view for one shop category. It inflates its own layout, posts paged requests
 * through AppContext.httpPostNormalEx and parses each productList page with Gson into the
 * commodities list. The inner adapter and the click handler both index into that list. The scroll
 * listener requests pageNum + 1 once the last row is visible and fewer rows are held than total.
 * The loading flag keeps one request in flight. The first page must come from an outside
 * loadData(1), since scroll paging waits for loaded.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdetra.health.AppContext;

import net.tortavia.app.ui.bean.LovingCommodity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yx.nianjia.com.cn.R;

/**
 * 关爱卖场的一个分类页：商城里该分类（classID）的商品，一次一页，列表滑到底再加载下一页；
 * 点一行打开商品页面（jumpURL）。
 */
public class LovingCommoditiesForCareMarket extends FrameLayout {
	private static final String URL_FOR_DATA = "https://www.shop.example/api/v1/shop.vhtml?c=index";
	private static final int ROWS_PER_PAGE = 10;

	private final CareHypermarketActivity activity;
	private final String classId;
	/**
	 * Rows in server order. ListView position i is commodities.get(i), which the click handler
	 * relies on.
	 */
	private final List<LovingCommodity> commodities = new ArrayList<LovingCommodity>();
	private final TextView tvEmpty;
	private final CommodityAdapter adapter = new CommodityAdapter();
	/**
	 * Set after the first successful response and never cleared; it gates scroll paging.
	 */
	private boolean loaded;
	/**
	 * True while a request is outstanding; both the success and the error listener reset it.
	 */
	private boolean loading;
	/**
	 * The last page successfully merged; the next scroll load asks for pageNum + 1.
	 */
	private int pageNum;
	/**
	 * The server-reported row count. Without it, total defaults to the rows held so far, which
	 * stops further paging.
	 */
	private int total;

	public LovingCommoditiesForCareMarket(CareHypermarketActivity activity, String classId) {
		super(activity);
		this.activity = activity;
		this.classId = classId;
		LayoutInflater.from(activity).inflate(R.layout.loving_commodities_care_market, this);
		tvEmpty = (TextView) findViewById(R.id.commodity_empty);
		ListView listView = (ListView) findViewById(R.id.commodity_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LovingCommodity commodity = commodities.get(position);
				Intent intent = new Intent(LovingCommoditiesForCareMarket.this.activity, PhoneCareService.class);
				intent.putExtra("http", commodity.getJumpURL());
				intent.putExtra("title", commodity.getProductName());
				LovingCommoditiesForCareMarket.this.activity.startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底且还有下一页
				if (loaded && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& commodities.size() < total) {
					// Example: 10 rows held, first visible 4, 6 visible gives 4 + 6 >= 10; with
					// total 25, 10 < 25, so page 2 is requested.
					loadData(pageNum + 1);
				}
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** 加载第 page 页（从 1 开始）；第 1 页替换已有的商品 */
	public void loadData(final int page) {
		// onScroll fires repeatedly while the bottom is visible, and overlapping calls are
		// dropped, not queued.
		if (loading) {
			return;
		}
		loading = true;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("classID", classId);
		params.put("pageNum", String.valueOf(page));
		params.put("rowsPerPage", String.valueOf(ROWS_PER_PAGE));
		AppContext app = (AppContext) activity.getApplication();
		app.httpPostNormalEx(URL_FOR_DATA, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				loading = false;
				JSONArray rows = response.optJSONArray("productList");
				// A missing productList leaves held rows and pageNum alone and does not set
				// loaded; only the empty label updates.
				if (rows == null) {
					showEmpty("暂无商品");
					return;
				}
				List<LovingCommodity> pageRows = new Gson().fromJson(rows.toString(),
						new TypeToken<List<LovingCommodity>>() {
						}.getType());
				// Page 1 replaces the list and any other page appends, so reloading page 1 acts as
				// a refresh.
				if (page == 1) {
					commodities.clear();
				}
				commodities.addAll(pageRows);
				pageNum = page;
				// Example: with 3 rows and no total field, total becomes 3, so 3 < 3 is false and
				// paging ends.
				total = response.optInt("total", commodities.size());
				loaded = true;
				adapter.notifyDataSetChanged();
				// Called on success too: the text is set, but the label stays hidden unless the
				// merged list is still empty.
				showEmpty("暂无商品");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loading = false;
				showEmpty("加载失败，请检查网络");
			}
		});
	}

	private void showEmpty(String text) {
		tvEmpty.setText(text);
		// Visibility follows the list, not the text. An error after rows have loaded keeps the
		// rows and leaves the message hidden.
		tvEmpty.setVisibility(commodities.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private class CommodityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commodities.size();
		}

		@Override
		public Object getItem(int position) {
			return commodities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the click handler indexes by position anyway.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so a view is inflated only when convertView is null, and all
			// three texts are rewritten each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.loving_commodity_item, parent, false);
			}
			// The price shows ￥ prefixed to whatever getCurrentPrice returns, without formatting.
			LovingCommodity commodity = commodities.get(position);
			((TextView) convertView.findViewById(R.id.commodity_name)).setText(commodity.getProductName());
			((TextView) convertView.findViewById(R.id.commodity_summary)).setText(commodity.getSummary());
			((TextView) convertView.findViewById(R.id.commodity_price)).setText("￥" + commodity.getCurrentPrice());
			return convertView;
		}
	}
}
