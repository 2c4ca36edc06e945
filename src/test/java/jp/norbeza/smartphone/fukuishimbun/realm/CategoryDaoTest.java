/*
 * Stores categories in two batches through insertListCategory, waiting for each to succeed. It
 * then checks getShowedCategory and isPay. The shown list stays null until a User row exists and
 * carries a category last version; after that it holds only the shown categories of the latest
 * batch. isPay is true only for pay "1".
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import java.util.Arrays;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryDaoTest {

    /** Tabs: the latest list's shown categories, once a user and its category version exist. */
    @Test
    public void showsTheShownCategoriesOfTheLatestListAndKnowsThePaidOnes() {
        CategoryDao dao = CategoryDao.getInstance();
        store(dao, Category.builder().id("1").view("1").isShow(true).build());
        store(dao, Category.builder().id("2").view("1").pay("1").isShow(true).build(),
                Category.builder().id("3").view("2").pay("0").isShow(false).build());
        // With no stored user, the query returns null instead of the categories.
        assertNull(dao.getShowedCategory());

        User user = new User();
        user.setUserId("u1");
        Realm.getDefaultInstance().executeTransaction(realm -> realm.insertOrUpdate(user));
        // A user alone is not enough; the category version on it is still missing.
        assertNull(dao.getShowedCategory());
        // The managed user can only be changed inside a transaction.
        Realm.getDefaultInstance().executeTransaction(
                realm -> UserDao.getInstance().getRealmUser().setSCategoryLastVersion("5"));
        List<Category> shown = dao.getShowedCategory();
        assertEquals(1, shown.size());
        // Id 1 is shown but came from the earlier batch, so only id 2 remains.
        assertEquals("2", shown.get(0).getId());

        assertTrue(dao.isPay("2"));
        assertFalse(dao.isPay("3"));
        // Id 1 has no pay value at all, and this counts as not paid.
        assertFalse(dao.isPay("1"));
    }

    private static void store(CategoryDao dao, Category... categories) {
        AppDriver.waitStored("the categories to be stored", l -> dao.insertListCategory(Arrays.asList(categories), l));
    }
}
