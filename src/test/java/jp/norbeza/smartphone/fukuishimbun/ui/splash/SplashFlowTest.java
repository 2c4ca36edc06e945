package jp.norbeza.smartphone.fukuishimbun.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5: later starts from the launcher with a saved auto-login (G1), online and offline (G2). */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Online the saved account logs in again (a new token); offline the stored data is enough. */
    @Test
    public void savedLoginGoesStraightToMainOnlineAndOffline() {
        AppDriver.loginToMain("premium@news-app.example", "premiumpass");
        String firstToken = UserDao.getInstance().getToken();

        AppDriver.launch();
        AppDriver.next("CategoryActivity");
        String token = UserDao.getInstance().getToken();
        assertNotEquals(firstToken, token);

        goOffline();
        AppDriver.launch();
        AppDriver.next("CategoryActivity");
        assertEquals(token, UserDao.getInstance().getToken());
    }

    /** A saved login as the form leaves it, but no data stored: the code's error dialog, no screen. */
    @Test
    public void offlineStartWithoutStoredDataShowsError() {
        AppPreferences.getInstance().setLoginUsername("premium@news-app.example");
        AppPreferences.getInstance().setLoginPassword("premiumpass");
        AppPreferences.getInstance().setLoginAutoLogin(true);
        goOffline();

        Activity splash = AppDriver.launch();

        assertEquals(splash.getString(R.string.ERROR_MSG_NETWORK), AppDriver.messageOf(AppDriver.shownDialog(null)));
        assertFalse(AppDriver.hasStarted());
    }
}
