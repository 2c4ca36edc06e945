/*
 * Stores and reads Realm records for top news, pickup dates and pickup entries, and builds two
 * in-memory lists from them. createTopNewsCategoryArticleList copies every PickupDate, and for
 * each date collects the TopNews rows named by that date's Pickup rows. It gives each row an
 * article type from its order number, fills empty slots 0 to 2 with placeholder items, and writes
 * pickup ids and types back. It then appends the day's list to mArticleList, while type-300 items
 * also go to middleArticleList. Every other public method opens the default Realm, runs one query
 * or write transaction, and closes the Realm in a finally block or callback.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Pickup;
import jp.norbeza.smartphone.fukuishimbun.model.PickupDate;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;

public class TopNewsDao {

    /**
     * Type-300 items from every date, gathered by createMiddleArticleList and emptied at the start
     * of each rebuild.
     */
    private final ArrayList<TopNews> middleArticleList = new ArrayList<>();
    /**
     * Each date's main list appended in PickupDate order. getArticleList hands out this same
     * object, so a caller holding it sees the next rebuild.
     */
    private final ArrayList<TopNews> mArticleList = new ArrayList<>();
    /**
     * Created lazily by getInstance, so the two lists above belong to one process-wide object.
     */
    private static TopNewsDao sInstance = null;

    /**
     * Builds a placeholder TopNews that is never saved and inserts it at pos, shifting later items
     * right. Slot 0 gets type 200, slots 1 and 2 get 300, and any other pos leaves the type unset.
     * newsDate is the date of the day's first real item, or null when the day had none.
     */
    private ArrayList<TopNews> addDumyNewsAtPosition(int pos, ArrayList<TopNews> dataList,
                                                     String selectedDate, String newsDate) {

        final TopNews topNews = new TopNews();
        topNews.setNewsID("1010");
        topNews.setItemID("1010");
        topNews.setDate(newsDate);
        // Only sets the pickup id on this object inside a transaction; nothing here copies the
        // placeholder into the Realm.
        TopNewsDao.getInstance().updatePickupId(topNews, selectedDate);
        switch (pos) {
            case 0: topNews.setArticleType(200);
                break;
            case 1: topNews.setArticleType(300);
                break;
            case 2: topNews.setArticleType(300);
                break;
                default:
                    break;
        }
        // ArrayList.add(index, ...) needs pos <= size. The caller inserts slots 0, 1 and 2 in that
        // order, which keeps every index in range.
        dataList.add(pos, topNews);
        return dataList;
    }

    private void createMainNewsListDateWise(final ArrayList<PickupDate> pickupDateslist) {

        mArticleList.clear();
        middleArticleList.clear();

        ArrayList<TopNews> mainNewsList = new ArrayList<>();
        // Not reset per date. Ids from earlier dates stay in the map and are written again on each
        // later pass, and a later date's order number overrides the type of a repeated id.
        final Map<String, String> articleTypeList = new HashMap<>();

        for (int j = 0; j < pickupDateslist.size(); j++) {

            int topMainArticleCount = 0;
            int middleMainArticleCount = 0;
            int topSubArticleCount = 0;
            String newsDate = null;

            String selectedDate = pickupDateslist.get(j).getDate();
            // Pickup rows whose key equals this date string, copied into a new list.
            ArrayList<Pickup> pickUpNewsList = new ArrayList<>(getPickupNewsList(selectedDate));
            // Reusing the list is possible because mArticleList.addAll copied the previous day's
            // references before this clear.
            mainNewsList.clear();

            //create top news list date wise
            for (int i = 0; i < pickUpNewsList.size(); i++) {

                String id = pickUpNewsList.get(i).getValue();
                int orderNo = pickUpNewsList.get(i).getnewsOrderNo();
                TopNews itemObj = getArticleById(id);

                // Pickup rows with no matching TopNews are skipped, so they fill none of the first
                // three slots.
                if (itemObj == null) continue;

                // Order 1 maps to type 200, orders 2 and 3 to 300, and 4 through 8 to 100. Any
                // other order number leaves the item out entirely. The three counters only record
                // whether slots 1 to 3 had a real item.
                switch (orderNo) {
                    case 1:
                        topMainArticleCount++;
                        articleTypeList.put(id, Integer.toString(200));
                        mainNewsList.add(itemObj);
                        // Only the first matched item sets the date used for placeholders.
                        if (newsDate == null) {
                            newsDate = itemObj.getDate();
                        }
                        break;
                    case 2:
                        middleMainArticleCount++;
                        articleTypeList.put(id, Integer.toString(300));
                        mainNewsList.add(itemObj);
                        if (newsDate == null) {
                            newsDate = itemObj.getDate();
                        }
                        break;
                    case 3:
                        topSubArticleCount++;
                        articleTypeList.put(id, Integer.toString(300));
                        mainNewsList.add(itemObj);
                        if (newsDate == null) {
                            newsDate = itemObj.getDate();
                        }
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        articleTypeList.put(id, Integer.toString(100));
                        mainNewsList.add(itemObj);
                        if (newsDate == null) {
                            newsDate = itemObj.getDate();
                        }
                        break;
                    default:
                        break;
                }
            }
            //Add dummy news at a position
            if (topMainArticleCount == 0) {
                // Example: a day with only order 4 and 5 items gives [a, b]. Slot 0 makes [P0, a,
                // b], slot 1 makes [P0, P1, a, b], and slot 2 makes [P0, P1, P2, a, b]. Indexes
                // are fixed, so with [a(order 4), t(order 1)] a missing order 2 gives [a, P1, t].
                mainNewsList = addDumyNewsAtPosition(0, mainNewsList, selectedDate, newsDate);
            }
            if (middleMainArticleCount == 0) {
                mainNewsList = addDumyNewsAtPosition(1, mainNewsList, selectedDate, newsDate);
            }
            if (topSubArticleCount == 0) {
                mainNewsList = addDumyNewsAtPosition(2, mainNewsList, selectedDate, newsDate);
            }
            //update pickup id in top news
            updatePickupIdOfListItem(mainNewsList, selectedDate);

            //Update the type of article in db
            updateArticleTypeListItem(articleTypeList);

            //Create middle banner news list
            createMiddleArticleList(mainNewsList);
            // Create list of top packaged news
            mArticleList.addAll(mainNewsList);
        }
    }

    /**
     * Copies every item whose getArticleType is 300 into middleArticleList and, if index 2 is one
     * of them, removes that item from the main list. Removal waits until after the loop so indexes
     * stay stable during the scan. Example: [P0(200), m(300), s(300), x(100)] adds m and s to the
     * middle list and leaves [P0, m, x].
     */
    private void createMiddleArticleList(ArrayList<TopNews> mainNewsList) {

        if (mainNewsList == null) return;
        if (middleArticleList == null) return;

        boolean removeThird = false;
        for (int i = 0; i < mainNewsList.size(); i++) {

            TopNews topNewsItme = mainNewsList.get(i);
            // Middle banner articles are also collected in the middle list
            if (topNewsItme.getArticleType() == 300) {
                middleArticleList.add(topNewsItme);
                // The third slot is removed from the top list
                if (i == 2) {
                    removeThird = true;
                }
            }
        }
        if (removeThird) {
            mainNewsList.remove(2);
        }
    }

    /**
     * Only creation is synchronized, so concurrent first calls still yield one instance.
     */
    public static synchronized TopNewsDao getInstance() {
        if (sInstance == null) {
            sInstance = new TopNewsDao();
        }
        return sInstance;
    }

    public void clearPickupNewsIdList() {

        // Deletes every Pickup row in one transaction; the Realm is closed even if the transaction
        // throws.
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    RealmResults<Pickup> result = realm.where(Pickup.class).findAll();
                    result.deleteAllFromRealm();
                }
            });
        } finally {
            realm.close();
        }
    }

    public void createTopNewsCategoryArticleList() {

        // Dates are copied out and this Realm is closed before the rebuild, which opens its own
        // Realm for each query.
        Realm realm = Realm.getDefaultInstance();
        List<PickupDate> pickupDatesList;
        try {
            RealmResults<PickupDate> rezaldatelist = realm.where(PickupDate.class).findAll();
            pickupDatesList = realm.copyFromRealm(rezaldatelist);
        } finally {
            realm.close();
        }
        if (pickupDatesList != null) {
            createMainNewsListDateWise((ArrayList<PickupDate>) pickupDatesList);
        }
    }

    /**
     * Returns detached copies of the Article rows whose isDelete field is false.
     */
    public List<Article> getAllArticleNotDeleted() {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<Article> result = realm.where(Article.class).
                    equalTo("isDelete", false).findAll();
            return realm.copyFromRealm(result);
        } finally {
            realm.close();
        }
    }

    /**
     * Returns the first TopNews whose news_id matches, or null. The object comes straight from
     * findFirst, not from copyFromRealm.
     */
    public TopNews getArticleById(String id) {
        Realm rlm = Realm.getDefaultInstance();
        try {

            return rlm.where(TopNews.class).equalTo("news_id", id).findFirst();
        } finally {
            rlm.close();
        }
    }

    /**
     * Returns the live field, not a copy.
     */
    public ArrayList<TopNews> getArticleList() {
        return mArticleList;
    }

    /**
     * Returns the live field, not a copy.
     */
    public ArrayList<TopNews> getMiddleArticleList() {
        return middleArticleList;
    }

    public List<PickupDate> getPickupDateList() {

        Realm realm = Realm.getDefaultInstance();

        try {

            RealmResults<PickupDate> realmResults = realm.where(PickupDate.class).findAll();

            // Detached copy, usable after the realm is closed
            return realm.copyFromRealm(realmResults);

        } finally {
            realm.close();
        }
    }

    /**
     * The rebuild calls this with a pickup date string as key.
     */
    public List<Pickup> getPickupNewsList(String key) {

        Realm realm = Realm.getDefaultInstance();

        try {

            RealmResults<Pickup> realmResults = realm.where(Pickup.class)
                    .equalTo("key", key).findAll();

            // Detached copy, usable after the realm is closed
            return realm.copyFromRealm(realmResults);

        } finally {
            realm.close();
        }
    }

    public List<TopNews> getTopNews() {

        Realm realm = Realm.getDefaultInstance();

        try {

            RealmResults<TopNews> realmResults = realm.where(TopNews.class).findAll();

            // Detached copy, usable after the realm is closed
            return realm.copyFromRealm(realmResults);

        } finally {
            realm.close();
        }
    }

    /**
     * Synchronous insert on the calling thread inside one transaction.
     */
    public void insertNewsItem(final TopNews article) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    realm.copyToRealm(article);
                }
            });

        } finally {
            realm.close();
        }

    }

    /**
     * The write runs through executeTransactionAsync, so this Realm stays open until the success
     * or error callback closes it, and there is no finally block. If scheduling itself throws, the
     * catch closes the Realm and reports the exception message to the listener.
     */
    public void insertNewsItemAsync(final TopNews article, final OnRealmListener realmListener) {

        final Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.copyToRealm(article);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    realm.close();
                    realmListener.onSuccess();
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(final Throwable error) {
                    realm.close();
                    realmListener.onError(error.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            realm.close();
            realmListener.onError(e.getMessage());
        }


    }

    /**
     * Delete and insert share one transaction. If either throws, Realm cancels both and the old
     * dates remain.
     */
    public void insertPickUpDateList(final List<PickupDate> pickupDatesList) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    //Remove all pickup date list and then add latest one
                    realm.where(PickupDate.class).findAll().deleteAllFromRealm();
                    realm.copyToRealm(pickupDatesList);
                }
            });

        } finally {
            realm.close();
        }

    }

    /**
     * Adds the given Pickup rows without removing existing ones. clearPickupNewsIdList is the
     * separate call that empties the table.
     */
    public void insertPickUpNewsIdList(final List<Pickup> pickUpNewsIdList) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    realm.where(Pickup.class).findAll();
                    realm.copyToRealm(pickUpNewsIdList);
                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Like insertPickUpDateList, the delete and the insert succeed or fail together.
     */
    public void insertTopNews(final List<TopNews> articles) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    //Remove all top stories and then add latest one
                    realm.where(TopNews.class).findAll().deleteAllFromRealm();
                    realm.copyToRealm(articles);
                }
            });

        } finally {
            realm.close();
        }

    }

    /**
     * Sets the field inside a write transaction, which Realm requires when the object is managed.
     */
    public void setArticleType(final TopNews item, final int articleType) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    item.setArticleType(articleType);

                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Does no write at all when UserDao reports a null or empty getSPackageLastVersion.
     */
    public void setReadFlag(final TopNews topNewsItem, final boolean readFlag) {

        String sPackageLastVersion = UserDao.getInstance().getSPackageLastVersion();
        if (sPackageLastVersion == null || sPackageLastVersion.length() == 0) return;

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    topNewsItem.setRead(readFlag);
                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Finds each map key by news_id within one transaction and stores its type parsed as int. Null
     * ids, ids without a row, and null or empty type strings are skipped. Example: {"55" to "300"}
     * sets type 300 on the row whose news_id is 55.
     */
    public void updateArticleTypeListItem(final Map<String, String> articleTypeList) {

        final Set<String> keys = articleTypeList.keySet();
        // Keys are copied into a list so the transaction body can walk them by index.
        final List<String> listArray = new ArrayList<>(keys);

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < listArray.size(); i++) {

                        String itemId = listArray.get(i);
                        if (itemId != null) {

                            TopNews packagedNew = realm.where(TopNews.class)
                                    .equalTo("news_id", itemId).findFirst();

                            if (packagedNew != null) {
                                String articleType = articleTypeList.get(itemId);
                                if (articleType != null && !articleType.equals("")) {
                                    packagedNew.setArticleType(Integer.parseInt(articleType));
                                }
                            }
                        }
                    }
                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Stores the given bytes as the item's thumbnail inside a write transaction.
     */
    public void updateImageThumb(final TopNews item, final byte[] imageThumb) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    item.setImageThumb(imageThumb);

                }
            });

        } finally {
            realm.close();
        }
    }

    /**
     * Single-item form; the rebuild also uses it for placeholders.
     */
    public void updatePickupId(final TopNews item, final String pickupId) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    item.setPickupId(pickupId);

                }
            });

        } finally {
            realm.close();
        }

    }

    /**
     * One transaction covers the whole list, where updatePickupId needs one per item. Null entries
     * are skipped.
     */
    public void updatePickupIdOfListItem(final ArrayList<TopNews> itemList, final String pickupId) {

        Realm realm = Realm.getDefaultInstance();

        try {

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (int i = 0; i < itemList.size(); i++) {

                        TopNews packagedNew = itemList.get(i);
                        if (packagedNew != null) {
                            packagedNew.setPickupId(pickupId);
                        }
                    }
                }
            });

        } finally {
            realm.close();
        }
    }
}
