/*
 * Keeps an in-memory map from integer news id to a clipped Realm record (Article or TopNews),
 * filled from Realm rows whose isClipped is true, ordered by timeCliped newest first. Adding a
 * clip first marks the record clipped with the current time in a Realm transaction. It then puts a
 * new id at the front of the map and, past 50 entries, drops the last key and deletes that record
 * from Realm. Lookups check whether an id is present and cast the stored value to the expected
 * type. Removing a clip only clears the Realm flag; the map keeps the id until an init method
 * reloads it.
 */
package jp.norbeza.smartphone.fukuishimbun.model;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class Clipping {
    private final String sTAG = "Clipping";
    private final String mFunctionDir = "function";
    public final String mStrClipping = "clipping";
    /**
     * Lock taken only around the reloads in the init methods; the add, check and get methods read
     * and change the map without it.
     */
    private final Object slock = new Object();
    /**
     * Keys are news ids. Values are Article or TopNews records, in insertion order, which the add
     * path keeps newest first. The map is null while initClipHashMap is reloading.
     */
    private LinkedHashMap<Integer, Object> mClipDataMap = null;

    /**
     * Loads only clipped Article rows.
     */
    public Clipping() {
        initClipHashMap();
    }

    /**
     * Loads clipped Article rows and then clipped TopNews rows into the same map; the boolean only
     * selects this constructor.
     */
    public Clipping(boolean onlyForTopNews) {
        initClipHashMapTopNews();
    }

    /**
     * Putting an id that is already present keeps its original position in the map. With 50
     * entries, adding a 51st id raises the size to 51, and the oldest entry is removed to bring it
     * back to 50. The oldest entry may be an Article or a TopNews; its own record is deleted.
     */
    private void createClipMapData(int iNews, Object article, LinkedHashMap<Integer, ?> copyMap) {
        if (mClipDataMap.containsKey(Integer.valueOf(iNews))) {
            mClipDataMap.put(Integer.valueOf(iNews), article);
        } else {
            // LinkedHashMap has no insert-at-front, so the map is copied, cleared, given the new
            // id, then refilled from the copy: {7, 5, 3} plus id 9 becomes {9, 7, 5, 3}.
            LinkedHashMap<Integer, Object> older = new LinkedHashMap<>(mClipDataMap);
            mClipDataMap.clear();
            mClipDataMap.put(Integer.valueOf(iNews), article);
            mClipDataMap.putAll(older);
        }
        // Only one entry is removed per call, so a map loaded with more than 50 clips shrinks by
        // at most one here.
        if (mClipDataMap.size() > 50) {
            Set<Integer> newsIdSet = mClipDataMap.keySet();
            Integer oldNewsId = -1;
            Iterator<Integer> iterator = newsIdSet.iterator();
            // The map holds the clips newest first with the id just added at the front, so the
            // oldest clip is the last key. The -1 start value remains only if the
            // iterator had nothing else.
            while (iterator.hasNext()) {
                Integer newsId = iterator.next();
                if (newsId.intValue() != iNews) {
                    oldNewsId = newsId;
                }
            }
            // The guard keeps the id just added from being evicted and skips the case where no
            // other key was found.
            if (oldNewsId.intValue() != iNews && oldNewsId.intValue() != -1) {
                Object oldValue = mClipDataMap.remove(oldNewsId);
                String finalOldNewsId = String.valueOf(oldNewsId);
                // Over 50 clips: the oldest clip is dropped and deleted from Realm
                try (Realm evictRealm = Realm.getDefaultInstance()) {
                    // The stored value's type picks the table to search. TopNews rows are matched
                    // on the field "news_id" and Article rows on "newsId", both compared against
                    // the id as a string.
                    evictRealm.executeTransaction(realm1 -> {
                        if (oldValue instanceof TopNews) {
                            TopNews o = realm1.where(TopNews.class).equalTo("news_id", String.valueOf(finalOldNewsId)).findFirst();
                            if (o != null) o.deleteFromRealm();
                            return;
                        }
                        Article a = realm1.where(Article.class).equalTo("newsId", String.valueOf(finalOldNewsId)).findFirst();
                        if (a != null) a.deleteFromRealm();
                    });
                }
            }
        }
    }

    /**
     * Passes straight through to the shared eviction logic, so TopNews and Article clips count
     * against the same 50-entry limit.
     */
    private void createClipMapDataTopNews(int iNews, TopNews article, LinkedHashMap<Integer, TopNews> copyMap) {
        createClipMapData(iNews, article, copyMap);
    }

    /**
     * Null articles and negative ids are ignored. Any exception, including one from the
     * transaction, is printed and swallowed, and the map is then left unchanged.
     */
    public void addClipping(final Article article) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** addClipping ****");
        if (article == null) {
            return;
        }
        try {
            int iNews = article.getNewsIdInt();
            if (iNews < 0) {
                return;
            }
            LinkedHashMap<Integer, Article> copyMap = new LinkedHashMap<>();
            try (Realm clipRealm = Realm.getDefaultInstance()) {
                clipRealm.executeTransaction(realm -> {
                    article.setClipped(true);
                    // This millisecond time is the sort key the init methods use, so this clip
                    // loads first on the next reload.
                    article.setTimeCliped(System.currentTimeMillis());
                });
            }
            createClipMapData(iNews, article, copyMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as addClipping for a TopNews record.
     */
    public void addClippingTopNews(final TopNews article) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** addClipping ****");
        if (article == null) {
            return;
        }
        try {
            int iNews = article.getNewsIdInt();
            if (iNews < 0) {
                return;
            }
            LinkedHashMap<Integer, TopNews> copyMap = new LinkedHashMap<>();
            try (Realm clipRealm = Realm.getDefaultInstance()) {
                clipRealm.executeTransaction(realm -> {
                    article.setClipped(true);
                    article.setTimeCliped(System.currentTimeMillis());
                });
            }
            createClipMapDataTopNews(iNews, article, copyMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the id is present and its value casts to a non-null Article. A
     * TopNews value throws ClassCastException, which is caught and ends in false. A missing id or
     * a null map also gives false.
     */
    public boolean checkNewsIdOnClip(int iNews) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** checkNewsIdOnClip ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "iNews=[" + iNews + "]");
        if (mClipDataMap == null) {
            DebugLog.debug(DebugLog.getCallerLocation(), "false1");
            return false;
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "getNewsIdSet()=[" + getNewsIdSet() + "]");
        try {
            if (mClipDataMap.containsKey(Integer.valueOf(iNews))) {
                Object oArticle = mClipDataMap.get(Integer.valueOf(iNews));
                try {
                    if (((Article) oArticle) != null) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "true");
                        return true;
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.debug(DebugLog.getCallerLocation(), "false2");
                return false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            DebugLog.debug(DebugLog.getCallerLocation(), "false3");
            return false;
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "false4");
        return false;
    }

    /**
     * TopNews counterpart of checkNewsIdOnClip: an Article stored under the id fails the cast and
     * yields false.
     */
    public boolean checkNewsIdOnClipTopNews(int iNews) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** checkNewsIdOnClip ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "iNews=[" + iNews + "]");
        if (mClipDataMap == null) {
            DebugLog.debug(DebugLog.getCallerLocation(), "false1");
            return false;
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "getNewsIdSet()=[" + getNewsIdSet() + "]");
        try {
            if (mClipDataMap.containsKey(Integer.valueOf(iNews))) {
                Object oArticle = mClipDataMap.get(Integer.valueOf(iNews));
                try {
                    if (((TopNews) oArticle) != null) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "true");
                        return true;
                    }
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.debug(DebugLog.getCallerLocation(), "false2");
                return false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            DebugLog.debug(DebugLog.getCallerLocation(), "false3");
            return false;
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "false4");
        return false;
    }

    /**
     * Returns null when the id is absent or when its value is a TopNews, since the failed cast is
     * caught. The map must be non-null, otherwise get throws.
     */
    public Article getMapData(Integer iNews) {
        Object oArticle = mClipDataMap.get(iNews);
        try {
            return (Article) oArticle;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for an absent id or for an Article value.
     */
    public TopNews getMapDataTopNews(Integer iNews) {
        Object oArticle = mClipDataMap.get(iNews);
        try {
            return (TopNews) oArticle;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key set is a live view of the map, so it reflects later adds and evictions, and removing
     * from it removes the clip from the map.
     */
    public Set<Integer> getNewsIdSet() {
        if (mClipDataMap == null) {
            return null;
        }
        return mClipDataMap.keySet();
    }

    /**
     * The map is nulled before the reload, so checkNewsIdOnClip reports false while the query
     * runs. Rows are inserted newest first; a row whose getNewsIdInt throws is skipped. For a
     * duplicate id, the later row replaces the value but keeps the first row's position.
     */
    public void initClipHashMap() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** initClipHashMap ****");
        synchronized (slock) {
            mClipDataMap = null;
            Realm.getDefaultInstance().executeTransaction((Realm realm) -> {
                RealmResults<Article> articles = realm.where(Article.class).equalTo("isClipped", Boolean.TRUE).sort("timeCliped", Sort.DESCENDING).findAll();
                mClipDataMap = new LinkedHashMap<Integer, Object>();
                if (!articles.isEmpty()) {
                    for (Article article : articles) {
                        try {
                            mClipDataMap.put(article.getNewsIdInt(), article);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Articles are loaded in one transaction and TopNews in a second. All Articles therefore
     * precede all TopNews in the map, and order is newest first only within each type. A TopNews
     * sharing an Article's id replaces it in place. Eviction removes the last key, which is a
     * TopNews when any are loaded.
     */
    public void initClipHashMapTopNews() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** initClipHashMap ****");
        mClipDataMap = new LinkedHashMap<Integer, Object>();
        synchronized (slock) {
            Realm.getDefaultInstance().executeTransaction((Realm realm) -> {
                RealmResults<Article> topNews = realm.where(Article.class).equalTo("isClipped", Boolean.TRUE).sort("timeCliped", Sort.DESCENDING).findAll();
                if (!topNews.isEmpty()) {
                    for (Article article : topNews) {
                        try {
                            mClipDataMap.put(article.getNewsIdInt(), article);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
        synchronized (slock) {
            Realm.getDefaultInstance().executeTransaction((Realm realm) -> {
                RealmResults<TopNews> topNews = realm.where(TopNews.class).equalTo("isClipped", Boolean.TRUE).sort("timeCliped", Sort.DESCENDING).findAll();
                if (!topNews.isEmpty()) {
                    // Like the Article loop, an item whose getNewsIdInt throws is skipped.
                    for (TopNews article : topNews) {
                        try {
                            mClipDataMap.put(article.getNewsIdInt(), article);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns true when an Article with this id is found and its isClipped is set to false in a
     * transaction. timeCliped and the in-memory map are left as they are. Negative ids give false.
     */
    public boolean removeClipping(int iNews) {
        if (iNews < 0) return false;

        try (Realm realm = Realm.getDefaultInstance()) {
            Article a = realm.where(Article.class).equalTo("newsId", String.valueOf(iNews)).findFirst();
            if (a != null) {
                realm.executeTransaction(realm1 -> {
                    a.setClipped(false);
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Like removeClipping, but looks the record up in TopNews by "news_id".
     */
    public boolean removeClippingTopNews(int iNews) {
        if (iNews < 0) return false;

        try (Realm realm = Realm.getDefaultInstance()) {
            TopNews a = realm.where(TopNews.class).equalTo("news_id", String.valueOf(iNews)).findFirst();
            if (a != null) {
                realm.executeTransaction(realm1 -> {
                    a.setClipped(false);
                });
                return true;
            }
        }
        return false;
    }
}
