// Stand-in for the minified class mapping helper of the language runtime; not the real library.
package mapping;

import reflection.ClassRef;
import runtime.NullChecks;

public final class ClassMapping {

    public static Class<?> toJavaClass(ClassRef classRef) {
        NullChecks.checkParameter(classRef, "<this>");
        return classRef.getJavaClass();
    }
}
