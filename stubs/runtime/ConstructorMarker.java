// Stand-in for the minified constructor marker of the language runtime; not the real library.
package runtime;

/**
 * Only marks the synthetic constructors that take default-argument bits; callers pass null.
 */
public final class ConstructorMarker {
}
