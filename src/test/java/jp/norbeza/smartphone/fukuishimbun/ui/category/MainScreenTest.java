package jp.norbeza.smartphone.fukuishimbun.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.realm.TopNewsDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory.TopCategoryFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.CategoryArticleFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.clipping.ClipToArticleActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.category.clipping.ClippingFragment2;
import jp.norbeza.smartphone.fukuishimbun.ui.category.flash.FlashNewsFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.gallery.PhotoGalleryFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.loco.LocoCategoryFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.SlideShowFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.CategoryWebFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.PackageRestartDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.widget.RecyclerTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The main screen as the app opens it after login: each tab of the pager and pull-to-refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private SuperCategoryActivity main;
    private ViewPager pager;

    /** Top tab: a tap opens an article of the user's tier and sends a higher tier to the login. */
    @Test
    public void topTabOpensOnlyTheTiersOfTheUserKind() {
        open("free@news-app.example", "freepass");
        AppDriver.waitUntil("the pickup", () -> !TopNewsDao.getInstance().getArticleList().isEmpty());
        TopCategoryFragment top = tab("87000000", TopCategoryFragment.class);
        tap(top, "県議会、来年度予算案を可決");
        assertEquals("TopNewsDetailsActivity", nextStarted());
        tap(top, "高校野球、地区大会が開幕");
        assertEquals("LoginActivity", nextStarted());
    }

    /** The tabs are rebuilt only once every load that was started has finished, at start and on refresh. */
    @Test
    public void tabsAreRebuiltOnceEveryStartedLoadHasFinished() throws Exception {
        AppDriver.launch();
        AppDriver.submitLogin(AppDriver.next("LoginActivity"), "standard@news-app.example", "standardpass", true);
        AppDriver.waitUntil("the main screen", AppDriver::hasStarted);
        // From here each background request waits in io until the test runs it.
        List<Runnable> io = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.from(io::add));
        try {
            main = (SuperCategoryActivity) AppDriver.next("CategoryActivity");
            pager = main.findViewById(R.id.viewpager);
            PagerAdapter first = pager.getAdapter();
            runIo(io, 4);
            assertTrue(pager.getAdapter() == first);
            while (!io.isEmpty()) {
                runIo(io, 1); // the top news and their photos
            }
            assertTrue(pager.getAdapter() != first);

            pull(tab("10000000", CategoryArticleFragment.class).refreshLayout);
            while (io.size() < 4) {
                runIo(io, 1); // the token check, the categories, the articles
            }
            runIo(io, 3);
            assertTrue(main.isUpdating);
            runIo(io, 1);
            assertFalse(main.isUpdating);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** Article list: an unread article opens only while the monthly count is under the limit. */
    @Test
    public void articleTabOpensArticlesWithinTheReadQuota() {
        open("free@news-app.example", "freepass");
        CategoryArticleFragment list = tab("10000000", CategoryArticleFragment.class);
        String user = UserDao.getInstance().getUserId();
        AppPreferences.getInstance().setCount(user, 10);
        tap(list, "国道で乗用車同士の事故、けが人なし");
        assertNull(nextStarted());
        assertEquals(main.getString(R.string.Notification_Out_Of_10_Limit), ShadowToast.getTextOfLatestToast());
        AppPreferences.getInstance().setCount(user, 9);
        tap(list, "国道で乗用車同士の事故、けが人なし");
        assertEquals("DetailActivity", nextStarted());
    }

    @Test
    public void flashTabListsTheBreakingNews() {
        open("standard@news-app.example", "standardpass");
        FlashNewsFragment flash = tab("88000000", FlashNewsFragment.class);
        assertEquals(3, ((RecyclerView) flash.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertNotNull(find(flash.getView(), "大雨警報を発表"));
    }

    @Test
    public void galleryTabOpensThePhotoViewer() {
        open("standard@news-app.example", "standardpass");
        PhotoGalleryFragment gallery = tab("43000000", PhotoGalleryFragment.class);
        tap(gallery, "写真で見る初夏の海辺");
        assertEquals("PhotoViewPagerActivity", nextStarted());
    }

    @Test
    public void localTabShowsTheWeatherRows() {
        open("standard@news-app.example", "standardpass");
        LocoCategoryFragment loco = tab("90000000", LocoCategoryFragment.class);
        AppDriver.waitUntil("the weather rows", () -> find(loco.getView(), main.getString(R.string.menu_weather)) != null);
        View row = find(loco.getView(), "明日 ");
        while (row.findViewById(R.id.weatherTxtStatus) == null) row = (View) row.getParent();
        assertEquals("雨", ((TextView) row.findViewById(R.id.weatherTxtStatus)).getText().toString());
    }

    /** A clip made from the share panel appears in the clip tab, and deleting it empties the tab. */
    @Test
    public void clipTabListsAndDeletesClips() {
        open("standard@news-app.example", "standardpass");
        ClippingFragment2 clips = tab("89000000", ClippingFragment2.class);
        Intent clip = new Intent(main, ClipToArticleActivity.class);
        clip.putExtra("clipping_news_id", 1001);
        clip.putExtra("category_id", "10000000");
        Robolectric.buildActivity(ClipToArticleActivity.class, clip).setup();
        AppDriver.waitUntil("the clip", () -> find(clips.getView(), "県議会、来年度予算案を可決") != null);
        tap(clips, "県議会、来年度予算案を可決");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View emptyText = tab("89000000", ClippingFragment2.class).getView().findViewById(R.id.noitem_text);
        assertEquals(View.VISIBLE, emptyText.getVisibility());
    }

    @Test
    public void slideshowTabOpensASlideshow() {
        open("premium@news-app.example", "premiumpass");
        SlideShowFragment slides = tab("91000000", SlideShowFragment.class);
        AppDriver.waitUntil("the slideshows", () -> find(slides.getView(), "週末おでかけガイド") != null);
        tap(slides, "週末おでかけガイド");
        assertEquals("SlideShowDetailActivity", nextStarted());
    }

    /**
     * Web tab: the category page loads, shown again offline it comes from the cache and back online
     * from the network, and a page start with a dead session leads to the login.
     */
    @Test
    public void webTabLoadsItsPageBehindTheSessionCheck() {
        open("standard@news-app.example", "standardpass");
        CategoryWebFragment web = tab("70000000", CategoryWebFragment.class);
        WebView webView = web.getView().findViewById(R.id.webview1);
        String url = System.getProperty("news.base.url") + "files/web/index.html";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // shown again offline, then online, as the pager tells a page that it shows
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        web.setUserVisibleHint(true);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        web.setUserVisibleHint(true);
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
        // a tapped link: from API 24 the WebView asks with the request, of which only the URL is read
        String link = System.getProperty("news.base.url") + "files/web/info.html";
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(link));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request));
        assertEquals("WebDetailActivity", nextStarted());
        Realm.getDefaultInstance().executeTransaction(realm -> UserDao.getInstance().getRealmUser().setToken("stale"));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        AppDriver.waitUntil("the session alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LoginActivity", nextStarted());
    }

    /**
     * Pull-to-refresh runs the whole chain under the progress dialog and frees the duplicate-run
     * lock; while another sync holds the lock, it only shows the categories again.
     */
    @Test
    public void pullToRefreshRunsTheRefreshChain() throws Exception {
        open("standard@news-app.example", "standardpass");
        List<Fragment> attached = new ArrayList<>();
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                attached.add(f);
            }
        }, false);
        PagerAdapter before = pager.getAdapter();
        SwipeRefreshLayout refresh = tab("10000000", CategoryArticleFragment.class).refreshLayout;
        pull(refresh);
        assertTrue(main.isUpdating);
        AppDriver.waitUntil("the refresh to end", () -> !main.isUpdating);
        assertEquals("", AppPreferences.getInstance().getDownloadRestrict());
        assertTrue(attached.stream().anyMatch(f -> f instanceof PackageRestartDialog));
        assertFalse(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PackageRestartDialog));
        assertFalse(refresh.isRefreshing());
        assertTrue(pager.getAdapter() != before);

        String lock = String.valueOf(System.currentTimeMillis());
        AppPreferences.getInstance().setDownloadRestrict(lock);
        pull(tab("10000000", CategoryArticleFragment.class).refreshLayout);
        AppDriver.waitUntil("the refresh to end", () -> !main.isUpdating);
        assertEquals(lock, AppPreferences.getInstance().getDownloadRestrict());
    }

    /** A tap on a tab in the strip shows its page, and that tab stays highlighted. */
    @Test
    public void tappedTabShowsItsPageAndStaysHighlighted() {
        open("standard@news-app.example", "standardpass");
        RecyclerView strip = main.findViewById(R.id.recycler_tab_layout);
        int next = pager.getCurrentItem() + 1;
        strip.findViewHolderForAdapterPosition(next).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next, pager.getCurrentItem());
        assertEquals(next, ((RecyclerTabLayout.TabAdapter<?>) strip.getAdapter()).getCurrentIndicatorPosition());
    }

    /** The toolbar opens the settings and the information list; a logout there leads to the login. */
    @Test
    public void toolbarOpensSettingsAndInformation() {
        open("standard@news-app.example", "standardpass");
        main.findViewById(R.id.button_settings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("SettingActivity", settings.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertEquals("InformationActivity", nextStarted());
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("key.intData", 9));
        assertEquals("LoginActivity", nextStarted());
        assertTrue(main.isFinishing());
    }

    /** Runs the first count waiting background requests, each with what it hands to the main thread. */
    private static void runIo(List<Runnable> io, int count) {
        for (int i = 0; i < count; i++) {
            io.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in from the launcher and lets the main screen load its secondary contents. */
    private void open(String mail, String password) {
        main = (SuperCategoryActivity) AppDriver.loginToMain(mail, password);
        pager = main.findViewById(R.id.viewpager);
        AppDriver.idleUntil(1500, () -> false);
    }

    /** Moves the pager to a category and returns its page. */
    private <T extends Fragment> T tab(String categoryId, Class<T> type) {
        main.selectCategory(categoryId);
        shadowOf(Looper.getMainLooper()).idle();
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertEquals(type, page.getClass());
        return type.cast(page);
    }

    /** Taps the card of a page whose title is title. */
    private static void tap(Fragment page, String title) {
        View view = find(page.getView(), title);
        while (view.getId() != R.id.card_view) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String nextStarted() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** What a user's pull does once the spinner is released: the layout calls its listener. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
