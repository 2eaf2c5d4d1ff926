/*
 * A Glide bitmap transformation that redraws each decoded bitmap with rounded corners. The radius
 * is given in dp and turned into px from the system display density. transform hands the input to
 * roundBitmap, which takes a same-size ARGB_8888 bitmap from the pool or creates one, then paints
 * the source through a clamped shader inside a rounded rectangle. getId puts the rounded px radius
 * into the cache key, so different radii are cached apart.
 */
package com.galrarix.lib.base.image.load;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransformation extends BitmapTransformation {

    /**
     * Corner radius in px, held per instance and used by getId.
     */
    private float radius = 0f;

    public RoundedCornerTransformation(Context context) {
        // Default corner radius of 4 dp.
        this(context, 4);
    }

    /**
     * @param context
     * @param radius  圆角的弧度 dp
     */
    public RoundedCornerTransformation(Context context, int radius) {
        super(context);
        // Uses the system density, not the context's; for example, radius 4 at density 2.75 gives
        // 11 px.
        float densityDpi = Resources.getSystem().getDisplayMetrics().density;
        this.radius = radius * densityDpi;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        // The output keeps the input's size and ignores outWidth and outHeight; ARGB_8888 keeps an
        // alpha channel for the area outside the rounded corners.
        Bitmap newBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (newBitmap == null)
            newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, (float) bitmap.getWidth(),
                (float) bitmap.getHeight());
        // Only pixels inside the rounded rectangle are drawn from the source.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return newBitmap;
    }

    @Override
    public String getId() {
        // The radius is rounded to whole px for the key, so radii that round to the same value
        // share cached results.
        return getClass().getName() + Math.round(radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }
}
