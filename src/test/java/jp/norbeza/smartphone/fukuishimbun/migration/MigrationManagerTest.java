/*
 * Writes Java-serialized objects in the old app's layout under userDir, then logs in through the
 * form. It then checks that the Category and Article rows in Realm reflect them and that a
 * migrated file has been deleted. Writing a new clipping file and calling runMigrations again for
 * the same user leaves both the file and its article untouched, so migration runs once per user
 * key. Resetting the static lastUserKey first keeps earlier tests in the same JVM from suppressing
 * the run.
 */
package jp.norbeza.smartphone.fukuishimbun.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import gartanix.bizlocoandroid.Model.ArticleData;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30: the old app's serialized files are applied to the store after the login sync, once per user. */
@RunWith(RobolectricTestRunner.class)
public class MigrationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // the old app kept its files under <files root>/<user id>/; this is the standard account's id
    private final File userDir = new File(new FileStorage(app).isSdCardMounted()
            ? app.getExternalFilesDir(null) : app.getFilesDir(), "10000S030102");

    /**
     * The path is relative to userDir; missing parent folders are created, and the file is
     * returned so its existence can be checked later.
     */
    private File write(String path, Object object) throws IOException {
        File file = new File(userDir, path);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
        return file;
    }

    /**
     * Returns the first matching row of the default Realm, or null when none matches.
     */
    private static <T extends io.realm.RealmObject> T find(Class<T> cls, String field, String value) {
        return Realm.getDefaultInstance().where(cls).equalTo(field, value).findFirst();
    }

    @Test
    public void oldFilesEndUpInTheStoreOnce() throws IOException {
        MigrationManager.lastUserKey = "";   // as in a new process
        LinkedHashMap<String, Object> sub = new LinkedHashMap<>();
        sub.put("name", "旧サブカテゴリ");
        LinkedHashMap<String, Object> category = new LinkedHashMap<>();
        // The test expects a category whose old map holds view "2" to be stored as not shown,
        // while non-view keys such as "10030000" become subcategories.
        category.put("view", "2");
        category.put("10030000", sub);
        File categoryFile = write("CATEGORY/10000000", category);
        LinkedHashMap<String, Object> deleted = new LinkedHashMap<>();
        // Each key of the deleted-categories map is expected to become a hidden category.
        deleted.put("20000000", "0");
        write("CATEGORY/deleteCategorys", deleted);
        ArticleData old = new ArticleData();
        old.set("newsId", "900");
        old.set("head", "旧記事");
        // The trailing <br> is expected to be stripped, giving the body "旧記事の本文".
        old.set("body", "旧記事の本文<br>");
        write("NEWS/data/900", old);
        LinkedHashMap<Integer, Object> clips = new LinkedHashMap<>();
        // The clip map's key, not the article's own newsId 900, decides which article is marked
        // clipped, here 1001.
        clips.put(1001, old);
        write("function/clipping", clips);

        AppDriver.launch();
        AppDriver.submitLogin(AppDriver.next("LoginActivity"), "standard@news-app.example", "standardpass", true);
        // Login sync and migration are expected to be finished by the time the app starts its next
        // activity.
        AppDriver.waitUntil("the main screen", AppDriver::hasStarted);

        Category region = find(Category.class, "id", "10000000");
        assertFalse(region.isShow());
        assertEquals("旧サブカテゴリ", region.getListSubCategory().stream()
                .filter(s -> s.getSubcategoryId().equals("10030000")).findFirst().get().getName());
        assertFalse(find(Category.class, "id", "20000000").isShow());
        assertEquals("旧記事の本文", find(Article.class, "newsId", "900").getBody());
        assertTrue(find(Article.class, "newsId", "1001").isClipped());
        assertFalse(categoryFile.exists());

        clips.put(1002, old);
        File again = write("function/clipping", clips);
        // This is the same user key as the login run, so this call is expected to do nothing.
        MigrationManager.getInstance().runMigrations();
        assertTrue(again.exists());
        assertFalse(find(Article.class, "newsId", "1002").isClipped());
    }
}
