/*
 * Reports only whether a page list request succeeded or failed, with no data.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList;

public interface PageListCallback {
    void onSuccess();
    void onError();
}
