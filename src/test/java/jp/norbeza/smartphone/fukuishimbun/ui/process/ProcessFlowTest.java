package jp.norbeza.smartphone.fukuishimbun.ui.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.widget.NestedScrollView;

import java.util.Arrays;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.web.TermsActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * J8 and J7: the terms page, then the intro it opens. Nothing in the app reaches the terms page
 * while AppBuildConfig.CRASH_REPORTING_ENABLED is false, so the tests start it with the intent
 * SplashActivity.openProcessActivity builds for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProcessFlowTest {

    /**
     * Agrees on the terms page, whose agree button is enabled only once the loaded page has been
     * scrolled to its end. Robolectric's WebView loads nothing and draws no frames, so the test
     * gives the page a length, reports the load as done and sends the scroll events a frame sends.
     */
    private static Activity agreeToTerms() {
        Activity terms = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), TermsActivity.class).putExtra("LOGOUT", true));
        WebView page = terms.findViewById(R.id.webview1);
        NestedScrollView scroll = terms.findViewById(R.id.scrollView1);
        View agree = terms.findViewById(R.id.btnClick);
        page.setBottom(5000);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);

        scrollTo(scroll, 2000);
        assertFalse(agree.isEnabled());
        scrollTo(scroll, 5000);
        assertTrue(agree.isEnabled());

        agree.performClick();
        assertFalse(AppPreferences.getInstance().isFirstTimeLaunch());
        return AppDriver.next("ProcessActivity");
    }

    private static void scrollTo(NestedScrollView scroll, int y) {
        scroll.scrollTo(0, y);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    @Test
    public void termsAgreeOpensIntroAfterScrollToEnd() {
        assertTrue(agreeToTerms().getIntent().getBooleanExtra("LOGOUT", false));
    }

    @Test
    public void introPayEndsUnpaid() {
        Activity intro = agreeToTerms();

        intro.findViewById(R.id.buttonPay).performClick();

        assertEquals(intro.getString(R.string.PURCHASE_FAILD_0_MSG), AppDriver.messageOf(AppDriver.shownDialog(null)));
        assertNull(UserDao.getInstance().getRealmUser());
        assertFalse(AppPreferences.getInstance().getLoggedIn());
        assertFalse(AppDriver.hasStarted());
    }

    /** The code hides the demo button but keeps it wired; pressing it lists the stand-in's demo set (A15). */
    @Test
    public void demoNewsListsDemoArticles() {
        Activity intro = agreeToTerms();

        intro.findViewById(R.id.demoNews).performClick();

        Activity main = AppDriver.next("CategoryActivity");
        assertEquals("31000000", main.getIntent().getStringExtra("category_id"));
        AppDriver.waitUntil("demo articles", () -> AppDriver.textsOf(main.getWindow().getDecorView())
                .containsAll(Arrays.asList("お試し：今日の主なニュース", "お試し：週末の天気")));
    }
}
