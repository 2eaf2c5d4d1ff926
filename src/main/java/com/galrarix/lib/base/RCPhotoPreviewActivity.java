/*
 * Shows one image full screen and closes when it is tapped. goActivity puts the image location and
 * a network flag into the intent; onCreate reads them back and loads either a remote url or a
 * local file path through RCImageShow.
 */
package com.galrarix.lib.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.galrarix.lib.base.unit.RCImageShow;

/**
 * 图片预览：点一下关闭
 */
public class RCPhotoPreviewActivity extends FragmentActivity {

    public static void goActivity(Activity activity, String url, boolean network) {
        Intent intent = new Intent(activity, RCPhotoPreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("network", network);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_activity_photo_preview);
        ImageView image = (ImageView) findViewById(R.id.iv_rc_photo_preview);
        String url = getIntent().getStringExtra("url");
        // Without the extra the default is true, so the value is treated as a url; type 2 skips
        // RCImageShow's thumbnail step.
        if (getIntent().getBooleanExtra("network", true)) {
            RCImageShow.loadUrl(url, image, 2);
        } else {
            RCImageShow.loadFileImage(url, image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
