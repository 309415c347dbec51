package app.recordlist;

/**
 * Static int resource identifiers for drawables. They are not final, so they are not compile-time
 * constants.
 */
public abstract class DrawableIds {
    public static int drawableA=2131230886;
    public static int drawableB=2131230940;
    public static int drawableC=2131230941;
    public static int drawableD=2131230984;
    public static int drawableE=2131230985;
    public static int drawableF=2131230986;
    public static int drawableG=2131231006;
    public static int drawableH=2131231007;
    public static int drawableI=2131231008;
    public static int drawableJ=2131231009;
    public static int drawableK=2131231013;
    public static int drawableL=2131231014;
    public static int drawableM=2131231015;
}
