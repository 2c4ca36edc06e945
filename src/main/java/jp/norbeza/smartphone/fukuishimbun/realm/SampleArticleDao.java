/*
 * Reads and writes SampleArticle rows in the default Realm, where `isDelete` marks a row hidden
 * without removing it. Each method opens the Realm, runs its query or transaction and closes it in
 * a finally block, returning detached copies or plain ids. `removeArticlesById` ties the pieces
 * together: unclipped articles are removed, while clipped ones are kept with `isDelete` set, so
 * the "NotDelete" queries stop returning them.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.SampleArticle;

public class SampleArticleDao {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static SampleArticleDao sInstance;

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized SampleArticleDao getInstance() {
        if (sInstance == null) {
            sInstance = new SampleArticleDao();
        }
        return sInstance;
    }

    public SampleArticle findArticleByIdNotDelete(String mNewsId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // Matches `newsId` and `isDelete == false`; returns null when no such row exists or
            // the row is soft-deleted.
            SampleArticle article = mRealm.where(SampleArticle.class).equalTo("newsId", mNewsId).equalTo("isDelete", false).findFirst();
            if (article != null) {
                // Copied so the caller can use it after the Realm closes.
                article = mRealm.copyFromRealm(article);
            }
            return article;

        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<SampleArticle> getAllArticleNotDeleted() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // Every article not flagged deleted, detached from the Realm.
            return mRealm.copyFromRealm(mRealm.where(SampleArticle.class).equalTo("isDelete", false).findAll());

        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Collects the `newsId` of every article whose category is not "FN", soft-deleted ones
     * included, since no `isDelete` filter is applied.
     */
    public List<String> getAllIdArticlesNotFN() {
        List<String> listId = new ArrayList<>();
        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmResults<SampleArticle> realmResults = mRealm.where(SampleArticle.class)
                    .notEqualTo("category", "FN")
                    .findAll();

            // Ids are read while the results are still live; after close the managed objects could
            // not be read.
            for (SampleArticle article : realmResults) {
                listId.add(article.getNewsId());
            }
            return listId;

        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public SampleArticle getArticleById(String newsId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // Unlike `findArticleByIdNotDelete`, this also returns articles flagged deleted.
            SampleArticle article = mRealm.where(SampleArticle.class).equalTo("newsId", newsId).findFirst();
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

    public void insertListNews(final List<SampleArticle> newsList) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // `copyToRealmOrUpdate` overwrites rows whose primary key already exists instead of
            // adding duplicates.
            mRealm.executeTransaction(realm -> realm.copyToRealmOrUpdate(newsList));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void removeArticlesById(List<String> listArticleIds) {
        // The id list becomes an array because `in()` takes one.
        String[] newsArticleIds = listArticleIds.toArray(new String[listArticleIds.size()]);
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // Splits the requested ids by `isClipped`: unclipped rows are removed outright,
            // clipped rows only get `isDelete` set.
            final RealmResults<SampleArticle> needDeletedList = mRealm.where(SampleArticle.class)
                    .in("newsId", newsArticleIds)
                    .equalTo("isClipped", false)
                    .findAll();

            final RealmResults<SampleArticle> realmClippedList = mRealm.where(SampleArticle.class)
                    .in("newsId", newsArticleIds)
                    .equalTo("isClipped", true)
                    .findAll();

            // Both changes commit in one transaction. A clipped article in the list still comes
            // back from `getArticleById` but no longer from `findArticleByIdNotDelete`.
            mRealm.executeTransaction(realm -> {
                needDeletedList.deleteAllFromRealm();
                for (SampleArticle item : realmClippedList) {
                    item.setDelete(true);
                }
            });
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }
}
