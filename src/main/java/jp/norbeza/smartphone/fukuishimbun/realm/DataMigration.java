/*
 * Upgrades a stored Realm schema step by step, from the version the database was at to the current
 * one, adding classes and fields as it goes. Each `if (oldVersion < N)` block applies one
 * version's changes, and the blocks run in order. A database at version 0 runs every block, while
 * one at version 6 runs only the blocks guarded by 7 and 9. Most blocks check `hasField` before
 * adding a field, but the blocks that create SlideShow and PageList do not check first. `equals`
 * and `hashCode` make any two `DataMigration` instances compare equal.
 */
package jp.norbeza.smartphone.fukuishimbun.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class DataMigration implements RealmMigration {
    public static String TAG = DataMigration.class.getSimpleName();
    /**
     * Current schema version; the highest guard in migrate is `oldVersion < 9`, so a database at 8
     * still passes through the last block.
     */
    public static long SCHEMA_VERSION = 9;//アップVersion

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // Both version numbers are logged before any schema change, so the starting point of a
        // failed migration shows up in the log.
        DebugLog.info(DebugLog.getCallerLocation(), "oldVersion: " + oldVersion);
        DebugLog.info(DebugLog.getCallerLocation(), "newVersion: " + newVersion);
        RealmSchema schema = realm.getSchema();

        // Version 1 adds the String field `pay` to Category, skipped if the field already exists.
        if(oldVersion < 1){
            RealmObjectSchema user = schema.get("Category");

            if (!user.hasField("pay")) {
                user.addField("pay", String.class);
            }
        }

        if(oldVersion < 2){
            // SlideShow is created without an existence check, so this step expects the class to
            // be absent below version 2; SlideID is the primary key that SlideDao looks slides up
            // by.
            RealmObjectSchema slideShowSchema = schema.create("SlideShow");
            slideShowSchema.addField("SlideID", String.class, FieldAttribute.PRIMARY_KEY);
            slideShowSchema.addField("SlideMediaName", String.class);
            slideShowSchema.addField("SlidePublishDate", String.class);
            slideShowSchema.addField("SlideThumbnail", String.class);
            slideShowSchema.addField("SlidePageList", String.class);
            slideShowSchema.addField("isTop", boolean.class);
        }
        if(oldVersion < 3){
            // PageList is created the same way, keyed by SlidePageID.
            RealmObjectSchema slideShowSchema = schema.create("PageList");
            slideShowSchema.addField("SlidePageID", String.class, FieldAttribute.PRIMARY_KEY);
            slideShowSchema.addField("SlideThumbnail", String.class);
        }

        if (oldVersion < 4) {
            // Version 4 adds an int `user_kind` to User.
            final RealmObjectSchema userRealm = schema.get("User");
            if(!userRealm.hasField("user_kind")){
                userRealm.addField("user_kind", int.class);
            }
        }

        if(oldVersion < 5){
            // Adds `isRead`, the flag read by `SlideDao.checkReadSlide` and written by
            // `setReadSlide`.
            final RealmObjectSchema slideRealm = schema.get("SlideShow");
            if(!slideRealm.hasField("isRead")){
                slideRealm.addField("isRead", boolean.class);
            }
        }

        if(oldVersion < 6){
            // Version 6 adds four String fields to Category, each guarded separately so a partly
            // present set is completed rather than duplicated.
            RealmObjectSchema brand = schema.get("Category");
            if(!brand.hasField("adPos")){
                brand.addField("adPos", String.class);
            }
            if(!brand.hasField("adId")){
                brand.addField("adId", String.class);
            }
            if(!brand.hasField("articleMid")){
                brand.addField("articleMid", String.class);
            }
            if(!brand.hasField("articleEnd")){
                brand.addField("articleEnd", String.class);
            }
        }

        if(oldVersion < 7){
            // Version 7 adds `detailAd` and `detailAdCnt` to Category, both as String.
            RealmObjectSchema category = schema.get("Category");
            if(!category.hasField("detailAd")){
                category.addField("detailAd", String.class);
            }
            if(!category.hasField("detailAdCnt")){
                category.addField("detailAdCnt", String.class);
            }
        }

        // Adds `categoryId` to Article and TopNews; Article is assumed to exist, while a schema
        // without TopNews simply skips that half.
        if(oldVersion < 9){
            RealmObjectSchema articleRealm = schema.get("Article");

            if (!articleRealm.hasField("categoryId")) {
                articleRealm.addField("categoryId", String.class);
            }

            RealmObjectSchema top = schema.get("TopNews");
            if (top != null && !top.hasField("categoryId")) {
                top.addField("categoryId", String.class);
            }
        }
    }

    /**
     * Returns the class hash, so every instance hashes alike, matching equals.
     */
    @Override
    public int hashCode() {
        return DataMigration.class.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Any non-null `DataMigration` is equal to any other, whatever instance it is.
        if (o == null) {
            return false;
        } else {
            return o instanceof DataMigration;
        }
    }

}
