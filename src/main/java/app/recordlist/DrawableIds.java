/*
 * Abstract holder for static integer identifiers under the DrawableIds name. The fields are not
 * final, so any code can reassign them at runtime and readers see the current value. Because they
 * are not compile-time constants, they cannot serve as switch case labels.
 */
package app.recordlist;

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
    /**
     * appIcon through iconPlaying form a run of consecutive values, each one above the one before
     * it.
     */
    public static int appIcon=2131231232;
    public static int recordStart=2131231233;
    public static int recordStop=2131231234;
    public static int recordPause=2131231235;
    public static int recordResume=2131231236;
    public static int playerPause=2131231237;
    public static int playerResume=2131231238;
    public static int iconIdle=2131231239;
    public static int iconRecording=2131231240;
    public static int iconPlaying=2131231241;
}
