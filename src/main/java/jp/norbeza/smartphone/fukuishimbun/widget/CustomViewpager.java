package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, so a page's own view can take the touches.
 */
public class CustomViewpager extends ViewPager {
    private boolean touchDisabled = false;

    public CustomViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchDisabled(boolean touchDisabled) {
        this.touchDisabled = touchDisabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !touchDisabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !touchDisabled && super.onTouchEvent(ev);
    }
}
