// Stand-in for the minified view model provider of the lifecycle library; not the real library.
package androidx.lifecycle;

import R.ViewModelExtras;
import mapping.ClassMapping;
import reflection.ClassRef;

public final class H_2 {

    /**
     * The view model factory. Each entry point falls back to the older one: c hands the Java class
     * to b, b drops the extras and calls a, and a must be implemented to create anything.
     */
    public interface c_2 {

        default G_2 a(Class<?> modelClass) {
            throw new UnsupportedOperationException("Factory cannot create " + modelClass);
        }

        default G_2 b(Class<?> modelClass, ViewModelExtras extras) {
            return a(modelClass);
        }

        default G_2 c(ClassRef modelClass, ViewModelExtras extras) {
            return b(ClassMapping.toJavaClass(modelClass), extras);
        }
    }
}
