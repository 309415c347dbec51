// Stand-in for the minified view model base class of the lifecycle library; not the real library.
package androidx.lifecycle;

/**
 * Base class of the view models that a H_2.c_2 factory creates.
 */
public abstract class G_2 {
}
