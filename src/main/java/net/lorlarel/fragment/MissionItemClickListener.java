package net.lorlarel.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.tortavia.app.ui.GuanaiTaskDetail;

import org.json.JSONObject;

/**
 * A task's row opens the task (GuanaiTaskDetail, taskId), where it is taken and its steps read.
 */
class MissionItemClickListener implements AdapterView.OnItemClickListener {
	private final MissionCenter fragment;

	MissionItemClickListener(MissionCenter fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof JSONObject))
			return;
		Intent intent = new Intent(fragment.context, GuanaiTaskDetail.class);
		intent.putExtra("taskId", ((JSONObject) item).optString("taskId", "0"));
		fragment.startActivity(intent);
	}
}
