/*
 * Stores and queries SlideShow rows, identified by SlideID, including a per-slide read flag. Reads
 * open the default Realm, query and close it, returning detached copies or a boolean.
 * `insertListSlide` replaces every stored slide: a synchronous delete, then an async insert. Its
 * Realm stays open until the async callback closes it. `setReadSlide` writes the read flag only
 * when `UserDao` reports a non-empty last package version.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.SlideShow;

public class SlideDao {
    public SlideDao() {
    }

    /**
     * True only when a slide with that id exists and its isRead is set; an unknown id gives false.
     */
    public boolean checkReadSlide(String slideId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            SlideShow slideShow = mRealm.where(SlideShow.class).equalTo("SlideID", slideId).findFirst();
            return slideShow != null && slideShow.isRead();
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public List<SlideShow> getListSlideShow() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            return mRealm.copyFromRealm(mRealm.where(SlideShow.class).findAll());
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public SlideShow getSlideShowById(String slideId) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            SlideShow slideShow = realm.where(SlideShow.class).equalTo("SlideID", slideId).findFirst();
            // Copied so the returned slide stays readable after close; any exception during lookup
            // also yields null, indistinguishable from not found.
            return slideShow != null ? realm.copyFromRealm(slideShow) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Here the Realm is not closed in a finally block but in the success or error callback,
     * keeping it open until the async write ends.
     */
    public void insertListSlide(final List<SlideShow> listSlideShow, final OnRealmListener listener) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            final RealmResults<SlideShow> slideShowList = mRealm.where(SlideShow.class).findAll();//find all then remove all
            mRealm.executeTransaction(realm -> slideShowList.deleteAllFromRealm());

            mRealm.executeTransactionAsync(realm -> realm.copyToRealmOrUpdate(listSlideShow), () -> {
                mRealm.close();
                listener.onSuccess();
            }, error -> {
                mRealm.close();
                listener.onError(error.getMessage());
            });
        } catch (RuntimeException e) {
            mRealm.close();
            throw e;
        }
    }

    /**
     * Does nothing when the stored last version is null or empty.
     */
    public void setReadSlide(final SlideShow slideShow, final boolean isRead) {
        String currentAppVersion = UserDao.getInstance().getSPackageLastVersion();
        if (currentAppVersion != null && currentAppVersion.length() != 0) {
            Realm mRealm = Realm.getDefaultInstance();
            try {
                mRealm.executeTransaction(realm -> {
                    // The flag is set on the passed object, and `copyToRealmOrUpdate` then
                    // overwrites the stored slide with all of that object's fields, not only
                    // isRead.
                    slideShow.setRead(isRead);
                    realm.copyToRealmOrUpdate(slideShow);
                });
            } finally {
                if (mRealm != null) {
                    mRealm.close();
                }
            }
        }
    }
}
