// Stand-in for the minified unit value of the language runtime; not the real library.
package base;

/**
 * The single "no result" value.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }
}
