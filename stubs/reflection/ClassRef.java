// Stand-in for the minified class reference of the language runtime; not the real library.
package reflection;

/**
 * A reference to a Java class.
 */
public final class ClassRef {
    private final Class<?> javaClass;

    public ClassRef(Class<?> javaClass) {
        runtime.NullChecks.checkParameter(javaClass, "javaClass");
        this.javaClass = javaClass;
    }

    public Class<?> getJavaClass() {
        return this.javaClass;
    }

    /**
     * The canonical name of the class; null for local and anonymous classes, which have none.
     */
    public String getQualifiedName() {
        return this.javaClass.getCanonicalName();
    }
}
