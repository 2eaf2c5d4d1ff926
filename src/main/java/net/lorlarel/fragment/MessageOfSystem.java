/*
 * Shows system messages in a pull-to-refresh list placed inside the layoutList container of the
 * messageofsystem layout. onCreateView adds the list, wires its listeners through initList and
 * registers a receiver for ACTION_SYSMSG. initHandlers then creates the load and refresh handlers
 * and starts the first load. Loading, reading and deleting each run on a new thread that is given
 * this fragment and a handler. Apart from its layout it works like MessageOfMy, and it listens for
 * the same broadcast action.
 */
package net.lorlarel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.tortavia.pullrefresh.ui.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.obdetra.health.AppContext;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.bean.Message2;

import yx.nianjia.com.cn.R;

/**
 * List of system messages, shown inside the inflated messageofsystem layout. The receiver is
 * registered in onCreateView and unregistered in onDestroyView.
 */
public class MessageOfSystem extends Fragment {
	private String messageType = "SystemMessage";
	/**
	 * The adapter is built on this same list instance.
	 */
	List messages = new ArrayList();
	MessageListAdapter adapter;
	Handler loadHandler = null;
	Handler refreshHandler = null;
	private ListView listView;
	private LinearLayout container;
	Context context;
	PullToRefreshListView refreshListView;
	AppContext appContext;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	int page = 1;
	int position = 0;
	Message2 selectedMessage = null;
	int selectedPosition = -1;

	/**
	 * A time of 0 gives an empty string instead of a formatted date.
	 */
	private String formatTime(long time) {
		return 0 == time ? "" : dateFormat.format(new Date(time));
	}

	public static MessageOfSystem newInstance() {
		MessageOfSystem f = new MessageOfSystem();
		return f;
	}

	private void fetchMessages(int options, int pageIdentify) {
		new SystemMessageFetchThread(this, options, pageIdentify).start();
	}

	/**
	 * The first call passes page as options and 1 as pageIdentify.
	 */
	final void loadMessages(final int options, final Handler handler,
			final int pageIdentify) {
		new SystemMessageLoadThread(this, pageIdentify, options, handler).start();
	}

	private void readMessage(final Handler handler, final Message2 message) {
		new SystemMessageReadThread(this, message, handler).start();
	}

	private final BroadcastReceiver receiver = new SystemMessageReceiver(this);

	/**
	 * Registered and unregistered on the same context field, as a receiver must be; MessageOfMy
	 * listens for this action too.
	 */
	private void registerReceiver() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SYSMSG");
		context.registerReceiver(receiver, intentFilter);
	}

	final void deleteMessage(final Handler handler, final Message2 message) {
		new SystemMessageDeleteThread(this, message, handler).start();
	}

	private void initPlaceholder() {

	}

	private void initHandlers() {
		refreshHandler = new SystemMessageRefreshHandler(this);
		loadHandler = new SystemMessageLoadHandler(this);
		// Both handlers are set before this first load, which reports to loadHandler.
		loadMessages(page, loadHandler, 1);
	}

	private void initList() {
		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0); // 防止拖动ListView时背景出现黑色
		listView.setDividerHeight(0);
		adapter = new MessageListAdapter(context, messages);
		adapter.setOnClickListener(new SystemMessageClickListener(this));
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new SystemMessageRefreshListener(this));
		listView.setOnItemClickListener(new SystemMessageItemClickListener(this));
		listView.setOnItemLongClickListener(new SystemMessageItemLongClickListener(this));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(receiver);
	}

	final void refreshLabel() {
		final String label = formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(label);
	}

	@Override
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		switch (requestCode) {
		case 1:
			// Result code 1 marks the message read with the value 2; selectedMessage is cleared
			// for any result.
			if (resultCode == 1 && selectedMessage != null) {
				selectedMessage.setRead(2);
			}
			selectedMessage = null;
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		final View contentView = inflater.inflate(R.layout.messageofsystem,
				null);
		// The container field is not the container parameter, which is why this. is needed; the
		// list goes into the inflated layout, not into the parameter.
		this.container = (LinearLayout) contentView.findViewById(R.id.layoutList);
		refreshListView = new PullToRefreshListView(context);
		// Weight 1 lets the list take whatever space is left in layoutList after any siblings the
		// layout defines.
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
		refreshListView.setLayoutParams(layoutParams);
		this.container.addView(refreshListView);
		listView = refreshListView.getRefreshableView();
		// initList runs before initHandlers so the adapter and listeners exist when the first load
		// starts.
		initList();
		registerReceiver();
		initPlaceholder();
		initHandlers();
		return contentView;
	}

}
