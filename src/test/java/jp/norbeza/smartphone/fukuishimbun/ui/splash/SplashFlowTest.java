package jp.norbeza.smartphone.fukuishimbun.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J5: later starts from the launcher with a saved auto-login (G1), online and offline (G2). */
@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static void goOffline() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    /**
     * Online the saved account logs in again (a new token); offline (a dropped Wi-Fi) the stored
     * data is enough; back online it logs in again.
     */
    @Test
    public void savedLoginGoesStraightToMainOnlineAndOffline() {
        AppDriver.loginToMain("premium@news-app.example", "premiumpass");
        String firstToken = UserDao.getInstance().getToken();

        AppDriver.launch();
        AppDriver.next("CategoryActivity");
        String token = UserDao.getInstance().getToken();
        assertNotEquals(firstToken, token);

        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AppDriver.launch();
        AppDriver.next("CategoryActivity");
        assertEquals(token, UserDao.getInstance().getToken());

        // back online: a check within ten seconds of the disconnected one still counts as offline
        // (the detector's rule), the start after it is online
        shadowOf(connectivity()).setActiveNetworkInfo(online);
        AppDriver.launch();
        AppDriver.next("CategoryActivity");
        AppDriver.launch();
        AppDriver.next("CategoryActivity");
        assertNotEquals(token, UserDao.getInstance().getToken());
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
