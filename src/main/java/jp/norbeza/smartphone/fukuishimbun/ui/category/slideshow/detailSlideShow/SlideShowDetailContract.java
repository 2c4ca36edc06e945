/*
 * Declares callbacks for the slideshow detail screen: a view that shows a slide id, and a listener
 * for loaded page data with its page id.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.detailSlideShow;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;

public interface SlideShowDetailContract {

    interface SlideShowDetailView extends BaseView {
        void showSlideId(String idSlide);
    }
    interface PageLoadListener {
        void onPageLoaded(String data, String slidePageId);
    }

}
