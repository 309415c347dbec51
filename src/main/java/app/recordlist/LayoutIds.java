/*
 * Abstract holder for static, non-final integer identifiers under the LayoutIds name. They are
 * plain fields, not constants, so callers read whatever value they hold at the time of use.
 */
package app.recordlist;

public abstract class LayoutIds {
    public static int infoLines=2130903049;
    public static int gridTable=2130903050;
    public static int fragmentList=2131493121;
    public static int listHeader=2131493122;
    public static int listItem=2131493123;
    public static int widget=2131493124;
}
