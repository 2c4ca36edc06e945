/*
 * Forwards the scroll-aware WebView's boundary and touch events to the fragment's touch-intercept
 * callback, as HORIZONTAL_BOUNDARY_REACHED or WEB_VIEW_HAS_FOCUS. It does nothing while the
 * fragment has no callback.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.web;

import android.view.View;

import jp.norbeza.smartphone.fukuishimbun.widget.ScrollControlledWebView;

class ScrollCallbackAdapter implements ScrollControlledWebView.ScrollBoundaryListener {

    private final CategoryWebFragment fragment;

    ScrollCallbackAdapter(CategoryWebFragment categoryNewsFragment) {
        fragment = categoryNewsFragment;
    }

    @Override
    public void onHorizontalBoundaryReached(View view) {

        // The callback is read again on each event, so one set later through setCallback is picked
        // up.
        if (CategoryWebFragment.getCallback(fragment) != null) {
            CategoryWebFragment.getCallback(fragment).onTouchInterceptChanged(ScrollControlledWebView.HORIZONTAL_BOUNDARY_REACHED);
        }

    }

    @Override
    public void onWebViewTouched(View view) {
        if (CategoryWebFragment.getCallback(fragment) != null) {
            CategoryWebFragment.getCallback(fragment).onTouchInterceptChanged(ScrollControlledWebView.WEB_VIEW_HAS_FOCUS);
        }
    }
}
