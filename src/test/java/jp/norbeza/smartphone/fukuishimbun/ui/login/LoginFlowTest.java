package jp.norbeza.smartphone.fukuishimbun.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: the login form, reached from the launcher, against the news-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /** First start with no saved login opens the form; logging in syncs (A1, A3, A4), then the main screen opens. */
    @Test
    public void loginSyncsAndOpensMainScreen() {
        AppDriver.loginToMain("standard@news-app.example", "standardpass");

        assertEquals(2, UserDao.getInstance().getUserKind());
        assertNotNull(UserDao.getInstance().getToken());
        assertTrue(CategoryDao.getInstance().checkDataOfCategoryDao());
        assertTrue(ArticleDao.getInstance().checkDataOfArticle());
        assertTrue(AppPreferences.getInstance().getLoggedIn());
    }

    /** An empty mail is refused before any request, a wrong password by the server; the form stays. */
    @Test
    public void refusedLoginShowsErrorAndStaysOnForm() {
        AppDriver.launch();
        Activity login = AppDriver.next("LoginActivity");
        String refused = login.getString(R.string.ERROR_MSG_LOGIN);

        AppDriver.submitLogin(login, "", "standardpass", true);
        Dialog empty = AppDriver.shownDialog(null);
        assertEquals(refused, AppDriver.messageOf(empty));
        assertEquals("standardpass", AppPreferences.getInstance().getLoginPassword());
        ((AlertDialog) empty).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AppDriver.waitUntil("login button enabled", () -> login.findViewById(R.id.btn_login).isEnabled());
        AppDriver.submitLogin(login, "standard@news-app.example", "wrong", true);
        assertEquals(refused, AppDriver.messageOf(AppDriver.shownDialog(empty)));
        assertEquals("", AppPreferences.getInstance().getLoginPassword());
        assertFalse(login.isFinishing());
        assertFalse(AppDriver.hasStarted());
    }

    /** The sign-up link under the form opens the preregistration page. */
    @Test
    public void signUpLinkOpensThePreregistrationPage() {
        AppDriver.launch();
        Activity login = AppDriver.next("LoginActivity");
        login.findViewById(R.id.txt_sign_up_passport).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://newspaper.example/auth/preregistration", page.getDataString());
    }
}
