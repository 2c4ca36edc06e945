/*
 * Shows a page in a WebView with JavaScript, DOM storage and zoom enabled, taking its title and
 * address from the MENU_ABOUT_TITLE and MENU_ABOUT_URL intent extras. The page loads only when a
 * network connection is detected; otherwise an offline message is shown. Tapped tel: and mailto:
 * links are handed to the dialer and to mail apps, and other links go to
 * WebLinkHandler.openLineShare. The back key finishes with RESULT_OK, and so does the toolbar home
 * button once WebView history is exhausted.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.web;

import androidx.annotation.RequiresApi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.WebLinkHandler;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

public class WebLicenseActivity extends BaseActivity {
  private AppBarLayout appBar;

  private WebView webView = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_license);

    Bundle bundle = getIntent().getExtras();
    // Without extras nothing below runs, webView stays null and the home handler closes the screen
    // directly.
    if (bundle == null)  return;

    // Missing extras default to empty strings, so the title is blank and, when online, loadUrl
    // receives an empty address.
    String title = bundle.getString("MENU_ABOUT_TITLE", "");
    String url = bundle.getString("MENU_ABOUT_URL", "");
    DebugLog.debug(DebugLog.getCallerLocation(), "MENU_ABOUT_TITLE=[" + title + "]");
    DebugLog.debug(DebugLog.getCallerLocation(), "MENU_ABOUT_URL=[" + url + "]");

    appBar = (AppBarLayout) findViewById(R.id.appbar);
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

    webView = (WebView) findViewById(R.id.webview1);
    webView.setWebViewClient(new WebViewClient());
    // 表示領域の比率
    webView.getSettings().setLoadWithOverviewMode(true);
    // コンテンツのサイズに合わせて拡大縮小
    webView.getSettings().setUseWideViewPort(true);
    //ズームコントロールの有効化
    webView.getSettings().setBuiltInZoomControls(true);
    //Javascriptの有効化
    webView.getSettings().setJavaScriptEnabled(true);
    // localStorage機能ONにする
    webView.getSettings().setDomStorageEnabled(true);
    webView.setWebChromeClient(new WebChromeClient(){
      @Override
      public void onProgressChanged(WebView view, int progress){
        ProgressBar pro = (ProgressBar) findViewById(R.id.progress_bar);
        pro.setProgress(progress);
        // The bar hides at 100 and reappears for any lower value, so a later navigation shows it
        // again.
        if (progress == 100) {
          pro.setVisibility(View.GONE);
        } else {
          pro.setVisibility(View.VISIBLE);
        }
      }
    });

    //判断当前有没联网
    TextView offlineText = (TextView)findViewById(R.id.offline_text);
    offlineText.setText(getString(R.string.ERROR_MSG_NETWORK));
    int connectionType = NetworkTypeDetector.getConnectionType(this, Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE);
    // A connection type of 0 is treated as offline: the network message is shown, the bar is
    // hidden and nothing is loaded.
    if( connectionType != 0 ) {
      offlineText.setVisibility(View.GONE);
      webView.loadUrl(url);
    } else {
      offlineText.setVisibility(View.VISIBLE);
      ProgressBar pro = (ProgressBar) findViewById(R.id.progress_bar);
      pro.setVisibility(View.GONE);
    }

    // Replaces the plain client set above; returning true tells the WebView not to load the
    // address itself.
    webView.setWebViewClient(new WebViewClient() {
      @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String nowUrl = request.getUrl().toString();
        if( nowUrl != null ) {
          // tel: opens the dialer with the number filled in rather than placing a call, and
          // mailto: opens a compose target through ACTION_SENDTO; both return true so the WebView
          // does not try to load them.
          if (nowUrl.startsWith("tel:")) {
            Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse(nowUrl));
            startActivity(intentTel);
            return true;
          } else if(nowUrl.startsWith("mailto:")) {
            Intent intentTel = new Intent(Intent.ACTION_SENDTO, Uri.parse(nowUrl));
            startActivity(intentTel);
            return true;
          }
        } else {
          return false;
        }

        return WebLinkHandler.openLineShare(nowUrl, WebLicenseActivity.this);
      }
      // Applies the same tel:, mailto: and fallback rules as the request-based overload, so links
      // behave alike whichever form the WebView calls; a null address returns false and the
      // WebView loads normally.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");

        if (null != url) {
          if (url.startsWith("tel:")) {
            Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intentTel);
            return true;
          } else if(url.startsWith("mailto:")) {
            Intent intentTel = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intentTel);
            return true;
          } else {
            return WebLinkHandler.openLineShare(url, WebLicenseActivity.this);
          }
        } else {
          return false;
        }
      }
    });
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
    // super runs for every key but its result is dropped; back always ends the screen with
    // RESULT_OK, and other keys report false.
    super.onKeyDown(keyCode, event);
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishWithResult();
      return true;
    }
    return false;
  }

  /**
   * Sets RESULT_OK with an empty intent before finishing, so the caller gets a result from both
   * the back key and the home button.
   */
  private void finishWithResult() {
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
   
    DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");
    
    // The item stays disabled for 500 ms, so a fast double tap cannot go back twice or finish
    // twice.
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
        // Goes back in page history when possible; otherwise the screen closes with RESULT_OK, the
        // same result the back key gives.
        if ((backForwardList == null || backForwardList.getSize() <= 0) || !webView.canGoBack()) {
          finishWithResult();
        } else {
          webView.goBack();
        }
      } else {
        finishWithResult();
      }
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }
}
