/*
 * Handles the category answer from TypeLoadTask on the main thread. A null answer or a false type
 * flag gives a toast. Otherwise the answer is kept in fragment.data and turned into the adapter's
 * rows.
 */
package net.lorlarel.fragment;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import net.velsaro.app.common.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

/**
 * Takes the circle categories: keeps the answer, lists each category as "name（n）" and binds it;
 * the server's msg or "load failed" is shown otherwise.
 */
class TypeHandler extends Handler {
	private final QuanziTypeFragment fragment;

	TypeHandler(QuanziTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		JSONObject json = (JSONObject) msg.obj;
		if (json == null)
			Util.showToastS(fragment.context, R.string.load_failed);
		else if (!json.optBoolean("type", false))
			Util.showToastS(fragment.context, json.optString("msg", fragment.context.getString(R.string.unknow_error)));
		else {
			// Kept because TypeItemClickListener reads typeArr again by row position, so the rows
			// built here must follow the array's order.
			fragment.data = json;
			List<String> names = new ArrayList<String>();
			JSONArray types = json.optJSONArray("typeArr");
			// A missing typeArr gives an empty list; an entry with fs_leibie X and fs_num 3
			// becomes "X（3）".
			for (int i = 0; types != null && i < types.length(); i++)
				names.add(types.optJSONObject(i).optString("fs_leibie") + "（" + types.optJSONObject(i).optInt("fs_num") + "）");
			fragment.adapter = new ArrayAdapter<String>(fragment.context, R.layout.lv_quanzi_type_item, names);
			fragment.bindData();
		}
		// Runs on every outcome, so the pull-down indicator stops after a failure too.
		fragment.refreshList.onPullDownRefreshComplete();
	}
}
