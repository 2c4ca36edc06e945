/*
 * Click handler that moves the activity's WebView back one page when it has history, and otherwise
 * closes the activity, using the same checks as the home-button branch of onOptionsItemSelected.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.web;

import android.view.View;
import android.webkit.WebBackForwardList;

class BackButtonListener implements View.OnClickListener {
    final WebDetailActivity activity;
    BackButtonListener(WebDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        WebBackForwardList webBackForwardList = activity.getWebView().copyBackForwardList();
        if (webBackForwardList == null || webBackForwardList.getSize() <= 0 || !activity.getWebView().canGoBack()) {
            activity.finish();
        }
        else{
            activity.getWebView().goBack();
        }
    }
}
