/*
 * A scrolling list with pull-to-refresh: a vertical LinearLayout inside this ScrollView holds a
 * fixed header, then one view per PFAdapter item, then a "more" button when there are at least
 * onePagenum items. Every touch goes first to sv_scrollto, which scrolls by hand, and then to
 * pulldown, which moves the header by its top padding and steps an int state machine. Releasing
 * far enough calls onRefresh; the more button and loadData call onLoad. While a refresh or initial
 * load is running, pulls are ignored until the caller ends it with onRefresh_LoadingComplete or
 * onRefresh_Error.
 */
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import yx.nianjia.com.cn.R;

public class PFView extends ScrollView implements View.OnTouchListener
{
	/**
	 * An adapter count at or above this adds the more button after the items.
	 */
	int onePagenum = 20;

	// 各种方式的刷新的时候的界面上的一些浮动散件
	private RotateAnimation animation = null;
	private RotateAnimation reverseAnimation = null;
	Button morebutton;

	private int touch_down_y = 0;
	private int touch_move_y = 0;
	private int touch_down_distance = 0; // 这里两次移动的距离
	private int touch_down_total_distance = 0; // 累计的下拉距离

	/**
	 * Divisor for finger travel: with 2, a 40px drag grows the pull by 20px, and integer division
	 * drops a 1px move to 0.
	 */
	private int pulldown_speed = 2;
	/**
	 * Set on entering release state so a later return to pull state plays the reverse arrow
	 * rotation.
	 */
	private boolean isBack = false;
	/**
	 * Marks a pull that began from the error header, so a short release restores the error text
	 * instead of hiding the header.
	 */
	private boolean isError_topull = false;

	/**
	 * Starts at PULL_INIT, so pulling is blocked until the first completion or error callback.
	 */
	int current_state = 4;
	PullRefreshListener pfListener = null;
	PFAdapter pfAdapter = null;

	public PFView(Context context)
	{
		super(context);
		init(context);
	}

	public PFView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PFView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private View GetPartView(Context context, int resid)
	{
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(resid, null);
	}

	private String errortip = "";

	private void changeHeaderViewByState(int pulldownstate)
	{
		switch (pulldownstate)
		{
		case PULL_TO_REFRESH:
			pf_header_progressbar.setVisibility(View.GONE);
			pf_header_pullnote.setVisibility(View.VISIBLE);
			pf_header_refreshtime.setVisibility(View.VISIBLE);
			pf_header_ico_view.clearAnimation();
			pf_header_ico_view.setVisibility(View.VISIBLE);
			if (isBack)
			{
				isBack = false;

				pf_header_ico_view.clearAnimation();
				pf_header_ico_view.startAnimation(reverseAnimation);

				pf_header_pullnote.setText("下拉刷新");

			} else
			{
				pf_header_pullnote.setText("下拉刷新");

			}

			break;
		case RELEASE_TO_REFRESH:

			pf_header_ico_view.setVisibility(View.VISIBLE);
			pf_header_progressbar.setVisibility(View.GONE);
			pf_header_pullnote.setVisibility(View.VISIBLE);
			pf_header_refreshtime.setVisibility(View.VISIBLE);
			pf_header_ico_view.clearAnimation();

			pf_header_ico_view.startAnimation(animation);

			pf_header_pullnote.setText("松开刷新");

			break;
		case PULL_DOOR:
			// Negative padding equal to the header height pushes the header fully above the
			// content, hiding it.
			pf_header.setPadding(0, HeaderViewHeight * -1, 0, 0);
			pf_header_progressbar.setVisibility(View.GONE);

			pf_header_ico_view.clearAnimation();
			pf_header_ico_view
					.setImageResource(R.drawable.xsearch_msg_pull_arrow_down);

			pf_header_pullnote.setText("下拉刷新");
			pf_header_refreshtime.setVisibility(View.VISIBLE);
			break;
		case REFRESHING:

			pf_header.setPadding(0, 0, 0, 0);
			pf_header_progressbar.setVisibility(View.VISIBLE);
			pf_header_ico_view.clearAnimation();

			pf_header_ico_view.setVisibility(View.GONE);
			pf_header_pullnote.setText("正在刷新...");
			pf_header_refreshtime.setVisibility(View.VISIBLE);

			morebutton.setText("更多...");

			break;

		case PULL_ERROR:
			pf_header.setPadding(0, 0, 0, 0);
			pf_header_progressbar.setVisibility(View.GONE);
			pf_header_ico_view.clearAnimation();
			pf_header_ico_view.setVisibility(View.GONE);
			pf_header_pullnote.setText(errortip);
			pf_header_refreshtime.setVisibility(View.VISIBLE);

			morebutton.setText("更多...");
			break;
		case PULL_INIT:
			pf_header.setPadding(0, 0, 0, 0);
			pf_header_progressbar.setVisibility(View.VISIBLE);
			pf_header_ico_view.clearAnimation();

			pf_header_ico_view.setVisibility(View.GONE);
			pf_header_pullnote.setText("正在初始化...");
			pf_header_refreshtime.setVisibility(View.GONE);

			morebutton.setText("更多...");
			break;

		default:
			break;
		}
	}

