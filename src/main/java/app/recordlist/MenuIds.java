/*
 * Abstract holder for static, non-final integer identifiers under the MenuIds name. Some fields
 * are named after fragments, grid items or the main activity rather than menus. None of them is
 * final, so none can be used as a switch case label.
 */
package app.recordlist;

public abstract class MenuIds {
    public static int menuA=2131492892;
    public static int menuB=2131492893;
    public static int fragmentGrid=2131492915;
    public static int fragmentInfo=2131492916;
    public static int fragmentControl=2131492917;
    public static int menuF=2131492918;
    public static int menuG=2131492921;
    public static int menuH=2131492922;
    public static int gridItem=2131492923;
    public static int menuJ=2131493013;
    public static int activity_main=2131493120;
}
