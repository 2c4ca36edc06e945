/*
 * Shows the terms of use in a WebView and keeps the agree button disabled until the reader scrolls
 * to the end. onCreate takes the title from resources and the page address from manifest
 * meta-data, and loads the page only when a network connection is detected. Each time a page
 * finishes loading, the chrome client disables the button. A scroll listener enables it again once
 * the scroll view reaches its bottom. Tapping the enabled button clears the first-launch
 * preference, opens ProcessActivity and finishes with RESULT_OK, while the toolbar home button
 * steps back through WebView history before closing.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.web;

import androidx.annotation.RequiresApi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.process.ProcessActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.WebLinkHandler;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

public class TermsActivity extends BaseActivity {
  private AppBarLayout appBar;

  private String pendingUrl = "";
  private WebView webView;
  private boolean initialized = false;
  private String lastVisitedUrl = "";
  private boolean offline = false;

  String title;
  String termsUrl;
  private boolean titleReceived = false;

  /**
   * Assigned in onCreate before the page load starts, so the progress callback that scrolls it to
   * the top finds it set.
   */
  NestedScrollView scrollView = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms_service);

    Bundle bundle = getIntent().getExtras();
    // Without intent extras nothing below runs: no views are bound and webView stays null, which
    // the home-button handler allows for.
    if (bundle == null)  return;

    title = this.getResources().getString(R.string.information_terms_of_use);
    // Empty when the meta-data key is missing; see getMetaDataValue.
    termsUrl = this.getMetaDataValue("NorbeZaSiteTermsURL");

    DebugLog.debug(DebugLog.getCallerLocation(), "MENU_ABOUT_TITLE=[" + title + "]");
    DebugLog.debug(DebugLog.getCallerLocation(), "MENU_ABOUT_URL=[" + termsUrl + "]");

    appBar = (AppBarLayout) findViewById(R.id.appbar);
    // Values 1 to 3 each pick their own app bar colour; any other value falls back to
    // colorPrimaryDark.
    int theme = FileStorage.getDefaultValue();
    switch (theme){
      case 1: appBar.setBackgroundColor(getResources().getColor(R.color.color_passport)); break;
      case 2: appBar.setBackgroundColor(getResources().getColor(R.color.color_fast)); break;
      case 3 : appBar.setBackgroundColor(getResources().getColor(R.color.color_dkan)); break;
      default: appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
      actionBar.setDisplayHomeAsUpEnabled(true);
      TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
      toolbarTitle.setText(title);
    }

    Button btn = (Button) findViewById(R.id.btnClick);

    // The click records that the first launch is over, starts ProcessActivity with LOGOUT set, and
    // closes this screen with RESULT_OK; if any step throws, the exception is printed and the
    // screen stays open.
    btn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        try {
          AppPreferences mPref = AppPreferences.getInstance();
          mPref.setFirstTimeLaunch(false);
          Intent intent = new Intent(getApplication(), ProcessActivity.class);
          intent.putExtra("LOGOUT", true);
          startActivity(intent);
          finishWithResult();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });

    webView = (WebView) findViewById(R.id.webview1);
    // Replaced at the end of onCreate by the client that handles SSL errors and link taps.
    webView.setWebViewClient(new WebViewClient());
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setBuiltInZoomControls(true);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        ProgressBar pro = (ProgressBar) findViewById(R.id.progress_bar);
        pro.setProgress(progress);
        // At 100 per cent the scroll view jumps to the top and the agree button is greyed out and
        // disabled, so every finished load, a reload included, makes the reader scroll to the end
        // again.
        if (progress == 100) {
          scrollView.scrollTo(0, 0);
          pro.setVisibility(View.GONE);
          btn.setBackground(getResources().getDrawable(R.drawable.button_agree));
          btn.setEnabled(false);
        } else {
          pro.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String currenttitle) {
        super.onReceivedTitle(view, currenttitle);

        if (view == null) { return; }

        titleReceived = true;

        if (titleReceived) {
          titleReceived = true;
          return;
        }

        String url = view.getUrl();
        Boolean isTerms = isTermsUrl(url);

        if (isTerms) {
          if (pendingUrl.equals("") || offline){
            pendingUrl = url;
            offline = false;
          } else {
            // Activityを立ち上げる
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
          }
        } else { //Terms以外の場合
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          view.getContext().startActivity(intent);
          offline = true;
          webView.loadUrl(termsUrl);
          lastVisitedUrl = url;
        }
      }
    });

    scrollView = (NestedScrollView) findViewById(R.id.scrollView1);
    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        // True when the bottom edge of the scroll view's first child is inside the visible area,
        // e.g. child bottom 2400, view height 1600, scrollY 800 gives 2400 <= 2400 and enables the
        // button.
        if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
          btn.setBackground(getResources().getDrawable(R.drawable.button_style));
          btn.setEnabled(true);
        }
      }
    });

    //判断当前有没联网
    TextView offlineText = (TextView)findViewById(R.id.offline_text);
    offlineText.setText(getString(R.string.ERROR_MSG_NETWORK));
    int connectionType = NetworkTypeDetector.getConnectionType(this, Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE);
    // A connection type of 0 is treated as offline: the network message stays visible, the
    // progress bar is hidden and no page is loaded.
    if( connectionType != 0 ) {
      offlineText.setVisibility(View.GONE);
      offline = true;
      webView.loadUrl(this.termsUrl);
    } else {
      offlineText.setVisibility(View.VISIBLE);
      ProgressBar pro = (ProgressBar) findViewById(R.id.progress_bar);
      pro.setVisibility(View.GONE);
    }

    // For shouldOverrideUrlLoading, true keeps the WebView from loading the address itself, so
    // WebLinkHandler.openLineShare decides whether a tapped link stays here; SSL errors reach the
    // dialog only while the activity is not finishing.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (!isFinishing()) {
          WebLinkHandler.showSslErrorDialog(handler, error, TermsActivity.this, false);
        }
      }
      @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String nowUrl = request.getUrl().toString();

        return WebLinkHandler.openLineShare(nowUrl, TermsActivity.this);
      }
    });
  }

  /**
   * AndroidManifest.xmlのmeta-dataから指定された値を取得します。ない場合は空文字を返します。
   */
  private String getMetaDataValue(String name) {
    // A missing metaData bundle or an absent key makes toString throw a NullPointerException,
    // which is caught, so the method returns this empty string instead of failing.
    String value = "";
    try {
      ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
      value = appInfo.metaData.get(name).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * True only for an exact string match with the configured terms address or one fixed alternate
   * address; a trailing slash or a different query makes it false.
   */
  private boolean isTermsUrl(String url) {
    boolean isTerms = false;
    if (url.equals(this.termsUrl) || url.equals("https://newspaper.example/hp/blankdetail.php?f_jun=36")) {
      isTerms = true;
    }
    return isTerms;
  }

  @Override
  protected void initData() {
    this.initBaseViews();
  }

  @Override
  protected void initViews() {
  }

  @Override
  protected void setLoading(boolean isLoading) {
  }

  /**
   * 戻るボタンが押されたときにも結果を返します。
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // super runs for every key but its result is ignored: back is always consumed with RESULT_OK,
    // and any other key reports false.
    super.onKeyDown(keyCode, event);
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishWithResult();
      return true;
    }
    return false;
  }

  private void finishWithResult() {
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
   
    DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");
    
    // Disabling the item for 500 ms, on a Handler tied to the current thread's looper, keeps a
    // quick double tap from running the action twice.
    item.setEnabled(false);
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        item.setEnabled(true);
      }
      }, 500);

    int id = item.getItemId();

    if (id == android.R.id.home) {
      if (webView != null) {
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        // With no history or nothing to go back to, home closes the screen with plain finish(),
        // which, unlike the back key, sets no result here.
        if ((backForwardList == null || backForwardList.getSize() <= 0) || !webView.canGoBack()) {
          finish();
        } else {
          webView.goBack();
        }
      } else {
        finish();
      }
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }
}
