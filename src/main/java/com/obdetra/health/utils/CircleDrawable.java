/*
 * Draws a bitmap clipped to a circle by painting a circle with a shader that samples the bitmap.
 * onBoundsChange sets the shader's matrix so the bitmap is scaled to cover the bounds and centered
 * in them. draw then fills the largest circle that fits the bounds, so bounds must be set before
 * drawing for the image to line up. Alpha and color filter go to the shared paint.
 */
package com.obdetra.health.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把图片画成圆形（头像占位图用）
 */
public class CircleDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint;
    private final BitmapShader shader;

    public CircleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setShader(shader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Taking the larger ratio makes the bitmap cover both sides: a 100x50 bitmap in 80x80
        // bounds scales by max(0.8, 1.6) = 1.6 to 160x80.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centers the scaled image: in the 160x80 case the x offset is (80 - 160) / 2 = -40, so
        // the middle 80 pixels fall inside the bounds.
        matrix.postTranslate(bounds.left + (bounds.width() - bitmap.getWidth() * scale) / 2f,
                bounds.top + (bounds.height() - bitmap.getHeight() * scale) / 2f);
        shader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // With 80x80 bounds the radius is 40, centered in the bounds.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
