package net.lorlarel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.tortavia.app.ui.QuanZi;

import org.json.JSONObject;

/**
 * A hot circle's row opens that circle (QuanZi, fsid); the header row has no item and opens nothing.
 */
class HotItemClickListener implements AdapterView.OnItemClickListener {
	private final QuanziHotFragment fragment;

	HotItemClickListener(QuanziHotFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof JSONObject))
			return;
		Intent intent = new Intent(fragment.context, QuanZi.class);
		intent.putExtra("fsid", ((JSONObject) item).optInt("fs_id", 0));
		fragment.startActivity(intent);
	}
}
