/*
 * Shows an image from a URL in a zoomable view, with a horizontal progress bar stacked over it
 * while the image loads. setUrl starts an ImageLoadTask. The task first looks in the external
 * cache directory, or the internal one if that is missing, for a file named by the MD5 of the URL.
 * On a miss it downloads the image, sends percentages to the bar, decodes the stream and writes
 * the bitmap back to that file. On the UI thread the task then hides the bar and shows the bitmap,
 * or the launcher icon if loading failed. Click and long-press listeners go to the inner image
 * view, which both constructors create through init before any load can start.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdetra.health.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xutils.common.util.MD5;

import yx.nianjia.com.cn.R;

public class UrlTouchImageView extends RelativeLayout{
    protected TouchImageView mImageView;
    protected ProgressBar mProgressBar;
    protected Context mContext;

    public UrlTouchImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public UrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TouchImageView getImageView() {
        return mImageView;
    }

    /**
     * The image view is added first, so the bar, added second, draws on top of it. The bar's range
     * of 0 to 100 matches the whole percentages that the task publishes.
     */
    protected void init() {
        mImageView = new TouchImageView(mContext);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageParams);

        addView(mImageView);

        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_VERTICAL);
        // These margins are raw pixels, not dp, so the inset looks different on screens of
        // different density.
        progressParams.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(progressParams);
        mProgressBar.setIndeterminate(false);
        mProgressBar.setMax(100);
        addView(mProgressBar);
    }

    /**
     * Each call runs a new background load, and the result arrives later in onPostExecute.
     */
    public void setUrl(String url) {
        ImageLoadTask imageLoadTask = new ImageLoadTask();
        imageLoadTask.execute(url);
    }

    /**
     * Measures the view with UNSPECIFIED specs so it takes its wanted size, lays it out at the
     * origin, takes its drawing cache and returns a scaled copy. scale must be positive, because a
     * target size of zero makes createScaledBitmap throw.
     */
    public Bitmap convertViewToBitmap(View view ,int scale){
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // With scale 19 the ratio is 2.0, so a 100x50 view becomes a 200x100 bitmap. With scale 1
        // the ratio is about 0.105, giving 10x5.
        double ratio = 2.0 * scale / 19.0;
        int bitmapWidth = (int) (view.getMeasuredWidth() * ratio);
        int bitmapHeight = (int) (view.getMeasuredHeight() * ratio);
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
        return bitmap1;
    }


    public  void onTouchLongPressClick(TouchImageView.ICoallBack iCoallBack){
        if (mImageView!=null){
            mImageView.setonLongPressClick(iCoallBack);
        }
    }

    public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

        private String imageUrl;
        private String cacheUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            imageUrl = params[0];
            File cacheDir = getContext().getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getContext().getCacheDir();
            }
            // Hashing the URL gives each URL one fixed file name, whatever characters the URL
            // contains.
            cacheUrl = cacheDir.getAbsolutePath() + "/" + MD5.md5(imageUrl);
            // On a cache hit the task returns at once and publishes no progress, and onPostExecute
            // still hides the bar.
            bitmap = ImageUtils.getBitmapByPath(cacheUrl);
            if (bitmap != null) {
                return bitmap;
            }

            InputStream in = null;
            InputStreamWrapper wrapper = null;
            try {
                URL url = null;
                url = new URL(imageUrl);
                URLConnection urlConn = url.openConnection();
                urlConn.connect();
                in = urlConn.getInputStream();
                // Can be -1 when the server sends no length, and that value is passed to the
                // wrapper as the total.
                int lengthOfFile = urlConn.getContentLength();
                wrapper = new InputStreamWrapper(in, 8192, lengthOfFile); // 8K的读取缓存，需自行测试调整
                wrapper.setProgressListener(new InputStreamWrapper.InputStreamProgressListener() {
                    @Override
                    public void onProgress(float progressFraction, final long bytesRead, long totalBytes) {
                        // The fraction becomes a whole percent, truncated: 0.375 gives 37.
                        // publishProgress delivers it to onProgressUpdate on the UI thread.
                        publishProgress((int) (progressFraction * 100));
                    }
                });
                // Returns null for data that is not an image. Any exception, such as a malformed
                // URL or a network error, is caught, so bitmap stays null.
                bitmap = BitmapFactory.decodeStream(wrapper);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (wrapper != null) {
                    try {
                        wrapper.close();
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Only a decoded bitmap is cached, at quality 100. If the write fails, the error is
            // logged and the bitmap is still returned.
            if (bitmap != null) {
                try {
                    ImageUtils.saveImageToSD(cacheUrl, bitmap, 100);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bar is hidden whether or not the load succeeded.
            mProgressBar.setVisibility(View.GONE);
            if (bitmap == null) {
                // The fallback icon is centred at its own size, while a loaded image uses MATRIX
                // so the view's matrix places it.
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            } else {
                mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            }

            // If the image view is not visible, the decoded bitmap is dropped and never shown.
            if (mImageView.getVisibility()== View.VISIBLE){
                mImageView.setImageBitmap(bitmap);

            }
        }
    }
    /**
     * Click listeners are set on the inner image view instead of on this layout.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
       mImageView.setOnClickListener(onClickListener);
    }


}
