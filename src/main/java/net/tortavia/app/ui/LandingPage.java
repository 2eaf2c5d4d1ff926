/*
 * Shows the landing layout and listens for clicks on its close text.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import yx.nianjia.com.cn.R;

public class LandingPage extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landingpage);

        textView4 = (TextView) findViewById(R.id.txtclose);
        textView4.setOnClickListener(this);

    }

    private TextView textView4;


    @Override
    public void onClick(View v) {

        // A click on txtclose is matched but takes no action, so the screen stays open.
        switch (v.getId()) {
            case R.id.txtclose:
                break;
        }

    }
}
