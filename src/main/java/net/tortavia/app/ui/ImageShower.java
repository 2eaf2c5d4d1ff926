/*
 * Shows a full-screen pager for a list of image URLs passed in the intent, starting at the
 * "position" extra. UrlPagerAdapter supplies the pages, with this activity as its TouchImageView
 * callback. A click on any page closes the screen. getBitmapFromCache separately reads a
 * previously saved copy of an image from the configured save directory.
 */
package net.tortavia.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.obdetra.health.ui.activity.BaseActivity;
import com.obdetra.health.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

import net.tortavia.app.AppConfig;
import net.tortavia.app.ui.util.FileUtils;
import net.velsaro.app.adapter.BasePagerAdapter;
import net.velsaro.app.adapter.UrlPagerAdapter;
import net.velsaro.app.widget.GalleryViewPager;
import net.velsaro.app.widget.TouchImageView;

import yx.nianjia.com.cn.R;

/**
 * 图片浏览器，实现多个图片的浏览
 */
public class ImageShower extends BaseActivity implements TouchImageView.ICoallBack {
    public static final String TAG = "ImageShower";
    public static final String IMAGENAME = "Imagename";


    private Context context;


    private GalleryViewPager mViewPager;
    private UrlPagerAdapter pagerAdapter;
    private String picurl;


    private View.OnClickListener imageOnClick;


    /**
     * Camera folder under the external storage DCIM directory, computed once when the class loads.
     */
    private static final String DEFAULT_SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageshower);
        mViewPager = (GalleryViewPager) findViewById(R.id.image_shower_viewpager);
        // Keeps two pages on each side of the current one in memory so neighbouring images are
        // ready when swiping.
        mViewPager.setOffscreenPageLimit(2);
        context = getApplicationContext();


        ArrayList<String> images = getIntent().getStringArrayListExtra("images");
        picurl =  getIntent().getStringExtra("picurl");
        pagerAdapter = new UrlPagerAdapter(this, images, this);

        mViewPager.setAdapter(pagerAdapter);
        // Without a "position" extra the first image is shown.
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
            }
        });
        imageOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ImageShower.this.finish();

            }
        };
        pagerAdapter.setOnItemClick(imageOnClick);
    }

    /**
     * 读取AppConfig.DEFAULT_SAVE_IMAGE_PATH路径下保存的图片，不存在时返回null
     */
    public Bitmap getBitmapFromCache(String url) {
        // The file is found by the name FileUtils derives from the URL, so two URLs ending in the
        // same file name map to the same file. It is looked up under
        // AppConfig.DEFAULT_SAVE_IMAGE_PATH rather than this class's own constant, and null is
        // returned when no such file exists.
        String fileName = FileUtils.getFileName(url);
        String path = AppConfig.DEFAULT_SAVE_IMAGE_PATH + File.separator + fileName;
        File f = new File(path);
        if (f.exists()) {
            Bitmap bm = ImageUtils.getBitmapByPath(path);
            return bm;
        }
        return null;
    }

    /**
     * Long presses on an image are ignored.
     */
    @Override
    public void onLongPressClick() {
    }

}
