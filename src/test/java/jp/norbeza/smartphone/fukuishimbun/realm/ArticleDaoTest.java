package jp.norbeza.smartphone.fukuishimbun.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jp.norbeza.smartphone.fukuishimbun.AppDriver;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleDaoTest {

    /** New flash news replace the old ones and leave the other articles alone. */
    @Test
    public void flashNewsReplaceOnlyTheOldFlashNews() {
        ArticleDao dao = ArticleDao.getInstance();
        dao.insertListNews(Arrays.asList(article("10", "社会")));
        storeFlash(dao, article("1", "FN"), article("2", "FN"));
        storeFlash(dao, article("3", "FN"));

        assertEquals(Arrays.asList("3"),
                dao.getFlashArticle().stream().map(Article::getNewsId)
                        .collect(Collectors.toList()));
        assertEquals(Arrays.asList("10"), dao.getAllIdArticlesNotFN());
        assertFalse(dao.checkReadFlag("1")); // replaced, so no longer stored
    }

    /**
     * Clipping as ClipToArticleActivity does: at most 50 clips stay, the oldest one goes, and a
     * clipped article that leaves the ranking is only marked deleted.
     */
    @Test
    public void keepsFiftyClipsAndKeepsClippedArticlesThatLeaveTheRanking() {
        ArticleDao dao = ArticleDao.getInstance();
        List<Article> articles = new ArrayList<>();
        for (int i = 1; i <= 52; i++) {
            articles.add(article(String.valueOf(i), "社会"));
        }
        dao.insertListNews(articles);
        for (int i = 1; i <= 51; i++) {
            clipInTurn(new Clipping(), stored(String.valueOf(i)));
        }

        Clipping clipping = new Clipping();
        assertEquals(50, clipping.getNewsIdSet().size());
        assertTrue(clipping.checkNewsIdOnClip(51));
        assertTrue(clipping.checkNewsIdOnClip(50));
        assertFalse(clipping.checkNewsIdOnClip(1));
        assertFalse(clipping.checkNewsIdOnClip(52));
        assertEquals(51, dao.getAllArticleNotDeleted().size());

        dao.removeArticlesById(Arrays.asList("51", "52"));
        assertNull(dao.getArticleById("52"));
        assertNull(dao.findArticleByIdNotDelete("51"));
        assertTrue(new Clipping().checkNewsIdOnClip(51));
    }

    /**
     * Clipping from the lists that show articles and top news together (new Clipping(true)): the
     * clips stay at 50 whichever kind is added, a top news clip dropping the oldest article clip.
     */
    @Test
    public void combinedClipsOfBothKindsStayAtFifty() {
        ArticleDao dao = ArticleDao.getInstance();
        List<Article> articles = new ArrayList<>();
        for (int i = 1; i <= 51; i++) {
            articles.add(article(String.valueOf(i), "社会"));
        }
        dao.insertListNews(articles);
        for (int i = 1; i <= 50; i++) {
            clipInTurn(new Clipping(true), stored(String.valueOf(i)));
        }
        TopNews top = new TopNews();
        top.setNewsID("100");
        TopNewsDao.getInstance().insertNewsItem(top);

        new Clipping(true).addClippingTopNews(TopNewsDao.getInstance().getArticleById("100"));
        Set<Integer> clips = new Clipping(true).getNewsIdSet();
        assertEquals(50, clips.size());
        assertFalse(clips.contains(1));
        assertTrue(clips.contains(100));

        new Clipping(true).addClipping(stored("51"));
        assertEquals(50, new Clipping(true).getNewsIdSet().size());
    }

    /**
     * The clip time is the wall clock, which Robolectric's clock does not move: waits until it has
     * moved on, so that each clip is later than the one before.
     */
    private static void clipInTurn(Clipping clipping, Article article) {
        clipping.addClipping(article);
        while (System.currentTimeMillis() <= article.getTimeCliped()) {
            Thread.yield();
        }
    }

    /** The stored article, looked up as ClipToArticleActivity does before it clips. */
    private static Article stored(String newsId) {
        return Realm.getDefaultInstance().where(Article.class).equalTo("newsId", newsId).findFirst();
    }

    private static Article article(String newsId, String category) {
        Article article = new Article();
        article.setNewsId(newsId);
        article.setCategory(category);
        return article;
    }

    private static void storeFlash(ArticleDao dao, Article... flash) {
        AppDriver.waitStored("the flash news to be stored", l -> dao.insertFlashNewsAsync(Arrays.asList(flash), l));
    }
}
