/*
 * Pairs the two roles for this screen. The presenter exposes loadData, and the view exposes
 * showRows, which takes the row list and the string and bitmap maps that fill each card.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.loco;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;

public interface LocoContract {
    // Viewが満たすべき要件を定義するインターフェース
    public interface LocoViewContract extends BaseView {
        // Viewの描画処理
        public abstract void showRows(List<LocoMenuItem> rowList, HashMap<String,String> stringMap, HashMap<String,Bitmap> bitmapMap);
    }

    // Presenterが満たすべき要件を定義するインターフェース
    public interface LocoPresenterContract {
        public abstract void loadData();
    }
}
