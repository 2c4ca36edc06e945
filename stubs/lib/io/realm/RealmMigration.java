// Stands in for Realm's io.realm.RealmMigration (Realm cannot run on the JVM): called when a store
// is opened with a higher schema version than the one it holds.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
