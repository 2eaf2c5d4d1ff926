/*
 * Loads remote urls and local files into an ImageView through Glide, with each request tied to the
 * view's context.
 */
package com.galrarix.lib.base.unit;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

/**
 * 图片显示：type 1 头像，2 原图，3 缩略图
 */
public final class RCImageShow {

    private RCImageShow() {
    }

    /**
     * An empty url leaves the view's current image.
     */
    public static void loadUrl(String url, ImageView view, int type) {
        // TextUtils.isEmpty is also true for null.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only type 3 is handled apart: it shows a 30% size thumbnail first. Types 1 and 2, and
        // any other value, load without Glide's fade-in.
        if (type == 3) {
            Glide.with(view.getContext()).load(url).thumbnail(0.3f).into(view);
        } else {
            Glide.with(view.getContext()).load(url).dontAnimate().into(view);
        }
    }

    public static void loadFileImage(String path, ImageView view) {
        // path must not be null, since new File(null) throws NullPointerException.
        Glide.with(view.getContext()).load(new File(path)).into(view);
    }

    public static void loadFilethumbnail(String path, ImageView view) {
        Glide.with(view.getContext()).load(new File(path)).thumbnail(0.3f).into(view);
    }

    public static void loadFileGif(String path, ImageView view) {
        Glide.with(view.getContext()).load(new File(path)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
    }
}
