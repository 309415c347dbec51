package R;

import androidx.lifecycle.G_2;
import androidx.lifecycle.H_2;

import mapping.ClassMapping;
import reflection.ClassRef;
import runtime.NullChecks;

public abstract class ViewModelCreator {
    public static final G_2 create(H_2.c_2 factory, ClassRef modelClass, ViewModelExtras viewModelExtras) {
        NullChecks.checkParameter(factory, "factory");
        NullChecks.checkParameter(modelClass, "modelClass");
        NullChecks.checkParameter(viewModelExtras, "extras");
        G_2 instance;
        try {
            // The newest factory entry point is tried first, and AbstractMethodError signals that
            // the factory does not implement it.
            instance = factory.c(modelClass, viewModelExtras);
        } catch (AbstractMethodError e2) {
            // Fall back to the factory's older create methods
            try {
                // Second fallback, which passes a Java class with the extras.
                instance = factory.b(ClassMapping.toJavaClass(modelClass), viewModelExtras);
            }
            catch (AbstractMethodError e3) {
                // Last resort, which drops the extras because this entry point takes only the
                // class.
                instance = factory.a(ClassMapping.toJavaClass(modelClass));
            }
        }
        return instance;
    }
}
