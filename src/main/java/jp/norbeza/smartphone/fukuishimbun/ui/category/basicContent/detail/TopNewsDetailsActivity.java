/*
 * Shows one top-news article from the local store in a WebView by filling placeholders in a
 * bundled HTML template, then handles the reader's font size, photo, links and exit. onCreate
 * looks up the article by the news_id extra, updates read state, builds the page and loads it. The
 * page-finished callback then shows the first photo and applies the stored font scale with
 * injected JavaScript. The photo comes from a ten-minute file cache or from the presenter, which
 * answers in onImageDownloaded. When a paged flag is set and the body has a paragraph separator,
 * the body is split across a second WebView and banner ads are requested. Leaving by back key,
 * home or right swipe goes through finishWithResult, which returns the article id and whether the
 * font changed.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail;

import androidx.annotation.RequiresApi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.TopNewsDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.WebDetailActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.photoPreview.PhotoViewPagerActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.RadioColorHelper;
import jp.norbeza.smartphone.fukuishimbun.widget.ReadProgressHelper;
import jp.norbeza.smartphone.fukuishimbun.widget.SegmentedGroup;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeTouchListener;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;

/**
 * The activity is passed to its DetailPhotoPresenter and receives finished downloads through
 * onImageDownloaded. The SuppressLint covers enabling JavaScript in both WebViews.
 */
@SuppressLint("SetJavaScriptEnabled")
public class TopNewsDetailsActivity extends BaseActivity<DetailPhotoPresenter> implements DetailCallbacks.ImageDownloadListener {

    /**
     * These are rem scales indexed by the stored font size minus one: size 1 gives 0.9, size 2
     * gives 1.05 and size 3 gives 1.2. A stored size outside 1 to 3 indexes outside the array and
     * throws.
     */
    private final String[] fontScales = {"0.9", "1.05", "1.2"};
    private final String[] fontScalesAlt = {"1.05", "1.2", "1.35"};

    /**
     * The user kind is read from UserDao in onCreate. Kinds 2 and 1 compare userPoint against
     * their own limit to decide whether read progress is reported; other kinds skip that step.
     */
    private int userKind;
    private int userPoint;
    private String userId;
    /**
     * Filled from the category_id extra. It is used for the category name lookup, the per-category
     * ad units and the share panel.
     */
    private String categoryId;

    private TopNewsDao newsDao;
    /**
     * Set when the reader picks a size on this screen. finishWithResult returns it as
     * is_detail_font_change and then resets it.
     */
    private boolean fontChanged = false;
    private WebView firstWebView;
    private TopNews news;
    /**
     * Guards onResume so the analytics screen view is sent once per activity instance.
     */
    private boolean tracked = false;
    /**
     * True when detectSeparator found at least one paragraph separator. It is computed only inside
     * the paged branch of onCreate, so otherwise it keeps its false start value.
     */
    private Boolean isPaged = false;
    /**
     * Every split-page branch needs at least one of these switches to be true. onCreate resets all
     * three to false before the body is examined.
     */
    private Boolean pagedModeA = false, pagedModeB = false, pagedModeC = false;
    private AdmobAdProvider adManager;
    private ProgressBar progressBar = null;
    /**
     * Holds the template for the second WebView, read from article_body.html and filled with the
     * body after the first separator. It is also the HTML searched for map-link titles in that
     * view.
     */
    private String secondHtml = "";
    private WebView secondWebView;
    /**
     * Empty until detectSeparator runs, then either </p><p> or <br /><br />. getFirstPart and
     * getSecondPart treat an empty value as "do not split".
     */
    private String paragraphSeparator = "";

    /**
     * The pending result callback from a WebView file chooser. Both WebViews share it, so at most
     * one is held; onActivityResult answers it under request code 99.
     */
    private ValueCallback<Uri[]> filePathCallback;

    private SegmentedGroup segmentedGroupFontSize;

    private AppBarLayout appbar;

    @Override
    protected void initViews() {
        presenter = new DetailPhotoPresenter(this);
    }

    @Override
    protected void initData() {
        setStatusBarPrimary();
    }

