// Stands in for Realm's io.realm.RealmObject (Realm cannot run on the JVM): the base of the stored
// models. An object a store holds is "managed": reads return it, so setters change the store.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null while unmanaged. Transient, so Gson skips it. */
    transient Realm.Store store;
    transient boolean deleted;

    /** False once the object has been deleted from its store. */
    public final boolean isValid() {
        return !deleted;
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Only objects stored in a Realm can be deleted from it.");
        }
        store.remove(this);
    }
}
