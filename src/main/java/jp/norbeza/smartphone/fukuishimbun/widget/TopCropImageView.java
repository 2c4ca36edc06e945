/*
 * Places the drawable with a hand-built image matrix. The image is scaled to fill the padded
 * view's width or height and kept pinned to the top. It is centered horizontally only when it
 * overflows sideways, and any vertical overflow is cut at the bottom. The matrix is recomputed
 * from both setFrame and onLayout, and only the onLayout call sees the new size.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * トリミングが必要なImageView
 */
public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScaleType();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScaleType();
    }

    private void initScaleType() {
        // MATRIX makes the view use the matrix set in recomputeImageMatrix instead of a built-in
        // scale type.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    /**
     * ImageViewのサイズとDrawableのサイズから表示行列を再計算
     */
    private void recomputeImageMatrix() {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** recomputeImgMatrix ****");

        // Drawableがnullの場合なにもしない
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        // DrawableをImageViewのmatrixでスケール
        final Matrix matrix = getImageMatrix();
        // Sizes exclude padding, so scaling is computed against the content area.
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();
        DebugLog.debug(DebugLog.getCallerLocation(), "viewWidth=["+viewWidth+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "viewHeight=["+viewHeight+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "drawableWidth=["+drawableWidth+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "drawableHeight=["+drawableHeight+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "drawableWidth * viewHeight=["+drawableWidth * viewHeight+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "drawableHeight * viewWidth=["+drawableHeight * viewWidth+"]");

        float scale;
        // Landscape drawables compare aspect ratios. For a 400x200 image in a 300x300 view, 1.0 >
        // 2.0 is false, so scale = 300/200 = 1.5, which gives 600x300. Portrait and square
        // drawables always fit the width: 200x400 becomes 300x600, and the lower part is cut.
        if(drawableWidth > drawableHeight){
            if((float) viewWidth / (float) viewHeight > (float) drawableWidth / (float) drawableHeight) {
               scale = (float) viewWidth / (float) drawableWidth;
            }else{
                scale = (float) viewHeight / (float) drawableHeight;
            }
        }else{
            scale = (float) viewWidth / (float) drawableWidth;
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "(float) viewHeight / (float) drawableHeight=["+((float) viewHeight / (float) drawableHeight)+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), " (float) viewWidth / (float) drawableWidth=["+((float) viewWidth / (float) drawableWidth)+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "[1]scale=["+scale+"]");
        // Above 3x, the width ratio is used instead. In the height branch the width ratio is never
        // larger, so this leaves space below the image. For example, 50x40 in 300x300 gives 7.5,
        // which is replaced by 6, giving 300x240.
        if(scale > 3.0f){
            DebugLog.debug(DebugLog.getCallerLocation(), "[2]scale=["+((float) viewWidth / (float) drawableWidth)+"]");
            scale = (float) viewWidth / (float) drawableWidth;
        }
        // setScale resets any earlier translation, so repeated recomputations do not pile up
        // offsets.
        matrix.setScale(scale, scale);


        // 横にはみ出す場合は左右中央に、縦は上寄せになるように移動
        DebugLog.debug(DebugLog.getCallerLocation(), "(drawableWidth * scale)=["+(drawableWidth * scale)+"]");
        // Only horizontal overflow is shifted, by half the excess: in the 600-wide example dx =
        // -150. Vertical overflow is left below the view, which keeps the top.
        if ((drawableWidth * scale) > viewWidth) {
            final float dx = -((drawableWidth * scale - viewWidth) / 2);
            final float dy = 0;
            matrix.postTranslate(dx, dy);
        }

        // ImageViewのmatrixを再設定
        setImageMatrix(matrix);
    }

    /**
     * レイアウトが行われたときに実行
     */
    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImageMatrix();
    }

    /**
     * 表示領域が変化したときに実行
     */
    @Override
    protected boolean setFrame(int left,
                               int top,
                               int right,
                               int bottom) {
        // This runs before super.setFrame stores the new edges, so getWidth and getHeight still
        // report the old size here.
        recomputeImageMatrix();
        return super.setFrame(left, top, right, bottom);
    }

}
