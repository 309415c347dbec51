/*
 * Abstract holder for three static, non-final integer identifiers under the ColorIds name.
 */
package app.recordlist;

public abstract class ColorIds {
    public static int colorA=2131099700;
    public static int colorB=2131099715;
    public static int colorC=2131099716;
}
