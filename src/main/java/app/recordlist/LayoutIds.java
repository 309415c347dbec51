package app.recordlist;

/**
 * Static int resource identifiers for layouts, kept as mutable fields.
 */
public abstract class LayoutIds {
    public static int layoutA=2130903049;
    public static int layoutB=2130903050;
}
