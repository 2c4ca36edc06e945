/*
 * Replaces and reads the TabItem table in the default Realm through a lazily created singleton.
 * Both getters return every TabItem as detached copies. `insertTabItemList` deletes all items and
 * inserts the new list inside one synchronous transaction. `insertTabItemListAsync` does the same
 * in a background transaction and reports through `OnRealmListener`. In the async method the Realm
 * stays open until its callback closes it.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import androidx.annotation.NonNull;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.service.response.TabItem;

public class TabItemDao {
    private static final String TAB_ITEM_DAO_TAG = "TAB_DAO_DEBUG";
    private static TabItemDao sInstance;

    /**
     * Synchronized lazy creation keeps a single shared instance.
     */
    public static synchronized TabItemDao getInstance() {
        if (sInstance == null) {
            sInstance = new TabItemDao();
        }
        return sInstance;
    }

    /**
     * Returns the same result as `getTabItemList`: all TabItems, unfiltered.
     */
    public List<TabItem> getParentCategory() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            return mRealm.copyFromRealm(mRealm.where(TabItem.class).findAll());

        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<TabItem> getTabItemList() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            return mRealm.copyFromRealm(mRealm.where(TabItem.class).findAll());

        } finally {
            if (mRealm != null) mRealm.close();
        }
    }


    public void insertTabItemList(final List<TabItem> tabItemList) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // Delete and insert share one transaction, so readers never see the table empty
            // between the two steps.
            mRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    RealmResults<TabItem> tabItems = realm.where(TabItem.class).findAll();
                    tabItems.deleteAllFromRealm();
                    // `insertOrUpdate` writes without returning managed copies, which this method
                    // does not need.
                    realm.insertOrUpdate(tabItemList);
                }
            });

        } finally {
            if (mRealm != null) mRealm.close();
        }
    }

    /**
     * The Realm is closed in the success or error callback, since it must stay open until the
     * background transaction finishes.
     */
    public void insertTabItemListAsync(
            final List<TabItem> tabItems,
            final OnRealmListener listener) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            mRealm.executeTransactionAsync(realm -> {
                RealmResults<TabItem> itemTabs = realm.where(TabItem.class).findAll();
                itemTabs.deleteAllFromRealm();
                realm.insertOrUpdate(tabItems);
            }, () -> {
                mRealm.close();
                listener.onSuccess();
            }, error -> {
                mRealm.close();
                Log.e(TAB_ITEM_DAO_TAG, "insertTabItemListAsync error: " + error.getMessage());
                listener.onError(error.getMessage());
            });

        } catch (Exception e) {
            mRealm.close();
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }
}
