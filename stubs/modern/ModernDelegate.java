// Stand-in for the minified newer-SDK delegate of the compat library; not the real library.
package modern;

import delegate.Delegate;

/**
 * The delegate chosen at SDK level 34 and above.
 */
public class ModernDelegate extends Delegate {
}
