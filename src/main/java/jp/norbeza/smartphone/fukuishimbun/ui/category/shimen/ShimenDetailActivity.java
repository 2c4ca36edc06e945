/*
 * Shows one web page in a WebView. onCreate colors the app bar from FileStorage.getDefaultValue(),
 * configures the WebView, and replaces all cookies with the uid and token from UserDao. It loads
 * the URL only when NetworkTypeDetector reports a connection; otherwise the offline message is
 * shown. On each page start the client stops loading when offline, and otherwise runs a token
 * check that stops loading on error. The up button goes back through WebView history before
 * finishing, and onResume sends at most one screen-view event per activity instance.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.shimen;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.TokenCheckerInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.response.TokenCheckerResponse;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

/**
 * このアクティビティでは、引数で指定されたURL(EXTRA_WEB_URL)のページをWebview上に表示する。
 * 最初に設定したタイトル(EXTRA_WEB_TITLE)はツールバーに表示する
 */
public class ShimenDetailActivity extends BaseActivity {

    /**
     * Keys under which the caller passes the title and the URL; a missing key yields "" through
     * the defaults in onCreate.
     */
    public static final String EXTRA_WEB_TITLE = "WEB_TITLE";
    public static final String EXTRA_WEB_URL   = "WEB_URL";

    AppBarLayout appBar = null;

    private WebView webView = null;

    private String title;

    /**
     * Keeps onResume, which runs on every return to the foreground, to a single analytics event. A
     * recreated activity starts again at false and sends again.
     */
    private boolean analyticsSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_detail);

        Bundle bundle = getIntent().getExtras();
        // Without extras, onCreate stops after setting the layout and webView stays null;
        // onOptionsItemSelected then just finishes.
        if(bundle == null) return;

        appBar = findViewById(R.id.appbar);
        // Values 1, 2 and 3 select their own colors, and any other value falls back to
        // colorPrimaryDark.
        switch (FileStorage.getDefaultValue()) {
            case 1:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_passport));
                break;
            case 2:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_fast));
                break;
            case 3:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                break;
            default:
                appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        analyticsSent = false;

        // 表示するページのタイトルを取得しツールバーに表示する
        title = bundle.getString(EXTRA_WEB_TITLE,"");
        // 表示するページのURLを取得する
        String link = bundle.getString(EXTRA_WEB_URL,"");

        DebugLog.debug(DebugLog.getCallerLocation(), EXTRA_WEB_TITLE + "=[" + title + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), EXTRA_WEB_URL   + "=[" + link + "]");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is only shown when the toolbar was installed as the action bar.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            TextView appbar_title = findViewById(R.id.toolbar_title);
            appbar_title.setText(title);  // ツールバーに記事のタイトルを表示する
        }

        // Webviewの設定を行う
        webView = findViewById(R.id.webview1);

        webView.setWebViewClient(new WebViewClient());

        webView.getSettings().setLoadWithOverviewMode(true);// ページ全体を表示する(legacy mode)
        webView.getSettings().setUseWideViewPort(true);     // WebViewの描画領域をWebコンテンツの幅に合わせる

        webView.getSettings().setBuiltInZoomControls(true);  // ズームできるようにする
        webView.getSettings().setJavaScriptEnabled(true);    // javascriptの許可

        // HTML5 "localStorage" に対応する
        webView.getSettings().setDomStorageEnabled(true);

        // Webviewにプログレスバーを追加する
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Looked up on each callback. Hidden at 100 and shown otherwise, so it reappears
                // whenever a new page starts loading.
                ProgressBar progressBar = findViewById(R.id.progress_bar);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // ページ遷移設定
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A result of 0 is the same one that shows the offline message below, so
                // navigation stops here when that check fails.
                if (NetworkTypeDetector.getConnectionType(ShimenDetailActivity.this, CONNECTIVITY_SERVICE, "phone") == 0) {
                    webView.stopLoading();
                } else {
                    // トークンチェック
                    TokenCheckerInteractor interactor = new TokenCheckerInteractor(ShimenDetailActivity.this, false, ShimenDetailActivity.this);
                    interactor.request(new RequestCallback<TokenCheckerResponse>() {
                        @Override
                        public void onCancelRetry() {

                        }

                        @Override
                        public void onSuccess(TokenCheckerResponse result) {

                        }
                        @Override
                        public void onError(String message) {
                            webView.stopLoading();
                        }
                    });
                }
            }
        });

        /********************* Cookie登録 **********************/
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // All existing cookies are removed before the three below are set, so values from
            // another user or session are not kept.
            cookieManager.removeAllCookies(null);
        } else {
            //noinspection deprecation
            cookieManager.removeAllCookie();
        }
        // uid and tkn come from UserDao, while pst is always 1.
        cookieManager.setCookie("auth.newsapp.example", "uid=" + UserDao.getInstance().getUId());
        cookieManager.setCookie("auth.newsapp.example", "tkn=" + UserDao.getInstance().getToken());
        cookieManager.setCookie("auth.newsapp.example", "pst=1");
        // Third-party cookies and the flush to storage are only set up on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
        }

        TextView viewText = findViewById(R.id.offline_text);
        viewText.setText(getString(R.string.ERROR_MSG_NETWORK));

        // Checked once before the first load: with a result of 0 nothing is loaded, the offline
        // text shows, and the progress bar is hidden.
        if (NetworkTypeDetector.getConnectionType(this, CONNECTIVITY_SERVICE, "phone") == 0) {
            viewText.setVisibility(View.VISIBLE);

            // プログレスバーを隠す
            ProgressBar progressBar = findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.GONE);
        } else {
            viewText.setVisibility(View.GONE);

            // Webviewの設定が終わったので、実際にWeb Pageをロードする
            webView.loadUrl(link);
        }

    }

    @Override
    protected void setLoading(boolean v) { }

    @Override
    protected void initData() {
        /**
         * ステータスバーの色設定
         */
        setStatusBarPrimary();
    }

    @Override
    protected void initViews() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");

        // Disabled for 500 ms, as with the list cards, so repeated taps are not handled twice.
        item.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                item.setEnabled(true);
            }
        }, 500L);

        if (item.getItemId() == android.R.id.home) {
            if (webView != null) {
                WebBackForwardList list = webView.copyBackForwardList();
                // Goes back only when the WebView has history to return to; otherwise the activity
                // finishes.
                if (list != null && list.getSize() > 0 && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        // Any other menu item goes to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ----------------------------------------------------------
        //  Analytics トラッキング
        // ----------------------------------------------------------
        if(!analyticsSent){
            try {
                // The screen name is the DetailNews name, "_" and the page title, so the title "T"
                // adds "_T". An exception leaves analyticsSent false, so the next onResume tries
                // again.
                AnalyticsTracker.sendScreenView(ShimenDetailActivity.this, AnalyticsTracker.ScreenName.DetailNews+"_"+title);
                analyticsSent = true;
            }catch (Exception ex){

            }
        }
    }

}
