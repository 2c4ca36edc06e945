package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A GridLayoutManager that lays its rows out from right to left.
 */
public class RightToLeftGridLayoutManager extends GridLayoutManager {

    public RightToLeftGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
