/*
 * The WebView reports the start of each touch and each horizontal scroll that stops at an edge to
 * one optional listener. An enclosing pager can use the two signals to decide whether a swipe
 * belongs to the page or to itself.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * WebView that tells a listener when it is touched and when a horizontal scroll hits its edge, so
 * an enclosing pager knows whether to take the swipe.
 */
public class ScrollControlledWebView extends WebView {
    public static final String WEB_VIEW_HAS_FOCUS = "WEB_VIEW_HAS_FOCUS";
    public static final String HORIZONTAL_BOUNDARY_REACHED = "HORIZONTAL_BOUNDARY_REACHED";

    private ScrollBoundaryListener listener;

    public interface ScrollBoundaryListener {
        void onHorizontalBoundaryReached(View view);

        void onWebViewTouched(View view);
    }

    public ScrollControlledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBoundaryListener(ScrollBoundaryListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is reported, so the listener hears once per gesture; the event still
        // goes to super so the page scrolls as usual.
        if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onWebViewTouched(this);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Super runs first, so the scroll position is applied before the listener is told.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedX is true when the horizontal scroll was stopped at the left or right edge;
        // vertical clamping is not reported.
        if (listener != null && clampedX) {
            listener.onHorizontalBoundaryReached(this);
        }
    }
}
