/*
 * Declares the two callbacks of the detail-image flow: one asks for an image to be fetched for a
 * WebView, the other receives the downloaded bytes.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail;

import android.webkit.WebView;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;

public class DetailCallbacks {
    interface ImageRequestListener {
        void requestImage(WebView webView, String url, String filename);
    }

    interface ImageDownloadListener extends BaseView {
        void onImageDownloaded(byte[] photo, WebView webView, String filename);
    }
}