	/**
	 * Children are copied into a list first because removing by index while walking contentLayout
	 * would shift the remaining indexes. The header is kept, but the more button is removed too,
	 * which lets onChanged add it again without it already having a parent.
	 */
	final void clearAllview()
	{
		List<View> pagecontent_views = new ArrayList<View>();
		for (int i = 0; i < contentLayout.getChildCount(); i++)
		{
			pagecontent_views.add(contentLayout.getChildAt(i));

		}
		for (int i = 0; i < pagecontent_views.size(); i++)
		{
			View resv = pagecontent_views.get(i);
			if (pf_header != resv)
			{
				try
				{
					contentLayout.removeView(pagecontent_views.get(i));
				} catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		}
	}

	LinearLayout contentLayout = null;
	private DataSetObserver dataSetObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// Rebuilds every item view on each change; nothing is reused between notifications.
			clearAllview();
			for (int i = 0; i < pfAdapter.getCount(); i++)
			{
				View pageview = pfAdapter.getView(i, contentLayout);
				if (pageview != null)
				{
					contentLayout.addView(pageview, new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					contentLayout.invalidate();

				}
			}

			// With the default of 20, an adapter of 19 items shows no more button and one of 20
			// shows it.
			if (pfAdapter.getCount() >= onePagenum)
			{

				contentLayout.addView(morebutton, new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				contentLayout.invalidate();

			}
		}
	};

	private int sv_starty = 0;
	private int sv_downy = 0;
	private int sv_max_scrolly = 0;

	private void init(Context context)
	{
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// A touch listener that returns true stops ScrollView's own onTouchEvent from running, so
		// scrolling comes from sv_scrollto instead.
		setOnTouchListener(this);
		addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// add headerview
		pf_header = (LinearLayout) GetPartView(context, R.layout.pull_to_refresh_head);
		// The header starts hidden, using the fixed HeaderViewHeight rather than a measured
		// height.
		pf_header.setPadding(0, HeaderViewHeight * -1, 0, 0);
		pf_header.invalidate();
		contentLayout.addView(pf_header, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		pf_header_ico_view = (ImageView) pf_header
				.findViewById(R.id.pull_to_refresh_header_arrow);
		pf_header_progressbar = (ProgressBar) pf_header
				.findViewById(R.id.pull_to_refresh_header_progressbar);
		pf_header_pullnote = (TextView) pf_header
				.findViewById(R.id.pull_to_refresh_header_hint_textview);
		pf_header_refreshtime = (TextView) pf_header
				.findViewById(R.id.pull_to_refresh_header_time);

		// Rotates the arrow half a turn about its center, and fillAfter keeps it flipped after the
		// animation ends.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		morebutton = new Button(context);
		morebutton.setText("更多...");
		morebutton.setTextColor(Color.BLACK);
		morebutton.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		morebutton.setGravity(Gravity.CENTER);
		morebutton.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{

				// The button shows the header in refreshing state, which also blocks pulling until
				// the load callback ends it.
				if (pfListener != null)
				{
					current_state = REFRESHING;
					changeHeaderViewByState(current_state);
					pfListener.onLoad();
				}

			}
		});

	}

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int PULL_DOOR = 3;
	private static final int PULL_ERROR = -1;
	private static final int PULL_INIT = 4;// 第一次查询

