/*
 * Shows one category's web page in a WebView inside a pull-to-refresh layout, with a progress bar
 * and an offline message. onViewCreated reads CATEGORY_ID and CATEGORY_URL from the arguments and
 * sets up the WebView and its clients. It then loads the URL at once when online and visible, or
 * from cache when offline; setUserVisibleHint loads it later when the page becomes visible, and
 * urlLoaded limits the online load to one. URLs started in the WebView are tracked in history,
 * whose size together with the scroll position decides whether pull-to-refresh is enabled. Link
 * taps can be sent to a detail activity, and onStart and onStop add and remove the scroll listener
 * as a pair.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.TokenCheckerInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.response.TokenCheckerResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.category.SuperCategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.PackageRestartDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.WebLinkHandler;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.co.kochinews.smartphone.R;

public class CategoryWebFragment
        extends Fragment {

    public interface TabSwipeListener {
        void tabToLast(SwipeRefreshLayout layout, SwipeRefreshHintLayout hintLayout);
    }

    private PackageRestartDialog dialog;
    private TextView offlineText;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Static, so it is shared by every instance of this fragment. checkExternalUrl sets it and
     * loadPreviousPage clears it.
     */
    public static boolean outsideSite = false;

    private String categoryId = "";

    private String categoryUrl = "";
    /**
     * Set once the category URL has been loaded while online, so later visibility changes do not
     * load it again. Offline loads never set it.
     */
    private boolean urlLoaded = false;
    /**
     * The starting URL. When a page load starts at it, history is reset to this single entry.
     */
    private String originalUrl = "";

    private TabSwipeListener listener;
    private WebView webView;
    ProgressBar progressBar;

    final String homeUrl = "https://www.portal.example/list/kotochirashi";
    private WebSettings settings = null;

    /**
     * URLs of pages started in this WebView, without duplicates. A size of one or less means the
     * user is on the starting page, which is the only state in which pull-to-refresh gets
     * re-enabled.
     */
    private ArrayList<String> history = new ArrayList();

    /**
     * Kept so that onStop removes the same listener that onStart registered.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    private MultipleWebFragment.TouchInterceptListener callback;

    /**
     * 外部サイトとの判断処理
     * 判定するURLが自サイトのドメインでなければ外部サイト扱いとし、アクティビティに通知する
     */
    private void checkExternalUrl(String url) {
        // The pattern accepts http or https, then up to five lowercase letters or dots before the
        // portal domain, and anything after it. Any other URL marks a pending tab on the hosting
        // activity, which must be a SuperCategoryActivity. The flag is assigned on every call, so
        // a matching URL clears it.
        if ((outsideSite = !url.matches("^https?:\\/\\/[a-z.]{0,5}portal\\.example.*"))) {
            ((SuperCategoryActivity)requireActivity()).markPendingTab();
        }

    }

    public CategoryWebFragment() {
        // Required empty constructor
    }

    public static CategoryWebFragment newInstance(Bundle bundle) {
        CategoryWebFragment fragment = new CategoryWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // クッキー情報を取得
    private String getSiteCookie() {
        // Reads whatever CookieManager holds for this fixed string used as a URL key. setCookies
        // writes to the same key.
        return CookieManager.getInstance().getCookie("kyoto");
    }

    /**
     * Copies those cookies onto the category URL. On API 21 and later it also lets this WebView
     * accept third-party cookies and flushes the cookie store to storage.
     */
    private void syncCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);

        manager.setCookie(categoryUrl, getSiteCookie());

        if (Build.VERSION.SDK_INT >= 21){
            manager.setAcceptThirdPartyCookies(webView,true);
            manager.flush();
        }
    }

    /**
     * Takes the screen title from the category name found by id and records a screen view named
     * after the URL. It then starts WebDetailActivity with WEB_TITLE (empty if the name is null)
     * and WEB_URL. Any exception along the way is printed and the navigation is dropped.
     */
    private void openDetailPage(String url) {
        try {
            CategoryDao dao = new CategoryDao();

            String title = dao.findByKey("id", categoryId).getName();
            String screenName = AnalyticsTracker.ScreenName.DetailNews + "_" + url;
            AnalyticsTracker.sendScreenView(getContext(), screenName);

            DebugLog.debug(DebugLog.getCallerLocation(), "anchor_url=["  + url + "]");
            DebugLog.debug(DebugLog.getCallerLocation(), "title=["  + title + "]");

            Intent i = new Intent(getActivity(), WebDetailActivity.class);
            // CLEAR_TOP brings an existing WebDetailActivity in the task to the top instead of
            // stacking another one.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("WEB_TITLE", (title == null) ? "" : title);
            i.putExtra("WEB_URL", url);
            startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps back one entry only while the WebView shows a page outside the site pattern below; on
     * the site itself it does nothing. It loads the previous URL as a new navigation instead of
     * calling goBack, then clears outsideSite.
     */
    public void loadPreviousPage() {

        if (webView == null) {
            return;
        }

        if (webView.getUrl() == null) {
            return;
        }

        String regularExpression = "^http(s)?://(w{3}\\.|)+(portal.example)[\\w/:%#\\$&\\?\\(\\)~\\.=\\+\\-]*";

        if (webView.getUrl().matches(regularExpression)) {
            return;
        }

        WebBackForwardList list      = webView.copyBackForwardList();

        if (list == null) {
            return;
        }

        // getItemAtIndex returns null for an out-of-range index, so at current index 0 there is no
        // earlier entry and the method stops.
        if (list.getItemAtIndex(list.getCurrentIndex() - 1) == null) {
            return;
        }

        String           previousUrl = list.getItemAtIndex(list.getCurrentIndex() - 1).getUrl();

        if (!previousUrl.isBlank() && !previousUrl.isEmpty()) {

            webView.loadUrl(previousUrl);
            outsideSite = false;

        }

    }

    public void setListener(TabSwipeListener l) {listener = l;}

    public void setCallback(MultipleWebFragment.TouchInterceptListener callback) {
        this.callback = callback;
    }

    /**
     * Package-level access for ScrollCallbackAdapter. It returns null until setCallback has been
     * called.
     */
    static MultipleWebFragment.TouchInterceptListener getCallback(CategoryWebFragment fragment) {
        return fragment.callback;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onActivityCreated ****");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            super.onCreateView(inflater, container, savedInstanceState);
            // Returning null on failure leaves the fragment without a view, and the framework then
            // does not call onViewCreated.
            return inflater.inflate(R.layout.category_item_webview, container, false);
        } catch (Exception e) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView() ****");
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("queryClass", getClass().getName());
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onSaveInstanceState ****");

        if (outState == null) {
            return;
        }

        super.onSaveInstanceState(outState);
        if (webView == null) {
            return;
        }
        // Saves the WebView's back-forward state into the same bundle that onViewCreated later
        // passes to restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // refreshLayout is assigned in onViewCreated, so it is null here only when no view was
            // created.
            if (refreshLayout == null) {
                return;
            }
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(
                scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {

                        if (webView == null) {
                            return;
                        }

                        // At the top of the page, refresh is re-enabled only on the starting page
                        // (history of one or fewer). Any scroll away from the top disables it, so
                        // a downward pull scrolls the page instead.
                        if (webView.getScrollY() == 0) {
                            if (history.size() <= 1) {
                                refreshLayout.setEnabled(true);
                            }
                        } else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (refreshLayout == null) {
            return;
        }

        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle params   = getArguments();
        // getArguments must be non-null, which newInstance guarantees. getString returns null when
        // the adapter left out CATEGORY_URL for an empty URL.
        categoryId = params.getString("CATEGORY_ID");
        categoryUrl = params.getString("CATEGORY_URL");
        originalUrl = categoryUrl;

         refreshLayout   = (SwipeRefreshLayout) view.findViewById(R.id.refresh);

        webView             = (WebView) view.findViewById(R.id.webview1);

        webView.setVisibility(View.VISIBLE);
        progressBar     = (ProgressBar) view.findViewById(R.id.progress_bar);
        offlineText     = (TextView) view.findViewById(R.id.offline_text);
        offlineText.setText(getString(R.string.ERROR_MSG_NETWORK));
        // Tints the progress bar by the stored value. Only the default branch also colours the
        // refresh spinner, so values 1 to 3 leave the spinner as it is.
        switch (FileStorage.getDefaultValue()) {
            default: {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.colorPrimaryDark),
                        android.graphics.PorterDuff.Mode.SRC_IN);
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
                break;
            }
            case 1: {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.color_passport),
                        android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            }
            case 2: {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.color_fast),
                        android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            }
            case 3: {
                progressBar.getIndeterminateDrawable().setColorFilter(
                        getResources().getColor(R.color.color_dkan),
                        android.graphics.PorterDuff.Mode.SRC_IN);
                break;
            }
        }
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(() -> refresh());

        CategoryDao dao = CategoryDao.getInstance();
        String categoryName = dao.getNameCategory(categoryId);
        // Appends a fixed token to the platform's default user agent for every request this
        // WebView makes.
        String userAgent = WebSettings.getDefaultUserAgent(getContext()) + " NewsApp";

        settings = webView.getSettings();
        if (settings != null) {
            settings.setUserAgentString(userAgent);
            webView.setTag(categoryName);

            /* JavaScriptの有効化 */
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);

            /* ズーム機能の有効化 */
            settings.setBuiltInZoomControls(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // バーを表示
                progressBar.setProgress(newProgress);

                // ロード終了でバーを非表示
                if (refreshLayout.isRefreshing()) {
                    progressBar.setVisibility(View.GONE);
                    onProgressUpdate(newProgress * 100);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE) ;
                }
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams){

                // file upload callback (Android 5 (API 21) or more)
                if (((CategoryActivity) getActivity()).filePathCallback != null) {
                    ((CategoryActivity) getActivity()).filePathCallback.onReceiveValue(null);
                    ((CategoryActivity) getActivity()).filePathCallback = null;
                }
                ((CategoryActivity) getActivity()).filePathCallback = filePathCallback;

                Intent intent;
                if (Build.VERSION.SDK_INT >= 21){
                    intent = fileChooserParams.createIntent();
                } else { intent = null; }

                try {
                    // Widens the chooser to accept files of any type.
                    intent.setType("*/*");
                    getActivity().startActivityForResult(intent, 99/*REQUEST_SELECT_FILE*/);

                } catch (Exception e) {
                    e.printStackTrace();
                    ((CategoryActivity) getActivity()).filePathCallback = null;
                    return false;
                }
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            /**
             * ページをロードした後
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (refreshLayout != null) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        onRefreshDone();
                    }
                }

                /*
                ** クッキーのフラッシュ処理（Android 5以上）
                */
                if (Build.VERSION.SDK_INT >= 21) {
                    CookieManager.getInstance().flush();
                }

                if(url.equalsIgnoreCase(homeUrl)) {
                    // 動的なスタイル設定を行う
                    webView.loadUrl("javascript:(function() { " +
                            "var head = document.getElementsByClassName('search js-search')[0].style.height='130.0px'; " +
                            "})()");
                }
            }

            /**
             * ページの読み込み開始
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // ネットワークにつながっていたらトークンを確認し、つながっていなければ読み込みを中止する
                if (NetworkTypeDetector.getConnectionType(getContext(), Context.CONNECTIVITY_SERVICE, "phone") != 0) {
                    // トークンの有効性を確認し、エラーの場合は読み込みを中止する
                    new TokenCheckerInteractor(getContext(), false, getActivity()).request(new RequestCallback<TokenCheckerResponse>() {
                        @Override
                        public void onSuccess(TokenCheckerResponse response) {
                        }

                        @Override
                        public void onError(String errorMessage) {
                            webView.stopLoading();
                        }

                        @Override
                        public void onCancelRetry() {
                        }
                    });
                } else {
                    webView.stopLoading();
                }

                /*
                **  履歴を保持する処理
                */
                try {

                    // Starting the original URL resets history to it, and other http URLs not seen
                    // before are appended. For example, start then article gives a size of 2 and
                    // disables refresh until the start page loads again.
                    if (originalUrl.equals(url)) {
                        history.clear();
                        history.add(originalUrl.trim());
                    }

                    if (!history.contains(url)) {
                        if (url.contains("http")) {
                            history.add(url.trim());
                        }
                    }

                    if (history.size() > 1) {
                        // ジャンプした時は無効
                        refreshLayout.setEnabled(false);
                    } else {
                        // 履歴が1件以下の時

                        refreshLayout.setEnabled(true);

                        // On the starting page a refresh that is still running is also ended here.
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                                onRefreshDone();
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            /**
             * SSLエラーの処理
             */
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                try {

                    // The load is cancelled when either BaseApp flag is set. Otherwise a dialog
                    // lets the user decide through the handler, shown only while the fragment is
                    // attached and its activity is not finishing.
                    if (BaseApp.getInstance().isEnabled()) {
                        handler.cancel();
                    } else {
                        if (BaseApp.getInstance().isSubscribed()) {
                            handler.cancel();
                        } else {
                            if (isAdded() && !requireActivity().isFinishing()) {
                                WebLinkHandler.showSslErrorDialog(handler, error, requireActivity(), true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 各リンクの挙動定義
             */
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // The API 24+ variant runs the share-link check and then delegates to the string
                // overload, which repeats that check before the hit-test decision.
                String loadUrl = request.getUrl().toString();

                // WebViewでのUrl遷移
                DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");

                if (loadUrl.endsWith("auth/update?menu=cluboff") || loadUrl.endsWith("auth/update")) {
                    // 特別な処理は行わない
                } else if (loadUrl.endsWith("price_navi")) {
                    // 特別な処理は行わない
                }

                // LINEシェアにMATCHしたら、以降の処理を行わない
                if (WebLinkHandler.openLineShare(loadUrl, getContext())) { return true; }

                // 表示モードを取得
                view.getHitTestResult().getType();

                return shouldOverrideUrlLoading(view, loadUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // WebViewでのUrl遷移
                DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");

                if (url.endsWith("auth/update?menu=cluboff") || url.endsWith("auth/update")) {
                    // 特別な処理は行わない
                } else if (url.endsWith("price_navi")) {
                    // 特別な処理は行わない
                }

                // LINEシェアにMATCHしたら、以降の処理を行わない
                if (WebLinkHandler.openLineShare(url, getContext())) { return true; }

                // 表示モードを取得
                int hitTestResultType = webView.getHitTestResult().getType();

                // The hit-test type is nonzero (UNKNOWN_TYPE is 0) when the navigation follows a
                // touched link or image. User taps therefore open the detail activity, while
                // navigations by script or redirect (type 0) stay in this WebView.
                if (hitTestResultType > 0) {
                    // ニュース詳細カテゴリ
                    openDetailPage(url);
                    // trueを戻すことで、通常のWebView処理を行わないようにする
                    return true;
                }

                return false;
            }

        });

        // Allows inspecting the WebView's content from a desktop debugger, in debug builds only.
        if(AppBuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // ネットワークにつながっている場合は履歴とキャッシュをクリアしてから読み込む
        if (NetworkTypeDetector.getConnectionType(getContext(), Context.CONNECTIVITY_SERVICE, "phone") != 0) {
            // When online, history and cache are cleared first, so the category starts fresh each
            // time its view is created.
            try {
                webView.clearHistory();
                webView.clearCache(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            offlineText.setVisibility(View.GONE);

            // The URL loads only if the page is already visible and not yet loaded. Otherwise
            // setUserVisibleHint loads it once the page becomes visible.
            if ((getUserVisibleHint() && !urlLoaded)) {
                webView.loadUrl(categoryUrl);
                urlLoaded = true;
            }
        } else {
            offlineText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // When offline, cached content is preferred and the network is used only when nothing
            // is cached. The page loads regardless of visibility and urlLoaded stays false.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(categoryUrl);
        }

        if (savedInstanceState != null) {
            // Applied after the load started above, using the bundle filled by
            // onSaveInstanceState.
            webView.restoreState(savedInstanceState);
        }

        webView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // 戻る処理
                WebBackForwardList history = webView.copyBackForwardList();
                // Releasing Back while the WebView can go back steps back inside it and consumes
                // the event. Otherwise false leaves Back to the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (webView.canGoBack())) {
                    if (history.getSize() > 0) {
                        webView.goBack();
                        return true;
                    }
                }

                return false;
            }

        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** setUserVisibleHint ****");
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && webView != null) {
            if (NetworkTypeDetector.getConnectionType(getContext(), Context.CONNECTIVITY_SERVICE, "phone") != 0) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                if (!urlLoaded) {
                    webView.loadUrl(categoryUrl);
                    urlLoaded = true;
                }
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.loadUrl(categoryUrl);
            }
        }
    }

    private void refresh() {
        // The spinner starts first so that the page callbacks see isRefreshing and stop it when
        // the reload begins or finishes.
        refreshLayout.setRefreshing(true);
        webView.reload();
        onRefreshStarted();
    }

    private void onRefreshStarted() {
    }

    private void onRefreshDone() {
    }

    private void onProgressUpdate(int progress) {
    }

    /**
     * Copies the current value under the fixed key onto the category URL, then writes type under
     * that key. The fixed key is the one getSiteCookie reads.
     */
    private void setCookies(String type) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(categoryUrl, getSiteCookie());
        manager.setCookie("kyoto", type);

        if (Build.VERSION.SDK_INT >= 21){
            manager.setAcceptThirdPartyCookies(webView,true);
            manager.flush();
        }
    }

}
