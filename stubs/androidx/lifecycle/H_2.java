// Stand-in for the minified view model provider of the lifecycle library; not the real library.
package androidx.lifecycle;

import R.ViewModelExtras;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public final class H_2 {

    /**
     * The view model factory. Each entry point falls back to the older one: c hands the Java class
     * to b, b drops the extras and calls a, and a must be implemented to create anything.
     */
    public interface c_2 {

        default ViewModel a(Class<?> modelClass) {
            throw new UnsupportedOperationException("Factory cannot create " + modelClass);
        }

        default ViewModel b(Class<?> modelClass, ViewModelExtras extras) {
            return a(modelClass);
        }

        default ViewModel c(KClass<?> modelClass, ViewModelExtras extras) {
            return b(JvmClassMappingKt.getJavaClass(modelClass), extras);
        }
    }
}
