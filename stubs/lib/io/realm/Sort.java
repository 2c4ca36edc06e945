// Stands in for Realm's io.realm.Sort (Realm cannot run on the JVM): the order RealmQuery.sort uses.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
