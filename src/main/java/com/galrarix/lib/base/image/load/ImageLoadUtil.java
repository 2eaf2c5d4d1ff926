/*
 * Wraps Glide for this library. Static helpers build a request for a source object, pick
 * centerCrop or fitCenter from the target ImageView's scale type, set placeholder, error image,
 * priority and disk-cache policy, and then load into the view. Scroll helpers pause this context's
 * Glide requests while the user drags a list and resume them once it is idle. Cache helpers add up
 * the bytes under a fixed cache folder or clear Glide's memory and disk caches. The only static
 * state is that folder path, computed when the class is first used.
 */
package com.galrarix.lib.base.image.load;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.galrarix.lib.base.manage.RCSDKManage;
import com.galrarix.lib.base.unit.RCToast;

import java.io.File;

/**
 * 图片加载工具
 */
public class ImageLoadUtil {

    public static final int DEFAULT_COUNT = 5;
    /**
     * Size multiplier that displayGifThumbnail gives Glide for its preview request; 0.5 loads a
     * half-size version that shows before the full GIF.
     */
    public static final float THUMBNAIL_SCALE = 0.5F;
    /**
     * Evaluated once when the class initialises, so RCSDKManage must already hold a context at
     * that point.
     */
    public static String cachePath = RCSDKManage.getInstance().getContext().getExternalCacheDir() + "/dongya";

