/*
 * Keeps Shimen rows grouped by `categoryId`. `getListShimenByCategory` returns one category's rows
 * as detached copies, newest PaperDate first. `insertListShimen` picks the category from
 * `shimenId` and deletes only that category's rows. It then writes the new list asynchronously and
 * reports through `OnRealmListener`.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Shimen;

public class ShimenDao {

    public ShimenDao() {

    }

    public List<Shimen> getListShimenByCategory(String categoryId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // Sorted by PaperDate descending and copied out so the list survives closing the
            // Realm.
            List<Shimen> listShimen = mRealm.copyFromRealm(mRealm.where(Shimen.class)
                    .equalTo("categoryId", categoryId)
                    .sort("PaperDate", Sort.DESCENDING)
                    .findAll());
            return listShimen;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void insertListShimen(final List<Shimen> shimenList, String shimenId, final OnRealmListener listener) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // "001" maps to "81000000"; any other id, null included, maps to "82000000", e.g.
            // "002" gives "82000000".
            String categoryId = shimenId != null && shimenId.equals("001") ? "81000000" : "82000000";

            final RealmResults<Shimen> realmShimen = mRealm.where(Shimen.class)
                    .equalTo("categoryId", categoryId)
                    .findAll();//find all then remove all
            // Only rows of the chosen category are cleared, so the other category's pages stay in
            // place.
            mRealm.executeTransaction(realm -> realmShimen.deleteAllFromRealm());

            mRealm.executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(shimenList), listener::onSuccess, error -> listener.onError(error.getMessage()));
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }
}
