// Stands in for Realm's io.realm.annotations.Required (Realm cannot run on the JVM): marks a field
// that must not be null (not checked by the in-memory stand-in).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
