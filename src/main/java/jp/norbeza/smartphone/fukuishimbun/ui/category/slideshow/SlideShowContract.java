/*
 * Declares the slide show screen's contracts: a loading-state callback, a result callback carrying
 * a flag and a message, and a view that receives the list to show.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;

public interface SlideShowContract {
    interface LoadingListener {
        void onLoadingChanged(boolean flag);
    }
    interface ResultCallback2 {
        void onResult(boolean flag, String message);
    }

    interface SlideShowView extends BaseView {
        void showSlideShows(List<Object> items);
    }
}
