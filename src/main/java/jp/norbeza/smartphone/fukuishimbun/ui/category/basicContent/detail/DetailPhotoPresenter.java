/*
 * Fetches an image for an article-detail WebView and hands the bytes back to the view.
 * requestImage checks the connection type, then starts a DownloadPhotoInteractor request. On
 * success it calls onImageDownloaded with the same WebView and filename it was given, so the view
 * can tell where the bytes belong.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.DownloadPhotoInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;

public class DetailPhotoPresenter extends BasePresenter<DetailCallbacks.ImageDownloadListener> implements DetailCallbacks.ImageRequestListener {

    public DetailPhotoPresenter(Context context) {
        super(context);
    }

    @Override
    public void requestImage(final WebView webView, String url, final String filename) {
        // A connection type of 0 makes no request, so the view gets no callback at all.
        if (NetworkTypeDetector.getConnectionType(context, "connectivity", "phone") != 0) {
            new DownloadPhotoInteractor(getContext(), false).request(url, filename, new RequestCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] result) {
                    // Null bytes or a null view drop the result; errors and cancelled retries
                    // below are ignored too.
                    if (result != null
                            && DetailPhotoPresenter.this.getView() != null) {
                        Log.e(DetailPhotoPresenter.this.className, "onSuccess: " + result.length);

                        DetailPhotoPresenter.this.getView().onImageDownloaded(result, webView, filename);
                    }
                }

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