	private static final int REFRESHING = 2;
	private LinearLayout pf_header = null;

	private ImageView pf_header_ico_view = null;
	private ProgressBar pf_header_progressbar = null;
	private TextView pf_header_pullnote = null;
	private TextView pf_header_refreshtime = null;

	/**
	 * Pull threshold in pixels and the hidden header offset; it is not read from the inflated
	 * layout.
	 */
	private int HeaderViewHeight = 150;

	/**
	 * Shows the error text in a fully visible header and scrolls to the top so it can be seen. A
	 * pull that starts from this state begins at full header height.
	 */
	final void onRefresh_Error(String strerror)
	{
		errortip = strerror;
		current_state = PULL_ERROR;

		// 现在得到当前的时间
		Date currenttime = new Date();
		// 现在换成制定格式的为字符串
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String dateString = sdf.format(currenttime);

		pf_header_refreshtime.setText("最近更新:" + dateString);

		changeHeaderViewByState(current_state);
		invalidate();
		scrollTo(0, 0);
	}

	/**
	 * Hides the header again and unblocks pulling; the caller chooses whether the list jumps back
	 * to the top.
	 */
	final void onRefresh_LoadingComplete(boolean isScrollToTop)
	{
		current_state = PULL_DOOR;

		// 现在得到当前的时间
		Date currenttime = new Date();
		// 现在换成制定格式的为字符串
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String dateString = sdf.format(currenttime);

		pf_header_refreshtime.setText("最近更新:" + dateString);

		changeHeaderViewByState(current_state);
		invalidate();

		if (isScrollToTop)
		{
			scrollTo(0, 0);
		}
	}

	/**
	 * Called with the finger movement since the last event, where positive means downward. The
	 * state checks run before the distance is added, so a change of state happens on the call
	 * after the total crosses a limit. For example, a pull at 140 that gains 10 reaches 150 and
	 * becomes RELEASE_TO_REFRESH on the next move.
	 */
	private void pulldown(int mrefresh_distance)
	{
		// State value 5 is blocked the same way as refreshing and init.
		if (current_state == REFRESHING || current_state == PULL_INIT || current_state == 5)
		{ // 如果正在刷新中，则禁止pulldown
			return;

		}
		if (current_state == PULL_TO_REFRESH)
		{
			if (touch_down_total_distance >= HeaderViewHeight)
			{
				current_state = RELEASE_TO_REFRESH;
				isBack = true;
				changeHeaderViewByState(current_state);
			} else if (touch_down_total_distance <= 0)
			{
				current_state = PULL_DOOR;
				changeHeaderViewByState(current_state);
			}
		}
		if (current_state == RELEASE_TO_REFRESH)
		{
			if (touch_down_total_distance < HeaderViewHeight
					&& touch_down_total_distance > 0)
			{
				current_state = PULL_TO_REFRESH;
				changeHeaderViewByState(current_state);

			} else if (touch_down_total_distance <= 0)
			{
				current_state = PULL_DOOR;
				changeHeaderViewByState(current_state);

			}
		}
		if (current_state == PULL_DOOR || current_state == PULL_ERROR)
		{

			if (current_state == PULL_ERROR)
			{
				isError_topull = true;
				// The error header is already fully shown with padding 0, so the pull total starts
				// at the header height to match it.
				touch_down_total_distance = HeaderViewHeight;

			}
			if (mrefresh_distance > 0)
			{
				current_state = PULL_TO_REFRESH;
				// 设置状态
				changeHeaderViewByState(current_state);
			}

		}

		touch_down_total_distance = touch_down_total_distance + mrefresh_distance / pulldown_speed;
		if (current_state == PULL_TO_REFRESH)
		{
			// Padding is -150 plus the pull total: a total of 20 gives -130, so 20px of header
			// shows.
			pf_header.setPadding(0, HeaderViewHeight * -1
					+ touch_down_total_distance, 0, 0);

		}
		if (current_state == RELEASE_TO_REFRESH)
		{
			pf_header.setPadding(0, touch_down_total_distance - HeaderViewHeight,
					0, 0);

		}
	}

