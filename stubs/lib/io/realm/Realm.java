// Stands in for Realm's io.realm.Realm (Realm's native library cannot load on the JVM and its
// models need a bytecode transformer): an in-memory object store per files folder and configuration
// name, kept in a static map so that reopening a name sees the same data, as with a file. Model fields are read
// and written by reflection; static, transient and @Ignore fields are not stored. Writes take the
// store's write lock; a transaction that throws is not rolled back.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Instances and the objects they return carry no thread check here, while Realm throws when either
 * is used from a thread other than the one that opened the instance.
 */
public class Realm implements Closeable {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Object DEFAULT_MODULE = new Object();
    private static volatile RealmConfiguration defaultConfiguration;
    static volatile String directory = "";
    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public static void init(Context context) {
        String filesDir = context.getFilesDir().getPath();
        if (defaultConfiguration == null || !filesDir.equals(directory)) {
            directory = filesDir;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static Object getDefaultModule() {
        return DEFAULT_MODULE;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(defaultConfiguration);
    }

    /** Opens the named store; a higher schema version than the store holds runs the migration. */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Store store = STORES.get(configuration.name);
            if (store != null && store.version > configuration.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion
                        + " is less than last set version " + store.version + ".");
            }
            // Only the version number decides whether a migration runs: the model classes are
            // never compared with the stored schema, while Realm throws
            // RealmMigrationNeededException when they differ even at an unchanged version.
            if (store != null && store.version < configuration.schemaVersion) {
                if (configuration.migration != null) {
                    configuration.migration.migrate(new DynamicRealm(store), store.version,
                            configuration.schemaVersion);
                } else if (configuration.deleteRealmIfMigrationNeeded) {
                    store = null;
                } else {
                    // Realm throws RealmMigrationNeededException here, not IllegalStateException.
                    throw new IllegalStateException("Migration is required for " + configuration.name);
                }
            }
            if (store == null) {
                STORES.put(configuration.name, store = new Store());
            }
            store.version = configuration.schemaVersion;
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        // The lock is reentrant, so a second begin on the same thread nests instead of failing as
        // it does in Realm, and a single commit then leaves the lock held.
        store.writeLock.lock();
    }

    public void commitTransaction() {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a transaction.");
        }
        try {
            // Until this runs, fields and lists of stored objects still refer to objects deleted
            // in the transaction, and unmanaged objects set on them stay unmanaged; Realm updates
            // both as soon as each change is made.
            store.linkAll();
        } finally {
            store.writeLock.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * Runs the transaction at once; the callback is posted to the calling thread's Looper, or run
     * at once on a thread without one. Without onError a failure is thrown to the caller.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        // The transaction runs on the caller's thread before this method returns, and nothing is
        // returned; Realm runs it on a background thread and returns a RealmAsyncTask that can
        // cancel it.
        Runnable callback;
        try {
            executeTransaction(transaction);
            callback = () -> {
                if (onSuccess != null) onSuccess.onSuccess();
            };
        } catch (RuntimeException e) {
            if (onError == null) throw e;
            callback = () -> onError.onError(e);
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(callback);
        } else {
            callback.run();
        }
    }

    public void insertOrUpdate(RealmObject object) {
        store.put(object, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            store.put(object, done);
        }
    }

    /** Like copyToRealmOrUpdate: an object whose primary key is stored already replaces it. */
    public <E extends RealmObject> E copyToRealm(E object) {
        // Realm's copyToRealm throws RealmPrimaryKeyConstraintException when the primary key is
        // already stored, instead of replacing that object.
        return copyToRealmOrUpdate(object);
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return copyToRealmOrUpdate(objects);
    }

    /** Returns the stored object. A class without a primary key gets a new stored object. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Realm throws IllegalArgumentException here for a class without @PrimaryKey, instead of
        // adding a new object.
        return (E) store.put(object, new IdentityHashMap<>());
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add((E) store.put(object, done));
        }
        return stored;
    }

    /** A detached deep copy of a stored object. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object.store == null) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        synchronized (store) {
            return (E) detach(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        synchronized (store) {
            for (E object : objects) {
                if (object.store == null) {
                    throw new IllegalArgumentException(
                            "Only valid managed objects can be copied from Realm.");
                }
                copies.add((E) detach(object, done));
            }
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        store.clear(clazz);
    }

    public void deleteAll() {
        for (Class<?> clazz : store.classes()) {
            store.clear(clazz);
        }
    }

    /** Nothing to release: the store lives on, as a file does. */
    @Override
    public void close() {
    }

