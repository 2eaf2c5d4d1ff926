/*
 * Shows the first-launch guide: a ViewPager of the images listed in the start_picture array, with
 * one dot per page. Reaching the third page (index 2) schedules a TimerTask once. About a second
 * later it calls startbutton, which opens LoginActivity when UserSP holds no user and then closes
 * the guide. startbutton, onPageSelected and onDestroy share the Timer, and setting it to null
 * marks it as cancelled so that nothing is scheduled on it later.
 */
package com.obdetra.health.ui.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdetra.health.AppContext;
import com.obdetra.health.data.sp.UserSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tortavia.viewpager.MyImage;
import net.tortavia.viewpager.ViewPagerAdapter;

import org.xutils.view.annotation.ContentView;

import yx.nianjia.com.cn.R;

/**
 * 类功能描述：引导页
 */
@ContentView(R.layout.activity_guide)
//引导页
public class GuideActivity extends BaseActivity {

    private MyImage myimg = new MyImage();
    private List<MyImage> myimages = new ArrayList<MyImage>();
    private ViewPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager = null;
    private ViewGroup group;
    private ImageView imageView;
    private ImageView[] imageViews;
    private AppContext app;
    private TextView adtext;
    /**
     * Cancelled and set to null by startbutton or onDestroy; a null value tells onPageSelected not
     * to schedule.
     */
    private Timer timer = new Timer();
    // a TimerTask may only be scheduled once
    private boolean taskScheduled;
    /**
     * Runs startbutton on the Timer's background thread.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            startbutton();
        }

    };

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        app = (AppContext) getApplication();
        initview();
    }

    protected void onDestroy() {
        // The field is copied to a local and cleared before cancel, so the page listener's null
        // check stops any later schedule.
        Timer t = timer;
        timer = null;
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
    }

    private void initview() {
        // Each entry becomes a MyImage with an empty title, so the caption stays blank. The pager
        // and the dots are sized from this list.
        TypedArray ta = getResources().obtainTypedArray(R.array.start_picture);
        for (int i = 0; i < ta.length(); i++) {
            int resourceId = ta.getResourceId(i, 0);
            myimg = new MyImage();
            myimg.setTitle("");
            myimg.setAddress("连接3");
            myimg.setpicid(resourceId);
            myimg.setiswai(0);
            myimg.setison(1);
            myimages.add(myimg);
        }
        adtext = (TextView) findViewById(R.id.ad_text);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        addViewPagerAdapter();
    }

    public void startbutton() {

        // A stored user means the guide only needs to close; otherwise the login screen is started
        // first. In both cases the timer is then stopped and the guide finishes.
        if (UserSP.getUserInfo(getBaseContext()) != null) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        }
        // Cancelling from inside the task stops the one-second repeat after this first run.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        finish();

    }

    /**
     * 动态图片轮播
     */
    private void addViewPagerAdapter() {
        mViewPagerAdapter = new ViewPagerAdapter(GuideActivity.this, myimages);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // The dot array matches the image list index for index; get(0) needs start_picture to have
        // at least one entry.
        imageViews = new ImageView[myimages.size()];
        adtext.setText(myimages.get(0).getTitle());
        for (int i = 0; i < myimages.size(); i++) {
            imageView = new ImageView(GuideActivity.this);
            // Dots are 25×25 pixels with 15 pixel side margins; these values are raw pixels, not
            // dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
            params.setMargins(15, 0, 15, 0);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.dot_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.dot_normal);
            }
            group.addView(imageViews[i]);
        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Marks the selected dot as focused and every other dot as normal, and shows the selected
         * page's title.
         */
        public void onPageSelected(int position) {
            for (int i = 0; i < imageViews.length; i++) {

                imageViews[position].setBackgroundResource(R.drawable.dot_focused);
                adtext.setText(myimages.get(position).getTitle());
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.dot_normal);
                }
            }

            // The timer starts only on the third page, only while the timer still exists, and only
            // once, because taskScheduled is never reset.
            if (position == 2 && timer != null && !taskScheduled) {
                taskScheduled = true;
                timer.schedule(task, 1000, 1000);
            }
        }
    }

}
