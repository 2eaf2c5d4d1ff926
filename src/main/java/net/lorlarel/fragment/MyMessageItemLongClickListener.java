/*
 * A long press on a Message2 row opens a confirm dialog and returns true, so no click follows.
 * Rows holding anything else return false and fall through to normal handling.
 */
package net.lorlarel.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import net.velsaro.app.bean.Message2;

/**
 * A long press asks whether to delete the message, then deletes it.
 */
class MyMessageItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final MessageOfMy fragment;

	MyMessageItemLongClickListener(MessageOfMy fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof Message2))
			return false;
		final Message2 message = (Message2) item;
		new AlertDialog.Builder(fragment.context).setMessage("删除这条消息？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set only on confirm, because the delete handler removes
						// fragment.selectedMessage from the list once the server reports success.
						fragment.selectedMessage = message;
						fragment.deleteMessage(fragment.loadHandler, message);
					}
				}).setNegativeButton("取消", null).show();
		return true;
	}
}