    private static Object detach(Object value, Map<Object, Object> done) {
        if (value instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                copy.add(detach(item, done));
            }
            return copy;
        }
        if (!(value instanceof RealmObject)) {
            return value;
        }
        Object copy = done.get(value);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(value.getClass());
        done.put(value, copy);
        for (Field field : fields(value.getClass())) {
            set(field, copy, detach(get(field, value), done));
        }
        return copy;
    }

    /** The stored fields of a model class: not static, transient, synthetic or @Ignore. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class;
                 c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0
                            && !field.isSynthetic() && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A stored class needs a no-argument constructor: "
                    + clazz, e);
        }
    }

    /** The objects of one store, by class, in the order they were stored. */
    static final class Store {
        final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
        final Map<String, Set<String>> schema = new LinkedHashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        long version;

        synchronized <E> List<E> rows(Class<E> clazz) {
            return new ArrayList<>((List<E>) table(clazz));
        }

        synchronized List<Class<?>> classes() {
            return new ArrayList<>(tables.keySet());
        }

        synchronized RealmObject put(RealmObject object, Map<Object, Object> done) {
            checkInTransaction();
            return link(object, done);
        }

        synchronized void remove(RealmObject object) {
            checkInTransaction();
            for (Iterator<RealmObject> rows = table(object.getClass()).iterator(); rows.hasNext(); ) {
                if (rows.next() == object) rows.remove();
            }
            object.deleted = true;
            object.store = null;
        }

        synchronized void clear(Class<?> clazz) {
            checkInTransaction();
            for (RealmObject row : table(clazz)) {
                row.deleted = true;
                row.store = null;
            }
            table(clazz).clear();
        }

        /**
         * At commit: stores the unmanaged objects that stored ones now refer to, and drops the
         * references to deleted ones.
         */
        synchronized void linkAll() {
            Map<Object, Object> done = new IdentityHashMap<>();
            for (List<RealmObject> table : new ArrayList<>(tables.values())) {
                for (RealmObject row : new ArrayList<>(table)) {
                    link(row, done);
                }
            }
        }

        private void checkInTransaction() {
            if (!writeLock.isHeldByCurrentThread()) {
                throw new IllegalStateException(
                        "Changing Realm data can only be done from inside a transaction.");
            }
        }

        private List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                tables.put(clazz, table = new ArrayList<>());
                if (!schema.containsKey(clazz.getSimpleName())) {
                    Set<String> names = new LinkedHashSet<>();
                    for (Field field : fields(clazz)) names.add(field.getName());
                    schema.put(clazz.getSimpleName(), names);
                }
            }
            return table;
        }

        /** The stored object for this one (itself, the one with its primary key, or a new one). */
        private RealmObject link(RealmObject object, Map<Object, Object> done) {
            RealmObject row = (RealmObject) done.get(object);
            if (row != null) return row;
            row = object.store == this ? object : row(object);
            done.put(object, row);
            for (Field field : fields(object.getClass())) {
                Object value = get(field, object);
                if (value instanceof RealmObject) {
                    value = ((RealmObject) value).deleted ? null : link((RealmObject) value, done);
                } else if (value instanceof RealmList || (value == null && field.getType() == RealmList.class)) {
                    value = linkList((RealmList<Object>) value, row == object, done);
                }
                set(field, row, value);
            }
            return row;
        }

        /** A stored object's list holds stored objects; a list that needs no change is kept as is. */
        private RealmList<Object> linkList(RealmList<Object> list, boolean stored, Map<Object, Object> done) {
            List<Object> linked = new ArrayList<>();
            for (Object item : list == null ? new ArrayList<>() : new ArrayList<Object>(list)) {
                if (!(item instanceof RealmObject)) {
                    linked.add(item);
                } else if (!((RealmObject) item).deleted) {
                    linked.add(link((RealmObject) item, done));
                }
            }
            boolean same = stored && list != null && linked.size() == list.size();
            for (int i = 0; same && i < linked.size(); i++) {
                same = linked.get(i) == list.get(i);
            }
            if (same) {
                return list;
            }
            RealmList<Object> result = stored && list != null ? list : new RealmList<>();
            result.clear();
            result.addAll(linked);
            return result;
        }

        private RealmObject row(RealmObject object) {
            List<RealmObject> table = table(object.getClass());
            for (Field field : fields(object.getClass())) {
                if (!field.isAnnotationPresent(PrimaryKey.class)) continue;
                for (RealmObject row : table) {
                    if (Objects.equals(get(field, row), get(field, object))) return row;
                }
            }
            RealmObject row = (RealmObject) newInstance(object.getClass());
            row.store = this;
            table.add(row);
            return row;
        }
    }
}
