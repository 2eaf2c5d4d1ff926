/*
 * Opens the circle search for the tapped category, read back from the stored answer by row
 * position.
 */
package net.lorlarel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.tortavia.app.ui.MiaoquanSearchActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A category's row opens the circle search with that category (type 1, keyword = fs_leibie).
 */
class TypeItemClickListener implements AdapterView.OnItemClickListener {
	private final QuanziTypeFragment fragment;

	TypeItemClickListener(QuanziTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONArray types = fragment.data == null ? null : fragment.data.optJSONArray("typeArr");
		// ListView positions count header views first, so subtracting them maps a row into
		// typeArr. With one header, position 1 reads index 0, and the header itself gives -1, for
		// which optJSONObject returns null.
		JSONObject type = types == null ? null : types.optJSONObject(position - ((android.widget.ListView) parent).getHeaderViewsCount());
		if (type == null)
			return;
		Intent intent = new Intent(fragment.context, MiaoquanSearchActivity.class);
		intent.putExtra("fs_id", 0);
		intent.putExtra("type", 1);
		intent.putExtra("keyword", type.optString("fs_leibie"));
		fragment.startActivity(intent);
	}
}
