// Stands in for Realm's io.realm.RealmResults (Realm cannot run on the JVM): the stored objects a
// query found, in a read-only list.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes every object listed here from its store and empties the list. */
    public boolean deleteAllFromRealm() {
        if (items.isEmpty()) {
            return false;
        }
        for (E item : items) {
            if (item.store != null) {
                item.store.remove(item);
            }
        }
        items.clear();
        return true;
    }
}
