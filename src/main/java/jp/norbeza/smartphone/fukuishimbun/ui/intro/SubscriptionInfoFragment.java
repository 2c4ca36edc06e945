/*
 * Shows the auto-renewing subscription terms in a WebView loaded from the
 * NorbeZaSiteAutoRenewableURL manifest meta-data, and lets the pay button be enabled only once the
 * user scrolls to the bottom. onCreateView switches payment on at the host's payment controller
 * and wires the toolbar back arrow to WebView history first. It also swaps between a progress bar
 * and the content as the page loads. When the network check reports no connection, an offline
 * message stands in for the page.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.intro;

import androidx.annotation.RequiresApi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import jp.norbeza.smartphone.fukuishimbun.ui.process.ProcessActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.WebLinkHandler;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

public class SubscriptionInfoFragment extends Fragment {

    /**
     * Three slots that onDestroyView recycles and clears.
     */
    private Bitmap[] bitmaps = new Bitmap[3];
    /**
     * These view references are set in onCreateView and read by the WebView and scroll callbacks.
     */
    private Button payButton = null;
    private ProgressBar progressBar = null;
    private TableLayout tableLayout = null;
    private NestedScrollView scrollView = null;
    private WebView webView = null;

    /**
     * Any failure is caught and gives the empty string, such as a missing meta-data bundle or a
     * key with no value; loadUrl then receives that empty string.
     */
    private String getAutoRenewableUrl() {
        String autoRenewableUrl = "";
        ApplicationInfo ai;

        try {
            ai = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData.get("NorbeZaSiteAutoRenewableURL");
            autoRenewableUrl = value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return autoRenewableUrl;
    }

    /**
     * Does nothing unless the host is a ProcessActivity. It runs from onCreateView, so payment is
     * switched on each time the view is built.
     */
    public void enablePayment() {
        if (getActivity() instanceof ProcessActivity) {
            ((ProcessActivity) getActivity()).getPaymentController().setPaymentEnabled(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_subscription_info, container, false);
        String autoRenewableUrl = getAutoRenewableUrl();
        enablePayment();
        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        // The back arrow first steps back through the page history. Only when the WebView cannot
        // go back does it hand back to the activity, which pops this fragment off the back stack
        // when it was added that way.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (webView != null) {
                        WebBackForwardList webList = webView.copyBackForwardList();
                        if (webList != null && webList.getSize() > 0 && webView.canGoBack()) {
                            webView.goBack();
                            return;
                        }
                    }
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView tv = layout.findViewById(R.id.toolbar_title);
        tv.setText("定期購読について");
        webView = (WebView) layout.findViewById(R.id.webview1);
        // This plain client is replaced by the custom one set further down. The settings fit the
        // page to the screen width and allow zoom, JavaScript and DOM storage.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        tableLayout = (TableLayout) layout.findViewById(R.id.tbLayout);

        // Progress 100 counts as loaded: the view scrolls to the top, the bar hides, and the table
        // and toolbar show. Any lower value hides the content again, so following a link hides it
        // until that load finishes. scrollView is assigned further down this method.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressBar == null)
                    return;

                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    scrollView.scrollTo(0, 0);
                    progressBar.setVisibility(View.GONE);
                    tableLayout.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    tableLayout.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                }
            }
        });

        // Both overloads share one rule: tel: opens the dialer and mailto: opens a mail composer.
        // Any other URL goes to WebLinkHandler.openLineShare, and a true result keeps the WebView
        // from loading it. The String form serves platform versions that do not call the request
        // form.
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url != null) {
                    if (url.startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        return true;
                    }
                    if (url.startsWith("mailto:")) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                        return true;
                    }

                    return WebLinkHandler.openLineShare(url, getContext());
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");
                if (url != null) {
                    if (url.startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                        return true;
                    }
                    if (url.startsWith("mailto:")) {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                        return true;
                    }

                    return WebLinkHandler.openLineShare(url, getContext());
                }
                return false;
            }
        });

        TextView messageView = (TextView) layout.findViewById(R.id.offline_text);
        messageView.setText(getString(R.string.ERROR_MSG_NETWORK));
        // ネットワーク接続チェックをする
        int connectionType = NetworkTypeDetector.getConnectionType(getContext(), Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE);
        if (connectionType != 0) {
            // インターネットにアクセスできる時は、Webページを読み出し
            messageView.setVisibility(View.GONE);
            webView.loadUrl(autoRenewableUrl);
        } else {
            messageView.setVisibility(View.VISIBLE);
            // オフラインの場合
            ProgressBar pb = (ProgressBar) layout.findViewById(R.id.progress_bar);
            pb.setVisibility(View.GONE);
        }

        TextView tv1 = layout.findViewById(R.id.tvDetails);
        tv1.setText("下までスクロールして、必ず全文お読みください。");

        // Kept in a field so the scroll listener can enable it. Its clicks go to the host, and
        // that cast throws ClassCastException under any host that is not a ProcessActivity.
        payButton = (Button) layout.findViewById(R.id.buttonPay);
        scrollView = (NestedScrollView) layout.findViewById(R.id.scrollView1);
        if (scrollView != null) {
            // The pay button's background and enabled state are changed only from this listener,
            // and it never turns the button back off.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // Webがロードされるまでは動作しない
                    if (progressBar.getVisibility() == View.VISIBLE)
                        return;
                    try {
                        // diff is the distance left between the content's bottom and the visible
                        // bottom. For example, a child bottom of 2000, a height of 800 and a
                        // scrollY of 1200 give a diff of 0, so the button is enabled.
                        View view = scrollView.getChildAt(0);
                        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                        // if diff is zero or less, then the bottom has been reached
                        if (diff <= 0) {

                            // アクティブ化
                            if (payButton != null) {
                                payButton.setBackground(getResources().getDrawable(R.drawable.button_style));
                                payButton.setEnabled(true);
                            }

                        }
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                    }
                }
            });
        }

        // 購読開始ボタン
        payButton.setOnClickListener((ProcessActivity) getActivity());

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles any filled slot and nulls every slot, even after a failed recycle.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    try {
                        bitmaps[i].recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bitmaps[i] = null;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the class name each time the fragment resumes.
        DebugLog.debug("queryClass", this.getClass().getName());

    }
}
