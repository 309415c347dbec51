// Stand-in for the minified delegate of the compat library; not the real library.
package delegate;

/**
 * The plain delegate that BaseVersionGate gives.
 */
public class Delegate {
}
