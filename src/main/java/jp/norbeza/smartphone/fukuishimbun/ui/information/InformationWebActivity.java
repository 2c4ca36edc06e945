/*
 * Shows one web page in a WebView, taking its toolbar title and URL from the MENU_ABOUT_TITLE and
 * MENU_ABOUT_URL extras set by InformationActivity. onCreate ties a progress bar to page loading
 * and sends tel:, mailto: and WebLinkHandler-accepted links out of the WebView. It loads the page
 * only when a connection is detected and shows an offline message otherwise. The up button walks
 * back through the WebView history before it closes the screen, and onResume recolors the status
 * bar and app bar from a value kept in FileStorage.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.information;

import androidx.annotation.RequiresApi;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;

import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.WebLinkHandler;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

public class InformationWebActivity extends AppCompatActivity {

	private WebView webView = null;
	private AppBarLayout appBar;

    private void applyStatusBarColor(int resourceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, resourceId));
        }
    }

	protected void applyTheme() {
        UserDao userDao;
        userDao = UserDao.getInstance();
        userDao.getUserId();

        applyStatusBarColor(R.color.colorPrimaryDark);

        int color = getResources().getColor(R.color.colorPrimaryDark);
        appBar.setBackgroundColor(color);

		// The colors set just above are replaced here: values 1, 2 and 3 each pick their own color
		// resource, and any other value falls back to colorPrimaryDark.
		int theme = FileStorage.getDefaultValue();

		switch (theme) {
			case 1:
				applyStatusBarColor(R.color.color_passport);
				appBar.setBackgroundColor(getResources().getColor(R.color.color_passport));
				break;
			case 2:
				applyStatusBarColor(R.color.color_fast);
				appBar.setBackgroundColor(getResources().getColor(R.color.color_fast));
				break;
			case 3:
				applyStatusBarColor(R.color.color_dkan);
				appBar.setBackgroundColor(getResources().getColor(R.color.color_dkan));
				break;
			default:
				applyStatusBarColor(R.color.colorPrimaryDark);
				appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_information_web);
		// appBar is looked up before the extras check, so applyTheme in onResume still has it when
		// onCreate returns early.
		appBar = (AppBarLayout) findViewById(R.id.appbar);

		Bundle bundle = this.getIntent().getExtras();
		// Without extras, setup stops here: webView stays null and the toolbar is not installed;
		// onOptionsItemSelected handles the null webView.
		if(bundle == null) {
			return;
		}
		// Missing keys default to empty strings, so title and url are never null.
		String title = bundle.getString("MENU_ABOUT_TITLE", "");
		String url = bundle.getString("MENU_ABOUT_URL", "");

		DebugLog.debug(DebugLog.getCallerLocation(), "MENU_ABOUT_TITLE=[" + title + "]");
		DebugLog.debug(DebugLog.getCallerLocation(), "MENU_ABOUT_URL=[" + url + "]");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
		this.setSupportActionBar(toolbar);

		androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

			TextView titleTxt = (TextView)findViewById(R.id.toolbar_title);
			titleTxt.setText(title);
		}

		this.webView = (WebView)this.findViewById(R.id.webview1);
		// This client is replaced by the one set further down, and that later client is the one
		// that routes links.
		this.webView.setWebViewClient(new WebViewClient());
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setUseWideViewPort(true);
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is hidden only when loading reaches 100 and is shown again for any lower
				// value, for example when the next page starts loading.
				ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
				progressBar.setProgress(progress);
				if(progress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String URL = request.getUrl().toString();
				if (URL != null) {
					// Dial and mail links open the matching app through an intent and return true,
					// so the WebView does not try to load them.
					if (URL.startsWith("tel:")) {
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(URL)));

						return true;
					}

					if (URL.startsWith("mailto:")) {
						startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(URL)));

						return true;
					}

					// Returns true when WebLinkHandler handles the URL itself; any other URL
					// returns false and the WebView loads it.
					if (WebLinkHandler.openLineShare(URL, InformationWebActivity.this)) {
						return true;
					}
					return false;
				}
				return false;
			}
		});

		TextView offlineText = (TextView) findViewById(R.id.offline_text);
		offlineText.setText(getString(R.string.ERROR_MSG_NETWORK));

		// オフライン判定
		if(NetworkTypeDetector.getConnectionType(this, "connectivity", "phone") != 0) {

			offlineText.setVisibility(View.GONE);

			this.webView.loadUrl(url);
		} else {

            offlineText.setVisibility(View.VISIBLE);
			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}

		if (this.webView != null) {
			WebBackForwardList history = this.webView.copyBackForwardList();
			// Goes back one page while the history allows it; once there is nothing to go back to,
			// the up button finishes the screen.
			if(history != null && history.getSize() > 0 && this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				this.finish();
			}
		} else {
			this.finish();
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		DebugLog.debug("queryClass", this.getClass().getName());

		applyTheme();
	}
}
