/*
 * Draws a bitmap clipped to a rounded rectangle. A round rect is painted with a BitmapShader
 * instead of drawing the bitmap directly. The rectangle is pulled in by inset on each side and is
 * recomputed from each bounds change. The bitmap is not scaled, so its pixels map one-to-one from
 * the canvas origin.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {

    private final RectF bounds = new RectF();
    private final float cornerRadius;
    private final int inset;
    private final BitmapShader shader;
    private final Paint paint;

    public RoundedBitmapDrawable(Bitmap bitmap, float cornerRadius, int inset) {
        this.cornerRadius = cornerRadius;
        // CLAMP repeats the edge pixels wherever the rounded rect extends past the bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        this.inset = inset;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only width and height are used, so the rect is placed from (0,0). For example, 100x80
        // bounds with inset 4 give 4,4 to 96,76.
        this.bounds.set(inset, inset, bounds.width()-inset, bounds.height()-inset);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