    /**
     * 获取已经缓存的文件大小
     */
    public static long getCacheSize() {
        try {
            // Any exception while walking the tree, such as a SecurityException, is reported as a
            // size of 0.
            return getFileSize(new File(cachePath));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 取得文件夹大小
     */
    private static long getFileSize(File f) {
        long size = 0;
        // A plain file or a missing path counts as 0, so the top-level path must be a directory
        // for anything to be summed.
        if (!f.isDirectory())
            return size;
        try {
            // listFiles returns null on an I/O error or denied access; that case and an empty
            // folder both leave the size at 0.
            File flist[] = f.listFiles();
            if (flist != null && flist.length > 0) {
                for (int i = 0; i < flist.length; i++) {
                    // Subfolders recurse and add their totals; for example, a folder with a
                    // 10-byte file and a subfolder holding a 5-byte file sums to 15.
                    if (flist[i].isDirectory()) {
                        size = size + getFileSize(flist[i]);
                    } else {
                        size = size + flist[i].length();
                    }
                }
            }
        } catch (Exception e) {
            // An exception part way through keeps the bytes already summed, so a partial total is
            // returned.
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Every event goes first to the optional wrapped listener. Glide requests for this context
     * then pause when a touch-drag starts and resume when scrolling goes idle. A fling changes
     * nothing, so loads paused by a drag stay paused through the fling until the list is idle.
     */
    public static AbsListView.OnScrollListener createScrollListener(final Context context, final AbsListView.OnScrollListener listener) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(view, scrollState);
                }
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Glide.with(context).resumeRequests();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Glide.with(context).pauseRequests();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (listener != null) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        };
    }

    /**
     * Requests paused by pauseLoad or by the scroll listener stay paused until this is called for
     * the same context.
     */
    public static void resumeLoad(Context context) {
        Glide.with(context).resumeRequests();
    }

    public static void pauseLoad(Context context) {
        Glide.with(context).pauseRequests();
    }

    /**
     * Glide requires clearMemory on the main thread and clearDiskCache off it. On the main thread,
     * memory is cleared and the disk work moves to a new thread. From any other thread, only the
     * disk cache is cleared and memory is left alone. Exceptions raised on the calling thread are
     * printed and swallowed.
     */
    public static void clearCache(final Context context) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(context).clearDiskCache();
                    }
                }).start();
            } else {
                //noinspection ConstantConditions
                Glide.get(context).clearDiskCache();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the source into Glide's disk cache through a bare Target and shows a toast with the
     * saved file on success; the failure, size and lifecycle callbacks do nothing.
     */
    public static void downloadFile(final Context context, Object file) {
        Glide.with(context)
                .load(file)
                .downloadOnly(new Target<File>() {
                    public void onDownloaded(File savedFile, GlideAnimation<? super File> animation) {
                        RCToast.TestCenter(context, "图片下载完成：" + savedFile);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        // Glide hands the cached file here, and it is routed to onDownloaded for
                        // the toast.
                        onDownloaded(resource, glideAnimation);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {

                    }

                    @Override
                    public void setRequest(Request request) {

                    }

                    @Override
                    public Request getRequest() {
                        return null;
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onDestroy() {

                    }
                });

    }

    /**
     * 加载一张图片
     *
     * @param context
     * @param file          图片路径
     * @param imageView     用于展示的ImageView
     * @param hasThumbnail  是否小图预览
     * @param overImageId   错误图展示图片
     * @param loadingImageId 加载图片显示图片
     */
    public static void displayImage(Context context, Object file, ImageView imageView, boolean hasThumbnail, int overImageId, int loadingImageId) {
        // DiskCacheStrategy.NONE skips the disk cache, so a load not held in memory goes back to
        // the source every time.
        DrawableRequestBuilder<?> builder = Glide.with(context)
                .load(file)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(overImageId)
                .placeholder(loadingImageId)
                .crossFade();
        // Only CENTER_CROP maps to centerCrop; every other scale type, including CENTER, gets
        // fitCenter.
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            builder.centerCrop();
        } else {
            builder.fitCenter();
        }
        if (hasThumbnail) {
            // Caps the decode at 150dp square, converted with the system density; for example,
            // density 3.0 gives 450x450 px.
            builder.override((int) (Resources.getSystem().getDisplayMetrics().density * 150), (int) (Resources.getSystem().getDisplayMetrics().density * 150));
        }
        // dontAnimate replaces the crossFade set above, so the image appears without a fade.
        builder.dontAnimate().into(imageView);
    }

    /**
     * 加载一张GIF图片
     */
    public static void displayGif(Context context, Object path, ImageView imageView, boolean hasThumbnail, int overImageId, int loadingImageId) {
        // Same flow as displayImage, but decoded as a GIF with both the disk and memory caches
        // skipped; a source that is not a GIF fails and shows the error image.
        GifRequestBuilder<?> builder = Glide.with(context)
                .load(path)
                .asGif()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .error(overImageId)
                .placeholder(loadingImageId)
                .crossFade();
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            builder.centerCrop();
        } else {
            builder.fitCenter();
        }
        if (hasThumbnail) {
            builder.override((int) (Resources.getSystem().getDisplayMetrics().density * 150), (int) (Resources.getSystem().getDisplayMetrics().density * 150));
        }
        builder.dontAnimate().into(imageView);
    }

    public static void displayThumbnail(Context context, String path, final ImageView imageView, int size, int overImageId, int loadingImageId) {
        // Caches on disk and always resizes to size dp square; for example, size 80 at density 2.0
        // gives 160x160 px.
        DrawableRequestBuilder builder = Glide.with(context)
                .load(path)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(overImageId)
                .placeholder(loadingImageId)
                .crossFade();
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            builder.centerCrop();
        } else {
            builder.fitCenter();
        }
        builder.override((int) (Resources.getSystem().getDisplayMetrics().density * size), (int) (Resources.getSystem().getDisplayMetrics().density * size));
        // For the CENTER scale type, the drawable is set by hand through a SimpleTarget instead of
        // Glide driving the view; other scale types load straight into the view without animation.
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
            builder.into(builder.into(new SimpleTarget<GlideBitmapDrawable>() {
                @Override
                public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> glideAnimation) {
                    onDrawableLoaded(resource, glideAnimation);
                }

                public void onDrawableLoaded(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }
            }));
        } else {
            builder.dontAnimate().into(imageView);
        }

    }

    public static void displayGifThumbnail(Context context, String path, ImageView imageView, boolean hasThumbnail, int overImageId, int loadingImageId) {
        // Unlike displayGif, hasThumbnail here does not shrink the final GIF; it adds a half-size
        // preview request that shows first.
        GifRequestBuilder<String> builder = Glide.with(context)
                .load(path)
                .asGif()
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .error(overImageId)
                .placeholder(loadingImageId)
                .crossFade();
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            builder.centerCrop();
        } else {
            builder.fitCenter();
        }
        if (hasThumbnail) {
            builder.thumbnail(THUMBNAIL_SCALE);
        }
        builder.dontAnimate().into(imageView);
    }

    public static void displayRoundedImage(Context context, String path, final ImageView imageView, boolean isRoundedCorner, int overImageId, int loadingImageId) {
        // Loads from a path with disk caching and an optional rounding transform, keeping the
        // crossFade on the non-CENTER path.
        DrawableRequestBuilder builder = Glide.with(context)
                .load(path)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(overImageId)
                .placeholder(loadingImageId)
                .crossFade();
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
            builder.centerCrop();
        } else {
            builder.fitCenter();
        }
        if (isRoundedCorner) {
            // bitmapTransform replaces the centerCrop or fitCenter chosen above, so a rounded
            // image gets only RoundTransformation.
            builder = builder.bitmapTransform(new RoundTransformation(context));
        }

        // CENTER again bypasses the view target and sets the drawable through a SimpleTarget.
        if (imageView.getScaleType() == ImageView.ScaleType.CENTER) {
            builder.into(builder.into(new SimpleTarget<GlideBitmapDrawable>() {
                @Override
                public void onResourceReady(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> glideAnimation) {
                    onDrawableLoaded(resource, glideAnimation);
                }

                public void onDrawableLoaded(GlideBitmapDrawable resource, GlideAnimation<? super GlideBitmapDrawable> glideAnimation) {
                    imageView.setImageDrawable(resource);
                }
            }));
        } else {
            builder.into(imageView);
        }
    }
}
