/*
 * Checks that a login, then a category request, then an article request leave an article stored
 * under its category. The category answer is awaited and must carry no error before the article
 * request is made. The article answer is polled through AppDriver.waitUntil. The article is then
 * read back through both CategoryDao and ArticleDao.
 */
package jp.norbeza.smartphone.fukuishimbun.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.stream.Collectors;

import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetArticleInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetCategoryInteractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetArticleInteractorTest {

    /** Chained after login and the category call, as in LoginPresenter: articles in their categories. */
    @Test
    public void storesTheArticlesInTheirCategories() {
        Answer.login("standard@news-app.example", "standardpass");
        Answer<Void> categories = new Answer<>();
        new GetCategoryInteractor(RuntimeEnvironment.getApplication(), false).request(categories);
        assertNull(categories.await().error);

        Answer<Integer> articles = new Answer<>();
        new GetArticleInteractor(RuntimeEnvironment.getApplication(), false).request(articles);
        // The article answer is polled rather than awaited, and the poll ends on the first error
        // or once value is 2. Integer.valueOf(2).equals is used because it returns false while
        // value is still null, where unboxing null would throw.
        AppDriver.waitUntil("the articles",
                () -> articles.error != null || Integer.valueOf(2).equals(articles.value));
        assertNull(articles.error);

        // News id 1001 must be listed under category 10000000 and stored with the expected
        // headline, so both the category link and the article body were saved.
        assertTrue(CategoryDao.getInstance().getListNewOfCategory("10000000").stream()
                .map(Article::getNewsId).collect(Collectors.toList()).contains("1001"));
        assertEquals("県議会、来年度予算案を可決",
                ArticleDao.getInstance().findArticleByIdNotDelete("1001").getHead());
    }
}
