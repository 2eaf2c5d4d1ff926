/*
 * Hosts three tab pages, each an activity started by intent, in a TabHost switched by three radio
 * buttons. onCreate registers the tabs under tags named after the radio ids and opens the first
 * tab. onCheckedChanged then shows the tab whose tag matches the newly checked button.
 */
package net.tortavia.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import yx.nianjia.com.cn.R;

public class MomentHost extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private RadioButton rbCare;
	private RadioButton rbMessage;
	private RadioButton rbConcern ;
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_host);
		tabHost = getTabHost();
		
		rbConcern = (RadioButton) findViewById(R.id.radio_tab1);
		rbConcern.setOnCheckedChangeListener(this);
		rbCare = (RadioButton) findViewById(R.id.radio_tab2);
		rbCare.setOnCheckedChangeListener(this);
		rbMessage = (RadioButton) findViewById(R.id.radio_tab3);
		rbMessage.setOnCheckedChangeListener(this);
		
		tabHost.addTab(tabHost.newTabSpec("radio_tab1").setIndicator("1")
				.setContent(new Intent(this, AttenTweet.class)));
		tabHost.addTab(tabHost.newTabSpec("radio_tab2").setIndicator("2")
				.setContent(new Intent(this, CareRemind.class)));
		tabHost.addTab(tabHost.newTabSpec("radio_tab3")
				.setIndicator("3")
				.setContent(new Intent(this, ShortMessageNew.class)));
		
		// Shows the first tab at start; which radio button looks checked depends on the layout.
		tabHost.setCurrentTab(0);

	}

	public void onClick(View view) {
		// Reads the id and discards it, so a click here changes nothing.
		view.getId();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Calls for buttons becoming unchecked are skipped, so each selection switches tabs once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_tab1:
				tabHost.setCurrentTabByTag("radio_tab1");
				break;
			case R.id.radio_tab2:
				tabHost.setCurrentTabByTag("radio_tab2");
				break;
			case R.id.radio_tab3:
				tabHost.setCurrentTabByTag("radio_tab3");
				break;

			default:
				break;
			}
		}
	}
}
