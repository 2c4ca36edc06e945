/*
 * Read access goes through one of two lookups: a detached copy for most getters, or the stored
 * object itself for token, user kind and session expiry. Writers check that a user exists, then
 * re-query it inside a transaction on a fresh Realm. The read history lives in readData as one
 * JSON string that addNewsId updates and readUserHistory wraps. saveUserInfo writes asynchronously
 * and keeps its Realm open until a callback closes it.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import io.realm.Realm;

import java.util.Date;

import jp.norbeza.smartphone.fukuishimbun.model.History;
import jp.norbeza.smartphone.fukuishimbun.model.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over the user stored in the open Realm (one per Realm file, which is named after the
 * user id). Every call opens its own Realm and closes it. The getters return the stored value, or
 * null / 0 while no user is stored.
 */
public class UserDao {
    /**
     * Created lazily by getInstance.
     */
    private static UserDao sInstance;

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized UserDao getInstance() {
        if (sInstance == null) {
            sInstance = new UserDao();
        }
        return sInstance;
    }

    /**
     * The stored user itself, not a copy, so setters called on it inside a transaction change the
     * stored values. Null before the first login.
     */
    public User getRealmUser() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            // findFirst returns null when no User is stored, which yields the null and 0 defaults
            // of the getters.
            return mRealm.where(User.class).findFirst();
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * A detached copy of the stored user for the getters, readable after the Realm is closed.
     */
    private User getUserCopy() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            User user = mRealm.where(User.class).findFirst();
            // copyFromRealm gives plain field values, so the getters can still read them after the
            // close below.
            return user != null ? mRealm.copyFromRealm(user) : null;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public String getUserId() {
        User user = getUserCopy();
        return user != null ? user.getUserId() : null;
    }

    public String getToken() {
        User user = getRealmUser();
        return user != null ? user.getToken() : null;
    }

    public int getFontSize() {
        User user = getUserCopy();
        return user != null ? user.getFontSize() : 0;
    }

    public int getUserKind() {
        User user = getRealmUser();
        return user != null ? user.getUser_kind() : 0;
    }

    public int getPrefId() {
        User user = getUserCopy();
        return user != null ? user.getPrefId() : 0;
    }

    public int getGcmNotify() {
        User user = getUserCopy();
        return user != null ? user.getGcmNotify() : 0;
    }

    public String getUId() {
        User user = getUserCopy();
        return user != null ? user.getUId() : null;
    }

    public Date getSessionExpire() {
        User user = getRealmUser();
        return user != null ? user.getSessionExpire() : null;
    }

    public String getSPackageLastVersion() {
        User user = getUserCopy();
        return user != null ? user.getSPackageLastVersion() : null;
    }

    public String getSCategoryLastVersion() {
        User user = getUserCopy();
        return user != null ? user.getSCategoryLastVersion() : null;
    }

    public Date getDPackageLastDate() {
        User user = getUserCopy();
        return user != null ? user.getDPackageLastDate() : null;
    }

    public String getLocoData() {
        User user = getUserCopy();
        return user != null ? user.getLocoData() : null;
    }

    public String getRankData() {
        User user = getUserCopy();
        return user != null ? user.getRankData() : null;
    }

    public String getArticleLink() {
        User user = getUserCopy();
        return user != null ? user.getArticleLink() : null;
    }

    public String getImageLink() {
        User user = getUserCopy();
        return user != null ? user.getImageLink() : null;
    }

    public String getCategoryLink() {
        User user = getUserCopy();
        return user != null ? user.getCategoryLink() : null;
    }

    public String getGcmLink() {
        User user = getUserCopy();
        return user != null ? user.getGcmLink() : null;
    }

    public String getSettingsLink() {
        User user = getUserCopy();
        return user != null ? user.getSettingsLink() : null;
    }

    public String getPref1() {
        User user = getUserCopy();
        return user != null ? user.getPref1() : null;
    }

    public String getPref2() {
        User user = getUserCopy();
        return user != null ? user.getPref2() : null;
    }

    public String getBloodType() {
        User user = getUserCopy();
        return user != null ? user.getBloodType() : null;
    }

    public void setFontSize(final int fontSize) {
        final User user = getRealmUser();
        if (user == null) {
            return;
        }
        // The user is looked up again inside the transaction so the setter runs on an object of
        // the Realm that holds the write transaction.
        Realm mRealm = Realm.getDefaultInstance();
        try {
            mRealm.executeTransaction(realm -> {
                User stored = realm.where(User.class).findFirst();
                // The stored user can be gone by the time the transaction runs, and then nothing
                // is written.
                if (stored != null) {
                    stored.setFontSize(fontSize);
                }
            });
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Records the article as read in readData, a JSON object keyed by news id:
     * {"123": {"access_date": "2024-01-31 09:15:00"}}. Reading it again updates the date.
     */
    public void addNewsId(final String newsId) {
        final User user = getRealmUser();
        if (user == null || newsId == null || newsId.isEmpty()) {
            return;
        }
        Realm mRealm = Realm.getDefaultInstance();
        try {
            mRealm.executeTransaction(realm -> {
                User stored = realm.where(User.class).findFirst();
                if (stored == null) {
                    return;
                }
                try {
                    String readData = stored.getReadData();
                    // Null or empty readData starts from an empty object, so the first read
                    // article gives {"123": {"access_date": ...}}.
                    JSONObject read = new JSONObject(readData == null || readData.isEmpty() ? "{}" : readData);
                    // put replaces an existing key, so reading article 123 twice leaves one entry
                    // with the later date.
                    read.put(newsId, new JSONObject().put("access_date", History.getFormatCurrentTime()));
                    stored.setReadData(read.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * The read history keyed by user id, {"<userId>": {"123": {"access_date": ...}}}, or "" when
     * nothing has been read.
     */
    public String readUserHistory() {
        User user = getUserCopy();
        if (user == null || user.getReadData() == null || user.getReadData().isEmpty()) {
            return "";
        }
        try {
            // With user id u1 and readData {"123": {...}}, the result is {"u1": {"123": {...}}}.
            return new JSONObject().put(user.getUserId(), new JSONObject(user.getReadData())).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Stores the user, replacing the stored one with the same userId, and then reports to the
     * listener.
     */
    public void saveUserInfo(final User user, final OnRealmListener listener) {
        // This Realm is closed in the callbacks, not in a finally, because the async transaction
        // needs it open until it reports back.
        final Realm mRealm = Realm.getDefaultInstance();
        try {
            // Realm delivers the success and error callbacks on the calling looper thread, where
            // mRealm was opened, so they can close it there.
            mRealm.executeTransactionAsync(realm -> realm.insertOrUpdate(user), () -> {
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
}
