package net.tortavia.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import yx.nianjia.com.cn.R;

/**
 * 选择运动项目: the sports HealthSports' manual-entry tab knows. The choice goes to HealthSports.mHandler as
 * 1001 (步行) … 1009 (篮球), which writes it into the tab, and the list closes.
 */
public class SelectSportActivity extends Activity {
	private String[] sports = { "步行", "跑步", "骑车", "爬楼梯", "游泳", "爬山", "乒乓球", "羽毛球", "篮球" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sport);
		ListView list = (ListView) findViewById(R.id.select_sport_lv);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sports));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (HealthSports.mHandler != null)
					HealthSports.mHandler.sendEmptyMessage(1001 + position);
				finish();
			}
		});
	}

	public void back(View view) {
		finish();
	}
}
