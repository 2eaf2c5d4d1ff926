package net.lorlarel.fragment;

import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.bean.Message2;

/**
 * A row's buttons (action 2 agree, 3 refuse): the message takes that state, here and on the
 * server.
 */
class SystemMessageClickListener implements MessageListAdapter.OnClickListener {
	private final MessageOfSystem fragment;

	SystemMessageClickListener(MessageOfSystem fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onBtnClick(int pos, int action, int msgtype) {
		Message2 message = fragment.adapter.getItem(pos);
		message.setRead(action);
		new SystemMessageReadThread(fragment, message, fragment.refreshHandler).start();
		fragment.adapter.notifyDataSetChanged();
	}
}
