/*
 * Shows two tappable rows from a layout. One row opens the interest-circle activity. The other
 * opens the search activity with an fs_id extra of 0 and a type extra of 2.
 */
package net.lorlarel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.tortavia.app.ui.MiaoquanQuanziActivity;
import net.tortavia.app.ui.MiaoquanSearchActivity;

import yx.nianjia.com.cn.R;

public class QuanziSearchFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private LinearLayout searchLayout;
	private LinearLayout xingquLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.miaoquan_search_fragment, container, false);
		searchLayout = (LinearLayout) v.findViewById(R.id.ll_miaoquan_search);
		xingquLayout = (LinearLayout) v
				.findViewById(R.id.ll_miaoquan_quanzi_xingqu);
		searchLayout.setOnClickListener(this);
		xingquLayout.setOnClickListener(this);
		// Kept for building the intents in onClick; clicks can only arrive once this view is
		// shown.
		context = getActivity();
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	};

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onClick(View v) {
		// Only the two row ids are handled; any other view falls to default and does nothing.
		switch (v.getId()) {
		case R.id.ll_miaoquan_quanzi_xingqu:
			startActivity(new Intent(context, MiaoquanQuanziActivity.class));
			break;
		case R.id.ll_miaoquan_search:
			Intent intent = new Intent(context, MiaoquanSearchActivity.class);
			intent.putExtra("fs_id", 0);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
