/*
 * Thin static wrappers that forward straight to Android framework calls, each tagged with the API
 * level that call needs. None adds logic or checks, so results and failures are those of the
 * wrapped call.
 */
package com.obdetra.health.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;

public class MethodsCompat {

    @TargetApi(5)
    public static void overridePendingTransition(Activity activity, int transIn, int transOut) {
        activity.overridePendingTransition(transIn, transOut);
    }

    /**
     * 获取图片缩略图
     */
    @TargetApi(7)
    public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
        // kind picks the thumbnail size as MediaStore defines it; options go to the bitmap decoder
        // unchanged.
        return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
    }

    /**
     * 获取外部缓存目录
     */
    @TargetApi(8)
    public static File getExternalCacheDir(Context context) {
        // Can return null when shared external storage is not available, so callers must check.
        return context.getExternalCacheDir();
    }

}
