/*
 * Shows the menu_frame layout and nothing else, with no state or logic of its own.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.os.Bundle;

import yx.nianjia.com.cn.R;

public class TempActivity extends Activity{
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.menu_frame);

    }
}
