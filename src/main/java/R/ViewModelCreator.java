/*
 * Creates a ViewModel from a factory that may lack some of its creation methods. It tries the
 * KClass-plus-extras call first and steps down when the runtime reports that the method has no
 * body.
 */
package R;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.H_2;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public abstract class ViewModelCreator {
    public static final ViewModel create(H_2.c_2 factory, KClass<?> modelClass, ViewModelExtras viewModelExtras) {
        Intrinsics.checkNotNullParameter(factory, "factory");
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(viewModelExtras, "extras");
        ViewModel instance;
        try {
            instance = factory.c(modelClass, viewModelExtras);
        } catch (AbstractMethodError e2) {
            // Fall back to the factory's older create methods
            try {
                // AbstractMethodError means the factory's class does not implement the called
                // method. The next try passes the Java class with the extras. The last try passes
                // only the Java class and drops the extras.
                instance = factory.b(JvmClassMappingKt.getJavaClass(modelClass), viewModelExtras);
            }
            catch (AbstractMethodError e3) {
                instance = factory.a(JvmClassMappingKt.getJavaClass(modelClass));
            }
        }
        return instance;
    }
}
