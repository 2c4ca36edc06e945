/*
 * Shows one URL passed in the launching intent in a WebView, under a toolbar with a title, a
 * progress bar and pull-to-refresh. onCreate reads the extras, wires the refresh and scroll
 * handling, colours the app bar, configures the WebView, copies a stored cookie onto the URL, and
 * then loads the page only when a connection is detected. The scroll listener allows refresh only
 * at the top of the page. It is removed in onStop and added again in onRestart. Up navigation and
 * BackButtonListener step back through WebView history before closing the activity.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.WebLinkHandler;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

public class WebDetailActivity extends BaseActivity {

    public final static String EXTRA_WEB_TITLE = "WEB_TITLE";
    public final static String EXTRA_WEB_URL = "WEB_URL";
    private WebView webView;
    AppBarLayout appBarLayout;
    /**
     * Set from the intent extras in onCreate, and used as the cookie target and as the address to
     * load.
     */
    String url;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same listener instance is kept so onStop can remove it and onRestart can add it back.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;


    /**
     * Copies the cookie held under the "kyoto" key onto the page URL when one exists, and also
     * allows third-party cookies on API 21 and up. It runs before loadUrl so the first request
     * already carries the cookie.
     */
    private void syncCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookie = getCookieString();
        if (cookie != null) {
            cookieManager.setCookie(url, cookie);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }
    /**
     * Returns the cookie string CookieManager holds for "kyoto", or null when there is none.
     */
    private String getCookieString() {
        CookieManager cookieManager = CookieManager.getInstance();
        return  cookieManager.getCookie("kyoto");
    }

    private void reloadPage() {
        webView.reload();
    }

    /**
     * Runs on every scroll change of the refresh layout's tree. For example, scrollY 0 enables the
     * pull and scrollY 120 disables it, so pulling down mid-page scrolls the page instead of
     * reloading.
     */
    private void updateRefreshEnabled() {
        int scrollY = webView.getScrollY();
        refreshLayout.setEnabled(scrollY == 0);    // topまでスクロールしている場合のみ引っ張り更新可能にする
    }

    /**
     * Writes the cookie currently held for "kyoto" onto the page URL, then stores the given value
     * under "kyoto". The URL therefore gets the value from before this call.
     */
    private void storeCookie(String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        cookieManager.setCookie(url, getCookieString());
        cookieManager.setCookie("kyoto", cookie);
        cookieManager.setCookie("kyoto", cookie);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setLoading(boolean loading) {

    }

    /**
     * Apart from the status bar colour, all setup is done in onCreate.
     */
    @Override
    protected void initData() {
        setStatusBarPrimary();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);

        Bundle extras = getIntent().getExtras();
        // Without extras the layout stays blank and none of the views are wired, so webView stays
        // null. onOptionsItemSelected handles that case by finishing.
        if (extras == null) { return; }

        String title = extras.getString(EXTRA_WEB_TITLE, "");
        // Missing title or URL extras default to empty strings rather than null.
        url = extras.getString(EXTRA_WEB_URL, "");

        AnalyticsTracker.sendScreenView(this, AnalyticsTracker.ScreenName.DetailNews + "_" + url);
        refreshLayout = findViewById(R.id.refresh);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(this::reloadPage);
            scrollListener = this::updateRefreshEnabled;
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
        progressBar = findViewById(R.id.progress_bar);
        // The stored value picks the app bar colour. The values 1, 2 and 3 map to their own
        // colours, and anything else uses colorPrimaryDark.
        int backLayoutColor = FileStorage.getDefaultValue();

        switch (backLayoutColor) {
            case 1:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.color_passport));
                break;

            case 2:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.color_fast));
                break;
            case 3:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                break;

            default:
                appBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            TextView titleTextView = findViewById(R.id.toolbar_title);
            // The custom title TextView is filled only when an action bar was set up, because the
            // built-in title is hidden.
            titleTextView.setText(title);
        }

        webView = findViewById(R.id.webview1);
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();

        if (webSettings != null) {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
        }
        // Any progress value below 100, such as 40, shows the bar at that value. Reaching 100
        // hides it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        syncCookies();

        // This client replaces the plain one set above, so page, SSL and link handling all come
        // from here.
        webView.setWebViewClient(
                new WebViewClient(){

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Ends the pull-to-refresh spinner started by reloadPage once the reloaded
                        // page has finished.
                        if(refreshLayout != null && refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        // Writes cookies gathered while loading to persistent storage, on API 21
                        // and up.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            CookieManager.getInstance().flush();

                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // While the activity is finishing, no dialog is shown and the handler is
                        // not answered here.
                        if(!WebDetailActivity.this.isFinishing()){
                            WebLinkHandler.showSslErrorDialog(handler,error,WebDetailActivity.this,false);
                        }
                    }

                    @TargetApi(Build.VERSION_CODES.N)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Returning true stops the WebView from loading the request, after
                        // WebLinkHandler has handled it. Returning false lets the page load
                        // normally. Only this request-based overload is overridden, so older
                        // devices that call the String overload get the default handling.
                        return (WebLinkHandler.openLineShare(request.getUrl().toString(), WebDetailActivity.this));
                    }
                }
        );

        TextView mTxtMessage = findViewById(R.id.offline_text);
        mTxtMessage.setText(getString(R.string.ERROR_MSG_NETWORK));
        // A result of 0 counts as no connection. The offline message then stays visible, the
        // progress bar is hidden and no page is loaded.
        if (NetworkTypeDetector.getConnectionType(this, "connectivity", "phone") != 0) {

            mTxtMessage.setVisibility(View.GONE);
            webView.loadUrl(url);
        } else {
            mTxtMessage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }


    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");
        // Disables the tapped item for 500 ms so quick repeated taps don't navigate back several
        // times.
        item.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                item.setEnabled(true);
            }
        }, 500);
        switch (item.getItemId()) {
            // Goes back one step in the WebView history when it has one. With a null WebView, an
            // empty history or no back entry, the activity is closed instead.
            case android.R.id.home:
                if (this.webView != null) {
                    WebBackForwardList webBackForwardList = this.webView.copyBackForwardList();
                    if (webBackForwardList == null || webBackForwardList.getSize() <= 0 || !this.webView.canGoBack()) {
                        finish();
                        break;
                    }
                    this.webView.goBack();
                    break;
                }
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(refreshLayout != null){
            refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * onCreate does not run again on restart, so the scroll listener removed in onStop is added
     * back here.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(refreshLayout != null){
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Package-private for BackButtonListener. It returns null when onCreate returned early for
     * missing extras.
     */
    WebView getWebView() {
        return webView;
    }


}
