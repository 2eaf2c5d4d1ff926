/*
 * Opens the post details screen for a tapped row, passing the post id and type read from the row's
 * JSON item; rows whose item is not a JSONObject do nothing.
 */
package net.lorlarel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.tortavia.app.ui.PostDetails;

import org.json.JSONObject;

/**
 * A post's row opens the post (PostDetails: fsArtId, fsType).
 */
class PostItemClickListener implements AdapterView.OnItemClickListener {
	private final PostFragment fragment;

	PostItemClickListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof JSONObject))
			return;
		Intent intent = new Intent(fragment.context, PostDetails.class);
		intent.putExtra("fsArtId", ((JSONObject) item).optInt("fs_art_id"));
		// optInt gives 0 when a key is missing or not a number, so the details screen still opens
		// with id 0 or type 0.
		intent.putExtra("fsType", ((JSONObject) item).optInt("fs_type", 0));
		fragment.startActivity(intent);
	}
}
