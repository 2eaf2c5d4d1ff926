/*
 * Shows a pull-to-refresh scroll list of articles for one pageType, made by inflating one item
 * layout per JSON row into a vertical LinearLayout inside the scroll view. onCreateView builds the
 * view tree and, when autoRefresh is set, starts a pull-down refresh. Each page loads on its own
 * thread through loadPage, and renderArticles fills rows from the returned object. pageIndex is
 * the next page to load: it starts at 1, a non-empty page-1 result replaces the rows, and each
 * result that leaves fewer rows than artCounts moves it forward.
 */
package net.lorlarel.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lee.pullrefresh.ui.PullToRefreshScrollView;

import com.obdetra.health.AppContext;
import net.velsaro.app.common.BitmapManager;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class GuanziFragment extends Fragment {
	/**
	 * pageIndex counts from 1; renderArticles advances it after each page while rows are still
	 * missing and treats 1 as a full reload.
	 */
	int pageType, pageIndex = 1;
	AppContext appContext;
	private BitmapManager imageLoader;
	private LinearLayout contentLayout;
	private PullToRefreshScrollView refreshScrollView;
	private ScrollView scrollView;
	private LayoutInflater inflater;
	/**
	 * Total article count from the last response, compared with the rows shown to decide whether
	 * more pages exist.
	 */
	private int artCount = 0;
	/**
	 * When true, onCreateView starts a pull-down refresh as soon as the view is built.
	 */
	boolean autoRefresh = true;

	/**
	 * The system needs this public no-argument constructor to recreate the fragment, and the
	 * arguments saved by the other constructor come back with it.
	 */
	public GuanziFragment() {
	}

	/** pageType is kept in the arguments, so a fragment the system recreates lists the same type. */
	public GuanziFragment(int pageType) {
		Bundle args = new Bundle();
		args.putInt("pageType", pageType);
		setArguments(args);
	}

	Handler handler = new GuanziHandler(this);

	/**
	 * Each call starts its own thread, and the page number is handed to the runnable at this
	 * point.
	 */
	private void loadPage(final int pageNumber) {
		new Thread(new GuanziLoadRunnable(this, pageNumber)).start();
	}

	/**
	 * Touches views, so it must run on the main thread. Rows are appended to contentLayout, and a
	 * missing or empty artArr adds nothing but still updates paging and ends both refresh
	 * indicators.
	 */
	private void renderArticles(final JSONObject sortData) {
		artCount = sortData.optInt("artCounts", 0);
		final JSONArray sortArr = sortData.optJSONArray("artArr");
		ImageView iv_img1, iv_img2, iv_img3;
		LinearLayout itemLayout;
		if (sortArr != null && sortArr.length() > 0) {
			// Only a non-empty page 1 clears the old rows, so a refresh that returns nothing keeps
			// what is shown.
			if (pageIndex == 1 && contentLayout.getChildCount() > 0)
				contentLayout.removeAllViews();
			for (int i = 0; i < sortArr.length(); i++) {
				// Every index gets an item view, even a null row, which then keeps the inflated
				// layout without data.
				itemLayout = (LinearLayout) inflater.inflate(R.layout.fragment_guanai_item, null);
				contentLayout.addView(itemLayout);

				final JSONObject row = sortArr.optJSONObject(i);
				itemLayout.setOnClickListener(new GuanziItemClickListener(this, row));
				if (row != null) {
					final JSONArray picArr = row.optJSONArray("picArr");
					iv_img1 = (ImageView) itemLayout.findViewById(R.id.iv_img1);
					iv_img2 = (ImageView) itemLayout.findViewById(R.id.iv_img2);
					iv_img3 = (ImageView) itemLayout.findViewById(R.id.iv_img3);
					DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
					// A missing picArr leaves the three image views as the layout defines them.
					if (picArr != null) {
						if (picArr.length() == 0) {
							iv_img1.setVisibility(View.GONE);
							iv_img2.setVisibility(View.GONE);
							iv_img3.setVisibility(View.GONE);
						} else if (picArr.length() < 3) {
							final JSONObject pic = picArr.optJSONObject(0);
							float px = displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16 + 8, displayMetrics);
							iv_img1.getLayoutParams().height = (int) (0.618f * px);
							iv_img1.getLayoutParams().width = (int) px;
							imageLoader.loadBitmap(pic.optString("file_path", ""), iv_img1);
							iv_img2.setVisibility(View.GONE);
							iv_img3.setVisibility(View.GONE);
						} else {
							float px = (displayMetrics.widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics)) / 3f;
							iv_img1.getLayoutParams().height = (int) px;
							iv_img1.getLayoutParams().width = (int) px;
							iv_img2.getLayoutParams().height = (int) px;
							iv_img2.getLayoutParams().width = (int) px;
							iv_img3.getLayoutParams().height = (int) px;
							iv_img3.getLayoutParams().width = (int) px;
							imageLoader.loadBitmap(picArr.optJSONObject(0).optString("file_path", ""), iv_img1);
							imageLoader.loadBitmap(picArr.optJSONObject(1).optString("file_path", ""), iv_img2);
							imageLoader.loadBitmap(picArr.optJSONObject(2).optString("file_path", ""), iv_img3);
						}
					}
					// Only the first set flag in the order is_new, is_hot, is_jing, is_top is
					// shown; with none set the label is hidden.
					TextView tv_flag = (TextView) itemLayout.findViewById(R.id.tv_flag);
					if (row.optInt("is_new", 0) == 1) {
						tv_flag.setBackgroundResource(R.color.base_green);
						tv_flag.setText("新");
					} else if (row.optInt("is_hot", 0) == 1) {
						tv_flag.setBackgroundResource(R.color.base_red);
						tv_flag.setText("热");
					} else if (row.optInt("is_jing", 0) == 1) {
						tv_flag.setBackgroundResource(R.color.base_blue);
						tv_flag.setText("精");
					} else if (row.optInt("is_top", 0) == 1) {
						tv_flag.setBackgroundResource(R.color.base_orange);
						tv_flag.setText("顶");
					} else {
						tv_flag.setVisibility(View.GONE);
					}
					TextView tv_title = (TextView) itemLayout.findViewById(R.id.tv_title);
					tv_title.setText(row.optString("title", ""));
					TextView tv_name = (TextView) itemLayout.findViewById(R.id.tv_name);
					// The name is read from the response object, not the row, so every item shows
					// the same mem_name.
					tv_name.setText(sortData.optString("mem_name", ""));
					TextView tv_love = (TextView) itemLayout.findViewById(R.id.tv_love);
					tv_love.setText(row.optString("love_num", "0"));
					TextView tv_comment = (TextView) itemLayout.findViewById(R.id.tv_comment);
					tv_comment.setText(row.optString("comment_num", "0"));
					TextView tv_collect = (TextView) itemLayout.findViewById(R.id.tv_collect);
					tv_collect.setText(row.optString("favorites_num", "0"));
					TextView tv_share = (TextView) itemLayout.findViewById(R.id.tv_share);
					tv_share.setText(row.optString("share_num", "0"));
					TextView tv_time = (TextView) itemLayout.findViewById(R.id.tv_time);
					tv_time.setText(row.optString("time_str", ""));
				}
			}
		}
		// With artCounts 25 and 10 rows shown, pageIndex becomes 2; once the rows reach the total,
		// pull-up loading is turned off. Both refresh indicators are ended because either gesture
		// may have led here.
		if (contentLayout.getChildCount() < artCount)
			pageIndex++;
		else
			refreshScrollView.setPullLoadEnabled(false);
		refreshScrollView.onPullDownRefreshComplete();
		refreshScrollView.onPullUpRefreshComplete();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Requires arguments holding pageType, as the one-argument constructor sets.
		pageType = getArguments().getInt("pageType");
		final View rootView = inflater.inflate(R.layout.fragment_guanai, null);
		// appContext and imageLoader are created only while still null, so they survive view
		// recreation; the loader is given a bitmap decoded from pic1.
		if (appContext == null)
			appContext = (AppContext) getActivity().getApplicationContext();
		if (imageLoader == null)
			imageLoader = new BitmapManager(BitmapFactory.decodeResource(
					appContext.getResources(), R.drawable.pic1));

		refreshScrollView = (PullToRefreshScrollView) rootView
				.findViewById(R.id.refreshScrollView);
		refreshScrollView.setOnRefreshListener(new GuanziRefreshListener(this));
		scrollView = refreshScrollView.getRefreshableView();

		refreshScrollView.setPullLoadEnabled(true);
		refreshScrollView.setPullRefreshEnabled(true);

		// A new content layout is built with each view and holds the article rows inside the
		// scroll view.
		contentLayout = new LinearLayout(getActivity());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		scrollView.addView(contentLayout);

		if (autoRefresh)
			refreshScrollView.doPullRefreshing(true, 0);

		return rootView;
	}

}
