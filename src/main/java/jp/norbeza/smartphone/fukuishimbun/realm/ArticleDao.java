/*
 * Singleton data access for Article records in the default Realm. Most methods open a Realm, query
 * or write, and close it in finally. Articles handed back are copies from copyFromRealm, so they
 * stay usable after the close. Articles in category "FN" form a flash-news set that is replaced as
 * a whole. Removal is soft for clipped articles, which only get a delete flag; lookups filter on
 * isDelete false. Read-flag writes are skipped until UserDao holds a package version.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import androidx.annotation.NonNull;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class ArticleDao {
    /**
     * Created lazily by the synchronized getInstance; the DAO keeps no other state.
     */
    private static ArticleDao sInstance;
    private final static String ARTICLE_DAO_TAG = "ARTICLE_DAO_DEBUG";

    public static synchronized ArticleDao getInstance() {
        if (sInstance == null) {
            sInstance = new ArticleDao();
        }
        return sInstance;
    }

    /**
     * True when any Article row exists, soft-deleted ones included.
     */
    public boolean checkDataOfArticle() {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            List<Article> articleList = mRealm.copyFromRealm(mRealm.where(Article.class).findAll());
            return articleList != null && !articleList.isEmpty();
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * False both for an unknown id and for an unread article; the flag is read before the Realm
     * closes.
     */
    public boolean checkReadFlag(String newsId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            Article article = mRealm.where(Article.class).equalTo("newsId", newsId).findFirst();
            boolean result = article != null && article.isRead();
            return result;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Returns null when the id is missing or the article is soft-deleted.
     */
    public Article findArticleByIdNotDelete(String newsId) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            Article article = mRealm.where(Article.class).equalTo("newsId", newsId).equalTo("isDelete", false).findFirst();
            return (article != null) ? mRealm.copyFromRealm(article) : null;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<Article> getAllArticleNotDeleted() {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            RealmResults<Article> resultAll = mRealm.where(Article.class).equalTo("isDelete", false).findAll();
            return mRealm.copyFromRealm(resultAll);
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Includes soft-deleted articles. Only id strings are collected, so the list survives the
     * close without copying.
     */
    public List<String> getAllIdArticlesNotFN() {
        Realm mRealm = Realm.getDefaultInstance();
        List<String> articlesNotFN = new ArrayList<>();

        try {
            for (Article article : mRealm.where(Article.class).notEqualTo("category", "FN").findAll()) {
                articlesNotFN.add(article.getNewsId());
            }

            return articlesNotFN;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Same query and result as getAllArticleNotDeleted.
     */
    public List<Article> getAllNewsNotDeleted() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmResults<Article> resultAll = mRealm.where(Article.class).equalTo("isDelete", false).findAll();
            return mRealm.copyFromRealm(resultAll);
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public Article getArticleById(String newsId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            Article article = mRealm.where(Article.class).equalTo("newsId", newsId).findFirst();
            if (article != null) {
                article = mRealm.copyFromRealm(article);
            }
            return article;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Returns every "FN" article, whatever its delete flag.
     */
    public List<Article> getFlashArticle() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmResults<Article> articles = mRealm.where(Article.class).equalTo("category", "FN").findAll();
            List<Article> mArticleList = mRealm.copyFromRealm(articles);
            Log.e("devtag", "getFlashArticle: aaaaa" + articles.size());
            return mArticleList;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Delete and insert share one transaction, so the "FN" set becomes exactly the given list.
     * With 3 stored flash articles and a list of 2, only those 2 remain.
     */
    public void insertFlashNews(final List<Article> articles) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    realm.where(Article.class).equalTo("category", "FN").findAll().deleteAllFromRealm();
                    realm.insertOrUpdate(articles);
                }
            });
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Asynchronous form of insertFlashNews. The Realm stays open until the success or error
     * callback closes it, because the transaction outlives this call. If scheduling itself throws,
     * the catch closes the Realm and reports the message.
     */
    public void insertFlashNewsAsync(List<Article> list, OnRealmListener listener) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransactionAsync(bgRealm -> {
                bgRealm.where(Article.class).equalTo("category","FN").findAll().deleteAllFromRealm();
                bgRealm.insertOrUpdate(list);

            }, () -> {
                        realm.close();
                        listener.onSuccess();
                    },
                    error -> {
                        DebugLog.error(ARTICLE_DAO_TAG,"insertFlashNewsAsync error: "+error.getMessage());
                        realm.close();
                        listener.onError(error.getMessage());
                    });
        }catch (Exception e){
            realm.close();
            listener.onError(e.getMessage());
        }
    }

    /**
     * Upserts the whole list in one synchronous transaction; nothing is deleted, unlike
     * insertFlashNews.
     */
    public void insertListNews(List<Article> list) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            mRealm.executeTransaction(realm -> realm.insertOrUpdate(list));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * The write is queued asynchronously, so this returns before the article is stored.
     */
    public void insertNews(Article article) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            mRealm.executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(article));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Unclipped matches are deleted; clipped ones are kept with the delete flag set. For ids [a,
     * b] with a clipped, b's row is removed, and a remains but drops out of the not-deleted
     * queries. Both result sets are queried before the transaction starts.
     */
    public void removeArticlesById(List<String> idArticles) {
        String[] newsIds = idArticles.toArray(new String[idArticles.size()]);
        Realm mRealm = Realm.getDefaultInstance();

        try {

            final RealmResults<Article> result = mRealm
                    .where(Article.class)
                    .in("newsId", newsIds)
                    .equalTo("isClipped", false)
                    .findAll();
            final RealmResults<Article> clippedNews = mRealm
                    .where(Article.class)
                    .in("newsId", newsIds)
                    .equalTo("isClipped", true)
                    .findAll();

            mRealm.executeTransaction(realm -> {
                result.deleteAllFromRealm();
                for (Article article : clippedNews) {
                    article.setDelete(true);
                }
            });
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Does nothing while UserDao has no package version (null or empty).
     */
    public void setReadFlag(final Article article, final boolean readFlag) {
        String packageLastVersion = UserDao.getInstance().getSPackageLastVersion();

        if (packageLastVersion == null || packageLastVersion.length() == 0) {
            return;
        }

        Realm mRealm = Realm.getDefaultInstance();
        try {
            mRealm.executeTransaction(realm -> article.setRead(readFlag));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }
}
