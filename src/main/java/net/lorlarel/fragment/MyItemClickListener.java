/*
 * Reads the row's item through the AdapterView rather than the adapter, so positions shifted by
 * list headers still map to the right circle.
 */
package net.lorlarel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.tortavia.app.ui.QuanZi;

import org.json.JSONObject;

/**
 * One of my circles' rows opens that circle (QuanZi, fsid).
 */
class MyItemClickListener implements AdapterView.OnItemClickListener {
	private final QuanziMyFragment fragment;

	MyItemClickListener(QuanziMyFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		// Items that are not a JSONObject, such as a header row, open nothing.
		if (!(item instanceof JSONObject))
			return;
		Intent intent = new Intent(fragment.context, QuanZi.class);
		// A missing fs_id is sent as 0.
		intent.putExtra("fsid", ((JSONObject) item).optInt("fs_id", 0));
		fragment.startActivity(intent);
	}
}
