// Stand-in for the zbar camera scanner (com.zbar.lib.CaptureActivity), which can't be had here:
// this device has no camera, so the screen takes the text that the camera would read off a QR code
// (typed in) and hands it over as the scan result: RESULT_OK with the extra "result".
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText code = new EditText(this);
		code.setHint("二维码内容");
		Button scan = new Button(this);
		scan.setText("扫描");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", code.getText().toString()));
				finish();
			}
		});
		layout.addView(code);
		layout.addView(scan);
		setContentView(layout);
	}
}
