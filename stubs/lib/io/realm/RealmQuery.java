// Stands in for Realm's io.realm.RealmQuery (Realm cannot run on the JVM): filters the stored
// objects of one class by their field values. Conditions in a row must all hold; or() starts an
// alternative.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<List<Condition>> alternatives = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        alternatives.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return in(fieldName, new Object[] {value}, false);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return in(fieldName, new Object[] {value}, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return in(fieldName, new Object[] {value}, true);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, values, false);
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortField = Realm.field(clazz, fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : store.rows(clazz)) {
            for (List<Condition> conditions : alternatives) {
                if (matchesAll(conditions, row)) {
                    found.add(row);
                    break;
                }
            }
        }
        if (sortField != null) {
            Collections.sort(found, (a, b) -> {
                Comparable<Object> x = (Comparable<Object>) Realm.get(sortField, a);
                Object y = Realm.get(sortField, b);
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                return sortOrder == Sort.DESCENDING ? -order : order;
            });
        }
        // The results are a copy taken at this moment and do not follow later writes; Realm's
        // results are live and update as the store changes.
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> in(String fieldName, Object[] values, boolean negate) {
        Condition condition = new Condition(Realm.field(clazz, fieldName), values, negate);
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    private static boolean matchesAll(List<Condition> conditions, Object row) {
        for (Condition condition : conditions) {
            Object value = Realm.get(condition.field, row);
            if (Arrays.asList(condition.values).contains(value) == condition.negate) {
                return false;
            }
        }
        return true;
    }

    private static final class Condition {
        final Field field;
        final Object[] values;
        final boolean negate;

        Condition(Field field, Object[] values, boolean negate) {
            this.field = field;
            this.values = values;
            this.negate = negate;
        }
    }
}
