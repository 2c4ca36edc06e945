// Stands in for Realm's io.realm.annotations.Index (Realm cannot run on the JVM): marks an indexed
// field (the in-memory stand-in keeps no index).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
