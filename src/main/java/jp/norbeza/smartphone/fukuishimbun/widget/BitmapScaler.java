/*
 * Resizes images for display. decodeScaledBitmap decodes compressed bytes with a power-of-two
 * sample size chosen against a target box. The two matrix methods resize a decoded bitmap so that
 * it either fits inside the box or covers it. Both matrix methods recycle their input whenever
 * they produce a new bitmap.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class BitmapScaler {

    /* 指定サイズに合わせたサンプリングサイズでデコード */
    public static Bitmap decodeScaledBitmap(byte[] byteArray, int width, int height) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** createBitmap ****");
        BitmapFactory.Options option = new BitmapFactory.Options();
        // The first pass reads only outWidth and outHeight and allocates no pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, option);

        DebugLog.debug(DebugLog.getCallerLocation(), "option.outWidth=["+option.outWidth+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "width=["+width+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "option.outHeight=["+option.outHeight+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "height=["+height+"]");
        // If either side is already smaller than the target, the image is decoded at full size.
        // For example, an 800x600 image with a 1024x512 target fails the width test.
        if(option.outWidth<width||option.outHeight<height){
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }

        // 比率の大きい方の辺を基準にする
        int oldSize;
        int newSize;
        float scaleWidth = ((float) width / (float) option.outWidth);
        float scaleHeight = ((float) height / (float) option.outHeight);
        DebugLog.debug(DebugLog.getCallerLocation(), "scaleWidth=["+scaleWidth+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "scaleHeight=["+scaleHeight+"]");
        // Picks the side with the larger target/source ratio, which is the side that needs the
        // least shrinking. For a 2000x1000 image and a 500x400 target, the ratios are 0.25 and
        // 0.4, so the height is used: oldSize 1000, newSize 400.
        if(scaleWidth > scaleHeight){
            oldSize = option.outWidth;
            newSize = width;
        }else{
            oldSize = option.outHeight;
            newSize = height;
        }

        DebugLog.debug(DebugLog.getCallerLocation(), "newSize=["+newSize+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "oldSize=["+oldSize+"]");
        // ピラミット計算
        int scaleIndex = 1;
        // Doubles scaleIndex while oldSize / scaleIndex is still above newSize. With 1000 and 400:
        // 1000 > 400 gives 2, then 500 > 400 gives 4, then 250 stops the loop.
        for (int size = oldSize; size > newSize; size = oldSize / scaleIndex) {
            scaleIndex *= 2;
        }

        // オーバーサンプリングを半減
        int pyramidSize = scaleIndex != 1 ? scaleIndex/2 : scaleIndex;
        // Must be cleared, or the second decode would again return only bounds and no pixels.
        option.inJustDecodeBounds = false;
        option.inSampleSize = pyramidSize;
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, option);
    }

    /**
     * Returns the input unchanged only when both sides are smaller than the target. Otherwise it
     * scales by the smaller ratio, so the whole image fits: 400x300 into 200x200 uses min(0.5,
     * 0.667) = 0.5 and gives 200x150.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {

        if (bitmap == null) {
            return null;
        }

        // 取得したBitmapのサイズ
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        if(oldWidth < width && oldHeight < height){
            return bitmap;
        }

        // スケールを計算
        float scaleWidth = ((float) width / oldWidth);
        float scaleHeight = ((float) height / oldHeight);
        float scaleFactor = Math.min(scaleWidth, scaleHeight);

        // 変形マトリックスを作成
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);

        // リサイズしたBitmapを生成
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, false);
        try{
            // The input may be recycled, so callers must use only the returned bitmap.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return newBitmap;
    }

    /**
     * Scales by the larger ratio, so the result covers the box and overflows on one side: 400x300
     * into 200x200 uses 0.667 and gives about 267x200. There is no early return, so small images
     * are enlarged too.
     */
    public static Bitmap scaleBitmapToFill(Bitmap bitmap, int width, int height) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** resizeBitmap2 ****");

        if (bitmap == null) {
            return null;
        }

        // 取得したBitmapのサイズ
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        DebugLog.debug(DebugLog.getCallerLocation(), "oldWidth=["+oldWidth+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "width=["+width+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "oldHeight=["+oldHeight+"]");
        DebugLog.debug(DebugLog.getCallerLocation(), "height=["+height+"]");

        // スケールを計算
        float scaleWidth = ((float) width / oldWidth);
        float scaleHeight = ((float) height / oldHeight);
        float scaleFactor = Math.max(scaleWidth, scaleHeight);
        DebugLog.debug(DebugLog.getCallerLocation(), "scaleFactor=["+scaleFactor+"]");

        // 変形マトリックスを作成
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);

        // リサイズしたBitmapを生成
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, matrix, false);
        try{
            // createBitmap can hand back the source object itself, for example at scale 1. The
            // input is recycled only when a different bitmap came back, so callers must keep only
            // the returned one.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return newBitmap;
    }

}
