/*
 * Abstract holder for two static, non-final integer identifiers under the RawIds name.
 */
package app.recordlist;

public abstract class RawIds {
    public static int rawA=2131623937;
    public static int menu_main=2131623952;
}
