/*
 * Reads and replaces the stored PageList rows through the default Realm, opening and closing it
 * within each call. `getListPages` returns detached copies in the reverse of the order Realm
 * returns them. `insertPageList` deletes every PageList synchronously, then writes the new list in
 * an async transaction that reports through `OnRealmListener`.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.PageList;

public class PageListDao {

    public PageListDao() {

    }

    public List<PageList> getListPages() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // `copyFromRealm` detaches the rows so the list stays readable after the finally block
            // closes the Realm.
            List<PageList> listPage = mRealm.copyFromRealm(mRealm.where(PageList.class).findAll());
            // For example, rows returned as A, B, C come back as C, B, A.
            Collections.reverse(listPage);
            return listPage;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void insertPageList(final List<PageList> pageLists, final OnRealmListener listener) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            final RealmResults<PageList> realmPageList = mRealm.where(PageList.class).findAll();//find all then remove all
            // Deletion commits before the async insert starts, so for a moment the table holds no
            // PageList rows.
            mRealm.executeTransaction(realm -> realmPageList.deleteAllFromRealm());

            mRealm.executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(pageLists),
                    listener::onSuccess,
                    error -> listener.onError(error.getMessage()));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }
}
