/*
 * Checks the token check as the main screen runs it. After a login through AppDriver to the main
 * screen, a check with the stored token answers with no error. The token in Realm is then replaced
 * with an unknown one, and the same check answers with an empty error and adds a CommonAlertDialog
 * to the activity's fragments. Pressing that dialog's positive button starts LoginActivity with
 * the LOGOUT extra set. Each check builds a new interactor on the same activity.
 */
package jp.norbeza.smartphone.fukuishimbun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.realm.Realm;

import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.TokenCheckerInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.response.TokenCheckerResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TokenCheckerInteractorTest {

    /** G5, checked as CategoryPresenter.refreshLayout does: a live session passes, another goes to login. */
    @Test
    public void passesALiveSessionAndSendsAnUnknownOneBackToLogin() {
        FragmentActivity main =
                (FragmentActivity) AppDriver.loginToMain("standard@news-app.example", "standardpass");
        assertNull(check(main).error);

        Realm.getDefaultInstance().executeTransaction(
                realm -> UserDao.getInstance().getRealmUser().setToken("stale"));
        // A rejected token gives an empty error string rather than null, so here null means passed
        // and "" means sent to login.
        assertEquals("", check(main).error);
        CommonAlertDialog alert = null;
        // The loop keeps the last CommonAlertDialog among the fragments, and if none was added,
        // alert stays null and the button lookup below throws.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonAlertDialog) alert = (CommonAlertDialog) fragment;
        }
        ((AlertDialog) alert.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The start is polled for, and only then is the started intent read from the application
        // shadow.
        AppDriver.waitUntil("LoginActivity to start", AppDriver::hasStarted);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith(".LoginActivity"));
        // getBooleanExtra defaults to false, so a LoginActivity start without the LOGOUT extra
        // fails this check.
        assertTrue(next.getBooleanExtra("LOGOUT", false));
    }

    /**
     * A fresh interactor is built on the activity for each check, and its answer is awaited before
     * being returned.
     */
    private static Answer<TokenCheckerResponse> check(FragmentActivity activity) {
        Answer<TokenCheckerResponse> answer = new Answer<>();
        new TokenCheckerInteractor(activity, false, activity).request(answer);
        return answer.await();
    }
}
