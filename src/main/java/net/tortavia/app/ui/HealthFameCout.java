/*
 * Detail screen for one entry chosen in the list. It reads the extras the list passed, loads a
 * large image, renders the content as HTML in a WebView and shows the title in two places. Two
 * controls open an online screen or a subscription screen for the entry's jg_id.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import net.tortavia.app.BitmapManager.BitmapManager;
import net.velsaro.app.common.Util;

import yx.nianjia.com.cn.R;

public class HealthFameCout extends BaseActivity implements View.OnClickListener {

    private AppContext app;
    BitmapManager bitmapManager;
    WebView textView;
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.health_fame_cout);

        app = (AppContext) getApplication();
        // The bundled default image is the placeholder shown while images load.
        bitmapManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.loading_image_def));

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        final String content = intent.getStringExtra("content");
        // smallfile holds the "bigfile" extra.
        final String smallfile = intent.getStringExtra("bigfile");
        final String newstitle = intent.getStringExtra("newstitle");
        final String jg_id = intent.getStringExtra("jg_id");
        textView = (WebView) findViewById(R.id.webView1);
        imageView = (ImageView) findViewById(R.id.imageView1);
        // String.replace swaps every "_100." for "_550.", so "a_100.jpg" becomes "a_550.jpg"
        // before loading.
        bitmapManager.loadBitmap(smallfile.replace("_100.", "_550."), imageView);
        // A null base URL is passed, and the content string is read as UTF-8 HTML.
        textView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(newstitle);
        TextView textView2 = (TextView) findViewById(R.id.textView2);
        textView2.setText(newstitle);
        ((LinearLayout) findViewById(R.id.toonline)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthFameCout.this, HealthFameOnline.class);
                intent.putExtra("jg_id", jg_id);
                intent.putExtra("newstitle", newstitle);
                startActivity(intent);
            }
        });
        ((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A jg_id of "-1" shows a toast instead of opening the subscription screen.
                if (jg_id.equals("-1")) {
                    Util.showToastS(app, "敬请期待！");
                    return;
                }
                Intent intent = new Intent(HealthFameCout.this, SubscribeJiGouActivity.class);
                intent.putExtra("id", jg_id);
                intent.putExtra("isload", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click on the title view closes the screen; other ids do nothing.
        switch (v.getId()) {
            case R.id.tv_title:
                finish();
                break;
            default:
                break;
        }
    }
}