    /**
     * Sets up the main WebView: JavaScript and DOM storage on, a chrome client that opens a system
     * file chooser, and the JavascriptBridge exposed to page scripts as NorbeZa. It runs before
     * the page is loaded, because an added JavaScript interface only becomes visible to pages
     * loaded after it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initFirstWebView() {
        firstWebView =  findViewById (jp.co.kochinews.smartphone.R.id.webview);
        firstWebView.getSettings().setJavaScriptEnabled(true);
        firstWebView.getSettings().setDomStorageEnabled(true);
        firstWebView.getSettings().setDomStorageEnabled(true);

        // Page file inputs are served by starting an external chooser activity. Its result returns
        // through onActivityResult with request code 99.
        firstWebView.setWebChromeClient(new WebChromeClient() {
            @RequiresApi(api = 21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null before being replaced. This
                // releases the page's earlier file input instead of leaving it pending.
                if(TopNewsDetailsActivity.this.filePathCallback != null) {
                    TopNewsDetailsActivity.this.filePathCallback.onReceiveValue(null);
                    TopNewsDetailsActivity.this.filePathCallback = null;
                }
                TopNewsDetailsActivity.this.filePathCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();

                try {
                    // Widening the type to any MIME type overrides the type that createIntent
                    // derived from the page's accept attribute.
                    intent.setType("*/*"); // 画像だけじゃなく音楽とか動画だけとかにも出来るらしい
                    startActivityForResult(intent, 99);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Clearing the field and returning false tells the WebView no chooser was
                    // shown, so the page's file input is cancelled rather than left waiting.
                    TopNewsDetailsActivity.this.filePathCallback = null;
                    return false;
                }

                return true;
            }
        });

        // Lets page scripts open windows through window.open without a user gesture.
        firstWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        firstWebView.addJavascriptInterface(new JavascriptBridge(), "NorbeZa");
    }

    /**
     * Same setup as initFirstWebView for the second-part WebView, and it also makes the view
     * visible. Both views write into the single filePathCallback field. onCreate later replaces
     * this chrome client with a plain WebChromeClient, which drops the file chooser for this view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initSecondWebView() {
        secondWebView = findViewById(jp.co.kochinews.smartphone.R.id.webview2);
        secondWebView.setVisibility(View.VISIBLE);

        secondWebView.getSettings().setJavaScriptEnabled(true);
        secondWebView.getSettings().setDomStorageEnabled(true);
        secondWebView.getSettings().setDomStorageEnabled(true);

        secondWebView.setWebChromeClient(new WebChromeClient() {
            @RequiresApi(api = 21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                if(TopNewsDetailsActivity.this.filePathCallback != null) {
                    TopNewsDetailsActivity.this.filePathCallback.onReceiveValue(null);
                    TopNewsDetailsActivity.this.filePathCallback = null;
                }
                TopNewsDetailsActivity.this.filePathCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();

                try {
                    intent.setType("*/*"); // 画像だけじゃなく音楽とか動画だけとかにも出来るらしい
                    startActivityForResult(intent, 99);
                } catch (Exception e) {
                    e.printStackTrace();
                    TopNewsDetailsActivity.this.filePathCallback = null;
                    return false;
                }

                return true;
            }
        });

        secondWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        secondWebView.addJavascriptInterface(new JavascriptBridge(), "NorbeZa");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onActivityResult ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "requestCode=["+requestCode+"] resultCode=["+resultCode+"]");

        if(intent == null && requestCode != 99) {
            return;
        }

        if(requestCode == 99) {
            if(filePathCallback == null) {
                return;
            } else {
                // parseResult exists only from API 21. On older versions the callback is dropped
                // without being answered.
                if(Build.VERSION.SDK_INT >= 21) {
                    Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);

                    filePathCallback.onReceiveValue(results);
                }
                // Cleared after delivery so the next chooser starts without a stale callback.
                filePathCallback = null;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(jp.co.kochinews.smartphone.R.layout.activity_detail);
        appbar = findViewById(jp.co.kochinews.smartphone.R.id.appbar);
        appbar.setBackgroundColor(getResources().getColor(jp.co.kochinews.smartphone.R.color.colorPrimaryDark));

        // The split-page branches below read these flags, so they are set to a known value before
        // any of them runs.
        pagedModeA = pagedModeB = pagedModeC = false;

        newsDao = new TopNewsDao();
        fontChanged = false;
        tracked = false;

        // Set action bar.
        Toolbar toolbar = findViewById(jp.co.kochinews.smartphone.R.id.artile_title);
        setSupportActionBar(toolbar);

        //領域表示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The action bar is null-checked because the font size controls are wired only when the
        // toolbar was installed as the support action bar.
        final ActionBar ab = getSupportActionBar();

        RadioButton radioButton1 = findViewById(jp.co.kochinews.smartphone.R.id.fontBtnSmall);
        RadioButton radioButton2 = findViewById(jp.co.kochinews.smartphone.R.id.fontBtnMiddle);
        RadioButton radioButton3 = findViewById(jp.co.kochinews.smartphone.R.id.fontBtnLarge);

        if (ab != null) {

            //タイトル非表示
            ab.setDisplayShowTitleEnabled(false);
            segmentedGroupFontSize = findViewById(jp.co.kochinews.smartphone.R.id.segmented_group);

            // The font index runs from 1 to 3, and 2 is used when no stored user exists. The same
            // value picks the checked button and the initial button colors.
            int curFontSize = ( (UserDao.getInstance().getRealmUser() == null)
                    ? 2
                    : UserDao.getInstance().getFontSize() );
            segmentedGroupFontSize.check(WidgetUtils.getFontButtonId(curFontSize));

            RadioColorHelper.applyColorsByIndex(
                    curFontSize,
                    radioButton1, radioButton2, radioButton3,
                    getResources().getColor(jp.co.kochinews.smartphone.R.color.color_passport), getResources().getColor(jp.co.kochinews.smartphone.R.color.color_fast),
                    getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize), getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSizeSelect), getResources().getColor(jp.co.kochinews.smartphone.R.color.color_dkan)
            );

            // On each tap the tapped button is passed first and the other two after it. The
            // highlight color is chosen by FileStorage.getDefaultValue: 1, 2 and 3 select their
            // own colors, and anything else uses colorFontSizeSelect. The others get
            // colorFontSize. Then changeFontSizeFromGroup stores and applies index 1, 2 or 3 to
            // match the small, middle or large button.
            segmentedGroupFontSize.setOnCheckedChangeListener(
                (group, checkedId) -> {
                    switch(checkedId) {
                        case jp.co.kochinews.smartphone.R.id.fontBtnSmall:
                            //タップされた際の処理
                            DebugLog.debug(DebugLog.getCallerLocation(), "小");
                            switch(FileStorage.getDefaultValue()) {
                                case 1:
                                    RadioColorHelper.setTextColors(radioButton1, radioButton3, radioButton2, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_passport), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                case 2:
                                    RadioColorHelper.setTextColors(radioButton1, radioButton3, radioButton2, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_fast), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                case 3:
                                    RadioColorHelper.setTextColors(radioButton1, radioButton3, radioButton2, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_dkan), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                default:
                                    RadioColorHelper.setTextColors(radioButton1, radioButton3, radioButton2, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSizeSelect), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                            }
                            changeFontSizeFromGroup(1);
                            break;
                        case jp.co.kochinews.smartphone.R.id.fontBtnMiddle:
                            //タップされた際の処理
                            DebugLog.debug(DebugLog.getCallerLocation(), "中");
                            switch(FileStorage.getDefaultValue()) {
                                case 1:
                                    RadioColorHelper.setTextColors(radioButton2, radioButton3, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_passport), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                case 2:
                                    RadioColorHelper.setTextColors(radioButton2, radioButton3, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_fast), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                case 3:
                                    RadioColorHelper.setTextColors(radioButton2, radioButton3, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_dkan), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                default:
                                    RadioColorHelper.setTextColors(radioButton2, radioButton3, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSizeSelect), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                            }
                            changeFontSizeFromGroup(2);
                            break;
                        case jp.co.kochinews.smartphone.R.id.fontBtnLarge:
                            //タップされた際の処理
                            DebugLog.debug(DebugLog.getCallerLocation(), "大");
                            switch(FileStorage.getDefaultValue()) {
                                case 1:
                                    RadioColorHelper.setTextColors(radioButton3, radioButton2, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_passport), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                case 2:
                                    RadioColorHelper.setTextColors(radioButton3, radioButton2, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_fast), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                case 3:
                                    RadioColorHelper.setTextColors(radioButton3, radioButton2, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.color_dkan), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                                    break;
                                default:
                                    RadioColorHelper.setTextColors(radioButton3, radioButton2, radioButton1, TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSizeSelect), TopNewsDetailsActivity.this.getResources().getColor(jp.co.kochinews.smartphone.R.color.colorFontSize));
                            }
                            changeFontSizeFromGroup(3);
                            break;
                        default:
                            break;
                    }
                }
            );
        }

        // -1 marks a missing extra. Any negative id stops setup before the WebView is initialised.
        int newsId = getIntent().getIntExtra("news_id", -1);
        DebugLog.debug(DebugLog.getCallerLocation(), "newsId=["+newsId+"]");

        if (newsId < 0) {
            DebugLog.error(DebugLog.getCallerLocation(), "newsId is null.");
            return;
        }

        TopNewsDao dao = TopNewsDao.getInstance();
        // An empty list of non-deleted articles aborts setup, even though the article itself is
        // fetched separately by id on the next step.
        List<Article> newsList = dao.getAllArticleNotDeleted();
        if (newsList.size() <= 0) {
            return;
        }

        // The DAO looks the article up by its id as a string, so the int extra is converted back
        // with String.valueOf.
        news = new TopNewsDao().getArticleById(String.valueOf(newsId));
        if(news == null) {
            DebugLog.error(DebugLog.getCallerLocation(), "article data is null.");
            return;
        }

        if (pagedModeA || pagedModeB || pagedModeC) {
            progressBar = findViewById(jp.co.kochinews.smartphone.R.id.progress_bar);
            if (news.getBody() != null) {
                // The body is scanned after newlines become <br />, so a blank line in plain text
                // counts as the <br /><br /> separator. The split below uses the same conversion,
                // so both see identical positions.
                isPaged = detectSeparator(news.getBody().replace("\n", "<br />"));
                // adManager and progressBar are created only in this branch. showMidAd and
                // showEndAd depend on both, and they are reached only through the loadAds call
                // below.
                adManager = new AdmobAdProvider(this);
                loadAds(isPaged);
            }
        }

        DebugLog.debug(DebugLog.getCallerLocation(), "**** title == "+news.getHead());

        userId = UserDao.getInstance().getUserId();
        userKind = UserDao.getInstance().getUserKind();
        userPoint = AppPreferences.getInstance().getCount(userId);

        // Read progress is reported only for an unread article. For kind 2 the count must be below
        // 20, and ReadProgressHelper gets 21. For kind 1 the count must be below 10, and it gets
        // 11. Example: a kind-1 user with count 7 opening an unread article calls
        // markReadAndNotify(11, 7, userId, this).
        if (userKind == 2) {
            if (!news.isRead()) {
                if (userPoint < 20) {
                    ReadProgressHelper.markReadAndNotify(21, userPoint, userId, this);
                }
            }
        } else {
            if (userKind == 1) {
                if (!news.isRead()) {
                    if (userPoint < 10) {
                        ReadProgressHelper.markReadAndNotify(11, userPoint, userId, this);
                    }
                }
            }
        }

        // Update read flag.
        if (!news.isRead()) {
            // This must come after the progress check above, which relies on isRead still being
            // false on a first visit.
            newsDao.setReadFlag(news, true);
        }

        if (news.getNewsID() != null) {
            UserDao.getInstance().addNewsId(news.getNewsID());
        }

        //WebViewの読み込み
        initFirstWebView();

        if (pagedModeA || pagedModeB || pagedModeC) {
            if(isPaged) {
                initSecondWebView();
                // read file content from file
                try {
                    // The second template is loaded only for split articles. If reading fails,
                    // secondHtml stays empty and the second view shows a blank page.
                    InputStream is = getApplicationContext().getAssets().open("html/article_body.html");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    secondHtml = readAllText(reader);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // read file content from file
        String curHtml = "";
        // try-with-resources closes the asset stream. On any failure curHtml stays empty and the
        // check below stops setup.
        try (InputStream is = getApplicationContext().getAssets().open("html/index.html");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            curHtml = readAllText(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(curHtml.isEmpty()) {
            DebugLog.error(DebugLog.getCallerLocation(), "assets html is null.");
            return;
        }

        String photoImage = "";
        try {
            // With no thumbnail, the photo block and the photo count badge are both hidden and the
            // photo placeholder is emptied.
            if(news.getImageThumb() == null || news.getImageThumb().length == 0) {
                photoImage = "";
                curHtml = curHtml.replace("<% photoImage %>", photoImage);
                curHtml = curHtml.replace("<% photoVisibility %>", "display:none;");
                curHtml = curHtml.replace("<% photoCountVisibility %>", "display:none;");
            } else {
                // The thumbnail bytes become a JPEG data URI. URLEncoder turns the base64
                // characters +, / and = into percent escapes. showPhoto later replaces this image
                // with the cached full photo.
                photoImage = String.format("data:image/jpg;base64,%s", URLEncoder.encode(Base64.encodeToString(news.getImageThumb(), Base64.NO_WRAP), "UTF-8"));
                curHtml = curHtml.replace("<% photoImage %>", photoImage);
                curHtml = curHtml.replace("<% photoVisibility %>", "");
                // The count badge shows only when the comma-separated image list has more than one
                // id. Example: "12,34,56" puts 3 into photoCount, while a single id or an empty
                // string hides the badge.
                String images = news.getImages();
                if (!images.isEmpty()) {
                    String[] splitList = images.split(",");
                    if (splitList.length > 1) {
                        int photoCountNum = splitList.length;
                        curHtml = curHtml.replace("<% photoCount %>", String.valueOf(photoCountNum));
                    } else {
                        curHtml = curHtml.replace("<% photoCountVisibility %>", "display:none;");
                    }
                } else {
                    curHtml = curHtml.replace("<% photoCountVisibility %>", "display:none;");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String decodedBody = "";
        try {
            String title = news.getHead();
            // The title is HTML-escaped, unlike the body, which is inserted as markup.
            curHtml = curHtml.replace("<% articleTitle %>", TextUtils.htmlEncode(title));

            categoryId = getIntent().getStringExtra("category_id");
            String categoryTitle = "";
            // With push enabled, the article's own category name is shown. Otherwise the name
            // comes from the category found by the category_id extra, and the article's category
            // is the fallback if that name is empty.
            if(AppBuildConfig.PUSH_ENABLED) {
                categoryTitle = news.getCategory();
            } else {
                categoryTitle = new CategoryDao().findByKey("id", categoryId).getName();
                if(categoryTitle.isEmpty()){
                    categoryTitle = news.getCategory();
                }
            }
            curHtml = curHtml.replace("<% categoryTitle %>", " <b>" + TextUtils.htmlEncode(categoryTitle) + "</b>");

            // The placeholder sits inside a style value, so extra CSS declarations are appended
            // after the grey color. This produces a white-on-grey label with padding.
            String categoryColor = "#999999";
            curHtml = curHtml.replace(
                    "<% categoryColor %>",
                    categoryColor + "; color:white; padding-left:10px; padding-right:10px; padding-top:5px; padding-bottom:5px"
            );

            // The date is inserted unescaped, exactly as getDateCompact formats it.
            String dateCompact = news.getDateCompact();
            curHtml = curHtml.replace("<% articleDate %>", dateCompact);

            // Newlines become <br /> so plain-text bodies keep their line breaks when rendered as
            // HTML.
            decodedBody = news.getBody().replace("\n", "<br />");

            // An empty category title or body starts CategoryActivity and calls finish(). finish()
            // does not return from onCreate, so the remaining steps still run before the activity
            // closes.
            if (categoryTitle.equalsIgnoreCase("") ||
                    decodedBody.equalsIgnoreCase("")) {

                Intent intent = new Intent(TopNewsDetailsActivity.this, CategoryActivity.class);
                intent.putExtra("category_id", getIntent().getStringExtra("category_id"));
                startActivity(intent);

                finish();
            }

            // special cases...
            if (decodedBody != null &&
                    !decodedBody.equals("")) {

                // The newline conversion also puts <br /> inside script blocks, and only the break
                // right after <script> and the one right before </script> are removed. Example:
                // "<script>\nf();\n</script>" becomes "<script><br />f();<br /></script>" and then
                // "<script>f();</script>". Breaks between lines of a longer script remain.
                if(decodedBody.contains("<script><br />" )) {
                    decodedBody = decodedBody.replace("<script><br />","<script>");
                }
                if (decodedBody.contains("<br /></script>" )) {
                    decodedBody = decodedBody.replace("<br /></script>", "</script>");
                }
            }

            if (pagedModeA || pagedModeB || pagedModeC) {
                if(isPaged) {
                    // The first view gets the text before the first separator and the second gets
                    // the rest. Both use paragraphSeparator as set by detectSeparator on the same
                    // converted body.
                    String firstPart = getFirstPart(decodedBody);
                    curHtml = curHtml.replace("<% articleBody %>", firstPart);
                    String secondPart = getSecondPart(decodedBody);
                    secondHtml = secondHtml.replace("<% articleBody %>", secondPart);
                } else {
                    curHtml = curHtml.replace("<% articleBody %>", decodedBody);
                }
            } else {
                curHtml = curHtml.replace("<% articleBody %>", decodedBody);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        final String pageHtml = curHtml;
        firstWebView.setWebViewClient(new WebViewClient() {

            // 画像ダウンロード
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                firstWebView = view;

                // 写真の表示
                downloadPhoto(view);

                int curFontIndex = UserDao.getInstance().getFontSize();
                DebugLog.debug(DebugLog.getCallerLocation(), "curFontIndex=["+curFontIndex+"]");
                String fontScale = fontScales[curFontIndex - 1];

                applyFontSizeScript(fontScale);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // リクエストをアプリ側で処理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads hand every navigation from the page to handleUrlString or
                // handleUrlRequest, and both always return true. As a result, links never load
                // inside this WebView; they open in the dialer, a mail app or WebDetailActivity
                // instead.
                return handleUrlString(view, url, pageHtml);
            }

            // リクエストをアプリ側で処理
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return handleUrlRequest(view, request, pageHtml);
            }
        });

        /**
         * スワイプを取得する
         */
        firstWebView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {

                DebugLog.debug(DebugLog.getCallerLocation(), "**** onSwipeRight ****");

                super.onSwipeRight();

                // A right swipe on the article leaves the screen the same way as the back key.
                finishWithResult();
            }
        });

        //WebViewにHTMLファイルを表示させる
        firstWebView.loadDataWithBaseURL("file:///android_asset/html/", pageHtml, "text/html", "utf-8", null);

        // The second WebView gets its own client, which uses secondHtml for link titles, applies
        // the stored font scale once loaded and shares the swipe exit. Unlike the first view, it
        // does not fetch the photo.
        if (pagedModeA || pagedModeB || pagedModeC) {
            if(isPaged) {
                secondWebView.setWebViewClient(new WebViewClient() {
                    // リクエストをアプリ側で処理
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return handleUrlString(view, url, secondHtml);
                    }

                    // リクエストをアプリ側で処理
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                        return handleUrlRequest(view, request, secondHtml);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        secondWebView = view;

                        int curFontIndex = UserDao.getInstance().getFontSize();
                        DebugLog.debug(DebugLog.getCallerLocation(), "curFontIndex=[" + curFontIndex + "]");
                        String fontScale = fontScales[curFontIndex - 1];

                        applyFontSizeScript(fontScale);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                    }
                });

                /**
                 * スワイプを取得する
                 */
                secondWebView.setOnTouchListener(new SwipeTouchListener(this) {
                    @Override
                    public void onSwipeRight() {

                        DebugLog.debug(DebugLog.getCallerLocation(), "**** onSwipeRight ****");

                        super.onSwipeRight();

                        finishWithResult();
                    }
                });

                secondWebView.setWebChromeClient(new WebChromeClient());

                // Removes the photo tag from the second template. The match is exact text,
                // including the trailing space, so it only takes effect while article_body.html
                // contains that tag character for character.
                secondHtml = secondHtml.replace("<img src=\"\" width=\"100%\" height=\"100%\" id=\"photo\" style=\"-webkit-user-select:none;\" onClick=\"callNativeApp()\"> ", "");

                //WebViewにHTMLファイルを表示させる
                secondWebView.loadDataWithBaseURL("file:///android_asset/html/", secondHtml, "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Returns the body before the first separator, or the whole body when no separator was found.
     * For </p><p> the cut is at the first </p>: "<p>A</p><p>B</p>" gives "<p>A". It relies on
     * detectSeparator having found the separator in this same string; otherwise indexOf gives -1
     * and substring throws.
     */
    private String getFirstPart(String decodedBody) {
        String firstPart;
        if(paragraphSeparator.equals("")) {
            firstPart = decodedBody;
        } else if(paragraphSeparator.equals("</p><p>")) {
            int endPos = decodedBody.indexOf("</p>");
            firstPart = decodedBody.substring(0, endPos);
        } else {
            int endPos = decodedBody.indexOf(paragraphSeparator);
            firstPart = decodedBody.substring(0, endPos);
        }

        return firstPart;
    }

    /**
     * Returns the body after the first separator. For </p><p> it keeps everything from the first
     * </p>: "<p>A</p><p>B</p>" gives "</p><p>B</p>". For <br /><br /> the leading separator and
     * one trailing separator are dropped: "A<br /><br />B<br /><br />" gives "B".
     */
    private String getSecondPart(String decodedBody) {
        String secondPart;
        if(paragraphSeparator.equals("")) {
            secondPart = "";
        } else if(paragraphSeparator.equals("</p><p>")) {
            int startPos = decodedBody.indexOf("</p>");
            secondPart = decodedBody.substring(startPos);
        } else {
            int startPos = decodedBody.indexOf(paragraphSeparator);
            secondPart = decodedBody.substring(startPos);
            // replaceFirst reads the separator as a regex. Both possible separators contain no
            // regex metacharacters, so it removes the literal leading occurrence.
            String paraWithoutBody = secondPart.replaceFirst(paragraphSeparator, "");

            if (paraWithoutBody.endsWith(paragraphSeparator)) {
                secondPart = trimTrailingSeparator(paraWithoutBody);
            } else {
                secondPart = paraWithoutBody;
            }
        }
        return secondPart;
    }

    /**
     * Cuts at the last occurrence of the separator. The caller only calls this after checking that
     * the text ends with one.
     */
    private String trimTrailingSeparator(String paraWithoutBody) {
        int endPos = paraWithoutBody.lastIndexOf(paragraphSeparator);
        String secondPart = paraWithoutBody.substring(0, endPos);

        return secondPart;
    }

    /**
     * Prefers </p><p> over <br /><br />, stores the choice in paragraphSeparator and returns true
     * when it occurs at least once. If neither is found, the field stays empty and false is
     * returned. The loop counts occurrences, but only whether the count is zero matters.
     */
    private boolean detectSeparator(String decodedBody) {
        if(decodedBody.contains("</p><p>")) {
            paragraphSeparator = "</p><p>";
        } else {
            if(decodedBody.contains("<br /><br />")) {
                paragraphSeparator = "<br /><br />";
            }
        }
        int occurences = 0;
        if(!paragraphSeparator.equals("")) {
            int fromIndex = 0;
            int index = -1;
            while ((index = decodedBody.indexOf(paragraphSeparator, fromIndex)) >= 0) {
                occurences += 1;
                // Moving past the whole match counts non-overlapping occurrences. "<br /><br /><br
                // /><br />" counts 2, not 3.
                fromIndex = index + paragraphSeparator.length();
            }
        }
        return occurences >= 1;
    }

    /**
     * Requests the mid-article banner and, for split articles only, the end banner. Each unit id
     * is the service's publisher id, a slash and the category's unit from CategoryDao; an ad is
     * skipped when its mode is off or the category unit is blank. Returns early when the app has
     * no ad service.
     */
    private void loadAds(Boolean isPaged) {
        InAppAdService adService = BaseApp.getInstance().getAdService();
        if (adService == null) {
            return;
        }

        Advertise adMid = adService.getArticleMidAd();
        Advertise adEnd = adService.getArticleEndAd();

        CategoryDao categoryDao = CategoryDao.getInstance();
        // Read here because loadAds runs before onCreate assigns categoryId while filling the
        // template.
        categoryId = getIntent().getStringExtra("category_id");
        if (adMid.getMode() && !categoryDao.getArticleMid(categoryId).trim().isEmpty()) {
            String adUnitMid = adService.getPublisherID() + "/" + categoryDao.getArticleMid(categoryId);
            DebugLog.debug(DebugLog.getCallerLocation(), "[adUnitIdMid] = " + adUnitMid);
            Advertise adInfoMid = new Advertise();
            adInfoMid.setAdvertiseData("1", adUnitMid, adService.getAdFlg());
            showMidAd(adInfoMid);
        }

        if (adEnd.getMode() && !categoryDao.getArticleEnd(categoryId).trim().isEmpty() && isPaged) {
            String adUnitEnd = adService.getPublisherID() + "/" + categoryDao.getArticleEnd(categoryId);
            DebugLog.debug(DebugLog.getCallerLocation(), "[adUnitIdEnd] = " + adUnitEnd);
            Advertise adInfoEnd = new Advertise();
            adInfoEnd.setAdvertiseData("1", adUnitEnd, adService.getAdFlg());
            showEndAd(adInfoEnd);
        }
    }

    // Re-enables the menu item after the multiple-click guard delay.
    private static void enableMenuItem(MenuItem menuItem) {
        menuItem.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finishWithResult();
            return true;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean handleUrlRequest(WebView view, WebResourceRequest request, String html) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "request=["+request+"]");

        // 地図リンクのタイトルをHTMLから取得
        String url = request.getUrl().toString();
        String escURL = Pattern.quote(url);
        String pattern = String.format("<a href=\\\"%s\\\">(.+?)の地図を開く</a>", escURL);

        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(html);
        String title = (matcher.find() ? matcher.group(1) : "");

        openLink(title, url);

        return true;
    }

    /**
     * tel: opens the dialer with the number filled in, and mailto: opens a send-to intent. Any
     * other URL opens in WebDetailActivity with the title and URL as extras. A null URL does
     * nothing.
     */
    private void openLink(String title, String url) {
        if(url != null) {
            if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else if (url.startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } else {
                Intent intent = new Intent(this, WebDetailActivity.class);
                intent.putExtra("WEB_TITLE", title);
                intent.putExtra("WEB_URL", url);
                // WebDetailActivityへ遷移
                startActivity(intent);
            }
        }
    }

    /**
     * Counterpart of handleUrlRequest for the String overload of shouldOverrideUrlLoading. It does
     * the same title lookup and routing and always returns true.
     */
    public boolean handleUrlString(WebView view, String url, String html) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** shouldOverrideUrlLoading ****");

        String escURL = Pattern.quote(url);
        String pattern = String.format("<a href=\\\"%s\\\">(.+?)の地図を開く</a>", escURL);

        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(html);
        String title = (matcher.find() ? matcher.group(1) : "");

        openLink(title, url);
        return true;
    }

    public class JavascriptBridge {
        @JavascriptInterface
        public void callbackHandler() {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackHandler ****");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(TopNewsDetailsActivity.this, PhotoViewPagerActivity.class);
                        // SINGLE_TOP together with CLEAR_TOP reuses a PhotoViewPagerActivity
                        // already on the back stack instead of stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ARTICLE_NEWS_ID", news.getNewsID());
                        intent.putExtra("IS_TOP_NEWS", true);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(jp.co.kochinews.smartphone.R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");

        //Prevent Multiple Click
        item.setEnabled(false);
        new Handler().postDelayed(() -> enableMenuItem(item), 500 );

        switch (item.getItemId()) {
            // Back
            case android.R.id.home:
                finishWithResult();
                return true;

            // Share always
            case jp.co.kochinews.smartphone.R.id.action_share_always:
                super.showTopNewsSharePanel(news, categoryId);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Download photo.
     */
    private void downloadPhoto(WebView view) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** startDownloadPhoto ****");

        if(news == null) {
            return;
        }

        try {
            String images = news.getImages();
            String[] imageList = images.split(",");
            if (imageList.length == 0) {
                DebugLog.error(DebugLog.getCallerLocation(), "images length = 0");
                return;
            }

            String imageId = imageList[0];
            if (imageId.isEmpty()) {
                DebugLog.error(DebugLog.getCallerLocation(), "imageId is empty");
                return;
            }

            boolean isExists = isPhotoCacheFresh(imageId);
            if (isExists) {
                showPhoto(view, imageId);
                return;
            }

            // The WebView is passed along so the downloaded image is later injected into the same
            // view.
            presenter.requestImage(view, String.valueOf(news.getNewsIdInt()), imageId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache is laid out under FileStorage as PHOTO/THUMBNAIL/<imageId>.png, built by
     * photoPath.
     */
    private final String PATH_PHOTO = "PHOTO";
    private final String PATH_THUMB = "THUMBNAIL";

    /**
     * Fresh means the cached file exists and its age in whole minutes is at most 10. Integer
     * division floors the age, so 10 min 59 s still counts as 10 and is fresh. Example: a file
     * modified 720000 ms ago gives 12 and is stale.
     */
    private boolean isPhotoCacheFresh(String imageId) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getPhoto ****");

        // - mPath:PHOTO/THUMBNAIL/id.png
        String mPath = photoPath(imageId);

        FileStorage fs = new FileStorage(this);
        File file = fs.findFile(mPath);
        if (file != null) {
            // - ファイルの更新日時を取得
            Long lastMod = file.lastModified();
            Long now = System.currentTimeMillis();
            Long peria = now - lastMod;

            // - 前回更新日時の差分（分）を算出
            long dayDiff = peria / ( 60 * 1000 );
            DebugLog.debug(DebugLog.getCallerLocation(), "dayDiff=["+dayDiff+"]分");

            if(dayDiff > 10){
                DebugLog.debug(DebugLog.getCallerLocation(), "超過");
                return false; // データ更新期限オーバーのため、false
            }

            DebugLog.debug(DebugLog.getCallerLocation(), "未満");
            return true; // データ更新期限内のため、true
        } else {
            DebugLog.debug(DebugLog.getCallerLocation(), "ファイルが存在しない");
            return false; // 保存先にファイルなしのため、false
        }


    }

    /**
     * Obtains the PHOTO/THUMBNAIL folder, empties it and writes the new bytes, so the cache holds
     * one photo at a time. Opening another article's photo evicts the previous one. A null folder
     * or any exception yields false, and the caller then does not show the photo.
     */
    private boolean savePhoto(String imageID, byte[] mBitmap) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** savePhoto ****");

        boolean result = false;
        try {
            try {
                FileStorage fs = new FileStorage(this);

                // - 先に削除する
                File photoDir = fs.getOrCreateFileInDir(PATH_PHOTO, PATH_THUMB);
                if(photoDir == null) {
                    DebugLog.error(DebugLog.getCallerLocation(), "フォルダ作成エラー:["+PATH_PHOTO+"/"+PATH_THUMB+"]");
                    return false;
                }

                File thumbDir = fs.getOrCreateFileInDir(PATH_PHOTO + "/" + PATH_THUMB + "/", "");
                if(thumbDir == null) {
                    DebugLog.error(DebugLog.getCallerLocation(), "フォルダ作成エラー:["+PATH_PHOTO+"/"+PATH_THUMB+"/]");
                    return false;
                }

                // Everything is deleted before writing. The previously cached photo is therefore
                // gone even if the write below fails.
                File[] childFileList = thumbDir.listFiles();
                for (int i = 0; i < childFileList.length; i++) {
                    fs.deleteRecursively(childFileList[i]);
                }

                // - mPath   :PHOTO/THUMBNAIL/id.png
                String mPath = photoPath(imageID);
                DebugLog.debug(DebugLog.getCallerLocation(), "保存：mPath=["+mPath+"]");

                // - 画像を保存する
                result = fs.writeBytes(mBitmap, mPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
        }

        DebugLog.debug(DebugLog.getCallerLocation(), "result=["+result+"]");
        return result;
    }

    private String photoPath(String imageID) {
        return String.format("%s/%s/%s.png", PATH_PHOTO, PATH_THUMB, imageID);
    }

    /**
     * Reads the cached bytes, base64-encodes and percent-encodes them into a PNG data URI, and
     * sets it as the src of the element with id photo. evaluateJavascript must run on the UI
     * thread, so the script is posted with runOnUiThread. An empty encoding stops before any
     * script runs.
     */
    private void showPhoto(WebView view, String imageID) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** dispPhoto ****");
        try {
            byte[] obj = loadPhotoBytes(imageID);
            final String encodeString = Base64.encodeToString(obj, Base64.NO_WRAP);
            if(encodeString.isEmpty()) {
                DebugLog.error(DebugLog.getCallerLocation(), "encodeString base64 is empty");
                return;
            }

            final String jsonStr = String.format("data:image/png;base64,%s", URLEncoder.encode(encodeString,"UTF-8"));
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    String callBack = String.format("document.getElementById('photo').src = '%s';", jsonStr);
                    ValueCallback<String> vc = new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String s) {
                            DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceiveValue ****");
                            DebugLog.debug(DebugLog.getCallerLocation(), "s=["+s+"]");
                        }
                    };
                    view.evaluateJavascript(callBack, vc);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bytes stored at the cache path for this image id, or null when FileStorage finds
     * none.
     */
    private byte[] loadPhotoBytes(String imageID) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getPhoto ****");

        // - mPath:PHOTO/THUMBNAIL/id.png
        String mPath = photoPath(imageID);
        DebugLog.debug(DebugLog.getCallerLocation(), "読込：mPath=["+mPath+"]");

        FileStorage fs = new FileStorage(this);

        byte[] obj = fs.readFileBytes(mPath);
        DebugLog.debug(DebugLog.getCallerLocation(), "obj=[" + obj + "]");
        if(obj == null) {
            return null;
        }

        return obj;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!tracked) {
            if (news == null) {
                return;
            }

            try {
                AnalyticsTracker.sendScreenView(this, AnalyticsTracker.ScreenName.DetailNews + "_" + news.getHead());
                tracked = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onImageDownloaded(byte[] bytes, WebView view, String imageID) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackSuccess Download image****" + bytes.length);

        // - 写真を保存する
        boolean result = savePhoto(imageID, bytes);
        if (result) {
            // - 写真を表示する
            showPhoto(view, imageID);
        }
    }

    /**
     * Loads the end banner into its frame through the Admob provider. Both outcomes hide the
     * progress bar, and onFailure also makes the container visible. progressBar is non-null here
     * because it is assigned in the same onCreate branch that creates adManager.
     */
    private void showEndAd(final Advertise adInfo) {
        if (adManager != null) {
            final FrameLayout container = findViewById(jp.co.kochinews.smartphone.R.id.frame_EndAdContainer);
            adManager.loadBanner(this, adInfo, container, -1, true, new AdEventListener() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    progressBar.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Same flow as showEndAd, for the mid-article frame.
     */
    private void showMidAd(final Advertise adInfo) {
        if (adManager != null) {
            final FrameLayout container = findViewById(jp.co.kochinews.smartphone.R.id.frame_MidAdContainer);
            adManager.loadBanner(this, adInfo, container, -1, true, new AdEventListener() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    progressBar.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    /**
     * When AppPreferences' notification flag is set, CategoryActivity is started and this screen
     * finishes without a result. Otherwise the caller gets RESULT_OK with the article id as an int
     * and the font-change flag. A non-numeric id, or no article at all, lands in the catch and
     * finishes without setting a result.
     */
    private void finishWithResult() {

        if(AppPreferences.getInstance().isNotificationFlag()) {
            Intent intent = new Intent(TopNewsDetailsActivity.this, CategoryActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Updated show article flag on callback.
            try {
                Intent intent = new Intent();
                intent.putExtra("news_id", Integer.parseInt(news.getNewsID()));
                intent.putExtra("is_detail_font_change", fontChanged);

                // Reset after being copied into the result, so a later result from this instance
                // does not repeat the change.
                fontChanged = false;
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Joins the lines without separators, so the template's newlines do not reach the WebView.
     * Closing the reader is left to the caller.
     */
    private String readAllText(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        String htmlContent = sb.toString();
        return htmlContent;
    }

    @Override
    protected void setLoading(boolean show) {

    }

    /**
     * Sets the font size of the article-body and article-title elements in rem on the first
     * WebView, and also on the second when the article is split. Example: scale "1.05" produces
     * style.fontSize = '1.05rem'. Work is posted to the UI thread because evaluateJavascript must
     * run there.
     */
    private void applyFontSizeScript(String fontScale) {
        final String val = fontScale;
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                String callBack = String.format("document.getElementById('article-body').style.fontSize = '%srem';", val);
                DebugLog.debug(DebugLog.getCallerLocation(), "callBodyJs=["+callBack+"]");

                ValueCallback<String> vc = new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String s) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceiveValue ****");
                    }
                };

                firstWebView.evaluateJavascript(callBack, vc);

                String callTitleJs = String.format("document.getElementById('article-title').style.fontSize = '%srem';", val);

                DebugLog.debug(DebugLog.getCallerLocation(), "callTitleJs=["+callTitleJs+"]");
                firstWebView.evaluateJavascript(callTitleJs, vc);

                // The second view is restyled only under the same flags and isPaged value that
                // created it in onCreate, so secondWebView is set whenever this branch runs.
                if(pagedModeA || pagedModeB || pagedModeC) {
                    if(isPaged) {
                        String callBodyJs = String.format("document.getElementById('article-body').style.fontSize = '%srem';", val);
                        DebugLog.debug(DebugLog.getCallerLocation(), "callBodyJs=["+callBodyJs+"]");
                        secondWebView.evaluateJavascript(callBodyJs, vc);

                        String callTitleJs2 = String.format("document.getElementById('article-title').style.fontSize = '%srem';", val);
                        DebugLog.debug(DebugLog.getCallerLocation(), "callTitleJs=["+callTitleJs+"]");
                        secondWebView.evaluateJavascript(callTitleJs, vc);
                    }
                }
            }
        });
    }

    /**
     * Maps button index 1 to 3 to a scale and stores the index in UserDao, so later page loads use
     * it in onPageFinished. It also flags fontChanged for the caller and restyles the open pages
     * at once. Example: index 1 gives 0.9rem.
     */
    private void changeFontSizeFromGroup(int activIndex) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** changeFontSizeSegmentedGroup ****");

        int curIndex = activIndex;
        String fontScale = fontScales[curIndex - 1];

        UserDao.getInstance().setFontSize(activIndex);
        fontChanged = true;

        applyFontSizeScript(fontScale);
    }

    private void changeFontSizeNext() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** changeFontSize ****");

        int curFontIndex = UserDao.getInstance().getFontSize();
        DebugLog.debug(DebugLog.getCallerLocation(), "curFontIndex=["+curFontIndex+"]");

        int nextIndex = curFontIndex + 1;
        if (nextIndex >= fontScales.length) {
            nextIndex = 0;
        }

        String fontScale = fontScales[nextIndex - 1];

        UserDao.getInstance().getRealmUser().setFontSize(nextIndex);

        applyFontSizeScript(fontScale);
    }
}
