/*
 * Returns the qualified class name for use as a key; Kotlin gives null for local or anonymous
 * classes.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public abstract class ViewModelKt {
    public static final String getKey(KClass<?> classRef) {
        Intrinsics.checkNotNullParameter(classRef, "<this>");
        return classRef.getQualifiedName();
    }
}
