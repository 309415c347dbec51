package app.core;

import reflection.ClassRef;
import runtime.NullChecks;

public abstract class ViewModelKt {
    public static final String getKey(ClassRef classRef) {
        NullChecks.checkParameter(classRef, "<this>");
        // The key is the qualified class name, so two refs to the same class share one key.
        return classRef.getQualifiedName();
    }
}
