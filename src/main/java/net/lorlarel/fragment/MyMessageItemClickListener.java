package net.lorlarel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.tortavia.app.ui.SysmsgDetailsActivity;
import net.velsaro.app.bean.Message2;

/**
 * Opens a message (request code 1: the details answer 1 when it was read); an unread one is
 * marked read here and on the server.
 */
class MyMessageItemClickListener implements AdapterView.OnItemClickListener {
	private final MessageOfMy fragment;

	MyMessageItemClickListener(MessageOfMy fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof Message2))
			return;
		Message2 message = (Message2) item;
		fragment.selectedMessage = message;
		fragment.selectedPosition = position;
		if (message.getRead() == 0) {
			message.setRead(1);
			new MyMessageReadThread(fragment, message, fragment.refreshHandler).start();
			fragment.adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(fragment.context, SysmsgDetailsActivity.class);
		intent.putExtra("message", message);
		fragment.startActivityForResult(intent, 1);
	}
}
