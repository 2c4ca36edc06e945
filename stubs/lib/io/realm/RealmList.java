// Stands in for Realm's io.realm.RealmList (Realm cannot run on the JVM): the list type of model
// fields. Stored objects hold lists of stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
