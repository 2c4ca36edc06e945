// Stands in for Realm's io.realm.FieldAttribute (Realm cannot run on the JVM): an attribute given
// to RealmObjectSchema.addField.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
