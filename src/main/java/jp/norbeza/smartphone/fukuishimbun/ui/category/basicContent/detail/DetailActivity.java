/*
 * Shows one stored news article in a WebView. onCreate finds the article by the news id and
 * category id passed in the intent, marks it read, and fills placeholder tokens in an HTML
 * template from assets with its title, category, date, body and thumbnail. When banner ads are
 * enabled and the body has a paragraph break, the body is split: the first part stays in the main
 * WebView and the rest goes into a second template in a second WebView, with ad containers between
 * them. After each page loads, the stored font size is applied to both views through JavaScript.
 * The first photo is shown from a local cache file or fetched through the presenter. Leaving the
 * screen returns the news id and a font-changed flag to the caller.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail;

import androidx.annotation.RequiresApi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.library.Admob.AdEventListener;
import jp.norbeza.smartphone.fukuishimbun.library.Admob.AdmobAdProvider;
import jp.norbeza.smartphone.fukuishimbun.model.Advertise;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.WebDetailActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.photoPreview.PhotoViewPagerActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.RadioColorHelper;
import jp.norbeza.smartphone.fukuishimbun.widget.ReadProgressHelper;
import jp.norbeza.smartphone.fukuishimbun.widget.SegmentedGroup;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeTouchListener;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

@SuppressLint("SetJavaScriptEnabled")
public class DetailActivity extends BaseActivity<DetailPhotoPresenter> implements DetailCallbacks.ImageDownloadListener {

    /**
     * Multipliers in rem for the three font sizes. The stored font index is 1-based, so it is read
     * as index minus one: index 2 gives "1.05", which becomes a font size of 1.05rem.
     */
    private static final String[] fontScales = new String[]{ "0.9", "1.05", "1.2" };

    private static final String[] fontScalesAlt = new String[]{ "1.05", "1.2", "1.35" };

    private WebView contentWebView;
    /**
     * File-chooser callback that a page is waiting on. Both WebViews' chrome clients set it, and
     * onActivityResult answers and clears it for request code 99.
     */
    private ValueCallback<Uri[]> fileCallback;

    private Article article;
    private AppBarLayout appBar;
    private ArticleDao articleDao;
    private String userId;
    private int userKind;
    private int readCount;
    private SegmentedGroup fontSizeGroup;
    /**
     * Set whenever the reader picks a size with the segmented buttons. finishWithResult sends it
     * back as "is_detail_font_change" and then clears it.
     */
    private boolean fontChanged = false;
    /**
     * Makes onResume send the screen-view event only once for each activity instance, not on every
     * return to the foreground.
     */
    private boolean resumeLogged = false;

    private AdmobAdProvider adLoader;
    private String categoryId;
    private WebView bodyWebView;
    /**
     * True when hasSeparator found a break in the body. It decides whether the body is split
     * across two WebViews and whether the second view gets font changes.
     */
    private Boolean bodyHasSeparator = false;
    private Boolean adEnabled = false;
    private ProgressBar progressBar = null;
    /**
     * Holds the second template read from assets, and then that template with the body tail filled
     * in. Link handling in the second view reads it when a link is tapped.
     */
    private String bodyHtml = "";
    private Boolean adMidEnabled = false;
    private Boolean adEndEnabled = false;
    /**
     * The break string that hasSeparator chose ("</p><p>" or "<br /><br />"). trimBodyHead and
     * bodyTail split on it, so hasSeparator must run first.
     */
    private String separator = "";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // 背景色切り替え
        appBar = (AppBarLayout)findViewById(R.id.appbar);
        // The app bar color follows the value FileStorage.getDefaultValue returns. Values other
        // than 1, 2 and 3 fall back to colorPrimaryDark.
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
                break;
        }

        adEnabled = false;
        adMidEnabled = false;
        adEndEnabled = false;
        articleDao = new ArticleDao();
        fontChanged = false;
        resumeLogged = false;
        Toolbar toolbar = (Toolbar)findViewById(R.id.artile_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar = getSupportActionBar();

        RadioButton radioButtonSmall = (RadioButton)findViewById(R.id.fontBtnSmall);
        RadioButton radioButtonMiddle = (RadioButton)findViewById(R.id.fontBtnMiddle);
        RadioButton radioButtonBig = (RadioButton)findViewById(R.id.fontBtnLarge);

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            this.fontSizeGroup = (SegmentedGroup)findViewById(R.id.segmented_group);
            // Font index is 1 to 3 (small, middle, large). Without a stored user the middle size,
            // 2, is preselected.
            int selectedIndex = UserDao.getInstance().getRealmUser() == null ? 2 : UserDao.getInstance().getFontSize();
            fontSizeGroup.check(WidgetUtils.getFontButtonId(selectedIndex));

            // 切り替えボタン色分け
            int colorSelected = getResources().getColor(R.color.color_passport);
            int colorUnselected = getResources().getColor(R.color.color_fast);
            int colorPrimary = getResources().getColor(R.color.colorFontSize);
            int colorContent = getResources().getColor(R.color.colorFontSizeSelect);
            int colorWhite = getResources().getColor(R.color.color_dkan);
            // Colors the three buttons so that the one matching selectedIndex looks selected
            // before any listener is attached.
            RadioColorHelper.applyColorsByIndex(selectedIndex, radioButtonSmall, radioButtonMiddle, radioButtonBig, colorSelected, colorUnselected, colorPrimary, colorContent, colorWhite);

            // The listener is attached after the initial check() call, so preselecting a button
            // does not persist the size or set fontChanged.
            fontSizeGroup.setOnCheckedChangeListener((group, checkedId) -> onFontButtonChecked(radioButtonSmall, radioButtonBig, radioButtonMiddle, group, checkedId));
        }

        // A missing extra comes back as -1, so any negative id stops setup before any WebView is
        // configured.
        int newsId = getIntent().getIntExtra("news_id", -1);
        DebugLog.debug(DebugLog.getCallerLocation(), "newsId=[" + newsId + "]");
        if (newsId < 0) {
            DebugLog.error(DebugLog.getCallerLocation(), "newsId is null.");
            return;
        }

        // 記事データがない場合
        if (ArticleDao.getInstance().getAllArticleNotDeleted().size() <= 0) {
            return;
        }

        categoryId = getIntent().getStringExtra("category_id");
        CategoryDao categoryDao = new CategoryDao();
        Category category = categoryDao.getCategoryById(categoryId);

        // カテゴリがDBから削除された場合画面遷移
        if (category == null) {
            // The category no longer exists, so the reader is sent to the category list with this
            // fixed category id and this screen closes.
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("category_id", "87000000");
            startActivity(intent);
            this.finish();
            return;
        }

        List<Article> list = category.getListNews();
        // Compares the string form of the intent id with each stored id. For example, extra 123
        // matches a stored "123", but a stored "0123" would not match.
        for (int i = 0; i < list.size(); i++) {
            Article item = list.get(i);
            if (item.getNewsId().equals(String.valueOf(newsId))) {
                article = list.get(i);
                break;
            }
        }

        // The article is not in this category's list, so the reader is sent back to the list for
        // the same category.
        if (article == null) {
            DebugLog.error(DebugLog.getCallerLocation(), "article data is null.");
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("category_id", categoryId);
            startActivity(intent);
            this.finish();
            return;
        }

        try {
            if (adEnabled || adMidEnabled || adEndEnabled) progressBar = (ProgressBar) findViewById(R.id.progress_bar);

            if (adEnabled || adMidEnabled || adEndEnabled) {
                // 改行コードを<br />に変換
                String body = article.getBody().replace("\n", "<br />");
                bodyHasSeparator = this.hasSeparator(body);

                adLoader = new AdmobAdProvider(this);

                loadAds(bodyHasSeparator);
            }

            DebugLog.debug(DebugLog.getCallerLocation(), "**** title == " + article.getHead());

            // 既読処理
            userId = UserDao.getInstance().getUserId();
            userKind = UserDao.getInstance().getUserKind();
            readCount = AppPreferences.getInstance().getCount(userId);
            if (userKind == 2) {
                if (!article.isRead() && readCount < 20) {
                    ReadProgressHelper.markReadAndNotify(21, readCount, userId, this);
                }
            } else {
                if (userKind == 1) {
                    if (!article.isRead() && readCount < 10) {
                        ReadProgressHelper.markReadAndNotify(11, readCount, userId, this);
                    }
                }
            }

            // The isRead checks above must come before the flag is set here, otherwise the unread
            // test would always see a read article.
            if (!article.isRead()) {
                articleDao.setReadFlag(article, true);
            }
            UserDao.getInstance().addNewsId(article.getNewsId());

            // Creates contentWebView. The client, touch listener and loading further down rely on
            // this having run.
            setupContentWebView();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        if (adEnabled || adMidEnabled || adEndEnabled) {
            if (bodyHasSeparator == true) {
                // The second WebView is set up and its template loaded only when the body will be
                // split.
                setupBodyWebView();

                try (InputStream inputStream = getApplicationContext().getAssets().open("html/article_body.html");
                     BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
                  bodyHtml = readAll(reader);
                }
                catch (Exception ex) {
                  ex.printStackTrace();
                }
            }
        }

        // read page html
        String html = "";
        // readAll drops line breaks, so the template arrives as one line. Any newline-sensitive
        // content in it is joined together.
        try (InputStream inputStream = getApplicationContext().getAssets().open("html/index.html");
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            html = readAll(reader);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An unreadable or empty template leaves the WebView unloaded.
        if (html.isEmpty()) {
            DebugLog.error(DebugLog.getCallerLocation(), "assets html is null.");
            return;
        }

        try {
            // The thumbnail goes into the page as a data URI. The Base64 text is percent-encoded,
            // so '+', '/' and '=' reach the page as escapes.
            if (article.getImageThumb() != null && article.getImageThumb().length != 0) {
                String imageBase64 = String.format("data:image/jpg;base64,%s", URLEncoder.encode(Base64.encodeToString(article.getImageThumb(), Base64.NO_WRAP), "UTF-8"));
                html = html.replace("<% photoImage %>", imageBase64);
                html = html.replace("<% photoVisibility %>", "");
                String images = article.getImages();
                // Image ids are comma-separated. The photo-count badge gets a number only when
                // there are two or more ids, and it is hidden for one id or none.
                if (!images.isEmpty()) {
                    String[] photos = images.split(",");
                    if (photos.length > 1)
                        html = html.replace("<% photoCount %>", String.valueOf(photos.length));
                    else
                        html = html.replace("<% photoCountVisibility %>", "display:none;");
                }
                else
                {
                    html = html.replace("<% photoCountVisibility %>", "display:none;");
                }
            } else {
                html = html.replace("<% photoImage %>", "");
                html = html.replace("<% photoVisibility %>", "display:none;");
                html = html.replace("<% photoCountVisibility %>", "display:none;");
            }

            html = html.replace("<% articleTitle %>", article.getHead());
            String categoryName;
            // With PUSH_ENABLED the article's own category string is used, otherwise the name of
            // the category record. A null name becomes an empty string.
            if (AppBuildConfig.PUSH_ENABLED) {
                categoryName = article.getCategory();
            } else {
                categoryName = category.getName();
                if (categoryName == null)
                    categoryName = "";
            }
            html = html.replace("<% categoryTitle %>", " <b>" + categoryName + "</b>");
            // The string is placed into a CSS value in the template, so it carries the background
            // color and the padding declarations together.
            html = html.replace("<% categoryColor %>",
                    "#999999; color:white; padding-left:10px; padding-right:10px; padding-top:5px; padding-bottom:5px");
            html = html.replace("<% articleDate %>", article.getDateCompact());

            // 改行コードを<br />に変換
            String body = article.getBody().replace("\n", "<br />");

            if (body != null && !body.equals("")) {
                // Strips the <br /> that the newline conversion put right after <script> or right
                // before </script>, so that inline scripts in the body stay valid JavaScript.
                body = body.replace("<script><br />","<script>").replace("<br /></script>","</script>");
            }

            // When split, the main page gets only the text before the first break and the second
            // template gets the rest.
            if ((adEnabled || adMidEnabled || adEndEnabled) && bodyHasSeparator) {
                html = html.replace("<% articleBody %>", trimBodyHead(body));

                String bodyTail = bodyTail(body);

                bodyHtml = bodyHtml.replace("<% articleBody %>", bodyTail);
            } else {
                html = html.replace("<% articleBody %>", body);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // An effectively final copy is needed for the anonymous client below. It also means link
        // lookups search the fully filled page.
        String finalHtml = html;
        contentWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Re-points the field at the view that finished loading, which applyFontSize then
                // targets.
                contentWebView = view;

                // 写真読み込む
                startDownloadPhoto(view);

                // 本文文字サイズを変更する
                int curFontIndex =  UserDao.getInstance().getFontSize();
                DebugLog.debug(DebugLog.getCallerLocation(), "curFontIndex=["+ curFontIndex + "]");

                // change the font size
                String newSize = getFontScales()[curFontIndex - 1];
                applyFontSize(newSize);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older path: the URL arrives as a string. Both overloads send every link to
                // openLink and return true, so the WebView itself never navigates.
                return handleUrlString(view, url, finalHtml);
            }

            //For android 5.0+
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // API 21+ path, which receives the request object. It is handled the same way as
                // the string overload.
                return handleUrlRequest(view, request, finalHtml);
            }


        });

        // A right swipe on the article leaves the screen the same way the back key does.
        contentWebView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onSwipeRight ****");
                super.onSwipeRight();
                finishWithResult();
            }
        });

        // The asset base URL lets relative references in the template load from assets/html.
        contentWebView.loadDataWithBaseURL("file:///android_asset/html/", finalHtml, "text/html", "utf-8", null);

        if ((adEnabled || adMidEnabled || adEndEnabled) && bodyHasSeparator) {
            // Second view: it gets the same font handling and link handling, but it does not start
            // the photo download.
            bodyWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    bodyWebView = view;

                    int curFontIndex =  UserDao.getInstance().getFontSize();
                    DebugLog.debug(DebugLog.getCallerLocation(), "curFontIndex=["+ curFontIndex + "]");

                    // change the font size
                    String newSize = getFontScales()[curFontIndex - 1];
                    applyFontSize(newSize);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Reads bodyHtml at tap time, so links are looked up in the filled tail
                    // template.
                    return handleUrlString(view, url, getBodyHtml());
                }

                //For android 5.0+
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return handleUrlRequest(view, request, getBodyHtml());
                }


            });

            bodyWebView.setOnTouchListener(new SwipeTouchListener(this) {
                @Override
                public void onSwipeRight() {
                    DebugLog.debug(DebugLog.getCallerLocation(), "**** onSwipeRight ****");
                    super.onSwipeRight();
                    finishWithResult();
                }
            });

            bodyWebView.setWebChromeClient(new WebChromeClient());

            // Removes the photo element from the second template, so the photo appears only in the
            // main view. The text must match the template byte for byte, including the trailing
            // space.
            bodyHtml = bodyHtml.replace("<img src=\"\" width=\"100%\" height=\"100%\" id=\"photo\" style=\"-webkit-user-select:none;\" onClick=\"callNativeApp()\"> ", "");

            // Uses the same asset base URL as the main view.
            bodyWebView.loadDataWithBaseURL("file:///android_asset/html/", bodyHtml, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onActivityResult ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "requestCode=[" + requestCode + "] resultCode=[" + resultCode + "]");
        // Request 99 continues even when data is null, because a cancelled chooser returns no data
        // and the waiting page must still get an answer.
        if (data == null && requestCode != 99) {
            return;
        }
        // ファイル選択の結果をWebViewに返す
        if (requestCode == 99) {
            if (fileCallback == null) {
                return;
            }
            // FileChooserParams.parseResult exists only from API 21. Below that the callback is
            // cleared without an answer.
            if (Build.VERSION.SDK_INT >= 21) {
                fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            }
            // Clearing the callback lets the next onShowFileChooser tell that nothing is pending.
            fileCallback = null;
        }
    }

    /**
     * Click listener that closes the screen through finishWithResult for the activity it was built
     * with.
     */
    static class BackClickListener implements View.OnClickListener {

        BackClickListener(DetailActivity activity) {
            this.activity = activity;
        }

        final DetailActivity activity;

        @Override
        public void onClick(View arg0) {
            activity.finishWithResult();
        }
    }

    /**
     * When AppPreferences reports the notification flag, the category list is opened instead of a
     * result being returned. Otherwise the caller gets RESULT_OK with the news id and whether the
     * font size changed. A failure while building the result still closes the screen.
     */
    private void finishWithResult() {
        if(AppPreferences.getInstance().isNotificationFlag()) {
            startActivity(new Intent(this, CategoryActivity.class));
            this.finish();
        } else {
            try {
                int newsId = Integer.parseInt(article.getNewsIdInt() + "");
                Intent i = new Intent();
                i.putExtra("news_id", newsId);
                i.putExtra("is_detail_font_change", fontChanged);
                // Cleared after it is put into the intent, so the flag is reported once.
                fontChanged = false;

                // Activity finished ok, return the data
                setResult(Activity.RESULT_OK, i);
                this.finish();
            } catch (Exception e) {
                e.printStackTrace();
                this.finish();
            }
        }

    }

    @Override
    protected void setLoading(boolean isLoading) {

    }


    /**
     * Exposed to page scripts through addJavascriptInterface on both WebViews. Calling
     * callbackHandler from the page opens the photo viewer for this article.
     */
    public class JavascriptBridge {
        @JavascriptInterface
        public void callbackHandler() {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackHandler ****");
            // JavascriptInterface methods run on a WebView background thread, so starting the
            // activity is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(DetailActivity.this, PhotoViewPagerActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a viewer already in the task instead of
                        // stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("ARTICLE_NEWS_ID", article.getNewsId());
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through finishWithResult. Every other key returns
        // false, whatever super returned.
        super.onKeyDown(keyCode,event);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");

        // The item is disabled for 500 ms so that rapid repeat taps cannot open the share panel or
        // finish the screen twice.
        item.setEnabled(false);
        new Handler().postDelayed(() -> enableMenuItem(item), 500);

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finishWithResult();
            return true;
        }
        //　常にシェアボタンを表示する
        else if (id == R.id.action_share_always) {
            // Shares the current article and passes along the category id from the intent.
            super.showSharePanel(article, categoryId);
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);

        return true;
    }

    private void changeFontSize() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** changeFontSize ****");
        int curFontIndex =  UserDao.getInstance().getFontSize();
        DebugLog.debug(DebugLog.getCallerLocation(), "curFontIndex=["+ curFontIndex + "]");

        int newFontIndex = curFontIndex + 1;
        if (newFontIndex >= getFontScales().length) {
            newFontIndex = 0;
        }

        String newSize = getFontScales()[newFontIndex - 1];
        // ここだけmodel操作が必要
        UserDao.getInstance().getRealmUser().setFontSize(newFontIndex);

        // view操作はviewのスレッドで
        applyFontSize(newSize);
    }

    /**
     * newFontIndex is 1 to 3. It is saved as the user's font size, marks fontChanged for the
     * caller, and restyles the pages. For example, 1 applies 0.9rem.
     */
    private void changeFontSizeByIndex(int newFontIndex) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** changeFontSizeSegmentedGroup ****");

        String newSize = getFontScales()[newFontIndex - 1];
        UserDao.getInstance().setFontSize(newFontIndex);
        fontChanged = true;

        applyFontSize(newSize);
    }

    /**
     * True only when a cached thumbnail file for this id exists and was modified at most 10 whole
     * minutes ago.
     */
    private boolean hasFreshPhoto(String id) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getPhoto ****");
        // 記事画像ファイルをセーブするフォルダ
        String mPath = this.photoPath(id);
        FileStorage fileStorage = new FileStorage(this);
        File file  = fileStorage.findFile(mPath);

        if(file != null) {
            // 10分以内の画像ファイル判断
            Long createDate = file.lastModified();
            Long nowDate = System.currentTimeMillis();
            // Minutes use integer division. A file 10 min 59 s old gives 659000 / 60000 = 10,
            // which is not over 10, so it counts as fresh. An 11-minute-old file is stale.
            Long timeDiff = (nowDate - createDate) / 60000;

            DebugLog.debug(DebugLog.getCallerLocation(), "dayDiff=["+ timeDiff + "]分");

            if(timeDiff > 10) {
                DebugLog.debug(DebugLog.getCallerLocation(), "超過");
                return false;
            } else {
                DebugLog.debug(DebugLog.getCallerLocation(), "未満");
                return true;
            }

        } else{
            DebugLog.debug(DebugLog.getCallerLocation(), "ファイルが存在しない");
            return false;
        }
    }

    /**
     * Reads the cached bytes, turns them into a percent-encoded PNG data URI, and sets it on the
     * page's photo element on the UI thread. Empty encoded data is logged and skipped.
     */
    private void showPhoto(WebView view, String photoId) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** dispPhoto ****");
        // 写真表示
        try {
            byte[] imageBuffer = loadPhotoBytes(photoId);
            String encodeString = Base64.encodeToString(imageBuffer, Base64.NO_WRAP);
            if(encodeString.isEmpty()){
                DebugLog.error(DebugLog.getCallerLocation(), "encodeString base64 is empty");
                return;
            }
            String path = String.format("data:image/png;base64,%s", URLEncoder.encode(encodeString, "UTF-8"));
            runOnUiThread(() -> setPhotoSrc(path, view));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The data URI is placed into a single-quoted JavaScript string that sets the src of the
     * element with id "photo".
     */
    private static void setPhotoSrc(String path, WebView view) {
        String js = String.format("document.getElementById('photo').src = '%s';", path);
        // 写真表示させる
        view.evaluateJavascript(js, s -> {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceiveValue ****");
            DebugLog.debug(DebugLog.getCallerLocation(), "s=[" + s + "]");
        });
    }

    /**
     * Font changes come from page-load callbacks and button listeners, and evaluateJavascript must
     * run on the UI thread, so the work is posted there.
     */
    private void applyFontSize(String newSize) {
        runOnUiThread(() -> applyFontSizeJs(newSize));
    }

    /**
     * Sets the same rem size on the article-body and article-title elements. With newSize "1.2"
     * the script sets style.fontSize to '1.2rem'.
     */
    private void applyFontSizeJs(String newSize) {
        try {
            // 本文のフォントサイズを変更する
            String callBodyJs =
                    String.format(
                            "document.getElementById('article-body').style.fontSize = '%srem';",
                            newSize);
            DebugLog.debug(DebugLog.getCallerLocation(), "callBodyJs=[" + callBodyJs + "]");
            contentWebView.evaluateJavascript(callBodyJs, s -> {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceiveValue ****");
            });

            // タイトルのフォントサイズを変更する
            String callTitleJs =
                    String.format(
                            "document.getElementById('article-title').style.fontSize = '%srem';",
                            newSize);
            DebugLog.debug(DebugLog.getCallerLocation(), "callTitleJs=[" + callTitleJs + "]");
            contentWebView.evaluateJavascript(callTitleJs, s -> {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceiveValue ****");
            });

            // The second view exists and is loaded only when ads are on and the body was split, so
            // it is styled only under the same conditions.
            if (adEnabled || adMidEnabled || adEndEnabled) {
                if (bodyHasSeparator) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "callBodyJs=[" + callBodyJs + "]");
                    bodyWebView.evaluateJavascript(callBodyJs, s -> {
                        DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceiveValue ****");
                    });
                    DebugLog.debug(DebugLog.getCallerLocation(), "callTitleJs=[" + callTitleJs + "]");
                    bodyWebView.evaluateJavascript(callTitleJs, s -> {
                        DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceiveValue ****");
                    });
                }
            }
        }
        catch (Exception e) {
            DebugLog.error(DebugLog.getCallerLocation(), "Change font size throw an error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sets up the main WebView: JavaScript and DOM storage on, a chrome client that forwards file
     * pickers to onActivityResult, and the script bridge.
     */
    protected void setupContentWebView() {
        contentWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDomStorageEnabled(true);
        contentWebView.setWebChromeClient(new WebChromeClient(){
            @RequiresApi(api = 21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // A pending callback is answered with null before being replaced, so an earlier
                // page request is not left waiting.
                if (fileCallback != null){
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }

                fileCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Widens the chooser to all file types whatever the page asked for. If no
                    // activity can handle it, the callback is dropped and false is returned.
                    intent.setType("*/*");
                    startActivityForResult(intent, 99);
                }catch (Exception e){
                    e.printStackTrace();
                    fileCallback = null;
                    return false;
                }
                return true;
            }

        });
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        contentWebView.addJavascriptInterface(new JavascriptBridge(), "NorbeZa");
    }

    /**
     * Same setup as the main view, applied to the second WebView, which is also made visible here.
     */
    protected void setupBodyWebView() {
        bodyWebView = (WebView) findViewById(R.id.webview2);
        bodyWebView.setVisibility(View.VISIBLE);
        WebSettings webSettings = bodyWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDomStorageEnabled(true);
        bodyWebView.setWebChromeClient(new WebChromeClient(){
            @RequiresApi(api = 21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                if (fileCallback != null){
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                }

                fileCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    intent.setType("*/*");
                    startActivityForResult(intent, 99);
                }catch (Exception e){
                    e.printStackTrace();
                    fileCallback = null;
                    return false;
                }
                return true;
            }

        });
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        bodyWebView.addJavascriptInterface(new JavascriptBridge(), "NorbeZa");
    }

    @Override
    protected void initViews() {
        presenter = new DetailPhotoPresenter(this);
    }

    @Override
    protected void initData() {
        setStatusBarPrimary();
    }

    /**
     * Shows only the first id in the article's image list. A fresh cached file is shown at once;
     * otherwise the presenter fetches the image, and onImageDownloaded saves and shows it.
     */
    private void startDownloadPhoto(WebView view) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** startDownloadPhoto ****");
        if (article == null) return;

        // 写真読み込む
        try {
            // Splitting an empty list yields one empty string, not an empty array, so it is the
            // empty-id check below that stops an article with no images.
            String[] photos = article.getImages().split(",");
            if (photos.length == 0) {
                DebugLog.error(DebugLog.getCallerLocation(), "images length = 0");
                return;
            }

            // 先頭の1枚だけ表示する
            String newsId = String.valueOf(article.getNewsIdInt());
            String imageId = photos[0];
            if (imageId.isEmpty()) {
                DebugLog.error(DebugLog.getCallerLocation(), "imageId is empty");
                return;
            }

            if (hasFreshPhoto(imageId)) {
                showPhoto(view, imageId);
            } else {
                this.presenter.requestImage(view, newsId, imageId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Sends one analytics screen view per activity instance, named from the DetailNews
            // screen name plus the article headline.
            if(!resumeLogged && article != null){
                AnalyticsTracker.sendScreenView(this, AnalyticsTracker.ScreenName.DetailNews + "_" + article.getHead());
                resumeLogged = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Relative cache path for a photo, for example id "123" gives "PHOTO/THUMBNAIL/123.png".
     */
    private String photoPath(String photoId) {
        return String.format("%s/%s/%s.png", "PHOTO", "THUMBNAIL", photoId);
    }

    private byte[] loadPhotoBytes(String id) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getPhoto ****");
        // 記事画像ファイルをセーブするフォルダ
        String mPath = this.photoPath(id);
        DebugLog.debug(DebugLog.getCallerLocation(), "読込：mPath=["+ mPath + "]");
        // 記事画像をロード
        FileStorage fileStorage = new FileStorage(this);
        byte[] obj = fileStorage.readFileBytes(mPath);
        DebugLog.debug(DebugLog.getCallerLocation(), "obj=["+ obj + "]");
        if (obj == null) return null;
        return obj;
    }

    /**
     * Makes sure the thumbnail directory exists, deletes every entry in it, then writes the new
     * image. Earlier thumbnails therefore do not build up. Returns whether the write succeeded, or
     * false on any error.
     */
    private boolean savePhoto(String id, byte[] b) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** savePhoto ****");
        boolean result = false;
        try {
            FileStorage fileStorage = new FileStorage(this);
            File photoDirectory = fileStorage.getOrCreateFileInDir("PHOTO", "THUMBNAIL");
            if(photoDirectory == null) {
                DebugLog.error(DebugLog.getCallerLocation(), "フォルダ作成エラー:[" + photoDirectory + "]");
                return result;
            }
            // 全部ファイル削除
            File dir = fileStorage.getOrCreateFileInDir("PHOTO/THUMBNAIL/", "");
            if(dir == null) {
                DebugLog.error(DebugLog.getCallerLocation(), "フォルダ作成エラー:[" + dir + "]");
                return result;
            }

            // Each entry is removed with deleteRecursively, so subdirectories are cleared as well.
            File[] deleteFiles = dir.listFiles();
            for(int i = 0; i < deleteFiles.length; i++) {
                File fileForDelete = deleteFiles[i];
                fileStorage.deleteRecursively(fileForDelete);
            }


            String mPath = this.photoPath(id);
            DebugLog.debug(DebugLog.getCallerLocation(), "保存：mPath=["+ mPath + "]");
            result = fileStorage.writeBytes(b, mPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "result=["+ result + "]");
        return result;
    }


    /**
     * API 21+ link handler: takes the URL from the request and otherwise works the same way as
     * handleUrlString.
     */
    @RequiresApi(api = 21)
    public boolean handleUrlRequest(WebView view, WebResourceRequest request, String html) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "request=[" + request + "]");

        String url = request.getUrl().toString();

        // Looks in the page HTML for an anchor whose href is exactly this URL and whose text ends
        // with the fixed map-link suffix. The text before the suffix becomes the title.
        // Pattern.quote keeps characters in the URL from acting as regex syntax.
        String regex = String.format("<a href=\\\"%s\\\">(.+?)の地図を開く</a>", Pattern.quote(url));
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);

        String title = "";
        if (matcher.find()) {
            title = matcher.group(1);
        }

        openLink(title, url);
        // Always true, so the WebView never loads the link itself and openLink decides where it
        // goes.
        return true;
    }

    /**
     * Same lookup for the string-URL callback. A link without a matching map anchor opens with an
     * empty title.
     */
    public boolean handleUrlString(WebView view, String url, String html) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");

        String regex = String.format("<a href=\\\"%s\\\">(.+?)の地図を開く</a>", Pattern.quote(url));
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);

        String title = "";
        if (matcher.find()) {
            title = matcher.group(1);
        }

        openLink(title, url);
        return true;
    }

    /**
     * tel: links open the dialer and mailto: links open a compose intent. Any other URL opens in
     * WebDetailActivity with the title found in the page. A null URL does nothing.
     */
    private void openLink(String title, String url) {
        if(url != null) {

            // 電話を選んだ時、スマートフォンの電話アプリを呼び出す
            if (url.startsWith("tel:")) {
                Intent intent= new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));

                startActivity(intent);
            } else {
                Intent webIntent = new Intent(this, WebDetailActivity.class);
                webIntent.putExtra("WEB_TITLE", title);
                webIntent.putExtra("WEB_URL", url);
                startActivity(webIntent);
            }
        }
    }

    /**
     * Chooses "</p><p>" when present, otherwise "<br /><br />", stores the choice in separator,
     * and reports whether the body has a break. For "A</p><p>B</p><p>C" it picks "</p><p>" and
     * counts 2.
     */
    private boolean hasSeparator(String body) {
        if (body.contains("</p><p>"))
            separator = "</p><p>";
        else if (body.contains("<br /><br />"))
            separator = "<br /><br />";

        if (separator.equals(""))
            return false;
        else {
            int subIndex = -1;
            int count = 0;
            // Counts non-overlapping occurrences by restarting the search just past each match.
            subIndex = body.indexOf(separator);
            while(subIndex >= 0){
                subIndex = body.indexOf(separator, subIndex + separator.length());
                count++;
            }

            if (count < 1)
                return false;
        }

        return true;
    }

    /**
     * Returns the part of the body before the first break. For the paragraph separator it cuts at
     * the first "</p>": "<p>A</p><p>B</p>" gives "<p>A".
     */
    private String trimBodyHead(String body) {
        if (separator.equals(""))
            return body;
        else if (separator.equals("</p><p>")) {
            int firstTagEnd = body.indexOf("</p>");
            return body.substring(0, firstTagEnd);
        }
        else {
            int separatorIndex = body.indexOf(separator);
            return body.substring(0, separatorIndex);
        }
    }

    /**
     * Returns the rest of the body after the head. For paragraphs it starts at the first "</p>":
     * "<p>A</p><p>B</p>" gives "</p><p>B</p>".
     */
    private String bodyTail(String body) {
        if (separator.equals(""))
            return "";
        else if (separator.equals("</p><p>")){
            int firstTagEnd = body.indexOf("</p>");
            return body.substring(firstTagEnd);
        }
        else {
            int separatorIndex = body.indexOf(separator);
            String result = body.substring(separatorIndex);
            // Removes the leading break. Given "A<br /><br />B<br /><br />", the substring is "<br
            // /><br />B<br /><br />", this leaves "B<br /><br />", and the trailing trim then
            // gives "B". replaceFirst treats separator as a regex, and "<br /><br />" has no
            // special characters.
            result = result.replaceFirst(separator, "");
            if (result.endsWith(separator)) {
                result = trimSeparatorTail(result);
            }

            return result;
        }
    }

    /**
     * Cuts at the last occurrence of the separator, which removes one trailing break.
     */
    private String trimSeparatorTail(String body) {
        int separatorIndex = body.lastIndexOf(separator);
        return body.substring(0, separatorIndex);
    }

    /**
     * Concatenates lines with their line terminators removed.
     */
    private String readAll(BufferedReader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        String line;
        while((line = reader.readLine()) != null){
            builder.append(line);
        }

        return builder.toString();
    }

    /**
     * Builds ad unit ids as publisher id + "/" + the category's unit name, using only slots whose
     * mode is on. Without a body break only the end ad loads; with one, both the mid and the end
     * ad load.
     */
    private void loadAds(Boolean hasSeparator) {

        InAppAdService adService = BaseApp.getInstance().getAdService();
        if (adService == null)
            return;

        Advertise adMid = adService.getArticleMidAd();
        Advertise adEnd = adService.getArticleEndAd();
        CategoryDao categoryDao = CategoryDao.getInstance();

        // カテゴリ
        categoryId = getIntent().getStringExtra("category_id");
        String adUnitMid = "";
        String adUnitEnd = "";

        // A slot with mode off keeps an empty unit name, which the checks below skip.
        if (adMid.getMode()) adUnitMid = categoryDao.getArticleMid(categoryId).trim();
        if (adEnd.getMode()) adUnitEnd = categoryDao.getArticleEnd(categoryId).trim();

        if (!hasSeparator) {
            if (!adUnitEnd.isEmpty()) {
                String adUnitIdEnd = adService.getPublisherID() + "/" + adUnitEnd;
                DebugLog.debug(DebugLog.getCallerLocation(), "[adUnitIdEnd] = " + adUnitIdEnd);

                Advertise advertise = new Advertise();
                advertise.setAdvertiseData("1", adUnitIdEnd, adService.getAdFlg());
                loadEndAd(advertise);
            }
        }
        else {
            if (!adUnitMid.isEmpty()) {
                String adUnitIdMid = adService.getPublisherID() + "/" + adUnitMid;
                DebugLog.debug(DebugLog.getCallerLocation(), "[adUnitIdMid] = " + adUnitIdMid);

                Advertise advertise = new Advertise();
                advertise.setAdvertiseData("1", adUnitIdMid, adService.getAdFlg());
                loadMidAd(advertise);
            }

            if (!adUnitEnd.isEmpty()) {
                String adUnitIdEnd = adService.getPublisherID() + "/" + adUnitEnd;
                DebugLog.debug(DebugLog.getCallerLocation(), "[adUnitIdEnd] = " + adUnitIdEnd);

                Advertise advertise = new Advertise();
                advertise.setAdvertiseData("1", adUnitIdEnd, adService.getAdFlg());
                loadEndAd(advertise);
            }
        }
    }

    /**
     * Loads a banner into the mid-article container. The progress bar is hidden whether or not the
     * load succeeds, and on failure the container is made visible.
     */
    private void loadMidAd(Advertise advertise) {
        if (this.adLoader != null){
            final FrameLayout container = (FrameLayout) findViewById(R.id.frame_MidAdContainer);

            adLoader.loadBanner(this, advertise, container, -1, true, new AdEventListener() {

                @Override
                public void onSuccess() {
                    getProgressBar().setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    getProgressBar().setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Same as loadMidAd, but for the container after the article.
     */
    private void loadEndAd(Advertise advertise) {
        if (this.adLoader != null) {
            final FrameLayout container = (FrameLayout) findViewById(R.id.frame_EndAdContainer);

            adLoader.loadBanner(this, advertise, container, -1, true, new AdEventListener() {

                @Override
                public void onSuccess() {
                    getProgressBar().setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    getProgressBar().setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private static void enableMenuItem(MenuItem item) {
        item.setEnabled(true);
    }

    /**
     * Gives the checked button the accent color for the current default value and the others
     * colorFontSize, then applies the matching index: small 1, middle 2, large 3.
     */
    private void onFontButtonChecked(RadioButton small, RadioButton big, RadioButton middle, RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.fontBtnSmall:
                DebugLog.debug(DebugLog.getCallerLocation(), "小");

                switch (FileStorage.getDefaultValue()) {
                    case 1:
                        // RadioColorHelper.setTextColors takes the checked button first, so each
                        // branch lists a different button first.
                        RadioColorHelper.setTextColors(small, big, middle,
                                getResources().getColor(R.color.color_passport),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    case 2:
                        RadioColorHelper.setTextColors(small, big, middle,
                                getResources().getColor(R.color.color_fast),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    case 3:
                        RadioColorHelper.setTextColors(small, big, middle,
                                getResources().getColor(R.color.color_dkan),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    default:
                        RadioColorHelper.setTextColors(small, big, middle,
                                getResources().getColor(R.color.colorFontSizeSelect),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                }

                // Saves and applies index 1, which maps to fontScales[0], "0.9".
                this.changeFontSizeByIndex(1);
                break;
            case R.id.fontBtnMiddle:
                DebugLog.debug(DebugLog.getCallerLocation(), "中");

                switch (FileStorage.getDefaultValue()) {
                    case 1:
                        RadioColorHelper.setTextColors(middle, big, small,
                                getResources().getColor(R.color.color_passport),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    case 2:
                        RadioColorHelper.setTextColors(middle, big, small,
                                getResources().getColor(R.color.color_fast),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    case 3:
                        RadioColorHelper.setTextColors(middle, big, small,
                                getResources().getColor(R.color.color_dkan),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    default:
                        RadioColorHelper.setTextColors(middle, big, small,
                                getResources().getColor(R.color.colorFontSizeSelect),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                }

                this.changeFontSizeByIndex(2);
                break;
            case R.id.fontBtnLarge:
                DebugLog.debug(DebugLog.getCallerLocation(), "大");

                switch (FileStorage.getDefaultValue()) {
                    case 1:
                        RadioColorHelper.setTextColors(big, middle, small,
                                getResources().getColor(R.color.color_passport),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    case 2:
                        RadioColorHelper.setTextColors(big, middle, small,
                                getResources().getColor(R.color.color_fast),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    case 3:
                        RadioColorHelper.setTextColors(big, middle, small,
                                getResources().getColor(R.color.color_dkan),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                    default:
                        RadioColorHelper.setTextColors(big, middle, small,
                                getResources().getColor(R.color.colorFontSizeSelect),
                                getResources().getColor(R.color.colorFontSize));
                        break;
                }

                this.changeFontSizeByIndex(3);
                break;
        }
    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private String getBodyHtml() {
        return bodyHtml;
    }

    private String[] getFontScales() {
        return fontScales;
    }

    /**
     * Download result for an image the presenter fetched. The bytes are written to the cache first
     * and shown only when the write succeeds, because showPhoto reads them back from that file.
     */
    @Override
    public void onImageDownloaded(byte[] imageData, WebView view, String imageId) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackSuccess Download image****" + imageData.length);
        boolean result = savePhoto(imageId, imageData);
        if (result){
            showPhoto(view, imageId);
        }
    }
}
