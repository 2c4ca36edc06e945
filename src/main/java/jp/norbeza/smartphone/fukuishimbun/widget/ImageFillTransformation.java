/*
 * Crops a bitmap to the target ImageView's aspect ratio and scales it to fill the view, using the
 * view's size at the moment Picasso calls transform. The crop and the scale happen in one
 * createBitmap call driven by a matrix, and key() ties cached results to that same view size.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.squareup.picasso.Transformation;

public class ImageFillTransformation implements Transformation {

    private ImageView imageView;

    public ImageFillTransformation(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float widthRatio = imageView.getWidth() / (float) bitmapWidth;
        float heightRatio = imageView.getHeight() / (float) bitmapHeight;

        int x = 0;
        int y = 0;

        Matrix matrix = new Matrix();

        // The larger ratio wins: a 200x100 bitmap in a 100x100 view gives ratios 0.5 and 1.0, so
        // the else branch keeps a 100-wide strip from x=50 at scale 1; a source that is too tall
        // keeps its top rows instead.
        if (widthRatio > heightRatio) {

            float newHeightRatio = heightRatio / widthRatio;
            bitmapHeight = (int) Math.ceil(bitmapHeight * newHeightRatio);

            heightRatio = widthRatio;

        } else {

            float newWidthRatio = widthRatio / heightRatio;
            int newWidth = (int) Math.ceil(bitmapWidth * newWidthRatio);

            x = (bitmapWidth - newWidth) / 2;
            bitmapWidth = newWidth;

            widthRatio = heightRatio;
        }

        matrix.preScale(widthRatio, heightRatio);

        Bitmap resizedBitmap = bitmap;

        // A zero view width yields a zero crop width, so the source is returned as is; otherwise
        // the input is recycled once a new bitmap replaces it.
        if (bitmapWidth > 0) {
            resizedBitmap = Bitmap.createBitmap(bitmap, x, y, bitmapWidth, bitmapHeight, matrix, true);
            if (resizedBitmap != bitmap) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return resizedBitmap;
    }

    @Override
    public String key() {
        // Cache key from view size, e.g. 100x200 gives "100x200".
        return "" + imageView.getWidth() + "x" + imageView.getHeight();
    }
}
