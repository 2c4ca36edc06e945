// Stands in for Realm's io.realm.DynamicRealm (Realm cannot run on the JVM): the view of a store
// that a migration gets.
package io.realm;

public class DynamicRealm {
    private final Realm.Store store;

    DynamicRealm(Realm.Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store.schema);
    }
}
