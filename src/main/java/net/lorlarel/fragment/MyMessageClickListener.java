package net.lorlarel.fragment;

import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.bean.Message2;

/**
 * A row's buttons (action 2 agree, 3 refuse): the message takes that state, here and on the
 * server.
 */
class MyMessageClickListener implements MessageListAdapter.OnClickListener {
	private final MessageOfMy fragment;

	MyMessageClickListener(MessageOfMy fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onBtnClick(int pos, int action, int msgtype) {
		Message2 message = fragment.adapter.getItem(pos);
		message.setRead(action);
		new MyMessageReadThread(fragment, message, fragment.refreshHandler).start();
		fragment.adapter.notifyDataSetChanged();
	}
}
