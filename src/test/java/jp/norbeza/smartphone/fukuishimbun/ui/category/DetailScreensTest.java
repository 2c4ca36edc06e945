/*
 * Drives the detail screens from the main screen. login() opens SuperCategoryActivity for one of
 * three accounts and stores it in main. tap() and shown() then select a category tab and poll
 * until its current page shows a view with the given text, and tap() clicks that view's card.
 * After a tap, AppDriver.next is given the expected activity name, and the test works on the
 * screen it returns. find() and text() search the view tree depth first, and card() climbs from a
 * matched text to its card_view ancestor, the view that takes the click. Because main is shared by
 * the tab and share helpers, each test must call login() first.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Predicate;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail.DetailActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/**
 * The detail screens, opened from the main screen's tabs as the user opens them, against the
 * news-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {
    /**
     * The headline tapped in both the article tab and the top-news tab.
     */
    private static final String ARTICLE = "県議会、来年度予算案を可決";
    /**
     * Set by login() and read by shown() and addShareApp(), so it is null until a test logs in.
     */
    private SuperCategoryActivity main;

    /**
     * Opening an unread article counts a read, so at the limit the next unread one is refused; a
     * read one still opens, with the font size chosen before.
     */
    @Test
    public void articleCountsAReadUpToTheQuotaAndKeepsTheFontSize() {
        login("free");
        String user = UserDao.getInstance().getUserId();
        // A count of 9 leaves one read under the limit of 10. Opening this unread article makes it
        // 10, so the next unread article is refused.
        AppPreferences.getInstance().setCount(user, 9);
        tap("10000000", ARTICLE);
        // The large font is chosen on this first screen so that reopening the article later can
        // show the choice was kept.
        AppDriver.next("DetailActivity").findViewById(R.id.fontBtnLarge).performClick();
        assertEquals(10, AppPreferences.getInstance().getCount(user));
        tap("10000000", "国道で乗用車同士の事故、けが人なし");
        // The refused tap starts no activity and shows the limit toast instead.
        assertFalse(AppDriver.hasStarted());
        assertEquals(main.getString(R.string.Notification_Out_Of_10_Limit), ShadowToast.getTextOfLatestToast());
        // This article is already read, so it opens even at the limit and the count stays 10.
        tap("10000000", ARTICLE);
        Activity again = AppDriver.next("DetailActivity");
        assertEquals(10, AppPreferences.getInstance().getCount(user));
        assertEquals(R.id.fontBtnLarge, ((RadioGroup) again.findViewById(R.id.segmented_group)).getCheckedRadioButtonId());
    }

    /** The article photo is downloaded (A5), then taken from the file cache for ten minutes. */
    @Test
    public void articlePhotoComesFromTheServerThenFromTheCache() throws Exception {
        login("standard");
        tap("10000000", ARTICLE);
        // The intent is peeked, not consumed, so the same detail screen can be started twice more
        // below for the cache checks.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The test polls until the thumbnail file in storage holds exactly the bytes of image 2001
        // from the server's data folder.
        WebView web = loadPage(AppDriver.next("DetailActivity"));
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/images/2001.png"));
        AppDriver.waitUntil("the photo", () -> Arrays.equals(served, read(photoFile())));
        File file = photoFile();
        // The page receives the photo as URL-encoded Base64 with no line wraps, so the last
        // evaluated JavaScript must contain that exact string.
        String src = URLEncoder.encode(Base64.encodeToString(served, Base64.NO_WRAP), "UTF-8");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(src));

        // The cached file is overwritten with marker bytes and dated five minutes back, within the
        // ten-minute lifetime.
        Files.write(file.toPath(), "cached".getBytes());
        file.setLastModified(System.currentTimeMillis() - 5 * 60 * 1000);
        loadPage(AppDriver.start(intent));
        // idleUntil returning false means the marker bytes stayed for the whole two seconds, so
        // the reopened screen used the cached file.
        assertFalse(AppDriver.idleUntil(2000, () -> !Arrays.equals("cached".getBytes(), read(file))));
        // Dated eleven minutes back, the file is past ten minutes, so reopening downloads the
        // photo again and the server bytes replace the marker.
        file.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
        loadPage(AppDriver.start(intent));
        AppDriver.waitUntil("a new download", () -> Arrays.equals(served, read(file)));
    }

    /** A top-news item counts a read; one without a photo hides the photo block. */
    @Test
    @Config(qualifiers = "h2000dp") // tall enough to lay out the second day's items
    public void topNewsCountsARead() {
        login("free");
        tap("87000000", ARTICLE);
        WebView web = AppDriver.next("TopNewsDetailsActivity").findViewById(R.id.webview);
        // One top-news open brings the monthly count to 1, so this tab counts reads like the
        // article tab.
        assertEquals(1, AppPreferences.getInstance().getCount(UserDao.getInstance().getUserId()));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(ARTICLE));
        tap("87000000", "サッカー、地元クラブが3連勝");
        web = AppDriver.next("TopNewsDetailsActivity").findViewById(R.id.webview);
        // For an item without a photo, the raw photo placeholder must not survive in the HTML
        // handed to the WebView.
        assertFalse(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<% photoVisibility %>"));
    }

    /** A tap on the article photo opens the viewer, which loads the image from the image link. */
    @Test
    public void photoViewerLoadsTheImageFromTheImageLink() {
        login("standard");
        tap("10000000", ARTICLE);
        WebView web = AppDriver.next("DetailActivity").findViewById(R.id.webview);
        ((DetailActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("NorbeZa")).callbackHandler();
        ViewPager pager = AppDriver.next("PhotoViewPagerActivity").findViewById(0x20000005);
        // One image link gives a pager with one page.
        assertEquals(1, pager.getAdapter().getCount());
        // A BitmapDrawable whose created-from resource id is -1 was not built from a resource, so
        // it is the image that was loaded.
        AppDriver.waitUntil("the image", () -> find(pager, v -> v instanceof PhotoView
                && ((PhotoView) v).getDrawable() instanceof BitmapDrawable
                && shadowOf(((PhotoView) v).getDrawable()).getCreatedFromResId() == -1) != null);
    }

    /**
     * A slideshow page is fetched (A11) as it is shown; the picker (A10), opened once however often
     * its item is tapped, moves to the page tapped.
     */
    @Test
    public void slideshowShowsAPageAndThePagePickerMovesToAnother() {
        login("premium");
        tap("91000000", "週末おでかけガイド");
        FragmentActivity slides = (FragmentActivity) AppDriver.next("SlideShowDetailActivity");
        TextView label = slides.findViewById(R.id.textPage);
        ViewPager pager = slides.findViewById(R.id.viewPager);
        // The label reads page / total, and the test first waits for 1 / 3 and then for an
        // invisible PDFView, which it takes as the sign that the page was handled.
        AppDriver.waitUntil("the last page", () -> label.getText().toString().equals("1 / 3"));
        AppDriver.waitUntil("its PDF", () -> find(pager, v -> v instanceof PDFView && v.getVisibility() == View.INVISIBLE) != null);
        slides.findViewById(R.id.img_zoom_in).performClick();
        // Zoom-in is detected as a PhotoView scale above 1.99, which leaves room for float
        // rounding around 2.
        AppDriver.waitUntil("the zoom", () -> find(pager, v -> v instanceof PhotoView && ((PhotoView) v).getScale() > 1.99f) != null);
        slides.findViewById(R.id.img_back).performClick();
        assertEquals("2 / 3", label.getText().toString());

        shadowOf(slides).clickMenuItem(R.id.action_page_list);
        // The picker is a DialogFragment tagged "dialog", looked up by that tag once it exists.
        AppDriver.waitUntil("the page picker", () -> slides.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment picker = (DialogFragment) slides.getSupportFragmentManager().findFragmentByTag("dialog");
        AppDriver.waitUntil("its pages", () -> text(picker.getDialog().getWindow().getDecorView(), "3 ページ") != null);
        // The menu item is chosen again while the picker is open, and after the main looper idles,
        // exactly one fragment tagged "dialog" may exist.
        shadowOf(slides).clickMenuItem(R.id.action_page_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slides.getSupportFragmentManager().getFragments().stream().filter(f -> "dialog".equals(f.getTag())).count());
        // Tapping the row for page 3 moves the label to 3 / 3.
        click(text(picker.getDialog().getWindow().getDecorView(), "3 ページ"));
        assertEquals("3 / 3", label.getText().toString());
    }

    /** The paper tab opens the newest paper page, which loads with the session cookies. */
    @Test
    public void paperPageLoadsWithTheSessionCookies() {
        login("standard");
        // The paper page is a fixed file under the server base URL, so the loaded URL can be
        // compared exactly.
        String url = System.getProperty("news.base.url") + "files/paper/001_20250601.html";
        tap("81000000", "朝刊 1面");
        WebView web = AppDriver.next("ShimenDetailActivity").findViewById(R.id.webview1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The session token must be in the cookie store for the auth host as tkn=<token>, matching
        // the token the login stored.
        assertTrue(CookieManager.getInstance().getCookie("auth.newsapp.example").contains("tkn=" + UserDao.getInstance().getToken()));
    }

    /** A link in an article opens the web page screen on it; a phone link opens the dialler. */
    @Test
    public void articleLinksOpenTheWebPageOrTheDialler() {
        login("standard");
        tap("10000000", ARTICLE);
        WebView web = AppDriver.next("DetailActivity").findViewById(R.id.webview);
        String url = System.getProperty("news.base.url") + "files/web/info.html";
        // The WebViewClient is called directly with the URL, as the WebView would call it for a
        // tapped link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertEquals(url, shadowOf((WebView) AppDriver.next("WebDetailActivity").findViewById(R.id.webview1)).getLastLoadedUrl());
        // A tel: link must start ACTION_DIAL, which opens the dialler without placing the call.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0776000000");
        assertEquals(Intent.ACTION_DIAL, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** The clip entry of the share chooser toggles the clip, broadcasts it and shows the result. */
    @Test
    public void clipEntryOfTheShareChooserTogglesTheClip() {
        login("standard");
        addShareApp();
        tap("10000000", ARTICLE);
        Activity detail = AppDriver.next("DetailActivity");
        // A one-element array lets the anonymous receiver raise a count that the test reads
        // afterwards.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(detail).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("LOCAL_BROADCAST_CLIP_CHANGE"));
        // There are two rounds on the same article, and each expects its own snackbar text: the
        // first adds the clip and the second removes it.
        for (int message : new int[] {R.string.SNS_CLIP_SUCCESS_ADD, R.string.SNS_CLIP_SUCCESS_DELETE}) {
            shadowOf(detail).clickMenuItem(R.id.action_share_always);
            ShadowActivity.IntentForResult chooser = shadowOf(detail).getNextStartedActivityForResult();
            // The clip entry is the first of the chooser's initial intents, and the activity it
            // starts must already be finishing.
            Activity clip = AppDriver.start((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]);
            assertTrue(clip.isFinishing());
            // Its result code and intent are handed back to the detail screen as the chooser's
            // result, and then the snackbar text is awaited.
            shadowOf(detail).receiveResult(chooser.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
            AppDriver.waitUntil("the snackbar", () -> text(detail.getWindow().getDecorView(), main.getString(message)) != null);
        }
        // Each toggle sends one LOCAL_BROADCAST_CLIP_CHANGE, so two rounds give exactly 2.
        assertEquals(2, broadcasts[0]);
    }

    /** A long press on a top-news card offers the clip; taken twice, it clips the item, then removes the clip. */
    @Test
    public void clipEntryOfATopNewsCardTogglesTheClip() {
        login("standard");
        addShareApp();
        // Each pair holds the label expected on the clip entry and the snackbar text after it, add
        // on the first long press and delete on the second.
        int[][] steps = {{R.string.CLIP_ADD_TITLE, R.string.SNS_CLIP_SUCCESS_ADD}, {R.string.CLIP_DELETE_TITLE, R.string.SNS_CLIP_SUCCESS_DELETE}};
        for (int[] step : steps) {
            card(shown("87000000", ARTICLE)).performLongClick();
            ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
            // The entry is a LabeledIntent, so its non-localized label is compared with the string
            // resource.
            LabeledIntent entry = (LabeledIntent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
            assertEquals(main.getString(step[0]), entry.getNonLocalizedLabel().toString());
            Activity clip = AppDriver.start(entry);
            shadowOf(main).receiveResult(chooser.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
            AppDriver.waitUntil("the snackbar", () -> text(main.getWindow().getDecorView(), main.getString(step[1])) != null);
        }
    }

    /** An app that takes shared text, so that the share chooser is built. */
    private void addShareApp() {
        // Only the package and class names are set, which is enough for the package manager shadow
        // to resolve ACTION_SEND with text/plain to this entry.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.mail";
        app.activityInfo.name = "com.example.mail.Send";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
    }

    private void login(String user) {
        main = (SuperCategoryActivity) AppDriver.loginToMain(user + "@news-app.example", user + "pass");
    }

    /** Swipes to a category's tab and taps the card showing text, once the tab shows it. */
    private void tap(String categoryId, String text) {
        click(shown(categoryId, text));
    }

    /** Swipes to a category's tab and returns the view showing text, once the tab shows it. */
    private View shown(String categoryId, String text) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // A one-element array carries the found view out of the lambda.
        View[] found = {null};
        // Selection and lookup repeat on every poll until the text appears, and a page whose view
        // is still null counts as not found.
        AppDriver.waitUntil(text, () -> {
            main.selectCategory(categoryId);
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            found[0] = page.getView() == null ? null : text(page.getView(), text);
            return found[0] != null;
        });
        return found[0];
    }

    private static void click(View view) {
        card(view).performClick();
    }

    /** The card that holds a view. */
    private static View card(View view) {
        // There is no stop short of card_view, so the view passed in must lie inside a card.
        while (view.getId() != R.id.card_view) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** What the WebView reports once it has loaded the article page. */
    private static WebView loadPage(Activity detail) {
        WebView web = detail.findViewById(R.id.webview);
        // The page-finished callback is fired by hand with the asset base URL, because the test
        // WebView does not report it by itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/html/");
        return web;
    }

    private static File photoFile() {
        // Looks the thumbnail up in the app's file storage by its relative path under
        // PHOTO/THUMBNAIL.
        return new FileStorage(RuntimeEnvironment.getApplication()).findFile("PHOTO/THUMBNAIL/2001.png");
    }

    private static byte[] read(File file) {
        try {
            // A missing file or a failed read gives null, so pollers can compare before the file
            // exists without throwing.
            return file == null ? null : Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    private static View text(View root, String text) {
        // Matches the whole text exactly, not a prefix.
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * Searches depth first, testing the parent before its children, and returns the first match.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }
}
