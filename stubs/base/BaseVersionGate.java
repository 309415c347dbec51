// Stand-in for the minified version gate base of the compat library; not the real library.
package base;

import delegate.Delegate;

public class BaseVersionGate {

    /**
     * The base gate always gives the plain delegate; subclasses pick newer ones.
     */
    public Delegate createDelegate() {
        return new Delegate();
    }
}
