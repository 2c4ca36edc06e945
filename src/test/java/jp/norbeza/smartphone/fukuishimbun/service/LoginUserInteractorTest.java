/*
 * Checks the login request through Answer.login, reading what it stored back from UserDao and
 * AppPreferences. The first test logs in the standard account and checks its id, kind, token,
 * expiry and three links. It then sets a local font size and logs in again to see that size kept.
 * Last, it logs in the free account to see it recorded as the free user. The second test pairs one
 * account's mail with another's password and expects the localized login error, with nothing
 * stored.
 */
package jp.norbeza.smartphone.fukuishimbun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.co.kochinews.smartphone.R;
import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginUserInteractorTest {

    /**
     * G4: a login stores the user with its links, keeping local settings; only the manifest's free
     * account is marked free.
     */
    @Test
    public void storesTheUserWithItsLinksAndMarksOnlyTheFreeAccount() {
        // The base URL comes from a system property, so the link checks hold for whatever server
        // address the run is given.
        String base = System.getProperty("news.base.url");
        assertNull(Answer.login("standard@news-app.example", "standardpass").error);
        UserDao user = UserDao.getInstance();
        assertEquals("10000S030102", user.getUserId());
        assertEquals(2, user.getUserKind());
        assertNotNull(user.getToken());
        assertNotNull(user.getSessionExpire());
        assertTrue(user.getArticleLink().startsWith(base));
        assertTrue(user.getCategoryLink().startsWith(base));
        assertTrue(user.getSettingsLink().startsWith(base));
        // An empty free user id shows that the standard account was not recorded as free.
        assertEquals("", AppPreferences.getInstance().getFreeUserId());
        // Font size 3 is set locally between two logins of the same account, and reading 3 after
        // the second login shows that login does not overwrite it.
        user.setFontSize(3);
        assertNull(Answer.login("standard@news-app.example", "standardpass").error);
        assertEquals(3, user.getFontSize());

        // The same UserDao instance now reports the free account's id, and that id is also stored
        // as the free user id.
        assertNull(Answer.login("free@news-app.example", "freepass").error);
        assertEquals("10000S020270", user.getUserId());
        assertEquals("10000S020270", AppPreferences.getInstance().getFreeUserId());
        assertFalse(AppPreferences.getInstance().isLoginAutoLogin());
    }

    /** A refused login (non-zero result) reports the login error and stores no user. */
    @Test
    public void refusesAWrongPassword() {
        // The free account's password is refused for the standard account, and the error is
        // compared with the localized string resource rather than a literal.
        assertEquals(BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_LOGIN),
                Answer.login("standard@news-app.example", "freepass").error);
        // Neither the UserDao user id nor the AppPreferences user id is written when the login is
        // refused.
        assertNull(UserDao.getInstance().getUserId());
        assertEquals("", AppPreferences.getInstance().getNorbeZaUserId());
    }
}
