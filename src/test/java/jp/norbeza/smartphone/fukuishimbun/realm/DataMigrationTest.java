/*
 * Creates a Realm store at schema version 0, named after the user id, and fills it with a user, a
 * paid category and a clipped article. It then runs BaseApp.initRealm and expects UserDao,
 * CategoryDao and Clipping to read that data back through the app's own configuration.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {

    /** A user's store of the first schema version opens with the app's configuration, data kept. */
    @Test
    public void opensAnOlderStoreWithItsData() {
        // The stored user id matches the store name "u1", which the test relies on initRealm using
        // to find this file.
        AppPreferences.getInstance().setNorbeZaUserId("u1");
        Realm old = Realm.getInstance(
                new RealmConfiguration.Builder().name("u1").schemaVersion(0).build());
        User user = new User();
        user.setUserId("u1");
        Article article = new Article();
        article.setNewsId("7");
        article.setClipped(true);
        old.executeTransaction(realm -> {
            realm.insertOrUpdate(user);
            realm.insertOrUpdate(Category.builder().id("1").pay("1").build());
            realm.insertOrUpdate(article);
        });

        // The older store must be opened at the app's schema version without losing its rows.
        BaseApp.getInstance().initRealm();

        assertEquals("u1", UserDao.getInstance().getUserId());
        assertTrue(CategoryDao.getInstance().isPay("1"));
        assertTrue(new Clipping().checkNewsIdOnClip(7));
    }
}
