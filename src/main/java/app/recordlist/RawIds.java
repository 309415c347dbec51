package app.recordlist;

/**
 * Holds a static int resource identifier for a raw resource.
 */
public abstract class RawIds {
    public static int rawA=2131623937;
}
