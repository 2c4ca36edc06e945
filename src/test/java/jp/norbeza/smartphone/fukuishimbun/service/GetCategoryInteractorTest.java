/*
 * Checks the category request once with a rejected token and once with an accepted one. The test
 * logs in and seeds an old stored month and a non-zero read count. It swaps the stored token for
 * an unknown one and expects an error, no categories and an unchanged count. It then restores the
 * token and expects the categories stored with their paid and shown flags, and the count and month
 * reset. Every request goes through request(), so each call finishes before the assertions that
 * follow it.
 */
package jp.norbeza.smartphone.fukuishimbun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetCategoryInteractor;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetCategoryInteractorTest {

    /**
     * The category call refuses a token the server does not know; with the session it stores the
     * categories (a new view "2" one hidden) and, G9, resets the monthly read count when the
     * server's month is newer.
     */
    @Test
    public void storesTheCategoriesAndResetsTheReadCountInANewMonth() {
        Answer.login("standard@news-app.example", "standardpass");
        UserDao user = UserDao.getInstance();
        AppPreferences prefs = AppPreferences.getInstance();
        // A month far in the past makes the month seen on the successful call newer, so the reset
        // of the count 7 to 0 can be observed.
        prefs.setLocalDate("2000-01");
        prefs.setCount(user.getUserId(), 7);
        String token = user.getToken();

        // The user record lives in Realm, so the token is changed inside a transaction, and the
        // real token is kept in token for the second call.
        Realm.getDefaultInstance().executeTransaction(realm -> user.getRealmUser().setToken("stale"));
        assertEquals("Error server", request().error);
        // A refused call stores no categories and leaves the count at 7, so the reset happens only
        // on a successful call.
        assertFalse(CategoryDao.getInstance().checkDataOfCategoryDao());
        assertEquals(7, prefs.getCount(user.getUserId()));

        Realm.getDefaultInstance().executeTransaction(realm -> user.getRealmUser().setToken(token));
        assertNull(request().error);
        assertTrue(CategoryDao.getInstance().isPay("30000000"));
        List<String> shown = CategoryDao.getInstance().getShowedCategory().stream()
                .map(Category::getId).collect(Collectors.toList());
        assertTrue(shown.contains("10000000"));
        assertFalse(shown.contains("40000000"));
        // After success the count is 0 and the month equals today's yyyy-MM, the same format as
        // the seeded "2000-01".
        assertEquals(0, prefs.getCount(user.getUserId()));
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), prefs.getLocalDate());
    }

    /**
     * Builds a fresh interactor for each call and returns the awaited answer, so the caller can
     * read error at once.
     */
    private static Answer<Void> request() {
        Answer<Void> answer = new Answer<>();
        new GetCategoryInteractor(RuntimeEnvironment.getApplication(), false).request(answer);
        return answer.await();
    }
}
