package jp.norbeza.smartphone.fukuishimbun.realm;

import a.m0_2;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * Singleton. Every method opens its own Realm and closes it in finally, so each call stands alone.
 */
public class ArticleDao {
    private static ArticleDao sInstance;
    private final static String ARTICLE_DAO_TAG = "ARTICLE_DAO_DEBUG";

    public static synchronized ArticleDao getInstance() {
        if (sInstance == null) {
            sInstance = new ArticleDao();
        }
        return sInstance;
    }

    public boolean checkDataOfArticle() {
        Realm mRealm = Realm.Y3();

        try {
            List<Article> articleList = mRealm.n3(mRealm.t4(Article.class).p0());
            // True only when at least one Article exists. Null and empty both give false.
            return articleList != null && !articleList.isEmpty();
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public boolean checkReadFlag(String newsId) {
        Realm mRealm = Realm.Y3();
        try {
            Article article = mRealm.t4(Article.class).i0("newsId", newsId).r0();
            boolean result = article.isRead();
            return result;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public Article findArticleByIdNotDelete(String newsId) {
        Realm mRealm = Realm.Y3();

        try {
            Article article = mRealm.t4(Article.class).i0("newsId", newsId).b0("isDelete", false).r0();
            // Null when nothing matches.
            return (article != null) ? mRealm.l3(article) : null;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<Article> getAllArticleNotDeleted() {
        Realm mRealm = Realm.Y3();

        try {
            RealmResults<Article> resultAll = mRealm.t4(Article.class).b0("isDelete", false).p0();
            return mRealm.n3(resultAll);
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<String> getAllIdArticlesNotFN() {
        Realm mRealm = Realm.Y3();
        List<String> articlesNotFN = new ArrayList<>();

        try {
            for (Article article : mRealm.t4(Article.class).W1("category", "FN").p0()) {
                articlesNotFN.add(article.getNewsId());
            }

            // Returns an empty list, never null, when nothing matches.
            return articlesNotFN;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<Article> getAllNewsNotDeleted() {
        Realm mRealm = Realm.Y3();
        try {
            // Runs the same query as getAllArticleNotDeleted, so change both together.
            RealmResults<Article> resultAll = mRealm.t4(Article.class).b0("isDelete", false).p0();
            return mRealm.n3(resultAll);
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public Article getArticleById(String newsId) {
        Realm mRealm = Realm.Y3();
        try {
            return mRealm.t4(Article.class).i0("newsId", newsId).r0();
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<Article> getFlashArticle() {
        Realm mRealm = Realm.Y3();
        try {
            RealmResults<Article> articles = mRealm.t4(Article.class).i0("category", "FN").p0();
            List<Article> mArticleList = mRealm.n3(articles);
            Log.e("devtag", "getFlashArticle: aaaaa" + articles.size());
            return mArticleList;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void insertFlashNews(final List<Article> articles) {
        Realm mRealm = Realm.Y3();

        try {
            // Both steps run in one transaction callback, with the "FN" query first.
            // insertFlashNewsAsync repeats the same steps and must stay in step with this method.
            mRealm.Q3(new Realm.Transaction() {
                @Override
                public void execute(@m0_2 Realm realm) {
                    realm.t4(Article.class).i0("category", "FN").p0().v0();
                    realm.k4(articles);
                }
            });
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void insertFlashNewsAsync(List<Article> list, OnRealmListener listener) {
        Realm realm = Realm.Y3();
        try {
            // Failures in the async callback and exceptions thrown while starting it both reach
            // listener.onError, with only the message.
            realm.U3(bgRealm -> {
                bgRealm.t4(Article.class).i0("category","FN").p0().v0();
                bgRealm.k4(list);

            }, listener::onSuccess,
                    error -> {
                        DebugLog.error(ARTICLE_DAO_TAG,"insertFlashNewsAsync error: "+error.getMessage());
                        listener.onError(error.getMessage());
                    });
        }catch (Exception e){
            listener.onError(e.getMessage());
        }
    }

    public void insertListNews(List<Article> list) {
        Realm mRealm = Realm.Y3();

        try {
            mRealm.Q3(realm -> realm.m4(list));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void insertNews(Article article) {
        Realm mRealm = Realm.Y3();

        try {
            mRealm.R3(realm -> realm.s3(article));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void removeArticlesById(List<String> idArticles) {
        String[] newsIds = idArticles.toArray(new String[idArticles.size()]);
        Realm mRealm = Realm.Y3();

        try {

            // The ids are split by "isClipped": unclipped and clipped matches are queried
            // separately and handled differently below.
            final RealmResults<Article> result = mRealm
                    .t4(Article.class)
                    .Y0("newsId", newsIds)
                    .b0("isClipped", false)
                    .p0();
            final RealmResults<Article> clippedNews = mRealm
                    .t4(Article.class)
                    .Y0("newsId", newsIds)
                    .b0("isClipped", true)
                    .p0();

            // Clipped articles are not treated like the rest. Only their delete flag is set,
            // inside the same transaction.
            mRealm.Q3(realm -> {
                result.v0();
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

    public void setReadFlag(final Article article, final boolean readFlag) {
        // Nothing is written while no package version is stored. Null and empty both count as
        // none.
        String packageLastVersion = UserDao.getInstance().getSPackageLastVersion();

        if (packageLastVersion == null || packageLastVersion.length() == 0) {
            return;
        }

        Realm mRealm = Realm.Y3();
        try {
            mRealm.Q3(realm -> article.setRead(readFlag));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }
}
