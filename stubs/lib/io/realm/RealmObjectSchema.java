// Stands in for Realm's io.realm.RealmObjectSchema (Realm cannot run on the JVM): the field names
// of one class in a store's schema.
package io.realm;

import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Set<String> fields;

    RealmObjectSchema(String className, Set<String> fields) {
        this.className = className;
        this.fields = fields;
    }

    public boolean hasField(String fieldName) {
        return fields.contains(fieldName);
    }

    /** The stored objects are instances of the model class, so only the name is recorded. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        return this;
    }
}
