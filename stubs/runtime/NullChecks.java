// Stand-in for the minified null check helper of the language runtime; not the real library.
package runtime;

public final class NullChecks {

    /**
     * Throws NullPointerException naming the parameter when value is null.
     */
    public static void checkParameter(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter " + paramName + " must not be null");
        }
    }
}
