/*
 * Presenter for the slide detail screen. When a page has loaded it checks the network connection
 * type and, unless that type is 0, asks GetSlideShowDetailInteractor for the slide and page ids. A
 * non-null result string is then handed to the attached view's showSlideId.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.detailSlideShow;

import android.content.Context;

import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetSlideShowDetailInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;

public class DetailSlideShowPresenterImpl extends BasePresenter<SlideShowDetailContract.SlideShowDetailView> implements SlideShowDetailContract.PageLoadListener {
    public DetailSlideShowPresenterImpl(Context context) {
        super(context);
    }

    @Override
    public void onPageLoaded(String slideId, String slidePageId) {
        //get current connection type.
        final int[] connectionType = {NetworkTypeDetector.getConnectionType(context, "connectivity" , "phone")};

        // only when if connection type is valid...
        if (connectionType[0] != 0 ) {

            // The request runs only when the connection check passes, so with a type of 0 the view
            // is never updated.
            new GetSlideShowDetailInteractor(getContext(), false).request(slideId, slidePageId, new RequestCallback<String>() {
                @Override
                public void onSuccess(String uri) {
                    if (uri != null && getView() != null) {
                        getView().showSlideId(uri);
                    }
                }

                // Errors and cancelled retries are ignored, so after a failure the view keeps
                // whatever it showed before.
                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onCancelRetry() {

                }
            });
        }
    }
}
