/*
 * Singleton data access for Category and SubCategory records in the default Realm. Each call opens
 * a Realm, queries by id or another field, and closes it in finally or try-with-resources. Objects
 * handed back mostly go through copyFromRealm. Misses are reported differently per method: null,
 * "" or an empty list. Several lookups first check UserDao's stored versions and return null when
 * none is present. Writes replace or upsert categories, one of them asynchronously with its
 * listener called from the Realm callbacks.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.SubCategory;

public class CategoryDao {
    private static CategoryDao sInstance;

    public static synchronized CategoryDao getInstance() {
        if (sInstance == null) {
            sInstance = new CategoryDao();
        }
        return sInstance;
    }

    /**
     * True when any Category row exists.
     */
    public boolean checkDataOfCategoryDao() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            List<Category> categories = mRealm.copyFromRealm(mRealm.where(Category.class).findAll());
            return categories != null && !categories.isEmpty();
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * key is a field name chosen by the caller. Any exception, such as a field not in the schema,
     * yields null rather than propagating.
     */
    public Category findByKey(String key, String value) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            Category category = mRealm.where(Category.class).equalTo(key, value).findFirst();
            return (category != null) ? mRealm.copyFromRealm(category) : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Splits the stored comma list into a new mutable list: "a,b" gives [a, b] and "" gives [""].
     * A missing category or a null field gives an empty list.
     */
    public List<String> getAdIds(String id) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();
            if (category != null) {
                String adId = category.getAdId();
                if (adId != null) {
                    return new ArrayList<>(Arrays.asList(adId.split(",")));
                } else {
                    return new ArrayList<>();
                }
            } else {
                return new ArrayList<>();
            }
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Same splitting as getAdIds, applied to the ad position field.
     */
    public List<String> getAdPos(String id) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();
            if (category != null) {
                String adPos = category.getAdPos();
                if (adPos != null) {
                    return new ArrayList<>(Arrays.asList(adPos.split(",")));
                } else {
                    return new ArrayList<>();
                }
            } else {
                return new ArrayList<>();
            }
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Never returns null: "" for a missing category or a null field.
     */
    public String getArticleEnd(String id) {
        try (Realm mRealm = Realm.getDefaultInstance()) {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();
            if (category != null) {
                return category.getArticleEnd() != null ? category.getArticleEnd() : "";
            } else {
                return "";
            }
        }
    }

    /**
     * Same fallback to "" as getArticleEnd.
     */
    public String getArticleMid(String id) {
        try (Realm mRealm = Realm.getDefaultInstance()) {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();
            if (category != null) {
                return category.getArticleMid() != null ? category.getArticleMid() : "";
            } else {
                return "";
            }
        }
    }

    public Category getCategoryById(String categoryId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            return mRealm.where(Category.class).equalTo("id", categoryId).findFirst();
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * "" only when no category matches; otherwise the stored value is returned as is.
     */
    public String getDetailAd(String id) {
        try (Realm mRealm = Realm.getDefaultInstance()) {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();
            if (category != null) {
                return category.getDetailAd();
            } else {
                return "";
            }
        }
    }

    /**
     * Returns null on a miss, unlike getDetailAd, which returns "".
     */
    public String getDetailAdCnt(String id) {
        try (Realm mRealm = Realm.getDefaultInstance()) {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();
            if (category != null) {
                return category.getDetailAdCnt();
            } else {
                return null;
            }
        }
    }

    /**
     * Returns null both when no package version is stored and when the category is missing;
     * otherwise a copy of the category's news list.
     */
    public List<Article> getListNewOfCategory(String id) {
        String packageLastVersion = UserDao.getInstance().getSPackageLastVersion();

        if (packageLastVersion == null || packageLastVersion.length() == 0) {
            return null;
        }

        Realm mRealm = Realm.getDefaultInstance();
        try {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();

            if (category != null) {
                return mRealm.copyFromRealm(category.getListNews());
            } else {
                return null;
            }
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * An empty sub-category list also yields null, so callers get null or a non-empty list, never
     * an empty one.
     */
    public List<SubCategory> getListSubCategory(String categoryId) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            Category category = mRealm.where(Category.class).equalTo("id", categoryId).findFirst();
            if (category != null) {
                AbstractList<SubCategory> subCategories = category.getListSubCategory();
                return (subCategories != null && !subCategories.isEmpty()) ? mRealm.copyFromRealm(subCategories) : null;
            } else {
                return null;
            }
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Looks up a SubCategory by subcategoryId and returns its nested sub-categories, with the same
     * null-for-empty rule.
     */
    public List<SubCategory> getListSubofSubCategory(String subcategoryId) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            SubCategory subCategory = mRealm.where(SubCategory.class).equalTo("subcategoryId", subcategoryId).findFirst();
            if (subCategory != null) {
                AbstractList<SubCategory> subCategories = subCategory.getSubOfSubCategories();
                return (subCategories != null && !subCategories.isEmpty()) ? mRealm.copyFromRealm(subCategories) : null;
            } else {
                return null;
            }
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Name is read while the Realm is still open; null for an unknown id.
     */
    public String getNameCategory(String id) {
        Realm mRealm = Realm.getDefaultInstance();

        try {
            Category category = mRealm.where(Category.class).equalTo("id", id).findFirst();
            return (category != null) ? category.getName() : null;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * view is compared as a string; a category whose view is "3" or null is excluded.
     */
    public List<Category> getParentCategory() {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmResults<Category> resultAll = mRealm
                    .where(Category.class)
                    .equalTo("view","0")
                    .or()
                    .equalTo("view","1")
                    .or()
                    .equalTo("view","2")
                    .findAll();
            return mRealm.copyFromRealm(resultAll);
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Requires both a stored Realm user and a category version; either missing gives null. Only
     * categories flagged isShow are returned.
     */
    public List<Category> getShowedCategory() {

        if (UserDao.getInstance().getRealmUser() == null) {
            return null;
        }

        String packageLastVersion = UserDao.getInstance().getSCategoryLastVersion();

        if (packageLastVersion == null || packageLastVersion.length() == 0) {
            return null;
        }

        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmResults<Category> resultAll = mRealm.where(Category.class).equalTo("isShow", true).findAll();
            return mRealm.copyFromRealm(resultAll);
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Same version check, but no user check and no isShow filter: every category is returned.
     */
    public List<Category> getShowedCategoryInMenu() {
        String packageLastVersion = UserDao.getInstance().getSCategoryLastVersion();

        if (packageLastVersion == null || packageLastVersion.length() == 0) {
            return null;
        }

        Realm mRealm = Realm.getDefaultInstance();
        try {
            RealmResults<Category> resultAll = mRealm.where(Category.class).findAll();
            return mRealm.copyFromRealm(resultAll);
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Copy of the matching SubCategory, or null when none matches.
     */
    public SubCategory getSubCategory(String subCategoryId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            SubCategory subCategory = mRealm.where(SubCategory.class).equalTo("subcategoryId", subCategoryId).findFirst();
            return (subCategory != null) ? mRealm.copyFromRealm(subCategory) : null;
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    public void insertListCategory(List<Category> list, OnRealmListener listener) {
        Realm mRealm = Realm.getDefaultInstance();
        // The old categories are deleted and the list is written in one transaction, so a
        // failure leaves the old data in place.
        mRealm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm bgRealm) {
                // Removes every Category row, including ones absent from the new list; only the
                // Category class is cleared.
                bgRealm.delete(Category.class);
                bgRealm.insertOrUpdate(list);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // finally closes the Realm even if the listener throws.
                try {
                    listener.onSuccess();
                } finally {
                    mRealm.close();
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                try {
                    listener.onError(error.getMessage());
                } finally {
                    mRealm.close();
                }
            }
        });
    }

    /**
     * Only a pay value of exactly "1" counts. Null, any other value or an unknown id gives false.
     */
    public boolean isPay(String categoryId) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            Category category = mRealm.where(Category.class).equalTo("id", categoryId).findFirst();
            if (category != null) {
                String pay = category.getPay();
                return pay != null && pay.equals("1");
            } else {
                return false;
            }
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }

    /**
     * Failures are printed and swallowed, so the caller cannot tell whether the upsert was stored.
     */
    public void updateCategory(Category category) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            try {
                mRealm.executeTransaction(realm -> realm.insertOrUpdate(category));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (mRealm != null) {
                mRealm.close();
            }
        }
    }
}
