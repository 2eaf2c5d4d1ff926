/*
 * Shows a pushed notice, with its title and text taken from the intent extras "title" and
 * "notify", in a screen that can appear over the lock screen. Tapping either the close image or
 * the notice text finishes it.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

@SuppressWarnings("deprecation")
public class AppPushbox extends Activity {
	
	private Intent intent = null;
	private TextView titleText = null;
	private TextView notifyText = null;
	private ImageView push_close = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		// These flags are set on the window before the layout is inflated. They wake the screen,
		// keep it on while the activity is visible, and show it above the keyguard, dismissing the
		// keyguard where it is not secure.
		win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_pushbox);
		intent = getIntent();
		String title = intent.getStringExtra("title");
		String notify = intent.getStringExtra("notify");
		titleText = (TextView) findViewById(R.id.push_title);
		notifyText = (TextView) findViewById(R.id.push_notify);
		push_close = (ImageView)findViewById(R.id.push_close);
		titleText.setText(title);
		notifyText.setText(notify);
		push_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		notifyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	}

	/**
	 * Both lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
}