	private void sv_scrollto(MotionEvent ev)
	{
		// This is negative when the content is shorter than the view. In that case a scroll of 0
		// is handled by the top-edge branch.
		sv_max_scrolly = contentLayout.getHeight() - getHeight();

		int moveydistance = 0;

		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			sv_starty = (int) ev.getY();
			break;
		case MotionEvent.ACTION_UP:

			sv_downy = (int) ev.getY();

			break;
		case MotionEvent.ACTION_MOVE:
			sv_downy = (int) ev.getY();
			// Positive when the finger moves down. Scrolling to svy minus this makes the content
			// follow the finger.
			moveydistance = sv_downy - sv_starty;
			sv_starty = sv_downy;
			break;

		}

		int svy = getScrollY();

		// At the top edge, downward drags leave the scroll alone so that pulldown can use them for
		// the header.
		if (svy <= 0)
		{
			// 这里判断为向上滚动到了极限
			if (moveydistance > 0)
			{
				// 向下拉
			} else
			{
				scrollTo(0, svy - moveydistance);

			}
		} else if (svy >= sv_max_scrolly)
		{
			// At the bottom edge, upward drags are ignored so the content cannot scroll past its
			// end.
			if (moveydistance < 0)
			{
				// 向上拖动
			} else
			{
				scrollTo(0, svy - moveydistance);

			}

		} else
		{
			scrollTo(0, svy - moveydistance);
		}

	}

	/**
	 * Empties the list and shows the initializing header before asking the listener to load; it
	 * does nothing while no listener is set.
	 */
	public void loadData()
	{
		if (pfListener != null)
		{
			clearAllview();
			current_state = PULL_INIT;
			changeHeaderViewByState(current_state);
			pfListener.onLoad();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Child views may consume touches, so they are also observed here to keep scrolling and
		// pulling working over the items.
		onTouch(this, ev);
		return false; // never intercept; touches are only observed here
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		sv_scrollto(event);

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			touch_down_y = (int) event.getY();
			touch_down_distance = 0;
			break;
		case MotionEvent.ACTION_UP:
			touch_down_y = 0;
			touch_down_distance = 0;
			touch_down_total_distance = 0;
			// A release during refresh or init keeps that state; only the touch distances are
			// reset.
			if (current_state == REFRESHING || current_state == PULL_INIT
					|| current_state == 5)
			{
				// 如果正在刷新中，则禁止pulldown
				return true;
			}
			// A short release falls back to the error header if the pull began there, otherwise it
			// hides the header. The state changes before the release check below, so that check
			// cannot also fire.
			if (current_state == PULL_TO_REFRESH)
			{
				if (isError_topull)
				{
					isError_topull = false;
					current_state = PULL_ERROR;
				} else
				{
					current_state = PULL_DOOR;
				}
				changeHeaderViewByState(current_state);
			}
			// Releasing past the threshold starts the refresh, and the header stays shown until a
			// completion or error callback.
			if (current_state == RELEASE_TO_REFRESH)
			{
				isBack = false;
				isError_topull = false;
				current_state = REFRESHING;
				changeHeaderViewByState(current_state);
				if (pfListener != null)
				{
					pfListener.onRefresh();
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			touch_move_y = (int) event.getY();
			// Zero means no start point has been recorded, for example after a release, so the
			// first move is used as the start and adds no distance.
			if (touch_down_y == 0)
			{
				touch_down_y = touch_move_y;
				touch_down_distance = 0;
			}
			touch_down_distance = touch_move_y - touch_down_y;
			touch_down_y = touch_move_y;
			// Once a pull is in progress it keeps tracking the finger even if the scroll position
			// has moved from the top.
			if (getScrollY() <= 0 || current_state == PULL_TO_REFRESH
					|| current_state == RELEASE_TO_REFRESH)
			{
				pulldown(touch_down_distance);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Registers for change notifications only; no views are built until the adapter reports a
	 * change.
	 */
	public void setPFAdapter(PFAdapter pfAdapter)
	{
		this.pfAdapter = pfAdapter;
		pfAdapter.registerDataSetObserver(dataSetObserver);
	}

	public void setPullRefreshListener(PullRefreshListener pfListener)
	{
		this.pfListener = pfListener;
	}
}
