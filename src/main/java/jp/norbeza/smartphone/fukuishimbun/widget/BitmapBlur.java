/*
 * Blurs a bitmap by first shrinking it to 40% of its size and then running RenderScript's
 * intrinsic blur over that small copy. The returned bitmap keeps the reduced size. Every
 * RenderScript object is created and destroyed inside one call, so nothing is shared between
 * calls.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {

    private static final float downsampleRatio = 0.4f;
    /**
     * The radius is measured in downscaled pixels, so relative to the original image it spans
     * about 10 / 0.4 = 25 pixels.
     */
    private static final float blurRadius = 10f;

    /**
     * For example, a 1000x500 original becomes 400x200, and the blurred result is also 400x200.
     */
    public static Bitmap blurBitmap(Context context, Bitmap original){

        // 処理負荷軽減の為リサイズ
        Bitmap blurTarget = Bitmap.createScaledBitmap(
                original,
                Math.round(original.getWidth()*downsampleRatio),
                Math.round(original.getHeight()*downsampleRatio),
                false
        );

        // blur後を格納するビットマップを生成
        Bitmap blurredBitmap = Bitmap.createBitmap(blurTarget);

        // レンダースクリプト準備
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, blurTarget);
        Allocation tmpOut = Allocation.createFromBitmap(rs, blurredBitmap);

        theIntrinsic.setRadius(blurRadius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The copy has to happen before the allocations are destroyed, or the blurred pixels never
        // reach the returned bitmap.
        tmpOut.copyTo(blurredBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        return blurredBitmap;
    }

}
