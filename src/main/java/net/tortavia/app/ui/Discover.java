/*
 * Menu screen whose entries open the care-talent grid, hot events, nearby events and circle
 * search.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import yx.nianjia.com.cn.R;

/**
 * 发现
 * 
 */
public class Discover extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's setup already finds this
		// content in place.
		setContentView(R.layout.discover);
		super.onCreate(savedInstanceState);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_ll_tarento:
			startActivity(new Intent(this, CareTarento.class));
			break;
		case R.id.discover_ll_hot_events:
			startActivity(new Intent(this, HotEvents.class));
			break;
		case R.id.discover_ll_hot_nearby:
			startActivity(new Intent(this, EventsNearby.class));
			break;
		// 圈子
		case R.id.discover_ll_ster:
			startActivity(new Intent(this, SearchCircle.class));
			break;
		}
	}

}
